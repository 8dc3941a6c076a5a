/*
 * Checks the platform version and converts dp to pixels.
 */
package com.qihoo.mifi.utils;

import android.content.Context;
import android.os.Build;

public class Utils {

	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** DP 转换 像素 **/
	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 before truncating rounds half up: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
