/*
 * Settings screen whose five buttons all go through onClick: traffic settings, admin password
 * editing, an update check, the about page and logout. Logout asks for confirmation in a
 * MifiDialog. Once Result.dealResult accepts the server result, it sends WelcomeActivity to its
 * login screen and clears the stored admin password. The update check keeps its HttpAsyncTask in
 * mUpdateTask so onDestroy can cancel it. changePwd opens a pop-up password form, and
 * changepasswordResponseHandler answers its request.
 */
package com.qihoo.mifi.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.PopUtil;
import com.qihoo.mifi.activity.AboutMiFiActivity;
import com.qihoo.mifi.activity.AdminEditActivity;
import com.qihoo.mifi.activity.FlowSetActivity;
import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpAsyncTask;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.dialog.MifiDialog;
import com.qihoo.mifi.model.ChangepasswordClass;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.wifi4G.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener{
	private TextView btnTrafficSet;
	private TextView btnChangeAdminPass;
	private TextView btnCheckUpdate;
	private TextView btnAbout;
	private TextView btnLogout;
	/**
	 * Null until update() runs. It then holds only the most recent update task, or null if
	 * appUpdate returned none.
	 */
	private HttpAsyncTask mUpdateTask = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_setting,null);
		btnTrafficSet = (TextView) rootView.findViewById(R.id.btnTrafficSet);
		btnChangeAdminPass = (TextView) rootView.findViewById(R.id.btnChangeAdminPass);
		btnCheckUpdate = (TextView) rootView.findViewById(R.id.btnCheckUpdate);
		btnAbout = (TextView) rootView.findViewById(R.id.btnAbout);
		btnLogout = (TextView) rootView.findViewById(R.id.btnLogout);
		btnTrafficSet.setOnClickListener(this);
		btnChangeAdminPass.setOnClickListener(this);
		btnCheckUpdate.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes whatever update() last stored here, which may still be null.
		HttpAsyncTask.cancel(mUpdateTask);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnTrafficSet:
			FlowSetActivity.show(mActivity);
			break;
		case R.id.btnChangeAdminPass:
			Intent adminIntent=new Intent();
			adminIntent.setClass(mActivity, AdminEditActivity.class);
			startActivity(adminIntent);
			break;
		case R.id.btnCheckUpdate:
			update();
			break;
		case R.id.btnAbout:
			Intent aboutIntent=new Intent();
			aboutIntent.setClass(mActivity, AboutMiFiActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.btnLogout:
			// The negative button carries the confirm label and runs the logout. The positive
			// button carries the cancel label and has an empty handler.
			new MifiDialog.Builder(mActivity).setTitle("退出登录").setMsg("您确定要退出登录")
			.setNegativeButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Api.getApi(mActivity).logout().addHttpListener(new HttpListener() {
						
						@Override
						public void onResult(JSONObject result) {
							// Only a result accepted by Result.dealResult logs out. The cast
							// requires the host to be a WelcomeActivity, and navigation happens
							// before the stored password and pop-ups are cleared.
							if (Result.dealResult(mActivity, result)) {
								((WelcomeActivity) mActivity).toLogin();
								Storage.getInstance(mActivity).saveAdminPassword(null);
								PopUtil.clear();
							}
						}
						
						@Override
						public void onPrepare() {
							
						}
					}).execute();
				}
			}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create().show();
			break;
		}
	}
	
	protected void changePwd(View v) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.modify_pwd, null, false);
		final EditText et_1 = (EditText) view.findViewById(R.id.et_mp_p1);
		final EditText et_2 = (EditText) view.findViewById(R.id.et_mp_p2);
		final EditText et_3 = (EditText) view.findViewById(R.id.et_mp_p3);
		PopUtil.view(mActivity, v, PopUtil.TIP_GREEN, "修改管理员密码", view, "保存", new PopUtil.Callback() {
			@Override
			public void ok() {
				String et1 = et_1.getText().toString();
				String et2 = et_2.getText().toString();
				String et3 = et_3.getText().toString();
				// The fields are checked in order: old, new, confirm, then whether new equals
				// confirm. The first failure shows its toast and sends nothing, so an empty old
				// field wins over a mismatch.
				if (TextUtils.isEmpty(et1)) {
					showToast("旧密码输入有误");
				} else if (TextUtils.isEmpty(et2)) {
					showToast("新密码输入有误");
				} else if (TextUtils.isEmpty(et3)) {
					showToast("确认密码输入有误");
				} else if (!et2.equals(et3)) {
					showToast("二次密码不一致");
				} else {
					JSONObject object = new JSONObject();
		        	try {
		        		object.put("oldpassword", et1);
		        		object.put("newpassword", et2);
		        		// The post sits inside the try, so a JSONException from put skips the
		        		// request entirely.
		        		MiFiMethod.postMiFi_changepassword(mActivity, object, changepasswordResponseHandler);
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        	}
				}
			}
			
			@Override
			public void cancel() {
				
			}
		});
	}
	
	private AsyncHttpResponseHandler changepasswordResponseHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject jsonObject) {
			ChangepasswordClass data = ParserUtil.parserToChangepasswordClass(jsonObject);
			// Code "0" stores the returned apikey in BaseApp.api_key. Result.ERROR_MODIFY_PASSWORD
			// is reported as a wrong old password, and any other code as a general request error.
			if(data.errorCode.equals("0")){
				BaseApp.api_key = data.result.apikey;
				showToast("密码修改成功");
			}else if(data.errorCode.equals(Result.ERROR_MODIFY_PASSWORD)){
				showToast("旧密码输入有误");
			}else{
				showToast("密码修改请求错误");
			}
			super.onSuccess(jsonObject);
		}
		
		@Override
		public void onFailure(Throwable error, JSONObject jsonobject) {
			// A failed request only shows a toast. The stored apikey is left as it was.
			showToast("密码修改请求失败");
			super.onFailure(error, jsonobject);
		}
	};
	
	private void update() {
		// appUpdate(true) may return null. In that case no listener or progress dialog is set up
		// and nothing runs.
		mUpdateTask = Api.getApi(mActivity).appUpdate(true);
		if (mUpdateTask != null) {
			mUpdateTask.addHttpListener(new HttpListener() {
				
				@Override
				public void onResult(JSONObject result) {
					// Closes the progress dialog opened in onPrepare, whatever the result
					// contains.
					closeProgressDialog();
				}
				
				@Override
				public void onPrepare() {
					showProgressDialog();
				}
			}).execute();	
		}
	}
	
}
