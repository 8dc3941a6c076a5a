/*
 * Splash screen: it shows the index layout for one second, then opens LoginActivity and finishes
 * itself. Meanwhile it sends a device connection check with no listener, so that reply is not used
 * here.
 */
package com.qihoo.mifi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qihoo.mifi.app.Api;
import com.qihoo.wifi4G.R;

public class IndexActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index);
		
		toLogin();
		Api.getApi(mContext).checkMiFiConnect().execute();
	}
	
	private void toLogin() {
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Back during the splash has finished this screen already.
				if (isFinishing()) {
					return false;
				}
				startMyActivity(LoginActivity.class);
				finish();
				return false;
			}
		}).sendEmptyMessageDelayed(0, 1000);
	}

}
