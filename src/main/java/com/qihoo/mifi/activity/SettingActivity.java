/*
 * Settings screen whose click handler acts on two entries: it changes the admin password and opens
 * AboutMiFiActivity. The password change shows a popup with old, new and confirm fields and checks
 * them locally. It then posts the old and new passwords as JSON through
 * MiFiMethod.postMiFi_changepassword. The newPassword field carries the typed value from the
 * popup's ok() to the response handler, which applies it only on success.
 */
package com.qihoo.mifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.PopUtil;
import com.qihoo.domo.view.PopUtil.Callback;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.ChangepasswordClass;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.Header;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.wifi4G.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements OnClickListener {
	private TextView btnTrafficSet,btnChangeAdminPass,btnCheckUpdate,btnAbout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		Header.init2(this, R.string.title_setting, Header.BLACK);
		btnTrafficSet = (TextView) findViewById(R.id.btnTrafficSet);
		btnChangeAdminPass = (TextView) findViewById(R.id.btnChangeAdminPass);
		btnCheckUpdate = (TextView) findViewById(R.id.btnCheckUpdate);
		btnAbout = (TextView) findViewById(R.id.btnAbout);
		btnTrafficSet.setOnClickListener(this);
		btnChangeAdminPass.setOnClickListener(this);
		btnCheckUpdate.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnChangeAdminPass:
			changePwd(v);
			break;
			// Launches AboutMiFiActivity with an explicit class intent and no extras.
			case R.id.btnAbout:
				Intent intent = new Intent();
				intent.setClass(mContext, AboutMiFiActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	/** The new password of the change under way, kept as the admin password once it succeeds. */
	private String newPassword;

	/**
	 * An errorCode of "0" means success; the response then carries a new apikey that replaces
	 * BaseApp.api_key, and the new password replaces the admin password. "20103" is reported as a
	 * wrong old password, and any other code as a request error.
	 */
	private AsyncHttpResponseHandler changepasswordResponseHandler = new JsonHttpResponseHandler(){
		public void onSuccess(JSONObject jsonObject) {
			ChangepasswordClass changepasswordClass=ParserUtil.parserToChangepasswordClass(jsonObject);
			if(changepasswordClass.errorCode.equals("0")){
				BaseApp.api_key=changepasswordClass.result.apikey;
				BaseApp.adminPassword=newPassword;
				Storage.getInstance(mContext).saveAdminPassword(newPassword);
				showToast("密码修改成功");
			}else if(changepasswordClass.errorCode.equals(Result.ERROR_MODIFY_PASSWORD)) {
				showToast("旧密码输入有误");
			}else{
				showToast("密码修改请求错误");
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject jsonobject) {
			// On a failed request, newPassword stays set but is not applied; the next attempt
			// overwrites it.
			showToast("密码修改请求失败");
			super.onFailure(error, jsonobject);
		}
	};
	
	/**
	 * v is the clicked entry and is passed to PopUtil.view for the popup.
	 */
	protected void changePwd(View v) {
		View view = getLayoutInflater().inflate(R.layout.modify_pwd, null, false);
		final EditText et_1 = (EditText) view.findViewById(R.id.et_mp_p1);
		final EditText et_2 = (EditText) view.findViewById(R.id.et_mp_p2);
		final EditText et_3 = (EditText) view.findViewById(R.id.et_mp_p3);
		
		PopUtil.view(this, v, PopUtil.TIP_GREEN, "修改管理员密码", view, "保存", new Callback() {

			@Override
			public void ok() {
				String et1=et_1.getText().toString();
				String et2=et_2.getText().toString();
				String et3=et_3.getText().toString();
				// The fields are checked in order, and the first failure shows its toast and
				// returns without a request. For example, new "abc" with confirm "abd" passes the
				// three empty checks and stops at the mismatch.
				if (et1.isEmpty()) {
					showToast("旧密码输入有误");
					return;
				}
				if (et2.isEmpty()) {
					showToast("新密码输入有误");
					return;
				}
				if (et3.isEmpty()) {
					showToast("确认密码输入有误");
					return;
				}
				if (!et2.equals(et3)) {
					showToast("二次密码不一致");
					return;
				}
				JSONObject object=new JSONObject();
				try {
					object.put("oldpassword", et1);
					object.put("newpassword", et2);
					// Stored before the post because the handler reads it when the response
					// arrives; Storage and BaseApp are updated only if errorCode is "0".
					newPassword = et2;
					MiFiMethod.postMiFi_changepassword(mContext, object, changepasswordResponseHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void cancel() {

			}
		});
	}
	
}
