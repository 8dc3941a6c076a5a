/*
 * Asks ConnectivityManager about connectivity: any active network, or the WiFi network in
 * particular.
 */
package com.qihoo.mifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/** 当前是否有可用的网络连接 */
	public static boolean isNetConnected(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetConnected(context);
	}

	/** 当前是否连着WIFI */
	public static boolean isConnectedWifi(Context context) {
		NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Checks the WiFi network itself even when another network is the active one.
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
