/*
 * Shows a hotspot device's Wi-Fi settings (name, connection limit, hidden state) and lets the user
 * change them, including the password. On resume the settings are read over HTTP into one cached
 * bean, retrying up to three times, and the screen is drawn from it. Every edit goes through
 * changeNomalMethod, which posts the complete settings with one field replaced and disables the
 * controls until that request finishes. The write reply carries the saved settings, which then
 * replace the cache and redraw the screen.
 */
package com.qihoo.mifi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.PopUtil;
import com.qihoo.domo.view.ProgressArc;
import com.qihoo.domo.view.RotatePointer;
import com.qihoo.domo.view.SimpleListCheck;
import com.qihoo.mifi.app.MiFiClient;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.model.WiFiSettingBean;
import com.qihoo.mifi.model.WiFiSettingClass;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.Base64;
import com.qihoo.mifi.utils.CommonUtil;
import com.qihoo.mifi.utils.Header;
import com.qihoo.mifi.utils.Tools;
import com.qihoo.wifi4G.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiManagerActivity extends BaseActivity {
	private TextView WiFi_Name;
	private TextView MaxUserCount;
	private SimpleListCheck Hide_WiFi;
	private RelativeLayout mWiFi_password;
	/**
	 * Fallback starting value for the connection-limit dialog while no settings are loaded;
	 * InitView overwrites it with the loaded limit.
	 */
	private int num = 10;
	private RelativeLayout mWiFi_connected_num;
	private ProgressArc Speed1;
	private ProgressArc Speed2;
	private ProgressArc Speed3;
	private RotatePointer pointer;
	private RelativeLayout mWiFi_name;
	/**
	 * Connection limit being edited in the open dialog, kept between 1 and 10 by its plus and
	 * minus buttons and sent only when the user confirms.
	 */
	private int temp_num;
	/**
	 * Cached settings, null until the first successful read; the password inside is held decoded
	 * and is encoded again only when posted.
	 */
	private WiFiSettingBean mWiFiSettingBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wifi_manager);
		Header.init2(this, "WiFi管理", Header.GREEN);

		Speed1 = (ProgressArc) findViewById(R.id.pa_lwm_progressArc_outside);
		Speed1.setVisibility(View.VISIBLE);
		Speed1.setfirstSweepAngle(50);

		Speed2 = (ProgressArc) findViewById(R.id.pa_lwm_progressArc_middle);
		Speed2.setVisibility(View.VISIBLE);
		Speed2.setfirstSweepAngle(50);
		Speed3 = (ProgressArc) findViewById(R.id.pa_lwm_progressArc_inside);
		Speed3.setVisibility(View.VISIBLE);
		pointer = (RotatePointer) findViewById(R.id.ra_lwm_pointer);
		Speed3.setPointer(pointer);
		Speed3.setPointerRotate(43);
		Speed3.setfirstSweepAngle(50);
		Speed3.draw();

		mWiFi_name = (RelativeLayout) findViewById(R.id.rl_lwm_wifi_name);
		mWiFi_name.setOnClickListener(click);

		mWiFi_password = (RelativeLayout) findViewById(R.id.rl_lwm_wifi_password);
		mWiFi_password.setOnClickListener(click);

		mWiFi_connected_num = (RelativeLayout) findViewById(R.id.rl_lwm_connected_num);
		mWiFi_connected_num.setOnClickListener(click);

		Hide_WiFi = (SimpleListCheck) findViewById(R.id.slc_lwm_hide_wifi);
		// The null check keeps a toggle made before any settings arrive from posting anything.
		Hide_WiFi.setOnChangeListener(new SimpleListCheck.OnChangeListener() {
			@Override
			public void onChange(boolean check) {
				if (mWiFiSettingBean != null) {
					changeNomalMethod(mWiFiSettingBean.ssid, check,
							mWiFiSettingBean.security, mWiFiSettingBean.mode,
							mWiFiSettingBean.maxUserCount, mWiFiSettingBean.password);
				}
			}
		});

		// Controls stay disabled until a read succeeds, so the dialogs below can use
		// mWiFiSettingBean without a null check.
		setClickable(false);

		WiFi_Name = (TextView) findViewById(R.id.tv_lwm_wifi_name);
		MaxUserCount = (TextView) findViewById(R.id.tv_lwm_connected_num);
	}

	@Override
	public void onResume() {
		// The first resume fetches the settings; later resumes redraw from the cache without a
		// request, and resetting mRetries gives each fetch its own three resends.
		if (mWiFiSettingBean == null) {
			mRetries = 0;
			MiFiMethod.getMiFi_WiFi_status(WifiManagerActivity.this,
					wifi_status_ResponseHandler_get);
		} else {
			InitView(mWiFiSettingBean);
		}
		super.onResume();
	}

	/**
	 * Enabling only touches views that are not already clickable, while disabling always sets all
	 * four.
	 */
	private void setClickable(boolean clickable) {
		if (clickable) {
			if (!mWiFi_name.isClickable()) {
				mWiFi_name.setClickable(true);
			}
			if (!mWiFi_password.isClickable()) {
				mWiFi_password.setClickable(true);
			}
			if (!mWiFi_connected_num.isClickable()) {
				mWiFi_connected_num.setClickable(true);
			}
			if (!Hide_WiFi.isClickable()) {
				Hide_WiFi.setClickable(true);
			}
		} else {
			mWiFi_name.setClickable(false);
			mWiFi_password.setClickable(false);
			mWiFi_connected_num.setClickable(false);
			Hide_WiFi.setClickable(false);
		}
	}
	private void InitView(WiFiSettingBean wiStatusBean) {
		// The two callers pass either mWiFiSettingBean itself or the result just stored in it, so
		// reading the field here and the parameter below refers to one object.
		MaxUserCount.setText(String.valueOf(mWiFiSettingBean.maxUserCount));
		// The switch shows the hidden state, so a broadcasting network leaves it unchecked.
		if (wiStatusBean.broadcast) {
			Hide_WiFi.setChecked(false);
		} else {
			Hide_WiFi.setChecked(true);
		}
		num = mWiFiSettingBean.maxUserCount;
		// The decoded name is shown only if it contains Chinese, matching changeNomalMethod, which
		// sends ssidBase64 in just that case; otherwise the plain ssid is shown when present.
		if (!TextUtils.isEmpty(wiStatusBean.ssidBase64)) {
			try {
				String ssidDecode = new String(Base64.decode(wiStatusBean.ssidBase64), "UTF-8");
				if (CommonUtil.ishaveChinese(ssidDecode)) {
					WiFi_Name.setText(ssidDecode);
					return;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(wiStatusBean.ssid)){
			WiFi_Name.setText(wiStatusBean.ssid);
		}
	}

	/**
	 * Starts this screen from any context.
	 */
	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, WifiManagerActivity.class);
		context.startActivity(intent);
	}

	/** reads sent again after an error or a failure; three at most between them */
	private int mRetries = 0;
	/**
	 * One counter serves both error replies and failures: after the first request fails, reads go
	 * out with mRetries at 0, 1 and 2; the fourth failure sees 3 and stops, so at most three
	 * resends follow the first request.
	 */
	private AsyncHttpResponseHandler wifi_status_ResponseHandler_get = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			WiFiSettingClass wiFiSettingClass = ParserUtil
					.paseJsonToWifiSetting(jsonObject);
			if (wiFiSettingClass.errorCode.equals("0")) {
				mWiFiSettingBean = wiFiSettingClass.result;
				// The password arrives encoded and is decoded once here, so every later post can
				// encode it again.
				mWiFiSettingBean.password = Base64.decode_to_string(wiFiSettingClass.result.password);
				InitView(wiFiSettingClass.result);
				// Only a successful read enables the controls; after the retries run out they stay
				// disabled.
				setClickable(true);
			} else if (mRetries++ < 3) {
				// On a nonzero errorCode the same request is sent again, three times at most, so
				// the controls stay disabled until a reply with errorCode "0" arrives.
				MiFiMethod.getMiFi_WiFi_status(WifiManagerActivity.this,
						wifi_status_ResponseHandler_get);
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (mRetries++ < 3) {
				MiFiMethod.getMiFi_WiFi_status(WifiManagerActivity.this,
						wifi_status_ResponseHandler_get);
			}
			super.onFailure(e, errorResponse);
		}
	};
	/**
	 * Handles replies to a settings write; a successful reply holds the saved settings and
	 * replaces the cache as a read would.
	 */
	private AsyncHttpResponseHandler wifi_status_ResponseHandler_post = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			WiFiSettingClass wiFiSettingClass = ParserUtil
					.paseJsonToWifiSetting(jsonObject);
			if (wiFiSettingClass.errorCode.equals("0")) {
				mWiFiSettingBean = wiFiSettingClass.result;
				mWiFiSettingBean.password = Base64.decode_to_string(wiFiSettingClass.result.password);
				InitView(wiFiSettingClass.result);
				// The toast tells the user the change takes effect only after the device restarts.
				Toast.makeText(WifiManagerActivity.this, "设置成功，重启MiFi后生效",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(WifiManagerActivity.this, "请求错误",
						Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// A connect timeout gets its own message; any other failure gets the generic one.
			if (e instanceof ConnectTimeoutException){
				Toast.makeText(WifiManagerActivity.this, "请求超时",
						Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(WifiManagerActivity.this, "请求失败",
						Toast.LENGTH_LONG).show();
			}
			super.onFailure(e, errorResponse);
		}

		@Override
		public void onFinish() {
			setClickable(true);
			super.onFinish();
		}

	};

	/**
	 * Builds the full settings object from the given values, so each caller passes the cached
	 * fields and replaces just the one it changes.
	 */
	private void changeNomalMethod(final String ssid, final boolean check,
			final int security, final int mode, final int maxUserCount,
			final String password) {
		JSONObject jsonObject = new JSONObject();
		try {
			Tools.d(this, check);
			// A name with Chinese characters is sent as UTF-8 bytes in Base64 under ssidBase64;
			// any other name goes as plain ssid.
			if (CommonUtil.ishaveChinese(ssid)) {
				Log.e("ssidbase64", ssid);
				jsonObject.put("ssidBase64",
						Base64.encode(ssid.getBytes("UTF-8")));
			} else {
				jsonObject.put("ssid", ssid);
			}
			jsonObject.put("broadcast", true);
			// Writing the same key again replaces the earlier value, so the broadcast flag sent is
			// check.
			jsonObject.put("broadcast", check);
			jsonObject.put("security", security);
			jsonObject.put("mode", mode);
			jsonObject.put("maxUserCount", maxUserCount);
			// The password is held decoded in the cache and encoded only here, just before
			// sending.
			jsonObject.put("password", Base64.encode_to_string(password));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A JSON or encoding error is only printed, so the post still goes out with whatever
		// fields were added before it.
		MiFiMethod.postMiFi_WiFi_set(this, jsonObject,
				wifi_status_ResponseHandler_post);
		// Disabled right after the post is queued and enabled again in the write handler's
		// onFinish.
		setClickable(false);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.rl_lwm_wifi_name) {
				modifyName(view);
			} else if (view.getId() == R.id.rl_lwm_wifi_password) {
				changePwd(view);
			} else if (view.getId() == R.id.rl_lwm_connected_num) {
				setMaxCount(view);
			}
		}

		private void modifyName(View view) {
			View ll = getLayoutInflater().inflate(R.layout.view_edit, null,
					false);
			final EditText et = (EditText) ll.findViewById(R.id.et_ve_text);
			PopUtil.view(WifiManagerActivity.this, view, PopUtil.TIP_GREEN,
					"修改WIFI名称(自动重启MIFI)", ll, "确认", new PopUtil.Callback() {
						public void ok() {
							String ssid = et.getText().toString();
							// An empty name is ignored and nothing is sent.
							if (!TextUtils.isEmpty(ssid)) {
								changeNomalMethod(ssid,
										mWiFiSettingBean.broadcast,
										mWiFiSettingBean.security,
										mWiFiSettingBean.mode,
										mWiFiSettingBean.maxUserCount,
										mWiFiSettingBean.password);
							}
						}

						@Override
						public void cancel() {

						}
					});
		}

		private void setMaxCount(View view) {
			View inflate_device_number = getLayoutInflater().inflate(
					R.layout.view_device_connect_num, null, false);
			final TextView Connect_num = (TextView) inflate_device_number
					.findViewById(R.id.tv_vdcn_num);
			Connect_num.setTextColor(getResources()
					.getColor(R.color.green));
			TextView Message = (TextView) inflate_device_number
					.findViewById(R.id.tv_vdcn_message);
			((ImageView) inflate_device_number.findViewById(R.id.iv_vdcn_add))
					.setImageResource(R.drawable.wifi_icon_add_green);
			((ImageView) inflate_device_number.findViewById(R.id.iv_vdcn_minus))
					.setImageResource(R.drawable.wifi_icon_minus_green);
			Message.setText("该数值作为允许连接的设备上限");
			// The dialog starts from the loaded limit, or from num when nothing is loaded.
			if (mWiFiSettingBean != null) {
				Connect_num.setText(mWiFiSettingBean.maxUserCount + "台");
				temp_num = mWiFiSettingBean.maxUserCount;
			} else {
				temp_num = num;
			}
			PopUtil.view(WifiManagerActivity.this, view, PopUtil.TIP_GREEN, "设置最大连接数",
					inflate_device_number, "确定", new PopUtil.Callback() {
						@Override
						public void ok() {
							// Without loaded settings, confirming sends nothing.
							if (mWiFiSettingBean != null) {
								changeNomalMethod(mWiFiSettingBean.ssid, 
										mWiFiSettingBean.broadcast,
										mWiFiSettingBean.security,
										mWiFiSettingBean.mode,
										temp_num,
										mWiFiSettingBean.password);
							}
						}

						@Override
						public void cancel() {
						}
					});
			inflate_device_number.findViewById(R.id.iv_vdcn_add)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Caps the count at 10: starting at 8, two taps reach 10 and a third
							// does nothing. A loaded limit above 10 cannot go up, but it can go
							// down.
							if (temp_num < 10) {
								temp_num++;
								Connect_num.setText(temp_num + "台");
							}
						}
					});
			inflate_device_number.findViewById(R.id.iv_vdcn_minus)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The count never drops below 1 through this button.
							if (temp_num > 1) {
								temp_num--;
								Connect_num.setText(temp_num + "台");
							}
						}
					});
		}
	};

	/**
	 * Opens the password dialog, with fields for the old password, a new one and its confirmation.
	 */
	protected void changePwd(View v) {
		View ll = getLayoutInflater().inflate(R.layout.modify_pwd, null, false);
		final EditText et_1 = (EditText) ll.findViewById(R.id.et_mp_p1);
		final EditText et_2 = (EditText) ll.findViewById(R.id.et_mp_p2);
		final EditText et_3 = (EditText) ll.findViewById(R.id.et_mp_p3);
		PopUtil.view(this, v, PopUtil.TIP_GREEN, "修改WIFI密码", ll, "确认",
				new PopUtil.Callback() {
					public void ok() {
						String p1 = et_1.getText().toString();
						String p2 = et_2.getText().toString();
						String p3 = et_3.getText().toString();

						// Checked in order, so only the first problem found gets a toast; the old
						// password just has to be non-empty, and only the confirmed new password
						// is sent.
						if (TextUtils.isEmpty(p1)) {
							Toast.makeText(WifiManagerActivity.this, "旧密码输入有误",
									Toast.LENGTH_LONG).show();
						} else {
							if (TextUtils.isEmpty(p2)) {
								Toast.makeText(WifiManagerActivity.this,
										"新密码输入有误", Toast.LENGTH_LONG).show();
							} else if (TextUtils.isEmpty(p3)) {
								Toast.makeText(WifiManagerActivity.this,
										"确认密码输入有误", Toast.LENGTH_LONG).show();
							} else if (!p2.equals(p3)) {
								Toast.makeText(WifiManagerActivity.this,
										"二次密码不一致", Toast.LENGTH_LONG).show();
							} else {
								changeNomalMethod(mWiFiSettingBean.ssid,
										mWiFiSettingBean.broadcast,
										mWiFiSettingBean.security,
										mWiFiSettingBean.mode,
										mWiFiSettingBean.maxUserCount, p3);
							}
						}

					}

					@Override
					public void cancel() {

					}
				});
	}

	@Override
	public void onDestroy() {
		// Closes any open popup and cancels requests the client tracks for this activity, so
		// replies do not update a destroyed screen.
		super.onDestroy();
		PopUtil.clear();
		MiFiClient.client.cancelRequests(this, true);
	}

}
