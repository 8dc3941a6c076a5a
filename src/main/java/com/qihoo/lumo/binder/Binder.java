/*
 * Abstract base for helpers tied to an Activity's lifecycle; subclasses supply onCreate and
 * onDestroy, and onResume does nothing unless overridden.
 */
package com.qihoo.lumo.binder;

import android.app.Activity;

import com.qihoo.mifi.app.BaseApp;

/**
 * 观察者
 * 
 */
public abstract class Binder {

	protected Activity mActivity;

	public Binder(Activity activity) {
		mActivity = activity;
	}

	protected BaseApp getApp() {
		return (BaseApp) mActivity.getApplication();
	}

	public Activity getActivity() {
		return mActivity;
	}

	public abstract void onCreate();

	public void onResume() {

	};

	public abstract void onDestroy();

}
