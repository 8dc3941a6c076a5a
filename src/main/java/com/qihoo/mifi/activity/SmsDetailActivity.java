/*
 * Shows one SMS conversation as chat bubbles and lets the user delete single messages or a
 * multi-selected batch. The conversation arrives as a serialized SMSBean in the "params" extra,
 * and its message list feeds SMSDetailAdapter. A long press opens an operations dialog whose
 * choices either delete the pressed message or switch the adapter into delete mode, where taps
 * toggle selection and the delete button removes the chosen set. Deletions go through SMSManager,
 * and the result comes back in onSMS. That callback refreshes the list, ends the activity if the
 * conversation vanished or emptied, and closes the progress dialog that mIsDel tracks.
 */
package com.qihoo.mifi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.mifi.adapter.base.BaseDataAdapter;
import com.qihoo.mifi.model.sms.MessageBean;
import com.qihoo.mifi.utils.Header;
import com.qihoo.sms.SMSManager;
import com.qihoo.sms.model.SMSBean;
import com.qihoo.wifi4G.R;

import java.util.ArrayList;
import java.util.List;

public class SmsDetailActivity extends BaseActivity implements SMSManager.SMSListener {

	private SMSBean mSmsBean;
	private SMSManager mSmsManager;
	private ListView mListView;
	private SMSDetailAdapter mAdapter;
	private Button mBtnDel;
	/**
	 * True from the moment a deletion is sent until the next onSMS callback; it keeps the progress
	 * dialog open and stops the refresh from scrolling to the bottom.
	 */
	private boolean mIsDel = false;
	private Dialog mDialog;
	/**
	 * List position of the last long-pressed row, read by the dialog's "delete" choice to pick the
	 * message to remove.
	 */
	private int mOperationPos;

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mAdapter.isDelMode()) {
				mAdapter.setChoice(position);
			} else {
				// Outside delete mode a tap only scrolls the tapped message into view.
				mListView.smoothScrollToPosition(position);
			}
		}
	};
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			mDialog.show();
			// The dialog's click handler reads this later, so it only has to be set before the
			// user picks an option, not before show().
			mOperationPos = position;
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sms_detail);

		mSmsBean = (SMSBean) getIntent().getSerializableExtra("params");
		String headerTitle;
		// The title falls back from the contact name to the sender address, then to a fixed
		// placeholder when both are empty.
		if (TextUtils.isEmpty(mSmsBean.getName())) {
			headerTitle = mSmsBean.getFrom();
		} else {
			headerTitle = mSmsBean.getName();
		}
		if (TextUtils.isEmpty(headerTitle)) {
			headerTitle = "匿名";
		}
		Header.init2(this, headerTitle, Header.BLACK);
		mBtnDel = (Button) findViewById(R.id.btnDel);
		mListView = (ListView) findViewById(R.id.listView);
		ArrayList<MessageBean> datas = mSmsBean.getMessageBeans();
		mAdapter = new SMSDetailAdapter(mContext, datas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnItemLongClickListener(mItemLongClickListener);
		// Selecting position size() (0 for a null list) places the list at its end, so the newest
		// message is visible on open.
		mListView.setSelection(datas == null ? 0 : datas.size());
		mSmsManager = SMSManager.getSMSManager(mContext);
		mSmsManager.addSMSListener(this);
		mBtnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<MessageBean> list = mAdapter.getChoices();
				// With nothing chosen no deletion is sent, but delete mode still ends, so the
				// button doubles as a cancel.
				if (list.size() > 0) {
					// 执行批量删除短信
					mSmsManager.delSMSDetail(list);
					showProgressDialog();
					mIsDel = true;
				}
				mAdapter.setDelMode(false);
			}
		});
		
		mDialog = new AlertDialog.Builder(mContext).
				setAdapter(new OperationAdater(mContext), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Indexes follow OperationAdater's array: 0 is batch delete, 1 is delete
						// the long-pressed message.
						if (which == 1) { // 删除
							mIsDel = true;
							showProgressDialog();
							mSmsManager.delSMS(mAdapter.getItemData(mOperationPos));
							mAdapter.setDelMode(false);
						} else if (which == 0 && !mAdapter.isDelMode()){ //批量删除
							mAdapter.setDelMode(true);
						}
					}
				}).
				setTitle("操作").create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSmsManager.removeSMSListener(this);
	}

	/**
	 * Reports whether the message list changed, looking only at size and at ids compared pairwise
	 * in order. Example: ids [3,5] against [3,5] gives false, against [3,6] or [3,5,7] gives true.
	 * null counts as empty, so null against [] is false.
	 */
	private boolean isUpdate(List<MessageBean> oldDatas, List<MessageBean> newDatas) {
		if (oldDatas == null && newDatas == null) {
			return false;
		}
		if (oldDatas == null || newDatas == null) {
			if (oldDatas == null) {
				return newDatas.size() != 0;
			} else {
				return oldDatas.size() != 0;
			}
		}
		if (oldDatas.size() == newDatas.size()) {
			int size = oldDatas.size();
			for (int i = 0; i < size; i++) {
				if (oldDatas.get(i).getId() != newDatas.get(i).getId()) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void onSMS(int newSmsSize, List<SMSBean> allSmsList) {
		// Finds this conversation in the full list by sender address. A match with no messages, or
		// no match at all, closes the screen, which happens after the last message is deleted.
		if (mSmsBean != null) {
			boolean has = false;
			for (SMSBean smsBean : allSmsList) {
				if (mSmsBean.getFrom().equals(smsBean.getFrom())) {
					has = true;
					ArrayList<MessageBean> datas = smsBean.getMessageBeans();
					if (datas == null || datas.size() == 0) {
						finish();
						continue;
					}
					if (isUpdate(mAdapter.getDatas(), datas)) {
						mSmsManager.setRead(smsBean);
						mAdapter.updateDatas(datas);
						// After a deletion the list keeps its scroll position instead of jumping
						// to the newest message.
						if (!mIsDel) {
							mListView.setSelection(mAdapter.getCount() - 1);
						}
						mSmsManager.setRead(smsBean);
					}
				}
			}
			if (!has) {
				finish();
			}
			
		}
		// Any callback ends a pending deletion, whether or not this conversation changed.
		if (mIsDel) {
			mIsDel = false;
			closeProgressDialog();
		}
	}

	/**
	 * Message adapter with a selection set used in delete mode; selection membership is decided by
	 * message id rather than object identity.
	 */
	private class SMSDetailAdapter extends BaseDataAdapter<MessageBean> {
		private ArrayList<MessageBean> mDelList;
		private boolean mDelMode = false;

		public SMSDetailAdapter(Context context, List<MessageBean> data) {
			super(context, data);
			mDelList = new ArrayList<MessageBean>();
		}

		/**
		 * Toggles the message at position in or out of the selection and redraws, so the row's
		 * highlight flips at once.
		 */
		public void setChoice(int position) {
			MessageBean bean = getItemData(position);
			if (!contains(bean)) {
				mDelList.add(bean);
			}else {
				mDelList.remove(bean);
			}
			notifyDataSetChanged();
		}
		
		private boolean contains(MessageBean messageBean) {
			for (MessageBean bean : mDelList) {
				if (bean.getId() == messageBean.getId()) {
					return true;
				}
			}
			return false;
		}
		
		public ArrayList<MessageBean> getChoices() {
			return mDelList;
		}
		
		/**
		 * Every call clears the selection and shows or hides the delete button. The list's bottom
		 * padding grows or shrinks by the button's height plus its vertical margins. Example:
		 * height 120 with margins 10 and 10 gives h = 140, added on entering delete mode and
		 * subtracted on leaving, so repeated calls with the same value leave the padding
		 * unchanged.
		 */
		public void setDelMode(boolean enabled) {
			// the list padding is only shifted when the mode really changes
			boolean changed = mDelMode != enabled;
			mDelMode = enabled;
			mDelList.clear();
			notifyDataSetChanged();
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtnDel.getLayoutParams();
			int h = mBtnDel.getHeight() + lp.topMargin + lp.bottomMargin;
			if (enabled) {
				mBtnDel.setVisibility(View.VISIBLE);
				if (changed) {
					mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(), mListView.getPaddingRight(), mListView.getPaddingBottom() + h);
				}
			} else {
				mBtnDel.setVisibility(View.INVISIBLE);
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sms_detail, null);
				viewHolder = new ViewHolder();
				viewHolder.layoutLeft = (LinearLayout) convertView.findViewById(R.id.layoutLeft);
				viewHolder.tvLeftContent = (TextView) convertView.findViewById(R.id.tvLeftContent);
				viewHolder.tvLeftDate = (TextView) convertView.findViewById(R.id.tvLeftDate);
				viewHolder.layoutRight = (LinearLayout) convertView.findViewById(R.id.layoutRight);
				viewHolder.tvRightContent = (TextView) convertView.findViewById(R.id.tvRightContent);
				viewHolder.tvRightDate = (TextView) convertView.findViewById(R.id.tvRightDate);
				viewHolder.ivRightSMSFailed = (ImageView) convertView.findViewById(R.id.ivRightSMSFailed);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MessageBean messageBean = getItemData(position);
			// Inbox messages render in the left bubble and all others in the right. Only "outbox"
			// messages also show the failed-send icon.
			if ("inbox".equals(messageBean.getMailbox())) {
				viewHolder.layoutLeft.setVisibility(View.VISIBLE);
				viewHolder.layoutRight.setVisibility(View.GONE);
				viewHolder.tvLeftContent.setText(messageBean.getContent());
				viewHolder.tvLeftDate.setText(messageBean.getTimestamp());
				viewHolder.ivRightSMSFailed.setVisibility(View.GONE);
			} else {
				viewHolder.layoutLeft.setVisibility(View.GONE);
				viewHolder.layoutRight.setVisibility(View.VISIBLE);
				viewHolder.tvRightContent.setText(messageBean.getContent());
				viewHolder.tvRightDate.setText(messageBean.getTimestamp());
				if ("outbox".equals(messageBean.getMailbox())) {
					viewHolder.ivRightSMSFailed.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ivRightSMSFailed.setVisibility(View.GONE);
				}
				
			}
			// Rows are recycled, so the background is reset on every bind; otherwise a reused row
			// would keep another message's selection highlight.
			if (mDelMode) {
				if (contains(messageBean)) {
					convertView.setBackgroundColor(Color.BLUE);
				} else{
					convertView.setBackgroundColor(Color.WHITE);
				}
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}
		
		public class ViewHolder {
			public LinearLayout layoutLeft;
			public TextView tvLeftContent;
			public TextView tvLeftDate;

			public LinearLayout layoutRight;
			public TextView tvRightContent;
			public TextView tvRightDate;
			public ImageView ivRightSMSFailed;
		}

	}
	
	/**
	 * Feeds the operations dialog its two labels; a label's index is the "which" value the dialog
	 * listener receives.
	 */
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
