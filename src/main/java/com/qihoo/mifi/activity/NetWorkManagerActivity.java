/*
 * Shows and changes a MiFi device's connection settings: the mobile-data switch, the 2G/3G/4G
 * network mode and a one-shot speed test. onCreate requests the current mode and switch state, and
 * their handlers fill the views and only then make the mode row and the switch clickable. User
 * actions post changes through MiFiMethod, and each post handler redraws from the value in the
 * server reply rather than from what was picked. Controls stay unclickable while a request or
 * popup is open and are turned back on in onFinish or the popup close callback.
 */
package com.qihoo.mifi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.Circle;
import com.qihoo.domo.view.PopUtil;
import com.qihoo.domo.view.Popup;
import com.qihoo.domo.view.SimpleListCheck;
import com.qihoo.mifi.app.MiFiClient;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.MobileDataSwitchClass;
import com.qihoo.mifi.model.NetWorkDataClass;
import com.qihoo.mifi.model.StatusClass;
import com.qihoo.mifi.model.fournine.MobileDataSpeedClass;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.CommonUtil;
import com.qihoo.mifi.utils.Header;
import com.qihoo.wifi4G.R;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkManagerActivity extends BaseActivity implements View.OnClickListener {
	private SimpleListCheck slc_lock;
	private ImageView iv_in_1, iv_out_1, loading;// 1是被遮罩的

	private Circle circle;
	private TextView tv_download, tv_upload;

	private RelativeLayout rl_network;
	private TextView tv_way;
	private TextView tv_test;
	/**
	 * Last mode code from a server reply, written only by initView_NetWorkType; chooseNetWork
	 * compares against it and the popup uses it to pre-check a button. It is 0 until the first
	 * reply, and 0 falls in the 3G group.
	 */
	private int netMode;
	/**
	 * Codes posted by the three popup buttons; the display code also maps 4 to 4G and 0, 3 and 5
	 * to 3G.
	 */
	private static final int NET_MODE_4G = 2;
	private static final int NET_MODE_3G = 9;
	private static final int NET_MODE_2G = 8;

	/**
	 * Content of the most recently opened mode popup, inflated again on each tap of the mode row.
	 */
	private View view;
	/** reads sent again after an error or a failure; three at most between them */
	private int mRetries = 0;
	/**
	 * On a non-"0" errorCode or a failure the same request is sent again, three times at most, so
	 * slc_lock stays disabled until a reply with errorCode "0" arrives.
	 */
	private AsyncHttpResponseHandler statusResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			StatusClass statusData = ParserUtil.parserToStatuseData(jsonObject);
			// slc_lock was made unclickable in onCreate and stays so until a reply reaches this
			// branch.
			if (statusData.errorCode.equals("0")) {
				if (!slc_lock.isClickable()) {
					slc_lock.setClickable(true);
				}
				// connectionStatus 1 checks the switch, 0 unchecks it, and any other value leaves
				// it as it is.
				initView_NetSwitch(statusData.result.connectionStatus);
			} else if (mRetries++ < 3) {
				MiFiMethod.getMiFi_Status(NetWorkManagerActivity.this, statusResponseHandler);
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject jsonobject) {
			if (mRetries++ < 3) {
				MiFiMethod.getMiFi_Status(NetWorkManagerActivity.this, statusResponseHandler);
			}
			super.onFailure(error, jsonobject);
		}
	};

	/**
	 * Reads the current mode at startup. It shares mRetries with statusResponseHandler, so
	 * failures of either read use up the same three resends, and the mode row stays unclickable
	 * until a "0" reply.
	 */
	private AsyncHttpResponseHandler network_ResponseHandler_get = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			NetWorkDataClass netData = ParserUtil.parserToNetWorkDataClass(jsonObject);
			if (netData.errorCode.equals("0")) {
				if (!rl_network.isClickable()) {
					rl_network.setClickable(true);
				}
				initView_NetWorkType(netData.result.netMode);
			} else if (mRetries++ < 3) {
				MiFiMethod.getMiFi_NetWork(NetWorkManagerActivity.this, network_ResponseHandler_get);
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject jsonobject) {
			if (mRetries++ < 3) {
				MiFiMethod.getMiFi_NetWork(NetWorkManagerActivity.this, network_ResponseHandler_get);
			}
			super.onFailure(error, jsonobject);
		}
	};
	/**
	 * Reply to a mode change. The label and netMode follow the mode in the reply, which can differ
	 * from the one requested.
	 */
	private AsyncHttpResponseHandler network_ResponseHandler_post = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			NetWorkDataClass netData = ParserUtil.parserToNetWorkDataClass(jsonObject);
			if (netData.errorCode.equals("0")) {
				initView_NetWorkType(netData.result.netMode);
				// Same grouping as initView_NetWorkType: a reply of 9 shows the 3G label and the
				// 3G toast, 4 the 4G ones. A code outside 0, 2, 3, 4, 5, 8 and 9 updates netMode
				// but changes neither label nor toast.
				if (netData.result.netMode == 0 || 3 == netData.result.netMode || 5 == netData.result.netMode
						|| 9 == netData.result.netMode) {
					Toast.makeText(NetWorkManagerActivity.this, "已切换至3G网络", Toast.LENGTH_LONG).show();
				}
				if (2 == netData.result.netMode || 4 == netData.result.netMode) {
					Toast.makeText(NetWorkManagerActivity.this, "已切换至4G网络", Toast.LENGTH_LONG).show();
				}

				if (8 == netData.result.netMode) {
					Toast.makeText(NetWorkManagerActivity.this, "已切换至2G网络", Toast.LENGTH_LONG).show();
				}
			} else {
				// A non-"0" errorCode is not resent; the user can tap the row again once onFinish
				// turns it back on.
				Toast.makeText(NetWorkManagerActivity.this, "切换网络请求错误", Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject jsonobject) {
			// A connect timeout gets its own message; any other failure gets the general one.
			if (error instanceof ConnectTimeoutException) {
				Toast.makeText(NetWorkManagerActivity.this, "切换网络请求超时", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(NetWorkManagerActivity.this, "切换网络请求失败", Toast.LENGTH_LONG).show();
			}
			super.onFailure(error, jsonobject);
		}

		@Override
		public void onFinish() {
			if (!rl_network.isClickable()) {
				rl_network.setClickable(true);
			}
			super.onFinish();
		}

	};

	/**
	 * 流量开关
	 */
	private AsyncHttpResponseHandler mobiledata_switch_ResponseHandler_post = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			Log.e("jsonObject", jsonObject.toString());
			MobileDataSwitchClass switchData = ParserUtil.parserToMobileDataSwitchClass(jsonObject);
			// errorCode "0" sets the switch from the mobileData value in the reply, with 1 checked
			// and 0 unchecked.
			if (switchData.errorCode.equals("0")) {
				initView_NetSwitch(switchData.result.mobileData);
			} else if (switchData.errorCode.equals(Result.ERROR_OPEN_CLOSE_NET)) {
				initView_NetSwitch(1);
			} else {
				Toast.makeText(NetWorkManagerActivity.this, "请求错误", Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject jsonobject) {
			if (error instanceof ConnectTimeoutException) {
				Toast.makeText(NetWorkManagerActivity.this, "请求超时", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(NetWorkManagerActivity.this, "请求失败", Toast.LENGTH_LONG).show();
			}
			super.onFailure(error, jsonobject);
		}

		// Turns back on the switch that onChange made unclickable, after success and failure
		// alike.
		@Override
		public void onFinish() {
			if (!slc_lock.isClickable()) {
				slc_lock.setClickable(true);
			}
		}

	};
	/**
	 * 网络速度
	 */
	private AsyncHttpResponseHandler mobiledata_speedResponseHandler = new JsonHttpResponseHandler() {
		// Only a "0" reply changes the speed texts; other codes and failures leave them as they
		// were.
		@Override
		public void onSuccess(JSONObject jsonObject) {
			MobileDataSpeedClass speedData = ParserUtil.parserToMobileDataSpeedData(jsonObject);
			if (speedData.errorCode.equals("0")) {
				setUpDown(speedData.result.uploadSpeed, speedData.result.downloadSpeed);
			}

			super.onSuccess(jsonObject);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_network_manager);
		Header.init2(this, "连网设置", Header.BLUE);
		slc_lock = (SimpleListCheck) findViewById(R.id.slc_lnm_lock);
		// Checked posts mobileData 0 and unchecked posts 1. The reply, not this call, sets the
		// checked state afterwards through initView_NetSwitch.
		slc_lock.setOnChangeListener(new SimpleListCheck.OnChangeListener() {
			@Override
			public void onChange(boolean check) {
				if (check) {
					JSONObject jsonobject = new JSONObject();
					try {
						jsonobject.put("mobileData", 0);
						// 切换流量
						MiFiMethod.postMiFi_Mobiledata_switch(NetWorkManagerActivity.this, jsonobject,
								mobiledata_switch_ResponseHandler_post);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					JSONObject jsonobject = new JSONObject();
					try {
						jsonobject.put("mobileData", 1);
						// 切换流量
						MiFiMethod.postMiFi_Mobiledata_switch(NetWorkManagerActivity.this, jsonobject,
								mobiledata_switch_ResponseHandler_post);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Stays unclickable until mobiledata_switch_ResponseHandler_post.onFinish turns it
				// back on.
				slc_lock.setClickable(false);

			}
		});
		// Locked until statusResponseHandler sees errorCode "0", so the switch is not offered
		// before its real state is shown.
		slc_lock.setClickable(false);
		iv_in_1 = (ImageView) findViewById(R.id.iv_lnm_in_status1);
		iv_out_1 = (ImageView) findViewById(R.id.iv_lnm_out_status1);
		circle = (Circle) findViewById(R.id.iv_lnm_in_status2);
		loading = (ImageView) findViewById(R.id.iv_lnm_out_status2);
		tv_download = (TextView) findViewById(R.id.tv_lnm_left_download);
		tv_upload = (TextView) findViewById(R.id.tv_lnm_left_upload);
		tv_way = (TextView) findViewById(R.id.tv_lnm_networkway);
		rl_network = (RelativeLayout) findViewById(R.id.rl_lnm_networkway);
		rl_network.setOnClickListener(this);
		// Locked the same way until network_ResponseHandler_get sees errorCode "0".
		rl_network.setClickable(false);
		tv_test = (TextView) findViewById(R.id.tv_lnm_testdata);
		tv_test.setOnClickListener(this);
		// 请求网络方式
		MiFiMethod.getMiFi_NetWork(NetWorkManagerActivity.this, network_ResponseHandler_get);
		// The two reads run side by side, each resending through its own handler and drawing on
		// the shared mRetries.
		MiFiMethod.getMiFi_Status(NetWorkManagerActivity.this, statusResponseHandler);
	}

	/**
	 * Maps a mode code to the label: 0, 3, 5 and 9 give 3G, 2 and 4 give 4G, and 8 gives 2G, so 5
	 * sets "3G". Any other code is stored in netMode but keeps the previous label.
	 */
	private void initView_NetWorkType(int netType) {
		netMode = netType;
		if (netType == 0 || 3 == netType || 5 == netType || 9 == netType) {
			tv_way.setText("3G");
		}
		if (2 == netType || 4 == netType) {
			tv_way.setText("4G");
		}

		if (8 == netType) {
			tv_way.setText("2G");
		}

	}

	/**
	 * 1 checks the switch and 0 unchecks it; other values change nothing.
	 */
	private void initView_NetSwitch(int point) {
		if (point == 0) {
			slc_lock.setChecked(false);
		} else if (point == 1) {
			slc_lock.setChecked(true);
		}
	}

	/**
	 * Starts this screen from any Context.
	 */
	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, NetWorkManagerActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_lnm_testdata:
			// Hides the two masked images and shows the circle before the speed request goes out.
			iv_out_1.setVisibility(View.GONE);// 遮罩
			iv_in_1.setVisibility(View.GONE);
			circle.setVisibility(View.VISIBLE);
			// The loading animation starts here; the speed reply only writes the two texts.
			loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.round_loading));
			MiFiMethod.getMiFi_Mobiledata_Speed(this, mobiledata_speedResponseHandler);
			break;

		case R.id.rl_lnm_networkway:
			// Disabled while the chooser is open; network_ResponseHandler_post.onFinish turns it
			// back on, and so does closing the chooser without a request.
			rl_network.setClickable(false);
			view = View.inflate(NetWorkManagerActivity.this, R.layout.layout_wayof_network, null);
			final RadioButton rb_4 = (RadioButton) view.findViewById(R.id.rb_lwn_4g);
			final RadioButton rb_3 = (RadioButton) view.findViewById(R.id.rb_lwn_3g);
			final RadioButton rb_2 = (RadioButton) view.findViewById(R.id.rb_lwn_2g);
			final TextView tv_4 = (TextView) view.findViewById(R.id.tv_lwn_4g_status);
			final TextView tv_3 = (TextView) view.findViewById(R.id.tv_lwn_3g_status);
			final TextView tv_2 = (TextView) view.findViewById(R.id.tv_lwn_2g_status);
			tv_4.setVisibility(View.GONE);
			tv_3.setVisibility(View.GONE);
			tv_2.setVisibility(View.GONE);
			// Pre-checks and marks the button of the current mode group. If netMode falls in no
			// group, no button is checked.
			if (netMode == 0 || 3 == netMode || 5 == netMode || 9 == netMode) {
				rb_3.setChecked(true);
				tv_3.setText("当前状态");
				tv_3.setVisibility(View.VISIBLE);
			}
			if (2 == netMode || 4 == netMode) {
				rb_4.setChecked(true);
				tv_4.setText("当前状态");
				tv_4.setVisibility(View.VISIBLE);
			}
			if (8 == netMode) {
				rb_2.setChecked(true);
				tv_2.setText("当前状态");
				tv_2.setVisibility(View.VISIBLE);
			}
			// Each button passes its own constant to chooseNetWork. A netMode of 0, 3 or 5 is
			// unequal to 9, so picking 3G then still posts a change.
			rb_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseNetWork(NET_MODE_2G);
				}
			});
			rb_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseNetWork(NET_MODE_3G);
				}
			});
			rb_4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseNetWork(NET_MODE_4G);
				}
			});

			PopUtil.view(NetWorkManagerActivity.this, v, PopUtil.TIP_BLUE, "联网方式", view, new Popup.PopUpWindowCloseCallBack() {

				@Override
				public void close() {
					rl_network.setClickable(true);
				}
			});// 显示popupWindow
			break;
		default:
			break;
		}

	}

	/**
	 * Formats both rates with CommonUtil.speedMethod and appends "/s". Upload is the first
	 * argument and download the second.
	 */
	private void setUpDown(long temp_up, long temp_down) {
		String up = CommonUtil.speedMethod(temp_up);
		String down = CommonUtil.speedMethod(temp_down);
		tv_download.setText("↓ " + down + "/s");
		tv_upload.setText("↑ " + up + "/s");
	}

	/**
	 * The parameter shadows the field: this.netMode is the current mode. It is not changed here,
	 * only from the server reply. Picking the current value closes the popup without a request
	 * and turns the mode row back on.
	 */
	protected void chooseNetWork(int netMode) {
		// With netMode 2 and a 4G tap the values are equal and nothing is posted. With netMode 4
		// and a 4G tap, 4 differs from 2, so {"netMode":2} is posted.
		if (this.netMode == netMode) {
			PopUtil.clear();
			rl_network.setClickable(true);
		} else {
			JSONObject object = new JSONObject();
			try {
				object.put("netMode", netMode);
				MiFiMethod.postMiFi_NetWork(NetWorkManagerActivity.this, object, network_ResponseHandler_post);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The popup closes at once, while the row stays unclickable until
			// network_ResponseHandler_post.onFinish.
			PopUtil.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears any open popup and cancels the pending requests tied to this Context, allowing
		// running ones to be interrupted.
		PopUtil.clear();
		MiFiClient.client.cancelRequests(this, true);
	}

}
