/*
 * Tells whether the app's own process is in the foreground, using the application context from
 * BaseApp.
 */
package com.qihoo.mifi.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Util {

	/** 本应用是否在前台运行 */
	public static boolean isRunTopActivity() {
		Context context = BaseApp.getContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the process named exactly as the package is checked; a missing list or no
				// match returns false.
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
