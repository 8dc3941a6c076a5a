/*
 * Shows a dialog in the app's Dialog style with the myloading layout.
 */
package com.qihoo.domo.view;

import android.app.Dialog;
import android.content.Context;

import com.qihoo.wifi4G.R;

/**
 * 加载中的等待框
 */
public class MyProgress extends Dialog {

	public MyProgress(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.myloading);
	}
}
