/*
 * Lists SMS conversations, one row per sender, and keeps the list in sync with SMSManager through
 * its listener callback. Tapping a row marks the conversation read and opens SmsDetailActivity
 * with the SMSBean as the "params" extra. A long press remembers the row and offers single
 * deletion or a multi-select mode, whose delete button removes every chosen conversation.
 * mDelModel keeps a progress dialog open from a deletion request until the next onSMS, which then
 * replaces the adapter's data.
 */
package com.qihoo.mifi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.mifi.adapter.base.BaseDataAdapter;
import com.qihoo.mifi.utils.Header;
import com.qihoo.sms.SMSManager;
import com.qihoo.sms.model.SMSBean;
import com.qihoo.wifi4G.R;

import java.util.ArrayList;
import java.util.List;

public class SmsListActivity extends BaseActivity implements SMSManager.SMSListener{

	private ListView mListView;
	private SMSAdapter mAdapter;
	private SMSManager mSmsManager;
	private Button btnDel;
	/**
	 * Set when a deletion is sent and cleared by the next onSMS, which also closes the progress
	 * dialog.
	 */
	private boolean mDelModel = false;
	private Dialog mDialog;
	private SMSBean mDelSmsBean;
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mAdapter.isDelMode()) {
				mAdapter.setChoice(position);
			} else {
				SMSBean smsBean = mAdapter.getItemData(position);
				SMSManager.getSMSManager(mContext).setRead(smsBean);
				// The count is zeroed locally so notifyDataSetChanged redraws the row in the read
				// style without waiting for an SMSManager callback.
				smsBean.setUnReadCount(0);
				Intent intent = new Intent();
				intent.putExtra("params", smsBean);
				startMyActivity(intent,SmsDetailActivity.class);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			
			mDialog.show();
			mDelSmsBean = mAdapter.getItemData(position);
			// Returning true consumes the long press, so the tap handler does not also open the
			// conversation.
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sms_list);
		Header.init2(this, R.string.title_send_receive_sms, Header.BLACK);
		addAssistViews();
		btnDel = (Button) findViewById(R.id.btnDel);
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new SMSAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnItemLongClickListener(mItemLongClickListener);
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<SMSBean> list = mAdapter.getChoices();
				if (list.size() > 0) {
					// 执行批量删除短信
					mSmsManager.delSMS(list);
					showProgressDialog();
					mDelModel = true;
				}
				mAdapter.setDelMode(false);
			}
		});
		mSmsManager = SMSManager.getSMSManager(mContext);
		mSmsManager.addSMSListener(this);
		// Fills the list once from the manager's current data; after that the list changes only
		// through onSMS.
		mAdapter.updateDatas(mSmsManager.getAllSMS());
		
		mDialog = new AlertDialog.Builder(mContext).
				setAdapter(new OperationAdater(mContext), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) { // 删除
							showProgressDialog();
							mSmsManager.delSMS(mDelSmsBean);
							mDelModel = true;
							mAdapter.setDelMode(false);
						} else { // 多选
							mAdapter.setDelMode(true);
						}
					}
				}).
				setTitle("操作").create();
	}

	private void addAssistViews() {
		ImageView ivAdd = new ImageView(mContext);
		ivAdd.setImageResource(R.drawable.ic_add_white);
		ivAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startMyActivity(SmsAddActivity.class);
				// Leaves delete mode before moving to the compose screen, restoring the button and
				// padding.
				mAdapter.setDelMode(false);
			}
		});
		Header.addAssistView(this, ivAdd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSmsManager.removeSMSListener(this);
	}

	@Override
	public void onSMS(int newSmsSize, List<SMSBean> allSmsList) {
		if (mDelModel) {
			mDelModel = false;
			closeProgressDialog();
		}
		// Every callback replaces the whole list, including one caused by a deletion this screen
		// made.
		mAdapter.updateDatas(allSmsList);
	}

	/**
	 * Conversation adapter whose selection set is keyed by sender address, so a refreshed SMSBean
	 * for the same sender still counts as chosen.
	 */
	private class SMSAdapter extends BaseDataAdapter<SMSBean>{
		private LayoutInflater mLayoutInflater;
		private ArrayList<SMSBean> froms;
		private boolean mDelMode = false;
		
		public SMSAdapter(Context context) {
			this(context, null);
		}

		public SMSAdapter(Context context, List<SMSBean> data) {
			super(context, data);
			mLayoutInflater = LayoutInflater.from(context);
			froms = new ArrayList<SMSBean>();
		}

		public void setChoice(int position) {
			SMSBean smsBean = getItemData(position);
			if (!contains(smsBean.getFrom())) {
				froms.add(smsBean);
			} else {
				froms.remove(smsBean);
			}
			notifyDataSetChanged();
		}
		
		private boolean contains(String from) {
			for (SMSBean bean : froms) {
				if (bean.getFrom().equals(from)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Used while binding rows. When the sender is selected, its stored entry is swapped for
		 * the bean now shown and moved to the end of the list, so getChoices hands delSMS the
		 * latest data for that sender.
		 */
		private boolean containsUpdate(SMSBean smsBean) {
			for (int i = 0; i < froms.size(); i++) {
				SMSBean bean = froms.get(i);
				if (bean.getFrom().equals(smsBean.getFrom())) {
					froms.remove(i);
					froms.add(smsBean);
					return true;
				}
			}
			return false;
		}

		public ArrayList<SMSBean> getChoices() {
			return froms;
		}
		
		/**
		 * Same rules as in the detail screen: the selection is cleared on every call, and padding
		 * shifts by the button height plus margins only when the mode actually flips.
		 */
		public void setDelMode(boolean enabled) {
			// the list padding is only shifted when the mode really changes
			boolean changed = mDelMode != enabled;
			mDelMode = enabled;
			froms.clear();
			notifyDataSetChanged();
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnDel.getLayoutParams();
			int h = btnDel.getHeight() + lp.topMargin + lp.bottomMargin;
			if (enabled) {
				btnDel.setVisibility(View.VISIBLE);
				if (changed) {
					mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(), mListView.getPaddingRight(), mListView.getPaddingBottom() + h);
				}
			} else {
				btnDel.setVisibility(View.INVISIBLE);
				if (changed) {
					mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(), mListView.getPaddingRight(), mListView.getPaddingBottom() - h);
				}
			}
		}

		
		public boolean isDelMode() {
			return mDelMode;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_sms, null);
				viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SMSBean smsBean = getItemData(position);
			viewHolder.tvFrom.setText(smsBean.getFrom());
			viewHolder.tvDate.setText(smsBean.getFormatTime());
			viewHolder.tvContent.setText(smsBean.getContent());
			// A conversation counts as read only when its unread count is exactly zero.
			itemStyle(smsBean.getUnReadCount() == 0, viewHolder);
			if (mDelMode) {
				if (containsUpdate(smsBean)) {
					convertView.setBackgroundColor(Color.BLUE);
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		
		/**
		 * Unread senders show bold in white, read ones plain in read_color; both branches set both
		 * properties because rows are recycled.
		 */
		private void itemStyle(boolean isRead, ViewHolder viewHolder) {
			if (isRead) {
				viewHolder.tvFrom.getPaint().setFakeBoldText(false);
				viewHolder.tvFrom.setTextColor(getResources().getColor(R.color.read_color));
			} else {
				viewHolder.tvFrom.getPaint().setFakeBoldText(true);
				viewHolder.tvFrom.setTextColor(getResources().getColor(R.color.white));
			}
		}
		
		private class ViewHolder {
			TextView tvFrom;
			TextView tvDate;
			TextView tvContent;
		}
	}
	
	public static class OperationAdater extends BaseAdapter {
		private LayoutInflater mInflater;
		private String mOperations[] = { "批量删除", "删除" };
		public OperationAdater(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mOperations.length;
		}

		@Override
		public Object getItem(int position) {
			return mOperations[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
			} 
			
			TextView item = (TextView) convertView.findViewById(android.R.id.text1);
			item.setText(mOperations[position]);
			return convertView;
		}
		
	}

}
