/*
 * Binds a list of WifiBean entries to item_wifi rows, showing each network's name, a security and
 * connection summary, a signal icon and a tag. setCurrWifi supplies the SSID of the connected
 * network and an outside WifiView. While that SSID is set, drawing the matching row also copies
 * its security and signal onto that outside view; clearCurrWifi stops this.
 */
package com.qihoo.mifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.mifi.adapter.base.BaseDataAdapter;
import com.qihoo.mifi.model.WifiBean;
import com.qihoo.mifi.view.WifiView;
import com.qihoo.wifi4G.R;

import java.util.List;

public class WifiAdapter extends BaseDataAdapter<WifiBean> {
	/**
	 * mSsid and mWifiView are set and cleared together; getView touches mWifiView only when mSsid
	 * matches a row's ssid.
	 */
	private String mSsid;
	private WifiView mWifiView;
	private LayoutInflater mLayoutInflater;

	public WifiAdapter(Context context) {
		this(context, null);
	}

	public WifiAdapter(Context context, List<WifiBean> data) {
		super(context, data);
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 设置当前连接wifi
	 * 
	 * @param ssid
	 * @param wifiView
	 */
	public void setCurrWifi(String ssid, WifiView wifiView) {
		mSsid = ssid;
		mWifiView = wifiView;
	}

	/**
	 * 清除当前wifi
	 */
	public void clearCurrWifi() {
		mSsid = null;
		mWifiView = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row carries its ViewHolder in its tag, so the four findViewById lookups run
		// once per inflated row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_wifi, null);
			viewHolder.viewWifi = (WifiView) convertView.findViewById(R.id.ivWifi);
			viewHolder.tvSSID = (TextView) convertView.findViewById(R.id.tvSSID);
			viewHolder.tvWifiTag = (TextView) convertView.findViewById(R.id.tvWifiTag);
			viewHolder.tvWifiInfo = (TextView) convertView.findViewById(R.id.tvWifiInfo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final WifiBean wifiBean = mData.get(position);
		// The outside view is refreshed only when the matching row is drawn, so it follows list
		// rendering rather than being updated directly.
		if (mSsid != null && mSsid.equals(wifiBean.ssid)) {
			mWifiView.setSafety(wifiBean.security);
			mWifiView.setSignalIntensity(wifiBean.signalIntensity);
		}
		viewHolder.tvSSID.setText(wifiBean.ssid);
		viewHolder.viewWifi.setSafety(wifiBean.security);
		// With connCount 3 the text is "<encrypt name>/3次"; with 0 it shows the not-connected
		// label instead of "0次".
		viewHolder.tvWifiInfo.setText(wifiBean.getEncryptName() + "/"
				+ ((wifiBean.connCount == 0) ? mContext.getString(R.string.lable_not_conn) : (wifiBean.connCount + "次")));
		// Each branch sets visibility both ways, so a reused row never keeps the state of the bean
		// it showed before; INVISIBLE keeps the icon's space in the layout.
		if (wifiBean.signalIntensity == 0) {
			viewHolder.viewWifi.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.viewWifi.setVisibility(View.VISIBLE);
			viewHolder.viewWifi.setSignalIntensity(wifiBean.signalIntensity);
		}
		if (wifiBean.security == 0) {
			viewHolder.tvWifiTag.setVisibility(View.GONE);
		} else {
			viewHolder.tvWifiTag.setText("推荐");
			viewHolder.tvWifiTag.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvSSID;
		WifiView viewWifi;
		TextView tvWifiTag;
		TextView tvWifiInfo;
	}

}
