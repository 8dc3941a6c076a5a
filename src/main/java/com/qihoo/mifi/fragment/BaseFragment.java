/*
 * Base class for the app's fragments. It keeps the attaching Activity in mActivity and offers
 * helpers built on it: a single progress dialog, short or custom-length toasts, and starting
 * activities with the push-left transition. Every helper reads mActivity, so it can only be used
 * after onAttach has run.
 */
package com.qihoo.mifi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.qihoo.domo.view.MyProgress;
import com.qihoo.wifi4G.R;

public class BaseFragment extends Fragment {
	/**
	 * Set in onAttach and null before that; the toast helpers do nothing while it is null.
	 */
	protected Activity mActivity;
	protected MyProgress progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public void showProgressDialog() {
		// Any dialog already showing is dismissed first, so only the newest one stays on screen
		// before the field is overwritten.
		closeProgressDialog();
		progressDialog = new MyProgress (mActivity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(String msg, int duration) {
		if (msg != null && mActivity != null)
			Toast.makeText(mActivity, msg, duration).show();
	}

	public void showToast(int msgId) {
		if (mActivity != null)
			Toast.makeText(mActivity, msgId, Toast.LENGTH_SHORT).show();
	}

	protected void startMyActivity(Class<?> clazz) {
		Intent aIntent = new Intent(mActivity, clazz);
		startActivity(aIntent);
		// This must follow startActivity, because it replaces the default transition of the start
		// that was just made.
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void startMyActivity (Intent mIntent, Class<?> clazz) {
	    // setClass overwrites the target component but keeps the intent's extras and action, so
	    // callers can fill in data beforehand.
	    mIntent.setClass(mActivity, clazz);
	    startActivity(mIntent);
	    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void startMyActivityForResult (Intent mIntent, Class<?> clazz, int requestCode) {
	    mIntent.setClass(mActivity, clazz);
	    startActivityForResult(mIntent, requestCode);
	    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
