/*
 * Opens a tabbed device list whose first tab always shows the online devices. Whether a second tab
 * appears depends on the static filterMode set by show: 1 adds the whitelist, 2 adds the
 * blacklist, and any other value adds none.
 */
package com.qihoo.mifi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.mifi.app.MiFiClient;
import com.qihoo.mifi.fragment.BlackListFragment;
import com.qihoo.mifi.fragment.NetWorkFragment;
import com.qihoo.mifi.fragment.WhiteListFragment;
import com.qihoo.mifi.utils.Header;

import java.util.List;

/**
 * 上网中，白名单，黑名单的设备界面
 * 
 * 
 */
public class DeviceListActivity extends IndicatorFragmentActivity {
	public final static int FRAGMENT_ONE = 0;
	public final static int FRAGMENT_TWO = 1;
	public final static int FRAGMENT_THREE = 2;

	public static int filterMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Header.init2(this, "设备列表", Header.BLACK);
	}

	/**
	 * @param context
	 * @param mode
	 *            0是显示上网中，1是显示白名单，2是显示黑名单
	 */
	public static void show(Context context, int mode) {
		Intent intent = new Intent();
		intent.setClass(context, DeviceListActivity.class);
		context.startActivity(intent);
		// filterMode is static, so it keeps the last mode passed to any call and is read when
		// supplyTabs builds the tabs.
		filterMode = mode;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(FRAGMENT_ONE, "上网中", NetWorkFragment.class));
		Log.e("dlfilter", filterMode + "");
		if (filterMode == 1) {
			tabs.add(new TabInfo(FRAGMENT_TWO, "白名单", WhiteListFragment.class));
		} else if (filterMode == 2) {
			tabs.add(new TabInfo(FRAGMENT_THREE, "黑名单", BlackListFragment.class));
		}
		// The returned id is FRAGMENT_ONE whatever the mode.
		return FRAGMENT_ONE;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MiFiClient.client.cancelRequests(this, true);
	}
}
