/*
 * Dialog-sized screen that lists scanned Wi-Fi networks under a header showing the current
 * connection, and lets the user switch Wi-Fi on or off, connect to a network, or forget a saved
 * one. WiFiBinder drives it: onCreate registers wifiListener and starts scanning, and its
 * callbacks update the header, the on/off checkbox and the adapter. Taps connect through WIFITool,
 * and an encrypted unsaved network asks for a password first. When a connection lands on a network
 * that Storage recognizes, or that the checkMiFiConnect response marks through BaseApp.is360MiFi,
 * the screen returns RESULT_OK and finishes. MiFiService.isSelectWifiActivity is true from
 * onCreate until onDestroy.
 */
package com.qihoo.mifi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.domo.view.Loading;
import com.qihoo.lumo.binder.WiFiBinder;
import com.qihoo.mifi.adapter.WifiAdapter;
import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.dialog.MifiDialog;
import com.qihoo.mifi.model.WifiBean;
import com.qihoo.mifi.service.MiFiService;
import com.qihoo.mifi.service.MifiListener;
import com.qihoo.mifi.tools.WIFITool;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.mifi.view.WifiView;
import com.qihoo.wifi4G.R;

import org.json.JSONObject;

public class SelectWifiActivity extends BaseActivity implements OnItemClickListener, OnClickListener{
	private Context mContext;
	private ListView mListView;
	private WifiAdapter mWifiAdapter;
	private WIFITool mWifiTool;
	private CheckBox mCbWifiOpenClose;
	private TextView mTvConnState,mTvConnSSID;
	private WifiView mWifiView;
	private Loading mLoading;
	private ImageView mIvComplete;
	private WiFiBinder mWiFiBinder;
	/**
	 * Set by onStartConn and cleared by the next onConnected, so a connection started while this
	 * screen is open adds exactly one to Storage's per-SSID count.
	 */
	private boolean mTagIsSave = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_wifi);
		mContext = this;
		MiFiService.isSelectWifiActivity = true;
		// Must run after setContentView, because it looks up rootLayout in the inflated layout.
		setDialogStyle();
		mListView = (ListView) findViewById(R.id.listView);
		mCbWifiOpenClose = (CheckBox) findViewById(R.id.cbWifiOpenClose);
		mCbWifiOpenClose.setOnClickListener(this);
		View header = LayoutInflater.from(mContext).inflate(R.layout.list_header_select_wifi, null);
		// The header is added before setAdapter, which older ListView versions require. From here
		// on, list positions count the header, so adapter indexes are offset by
		// getHeaderViewsCount().
		mListView.addHeaderView(header);
		mWifiView = (WifiView) header.findViewById(R.id.viewWifi);
		mTvConnState = (TextView) header.findViewById(R.id.tvConnState);
		mTvConnSSID = (TextView) header.findViewById(R.id.tvConnSSID);
		mLoading = (Loading) header.findViewById(R.id.viewLoading);
		mIvComplete = (ImageView) header.findViewById(R.id.ivComplete);
		
		mWifiTool = WIFITool.getWIFITool(mContext);
		mWifiAdapter = new WifiAdapter(mContext, mWifiTool.getWifiList());
		mListView.setAdapter(mWifiAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(mItemLongClickListener);
		// Runs after the adapter exists, because wifiConnCompleted calls mWifiAdapter.setCurrWifi.
		initHeaderView();
		
		mWiFiBinder = new WiFiBinder(this);
		mWiFiBinder.setWifiListener(wifiListener);
		mWiFiBinder.onCreate();
		mWiFiBinder.startWifiScan(1500);
	}
	
	private void initHeaderView(){
		mCbWifiOpenClose.setChecked(WIFITool.getWIFITool(mContext).isWifiEnabled());
		if(mWifiTool.isConnected()){
			WifiInfo wifiInfo = WIFITool.getWIFITool(mContext).getCurrWifiInfo();
			wifiConnCompleted(WifiBean.trimSSID(wifiInfo.getSSID()));
		}else{
			notConnWifi("");
		}
	}
	
	/**
	 * Resets the header to its not-connected look. The state text is empty on start-up and when
	 * Wi-Fi is turned off, and shows a disconnect message from onDisconnected.
	 */
	private void notConnWifi(String state){
		mTvConnState.setText(state);
		mWifiView.setSafety(2);
		mWifiView.setSignalIntensity(3);
		mTvConnSSID.setText("");
		mLoading.setVisibility(View.INVISIBLE);
		mIvComplete.setVisibility(View.INVISIBLE);
	}
	
	private void startWifiConn(String ssid){
		mTvConnState.setText("开始连接");
		mTvConnSSID.setText(ssid);
		mLoading.setVisibility(View.VISIBLE);
		mIvComplete.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Hands the header's WifiView to the adapter together with the SSID, so the adapter can treat
	 * that entry as the current network.
	 */
	private void wifiConnCompleted(String ssid){
		mWifiAdapter.setCurrWifi(ssid, mWifiView);
		mTvConnState.setText("已连接的WiFi");
		mTvConnSSID.setText(ssid);
		mLoading.setVisibility(View.INVISIBLE);
		mIvComplete.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sizes the root view to 85% of BaseApp.width and 80% of BaseApp.height; for example, 1080 x
	 * 1920 gives 918 x 1536 (casts truncate).
	 */
	private void setDialogStyle(){
		View rootLayout = findViewById(R.id.rootLayout);
		ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
		lp.width = (int) (BaseApp.width * 0.85);
		lp.height = (int) (BaseApp.height * 0.8);
		rootLayout.setLayoutParams(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MiFiService.isSelectWifiActivity = false;
		mWiFiBinder.onDestroy();
		mWiFiBinder.stopWifiScan();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header row. Position 1 maps to adapter item 0 through the subtraction
		// of the header count.
		if(position > 0){
			final WifiBean wifiBean = mWifiAdapter.getItemData(position - mListView.getHeaderViewsCount());
			final WifiBean curr = mWifiTool.getCurrWifiBean();
			// Tapping the network that is already current, identified by netId, does nothing.
			if((curr == null) || 
					(wifiBean.netId != curr.netId)){
				if(wifiBean != null){
					// A saved network is enabled by its netId, and an open one is added with a
					// null password. An encrypted one is added only when the dialog's connect
					// button is pressed, using the typed password.
					if(wifiBean.isSaved){
						mWifiTool.enableNetwork(wifiBean.netId);
					}else{
						if(!wifiBean.isEncrypt()){
							mWifiTool.addNetwork(wifiBean, null);
						}else{
							LayoutInflater factory = LayoutInflater.from(this);
							final View textEntryView = factory.inflate(R.layout.view_password, null);
							final EditText etPassword = (EditText) textEntryView.findViewById(R.id.etPassword);
							new MifiDialog.Builder(mContext)
								.setTitle(R.string.title_wifi_set)
								.setView(textEntryView)
								.setPositiveButton(getString(R.string.btn_conn), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										mWifiTool.addNetwork(wifiBean, etPassword.getText().toString());
									}
								})
								.create().show();
						}
					}
				}
			}
		}
	}
	
	private MifiListener wifiListener = new MifiListener() {
		
		@Override
		public void onWifiOpen() {
			mCbWifiOpenClose.setChecked(true);
			mCbWifiOpenClose.setEnabled(true);
		}
		
		@Override
		public void onWifiOpenning() {
		}
		
		@Override
		public void onWifiClosing() {
		}
		
		@Override
		public void onWifiClose() {
			mCbWifiOpenClose.setChecked(false);
			mCbWifiOpenClose.setEnabled(true);
			mWifiAdapter.clearData();
			notConnWifi("");
		}
		
		// Only re-enables the checkbox that onClick disabled, without changing its checked state.
		@Override
		public void onWifiUnknown() {
			mCbWifiOpenClose.setEnabled(true);
		}
		
		@Override
		public void onStartConn(String ssid) {
			startWifiConn(ssid);
			mTagIsSave = true;
		}
		
		@Override
		public void onStartScan() {
		}
		
		@Override
		public void onScanOver() {
			// The adapter is refilled from WIFITool after every scan, replacing what is listed.
			mWifiAdapter.updateDatas(mWifiTool.getWifiList());
		}
		
		@Override
		public void onDisconnected() {
			notConnWifi("已断开连接");
			mWifiAdapter.clearCurrWifi();
		}
		
		// Marks the header as connected, records the count if this screen started the connection,
		// then decides whether to close. A network known to Storage as the device closes the
		// screen at once. Otherwise checkMiFiConnect is sent, and the screen closes only if
		// BaseApp.is360MiFi is true when the response arrives.
		@Override
		public void onConnected(String ssid) {
			wifiConnCompleted(ssid);
			if(mTagIsSave){
				mTagIsSave = false;
				Storage.getInstance(mContext).plusWIFIConnCount(ssid);
			}
			WifiBean wifiBean = WIFITool.getWIFITool(mContext).getCurrWifiBean();
			if(wifiBean != null){
				if(Storage.getInstance(mContext).is360MIFI(wifiBean.ssid, wifiBean.security)){
					SelectWifiActivity.this.setResult(RESULT_OK);
					SelectWifiActivity.this.finish();
				}else{
					Api.getApi(mContext)
					.checkMiFiConnect()
					.addHttpListener(new HttpListener() {
						public void onPrepare() {
						}
						public void onResult(JSONObject result) {
							if(BaseApp.is360MiFi){
								SelectWifiActivity.this.setResult(RESULT_OK);
								SelectWifiActivity.this.finish();
							}
						}
					})
					.execute();
				}
			}
		}
		
		@Override
		public void onAuth(String ssid) {
		}
	};

	private OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The header, which shows the current connection, has no entry.
			if (position < mListView.getHeaderViewsCount()) {
				return true;
			}
			// Converts the list position to an adapter index by removing the header rows, as
			// onItemClick does.
			final WifiBean bean = mWifiAdapter.getItemData(position - mListView.getHeaderViewsCount());
			// Entries with no saved configuration (netId -1, or -10 once forgotten) get no dialog.
			if(bean.netId >= 0){
				View v = LayoutInflater.from(mContext).inflate(R.layout.view_wifi_info, null);
				TextView tvSSID = (TextView) v.findViewById(R.id.tvSSID);
				TextView tvEncryptName = (TextView) v.findViewById(R.id.tvEncryptName);
				TextView tvSignalIntensity = (TextView) v.findViewById(R.id.tvSignalIntensity);
				tvSSID.setText(bean.ssid);
				tvEncryptName.setText(bean.getEncryptName());
				tvSignalIntensity.setText(bean.getSignalString());
				new MifiDialog.Builder(mContext)
				.setTitle("不保存")
				.setView(v)
				.setPositiveButton("不保存", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The current network is disconnected before its configuration is removed.
						if(mWifiTool.getCurrWifiId() == bean.netId){
							mWifiTool.disconnect();
						}
						mWifiTool.removeNetwork(bean.netId);
						bean.netId = -10;
					}
				}).create().show();
			}
			return true;
		}
	};
	
	@Override
	public void onClick(View v) {
		// The checkbox stays disabled until onWifiOpen, onWifiClose or onWifiUnknown re-enables
		// it, so no second toggle can be sent while one is pending.
		mWifiTool.setWifiEnabled(!mWifiTool.isWifiEnabled());
		mCbWifiOpenClose.setEnabled(false);
	}
}
