package com.qihoo.mifi.utils;

import android.util.Log;

/**
 * Debug log, written only while Tools.DEBUG is on.
 */
public class MyLog {

	public static void d(String tag, String msg) {
		Tools.d(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		Tools.e(tag, Log.getStackTraceString(e));
	}
}
