/*
 * Login screen. It prefills the stored admin name and password, checks that both are non-empty,
 * then runs a status request followed by the login request, which is sent only if the status
 * succeeds and reports the app enabled. A successful login saves the credentials, keeps the
 * password and api key in BaseApp, and opens WelcomeActivity. A failed request sends the user to
 * SelectWifiActivity, whose OK result retries the login. The loading view appears in the status
 * request's onPrepare and is hidden at each end of the chain.
 */
package com.qihoo.mifi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpAsyncTask;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.app.Util;
import com.qihoo.mifi.dialog.MifiDialog;
import com.qihoo.mifi.model.LoginClass;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.wifi4G.R;

import org.json.JSONObject;

/**
 * 登录界面<br>
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for SelectWifiActivity. onActivityResult retries the login only for this code
	 * together with RESULT_OK.
	 */
	public static final int REQUESTCODE_LOGIN = 1;

	private Storage mStorage;

	private EditText etName;
	private EditText etSecret;
	private TextView tvPrompt;
	private Button btnLogin;
	/**
	 * The loading overlay view, not a dialog window. It is only switched between visible and gone.
	 */
	private View dialog;
	private HttpAsyncTask mLoginTask;
	private HttpAsyncTask mStatusTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		initView();
	}

	private void initView() {
		etName = (EditText) findViewById(R.id.et_ll_name);
		etSecret = (EditText) findViewById(R.id.et_ll_secret);
		btnLogin = (Button) findViewById(R.id.bt_ll_login);
		tvPrompt = (TextView) findViewById(R.id.tv_ll_prompt);
		btnLogin.setOnClickListener(this);
		dialog = findViewById(R.id.viewLoading);
		etSecret.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action logs in, but true is returned for every action, so other
				// editor actions are consumed with no effect.
				if (actionId==EditorInfo.IME_ACTION_DONE) {
					login();
				}
				return true;
			}
		});
		// Both fields are refilled from Storage on each creation, so a previously saved password
		// appears without typing.
		mStorage = Storage.getInstance(mContext);
		etName.setText(mStorage.getAdminName());
		etSecret.setText(mStorage.getAdminPassword());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ll_login:
			login();
			break;
		}
	}

	private void login() {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final String name = etName.getText().toString();
		final String pwd = etSecret.getText().toString();
		// The name is checked before the password, so when both are empty only the name message
		// shows.
		if(TextUtils.isEmpty(name)){
			tvPrompt.setVisibility(View.VISIBLE);
			tvPrompt.setText("用户名不能为空!");
		}else if(TextUtils.isEmpty(pwd)){
			tvPrompt.setVisibility(View.VISIBLE);
			tvPrompt.setText("密码不能为空!");
		}else{
			// Status comes first because the login decision needs
			// BaseApp.mStatusBean.isAppEnable().
			mStatusTask = Api.getApi(mContext).getStatus().addHttpListener(new HttpListener() {
				
				@Override
				public void onResult(JSONObject result) {
					boolean success = Result.dealResult(mContext, result);
					if (success) {
						if (BaseApp.mStatusBean.isAppEnable()) {
							mLoginTask = Api.getApi(mContext).login(name, pwd).addHttpListener(new HttpListener() {

								@Override
								public void onResult(JSONObject result) {
									dialog.setVisibility(View.GONE);
									// The credentials are saved only after the device accepts
									// them, so a rejected attempt never overwrites the stored
									// pair.
									boolean success = Result.success(result);
									if (success) {
										mStorage.saveAdminName(name);
										mStorage.saveAdminPassword(pwd);
										BaseApp.adminPassword = pwd;
										LoginClass loginClass = JSONUtils.jsonToClass(result.toString(), LoginClass.class);
										BaseApp.api_key = loginClass.result.apikey;
										// WelcomeActivity opens only when Util.isRunTopActivity()
										// is true, but the screen finishes either way.
										if(Util.isRunTopActivity()){
											startMyActivity(WelcomeActivity.class);
										}
										finish();
									} else {
										// 连接错误
										boolean requestSuccess = Result.isRequestSuccess(result.optString("errorCode"));
										if(!requestSuccess){
											toSelectWifiActivity();
										}else
										{
											tvPrompt.setVisibility(View.VISIBLE);
											tvPrompt.setText(Result.getErrorDesc(mContext, result.optString("errorCode", Result.ERROR_DEFALUT)));
										}
										
									}
								}

								@Override
								public void onPrepare() {

								}
							}).execute();
						
						} else {
							// When the status bean reports the app disabled, a notice asking for a
							// firmware upgrade is shown and no login is sent.
							new MifiDialog.Builder(mContext).setTitle("提示")
									.setMsg("您的360随身Wifi 4G版的固件版本过低，暂不支持该apk，请升级您的360随身Wifi 4G版的固件至1.2以上版本。请到360论坛wifi 4G版进行固件升级。")
									.setNegativeButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).create().show();
							tvPrompt.setVisibility(View.GONE);
							dialog.setVisibility(View.GONE);
						}
					} else {
						dialog.setVisibility(View.GONE);
						// 连接错误
						boolean requestSuccess = Result.isRequestSuccess(result.optString("errorCode"));
						// An error code returned by the device on status leaves the screen as it
						// is with no prompt; only request failures redirect.
						if(!requestSuccess){
							toSelectWifiActivity();
						}
						
					}
				}

				@Override
				public void onPrepare() {
					// Clears the old prompt and shows the loading view. The login request's own
					// onPrepare does nothing, so the view stays up across both requests.
					tvPrompt.setVisibility(View.GONE);
					dialog.setVisibility(View.VISIBLE);
				}
			}).execute();
		}
		
	}
	
	private void toSelectWifiActivity(){
		startMyActivityForResult(SelectWifiActivity.class, REQUESTCODE_LOGIN);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning with RESULT_OK retries the login with whatever the fields hold at that moment.
		if (requestCode == REQUESTCODE_LOGIN && resultCode == RESULT_OK) {
			login();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mLoginTask is still null if the screen closes before the status reply arrives.
		HttpAsyncTask.cancel(mStatusTask);
		HttpAsyncTask.cancel(mLoginTask);
	}
}
