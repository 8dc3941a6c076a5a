/*
 * Shows the saved Wi-Fi list from WIFITool and offers one button that switches MiFiService's
 * provincial flow mode on or off. The button label comes from MiFiService.isProvincialFlow, both
 * in onCreate and after each toggle, so it always names the action the next click will take. While
 * the screen is open it is reachable through the static BaseApp.provincialFlowActivity, which
 * finish() clears. The inner adapter binds each WifiBean's SSID, security and signal level to a
 * recycled row.
 */
package com.qihoo.mifi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.mifi.adapter.base.BaseDataAdapter;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.model.WifiBean;
import com.qihoo.mifi.service.MiFiService;
import com.qihoo.mifi.tools.WIFITool;
import com.qihoo.mifi.utils.Header;
import com.qihoo.mifi.view.WifiView;
import com.qihoo.wifi4G.R;

import java.util.List;

public class ProvincialFlowActivity extends BaseActivity implements View.OnClickListener{
	private ListView mListView;
	private Button mBtnOpenProvincialFlow;
	private ProvincialFlowAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_provincial_flow);
		
		Header.init2(this, R.string.title_provincial_flow, Header.BLACK);
		// Published on the application class so other code can reach this screen; finish() sets it
		// back to null.
		BaseApp.provincialFlowActivity = this;
		mListView = (ListView) findViewById(R.id.listView);
		mBtnOpenProvincialFlow = (Button) findViewById(R.id.btnOpenProvincialFlow);
		mBtnOpenProvincialFlow.setOnClickListener(this);
		
		// The saved list is read once here, and nothing in this class reloads it afterwards.
		mAdapter = new ProvincialFlowAdapter(mContext, 
				WIFITool.getWIFITool(mContext).getSavedWiFiList());
		mListView.setAdapter(mAdapter);
		// When the mode is on, the label offers to close it; when it is off, the label offers to
		// open it.
		mBtnOpenProvincialFlow.setText(MiFiService.isProvincialFlow(this) ? R.string.btn_close_provincial_flow : R.string.btn_open_provincial_flow);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnOpenProvincialFlow:
			setProvincialFlow();
			break;
		}
	}
	
	/**
	 * The current state is read from MiFiService on every click rather than kept in a field, so a
	 * change made elsewhere is still taken into account by the next toggle.
	 */
	public void setProvincialFlow(){
		if(MiFiService.isProvincialFlow(this)){
			MiFiService.stopProvincialFlow(this);
			mBtnOpenProvincialFlow.setText(R.string.btn_open_provincial_flow);
		}else{
			MiFiService.startProvincialFlow(this);
			mBtnOpenProvincialFlow.setText(R.string.btn_close_provincial_flow);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		BaseApp.provincialFlowActivity = null;
	}

	public class ProvincialFlowAdapter extends BaseDataAdapter<WifiBean>{
		private class ViewHolder{
			WifiView viewWifi;
			TextView tvSSID;
		}
		/**
		 * Built from the enclosing activity's mContext when the adapter is created, not from the
		 * context passed to the constructor.
		 */
		private LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);

		public ProvincialFlowAdapter(Context context, List<WifiBean> data) {
			super(context, data);
		}
		
		public ProvincialFlowAdapter(Context context) {
			this(context, null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows inflate the layout and look up their children once, then keep them in a
			// ViewHolder tag. Recycled rows take the holder back from the tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_provincial_flow, null);
				viewHolder.viewWifi = (WifiView) convertView.findViewById(R.id.ivWifi);
				viewHolder.tvSSID = (TextView) convertView.findViewById(R.id.tvSSID);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			WifiBean wifiBean = mData.get(position);
			viewHolder.tvSSID.setText(wifiBean.ssid);
			viewHolder.viewWifi.setSafety(wifiBean.security);
			// A level of 0 hides the icon with INVISIBLE, so the row keeps its space. The else
			// branch has to set VISIBLE again because a recycled row may have been hidden by an
			// earlier item.
			if(wifiBean.signalIntensity == 0){
				viewHolder.viewWifi.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.viewWifi.setVisibility(View.VISIBLE);
				viewHolder.viewWifi.setSignalIntensity(wifiBean.signalIntensity);
			}
			return convertView;
		}
	}
}
