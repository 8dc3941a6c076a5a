/*
 * Drives a menu of device toggles (network mode, traffic notify, access filter, power saving,
 * mobile data and auto calibration), plus shutdown and reboot behind a confirm popup. onResume
 * posts getSwitch one second later, and getSwitch reads the current states. Each read handler
 * passes its result to a set...Switch method, which redraws the toggle and stores the value in a
 * field. A click reads that field to build the next value, makes the toggle unclickable, shows the
 * loading overlay and posts; the post handler redraws from the reply and, in onFinish, unlocks the
 * toggle and hides the overlay. Mobile data state and the no-service flag arrive from outside
 * through setMobileDataSwitch(StatusBean) and updateView.
 */
package com.qihoo.mifi.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.PopUtil;
import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.MiFiClient;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.CalibrationBean;
import com.qihoo.mifi.model.CalibrationClass;
import com.qihoo.mifi.model.FilterListBean;
import com.qihoo.mifi.model.FilterListClass;
import com.qihoo.mifi.model.MobileDataSwitchClass;
import com.qihoo.mifi.model.MobileDataSyncBean;
import com.qihoo.mifi.model.NetWorkDataBean;
import com.qihoo.mifi.model.NetWorkDataClass;
import com.qihoo.mifi.model.PSModeBean;
import com.qihoo.mifi.model.PSModeClass;
import com.qihoo.mifi.model.StatusBean;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.wifi4G.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment {
	/**
	 * Holds the code of the next filter request, not the current mode. setFilterSwitch stores 0
	 * for none, 1 for whitelist and 2 for blacklist. ChangeFilter turns 0 into whitelist, 1 into
	 * blacklist and 2 into none, so clicks cycle none, whitelist, blacklist, none. getFilterMode
	 * returns this code.
	 */
	private int filter_mode = 0;
	/**
	 * This and the next four fields hold the last state each toggle showed. The matching
	 * set...Switch method writes them only after its view check passes, and the click handler
	 * reads them to choose the value to send.
	 */
	private int connectionStatus;
	private boolean caliFlag;
	private int net_mode;
	private boolean ps_mode;
	private int dataNotify;
	/**
	 * Set by updateView when the status reports no service; while it is true,
	 * setMobileDataSwitch(StatusBean) drops status updates, so the switch keeps its disabled
	 * no-service look.
	 */
	private boolean non_service = false;

	private TextView fun_networktype;
	private TextView fun_notify;
	private TextView fun_filter;
	private TextView fun_psmode;
	private TextView fun_mobile_switch;
	private TextView fun_calibration;
	private TextView fun_turn_off;
	private TextView fun_restart;
	
	/**
	 * Loading overlay shared by every request that shows it; the first request to finish hides it
	 * even if another is still pending.
	 */
	private LinearLayout dialog;
	private TextView dialog_text;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no container layout parameters are applied to the root
		// here.
		View mView = inflater.inflate(R.layout.layout_menu, null);

		fun_networktype= (TextView) mView.findViewById(R.id.tv_ls_fun_network);
		fun_networktype.setOnClickListener(click);
		// setOnClickListener makes a view clickable, so setClickable(false) has to come after it.
		// Each toggle then stays inert until its first successful read or a finished post turns it
		// back on.
		fun_networktype.setClickable(false);

		fun_notify= (TextView) mView.findViewById(R.id.tv_ls_fun_notify);
		fun_notify.setOnClickListener(click);
		fun_notify.setClickable(false);
		
		fun_filter= (TextView) mView.findViewById(R.id.tv_ls_fun_black);
		fun_filter.setOnClickListener(click);
		fun_filter.setClickable(false);

		fun_psmode = (TextView) mView.findViewById(R.id.tv_ls_fun_ps);
		fun_psmode.setOnClickListener(click);
		fun_psmode.setClickable(false);

		fun_mobile_switch = (TextView) mView.findViewById(R.id.tv_ls_fun_mobiledata_switch);
		fun_mobile_switch.setOnClickListener(click);
		fun_mobile_switch.setClickable(false);

		fun_calibration = (TextView) mView.findViewById(R.id.tv_ls_fun_calibration);
		fun_calibration.setOnClickListener(click);
		fun_calibration.setClickable(false);

		// Shutdown and reboot are left clickable from the start; they send no stored state, only a
		// request confirmed in a popup.
		fun_turn_off = (TextView) mView.findViewById(R.id.tv_ls_fun_turn_off);
		fun_turn_off.setOnClickListener(click);

		fun_restart = (TextView) mView.findViewById(R.id.tv_ls_fun_restart);
		fun_restart.setOnClickListener(click);		
		

		dialog = (LinearLayout) mView.findViewById(R.id.ll_lm_loading);
		dialog_text = (TextView) mView.findViewById(R.id.tv_lm_loading);

		return mView;
	}



	@Override
	public void onResume() {
		super.onResume();
		// Removing first keeps repeated resumes from queuing two reads. getSwitch does not repost
		// itself, so states are read once per resume, one second after it.
		handler.removeCallbacks(getSwitch);
		handler.postDelayed(getSwitch, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every pending request started with this activity as context, interrupting
		// running ones, so their handlers do not touch a torn-down view. A read still waiting to be
		// posted is dropped too.
		MiFiClient.client.cancelRequests(getActivity(), true);
		handler.removeCallbacks(getSwitch);
	}


	/**
	 * Shows the overlay with a fixed text. It is hidden again by the post handlers' onFinish or by
	 * statMobileDataListener.
	 */
	private void startLoading(){
		dialog_text.setText("请求中");
		dialog.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the overlay without regard to how many requests are still pending.
	 */
	private void stopLoading(){
		dialog.setVisibility(View.GONE);
	}

	/**
	 * Builds the request for the mode that follows CurrentnetMode and posts it; the reply goes to
	 * network_ResponseHandler_post, which redraws and unlocks the toggle.
	 */
	private void ChangeNetWork(int CurrentnetMode) {
		JSONObject netobj = new JSONObject();
		// The mapping forms the cycle 0, 2, 3, 5, 8, 9, 0; 1 joins it at 2, 4 at 5, and 6 and 7 at
		// 8. For example, net_mode 3 posts {"netMode":5}. Any other value leaves changeMode at 0.
		int changeMode = 0;
		switch (CurrentnetMode) {
		case 9:
			changeMode = 0;
			break;
		case 0:
			changeMode = 2;
			break;
		case 8:
			changeMode = 9;
			break;
		case 2:
			changeMode = 3;
			break;
		case 3:
			changeMode = 5;
			break;
		case 4:
			changeMode = 5;
			break;
		case 5:
			changeMode = 8;
			break;
		case 6:
			changeMode = 8;
			break;
		case 7:
			changeMode = 8;
			break;
		case 1:
			changeMode = 2;
			break;
		default:
			break;
		}
		try {
			netobj.put("netMode", changeMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("mfNetwork", netobj.toString());
		MiFiMethod.postMiFi_NetWork(getActivity(), netobj, network_ResponseHandler_post);
	}

	/**
	 * Posts the filter mode chosen by the code kept in filter_mode; the reply goes to
	 * filter_ResponseHandler_post.
	 */
	private void ChangeFilter(int filterMode) {
		JSONObject filterobj = new JSONObject();

		// Code 0 switches to whitelist with one entry built from BaseApp.mac and BaseApp.hostname;
		// the blacklist and none requests carry an empty list. A code outside 0 to 2 posts an
		// empty object.
		if (filterMode == 0) {
			try {
				filterobj.put("mode", "whitelist");
				JSONArray array = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("macAddress", BaseApp.mac);
				jsonObject.put("hostname", BaseApp.hostname);
				array.put(jsonObject);
				filterobj.put("filters", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (filterMode == 1) {
			try {
				filterobj.put("mode", "blacklist");
				filterobj.put("filters", new JSONArray());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (filterMode == 2) {
			try {
				filterobj.put("mode", "none");
				filterobj.put("filters", new JSONArray());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		MiFiMethod.postMiFi_Filter(getActivity(), filterobj, filter_ResponseHandler_post);
	}
	
	
	/**
	 * One listener serves every menu item, told apart by view id. Each toggle branch turns the
	 * stored state into a request body and posts it. The toggle is made unclickable first, so a
	 * second tap cannot send another request before the reply.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {									
			case R.id.tv_ls_fun_network:
				fun_networktype.setClickable(false);
				ChangeNetWork(net_mode);
				startLoading();
				break;
			case R.id.tv_ls_fun_notify:
				// Any value other than 0 counts as on, so 0 becomes 1, and 1 or any other value
				// becomes 0.
				int notify = dataNotify == 0?1:0;
				startLoading();
				fun_notify.setClickable(false);
				// Goes through Api rather than MiFiMethod; the reply lands in
				// statMobileDataListener, which redraws the toggle and unlocks it.
				Api.getApi(mActivity).syncMobileData(notify).addHttpListener(statMobileDataListener).execute();
				break;
			case R.id.tv_ls_fun_black:
				fun_filter.setClickable(false);
				ChangeFilter(filter_mode);
				startLoading();
				break;
			case R.id.tv_ls_fun_ps:
				fun_psmode.setClickable(false);

				JSONObject psobj = new JSONObject();

				try {
					// Sends the opposite of ps_mode; psTime is 10 either way.
					if (!ps_mode) {
						psobj.put("psMode", true);
						psobj.put("psTime", 10);
					} else {
						psobj.put("psMode", false);
						psobj.put("psTime", 10);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				MiFiMethod.postMiFi_PS(getActivity(), psobj, ps_ResponseHandler_post);
				startLoading();
				break;
			case R.id.tv_ls_fun_mobiledata_switch:
				int mobileData = 0;
				// A connectionStatus of 0 sends 1; any other status sends 0.
				if (connectionStatus == 0) {
					mobileData = 1;
				}
				JSONObject mdobj = new JSONObject();
				try {
					mdobj.put("mobileData", mobileData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fun_mobile_switch.setClickable(false);
				startLoading();
				MiFiMethod.postMiFi_Mobiledata_switch(getActivity(), mdobj, mobiledata_switch_ResponseHandler_post);
				break;

			case R.id.tv_ls_fun_calibration:
				fun_calibration.setClickable(false);
				JSONObject cfobj = new JSONObject();

				try {
					// Sends the opposite of the stored caliFlag.
					if (!caliFlag) {
						cfobj.put("caliFlag", true);
					} else {
						cfobj.put("caliFlag", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("mf_calibration", cfobj.toString());
				MiFiMethod.postMiFi_Calibration(getActivity(), cfobj, calibration_ResponseHandler_post);
				startLoading();
				break;
			case R.id.tv_ls_fun_turn_off:
				// Nothing is sent until the popup's ok callback runs. No loading overlay is shown,
				// and the reply goes to shutdown_ResponseHandler_get.
				PopUtil.confirm(getActivity(), view, PopUtil.TIP_BLACK, "关闭MiFi", "确定要关闭MiFi吗？", "确定", new PopUtil.Callback() {
					@Override
					public void ok() {
						MiFiMethod.shutdownMiFi(getActivity(), shutdown_ResponseHandler_get);
					}
				});
				break;
			case R.id.tv_ls_fun_restart:
				PopUtil.confirm(getActivity(), view, PopUtil.TIP_BLACK, "重启MiFi", "确定要重启MiFi吗？", "确定", new PopUtil.Callback() {
					@Override
					public void ok() {
						MiFiMethod.rebootMiFi(getActivity(), reboot_ResponseHandler_get);
					}
				});				
				break;								
			}
		}
	};

	/**
	 * Created with no looper argument, so it runs getSwitch on the looper of the thread that
	 * builds the fragment.
	 */
	private Handler handler = new Handler();
	/** reads sent again after an error since the last getSwitch; three at most between them */
	private int mRetries = 0;
	/**
	 * Issues all five state reads at once; their replies come back in any order and each one
	 * touches only its own toggle.
	 */
	private Runnable getSwitch = new Runnable() {//定时器
		@Override
		public void run() {
			// Resetting here gives the four MiFiMethod reads one shared budget of three re-sends
			// per round.
			mRetries = 0;
			MiFiMethod.getMiFi_NetWork(getActivity(), network_ResponseHandler_get);
			MiFiMethod.getMiFi_Filter(getActivity(), filter_ResponseHandler_get);
			MiFiMethod.getMiFi_PS(getActivity(), ps_ResponseHandler_get);
			MiFiMethod.getMiFi_Calibration(getActivity(), calibration_ResponseHandler_get);
			// Shares statMobileDataListener with the notify click, so the reply to this read also
			// hides the loading overlay and unlocks the notify toggle.
			Api.getApi(mActivity).statMobileData().addHttpListener(statMobileDataListener).execute();
		}
	};

	/**
	 * The toggle is unlocked and the overlay hidden before Result.dealResult is checked, so both
	 * change even when the reply is rejected; only an accepted reply redraws through
	 * setNotifySwitch.
	 */
	private HttpListener statMobileDataListener = new HttpListener() {

		@Override
		public void onResult(JSONObject result) {
			fun_notify.setClickable(true);
			stopLoading();
			if(Result.dealResult(mActivity, result)){
				MobileDataSyncBean bean = JSONUtils.jsonToClass(result.optJSONObject("result"),MobileDataSyncBean.class);
				setNotifySwitch(bean.dataNotify);
			}
		}

		@Override
		public void onPrepare() {
		}
	};
	
	/**
	 * Read handler for the network mode. On errorCode "0" it redraws through the bean overload of
	 * setNetworkSwitch, which also stores net_mode for the next click.
	 */
	private AsyncHttpResponseHandler network_ResponseHandler_get = new JsonHttpResponseHandler() {// 开关网络

		@Override
		public void onSuccess(JSONObject jsonObject) {
			Log.e("mfnetwork", jsonObject.toString());
			NetWorkDataClass netWorkClass = ParserUtil.parserToNetWorkDataClass(jsonObject);
			// On an error code or a failed request the GET handlers re-issue the same request
			// right away, three times at most between them. The toggle becomes clickable only
			// once errorCode is "0".
			if (netWorkClass.errorCode.equals("0")) {
				// The toggle is unlocked only after the redraw, so the first click already sees
				// the net_mode the device reported.
				setNetworkSwitch(netWorkClass.result);
				if (!fun_networktype.isClickable())
					fun_networktype.setClickable(true);
			} else if (mRetries++ < 3) {
				MiFiMethod.getMiFi_NetWork(getActivity(), network_ResponseHandler_get);
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			// The check uses the value before the increment: counts 0, 1 and 2 pass, so the fourth
			// error in a round sees 3 and sends nothing. The counter is reset only when getSwitch
			// runs again.
			if (mRetries++ < 3) {
				MiFiMethod.getMiFi_NetWork(getActivity(), network_ResponseHandler_get);
			}
			super.onFailure(error, response);
		}
	};

	/**
	 * Read handler for the filter mode. Success goes through the bean overload of setFilterSwitch,
	 * which also sets fun_filter enabled.
	 */
	private AsyncHttpResponseHandler filter_ResponseHandler_get = new JsonHttpResponseHandler() {// 黑白名单

		@Override
		public void onSuccess(JSONObject jsonObject) {
			Log.e("mffilter", jsonObject.toString());
			FilterListClass filterClass = ParserUtil.parserToFilterListClass(jsonObject);
			if (filterClass.errorCode.equals("0")) {
				setFilterSwitch(filterClass.result);
				if (!fun_filter.isClickable())
					fun_filter.setClickable(true);
			} else if (mRetries++ < 3) {
				MiFiMethod.getMiFi_Filter(getActivity(), filter_ResponseHandler_get);
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			if (mRetries++ < 3) {
				MiFiMethod.getMiFi_Filter(getActivity(), filter_ResponseHandler_get);
			}
			super.onFailure(error, response);
		}

	};

	/**
	 * Read handler for power saving, with the same retry pattern as the network read; the bean
	 * overload also sets fun_psmode enabled.
	 */
	private AsyncHttpResponseHandler ps_ResponseHandler_get = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			Log.e("mfps", jsonObject.toString());
			PSModeClass psClass = ParserUtil.parserToPSModeClass(jsonObject);
			if (psClass.errorCode.equals("0")) {
				setPSModeSwitch(psClass.result);
				if (!fun_psmode.isClickable())
					fun_psmode.setClickable(true);
			} else if (mRetries++ < 3) {
				MiFiMethod.getMiFi_PS(getActivity(), ps_ResponseHandler_get);
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			if (mRetries++ < 3) {
				MiFiMethod.getMiFi_PS(getActivity(), ps_ResponseHandler_get);
			}
			super.onFailure(error, response);
		}

	};


	/**
	 * Read handler for calibration; on success it redraws from the bean and then unlocks
	 * fun_calibration.
	 */
	private AsyncHttpResponseHandler calibration_ResponseHandler_get = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			Log.e("mfca", jsonObject.toString());
			CalibrationClass calibrationClass = ParserUtil.parserToCalibrationClass(jsonObject);
			if (calibrationClass.errorCode.equals("0")) {
				setCalibrationSwitch(calibrationClass.result);
				if (!fun_calibration.isClickable())
					fun_calibration.setClickable(true);
			} else if (mRetries++ < 3) {
				MiFiMethod.getMiFi_Calibration(getActivity(), calibration_ResponseHandler_get);
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			if (mRetries++ < 3) {
				MiFiMethod.getMiFi_Calibration(getActivity(), calibration_ResponseHandler_get);
			}
			super.onFailure(error, response);
		}

	};

	/**
	 * Post handler for the network mode. The reply's netMode, not the value sent, is drawn and
	 * stored, so the toggle follows what the device reports.
	 */
	private AsyncHttpResponseHandler network_ResponseHandler_post = new JsonHttpResponseHandler() {// 开关网络

		@Override
		public void onSuccess(JSONObject jsonObject) {
			Log.e("mfnetworkpost", jsonObject.toString());
			NetWorkDataClass netWorkClass = ParserUtil.parserToNetWorkDataClass(jsonObject);
			if (netWorkClass.errorCode.equals("0")) {
				setNetworkSwitch(netWorkClass.result.netMode);
				String networkInfo = "";
				// Mode 1, and any value outside 0 and 2 to 9, leaves networkInfo empty, so no
				// toast appears for it.
				switch (netWorkClass.result.netMode) {
				case 0:
					networkInfo = "已切换至3G/2G网络模式，重启MiFi后生效。";
					break;
				case 2:
					networkInfo = "已切换至4G网络模式，重启MiFi后生效。";
					break;
				case 3:
					networkInfo = "已切换至4G/3G网络模式，重启MiFi后生效。";
					break;
				case 4:
					networkInfo = "已切换至4G网络优先模式，重启MiFi后生效。";
					break;
				case 5:
					networkInfo = "已切换至3G/2G网络优先模式，重启MiFi后生效。";
					break;
				case 6:
					networkInfo = "已切换至自动选择网络模式，重启MiFi后生效。";
					break;
				case 7:
					networkInfo = "已切换至2G/3G漫游网络模式，重启MiFi后生效。";
					break;
				case 8:
					networkInfo = "已切换至2G网络模式，重启MiFi后生效。";
					break;
				case 9:
					networkInfo = "已切换至3G网络模式，重启MiFi后生效。";
					break;
				default:
					break;
				}

				if (!TextUtils.isEmpty(networkInfo)) {
					Toast.makeText(getActivity(), networkInfo, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
			super.onFailure(error, response);
		}

		// onFinish follows success and failure alike, so the toggle and the overlay are restored
		// whatever the outcome.
		@Override
		public void onFinish() {
			if (!fun_networktype.isClickable())
				fun_networktype.setClickable(true);
			stopLoading();
			super.onFinish();
		}

	};

	/**
	 * Post handler for the filter mode. It calls the String overload directly, so the mode from
	 * the reply is drawn and filter_mode set for the next click, but fun_filter is not set enabled
	 * as on the read path.
	 */
	private AsyncHttpResponseHandler filter_ResponseHandler_post = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			FilterListClass filterClass = ParserUtil.parserToFilterListClass(jsonObject);
			if (filterClass.errorCode.equals("0")) {
				setFilterSwitch(filterClass.result.mode);
			} else {
				Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
			super.onFailure(error, response);
		}

		@Override
		public void onFinish() {
			if (!fun_filter.isClickable())
				fun_filter.setClickable(true);
			stopLoading();
			super.onFinish();
		}

	};

	/**
	 * Post handler for power saving; it draws the psMode the reply reports, which also updates
	 * ps_mode for the next click.
	 */
	private AsyncHttpResponseHandler ps_ResponseHandler_post = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			PSModeClass psClass = ParserUtil.parserToPSModeClass(jsonObject);
			if (psClass.errorCode.equals("0")) {
				setPSModeSwitch(psClass.result.psMode);

			} else {
				Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
			super.onFailure(error, response);
		}

		@Override
		public void onFinish() {
			if (!fun_psmode.isClickable())
				fun_psmode.setClickable(true);
			stopLoading();
			super.onFinish();
		}

	};

	/**
	 * Post handler for the mobile data switch. It calls the int overload directly, so the reply is
	 * drawn even while non_service is set.
	 */
	private AsyncHttpResponseHandler mobiledata_switch_ResponseHandler_post = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			Log.e("mfmobile_switch", jsonObject.toString());
			MobileDataSwitchClass mobileSwitchClass = ParserUtil.parserToMobileDataSwitchClass(jsonObject);
			if (mobileSwitchClass.errorCode.equals("0")) {
				setMobileDataSwitch(mobileSwitchClass.result.mobileData);
			} else {

				Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {

			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
			super.onFailure(error, response);

		}

		@Override
		public void onFinish() {
			// Sets clickable without checking first, unlike the other post handlers; the resulting
			// state is the same.
			fun_mobile_switch.setClickable(true);
			stopLoading();
			super.onFinish();
		}

	};

	/**
	 * Post handler for calibration; it draws the reply's caliFlag and stores it for the next
	 * click.
	 */
	private AsyncHttpResponseHandler calibration_ResponseHandler_post = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObject) {

			CalibrationClass calibrationClass = ParserUtil.parserToCalibrationClass(jsonObject);
			if (calibrationClass.errorCode.equals("0")) {
				setCalibrationSwitch(calibrationClass.result.caliFlag);
			} else {

				Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {

			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
			super.onFailure(error, response);

		}

		@Override
		public void onFinish() {
			if (!fun_calibration.isClickable())
				fun_calibration.setClickable(true);
			stopLoading();
			super.onFinish();
		}

	};

	/**
	 * The reboot reply handler only calls the library's default callbacks, so the fragment shows
	 * nothing for the result.
	 */
	private AsyncHttpResponseHandler reboot_ResponseHandler_get = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObject) {

			super.onSuccess(jsonObject);

		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			super.onFailure(error, response);
		}

	};

	/**
	 * The shutdown reply handler likewise only calls the library's default callbacks.
	 */
	private AsyncHttpResponseHandler shutdown_ResponseHandler_get = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObject) {

			super.onSuccess(jsonObject);

		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			super.onFailure(error, response);

		}

	};

	/**
	 * Redraws the notify toggle. A value of 1 shows the on icon and colour; any other value shows
	 * the off look.
	 */
	private void setNotifySwitch(int dataNotify) {
		// Replies can arrive after the view is gone; this return skips both the redraw and the
		// stored value.
		if(getView() == null) return;
		this.dataNotify = dataNotify;
		if (dataNotify == 1) {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_traffic_notify_on);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_notify.setCompoundDrawables(null, drawable, null, null);
			fun_notify.setTextColor(getResources().getColor(R.color.fun_open));
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_traffic_notify_off);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_notify.setCompoundDrawables(null, drawable, null, null);
			fun_notify.setTextColor(getResources().getColor(R.color.fun_closed));
		}
	}

	/**
	 * Bean overload used by the read handler; it only unwraps netMode.
	 */
	private void setNetworkSwitch(NetWorkDataBean networkdatabean) {
		setNetworkSwitch(networkdatabean.netMode);
	}
	
	/**
	 * Each known mode sets the icon, the label and the open colour, and modes 0 and 5 show the
	 * same label. A mode with no case, such as 1, is still stored in net_mode but leaves the
	 * previous look in place; the next click then posts 2.
	 */
	private void setNetworkSwitch(int netMode){
		if(getView() == null) return;
		net_mode = netMode;
		switch (netMode) {
		case 0:
		{
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_network_auto);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_networktype.setCompoundDrawables(null, drawable, null, null);
			fun_networktype.setText("3G/2G上网");
			fun_networktype.setTextColor(getResources().getColor(R.color.fun_open));
		}
			break;
		case 2:
		{
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_4g);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_networktype.setCompoundDrawables(null, drawable, null, null);
			fun_networktype.setText("4G上网");
			fun_networktype.setTextColor(getResources().getColor(R.color.fun_open));
		}
			break;
		case 3:
		{
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_network_auto);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_networktype.setCompoundDrawables(null, drawable, null, null);
			fun_networktype.setText("4G/3G上网");
			fun_networktype.setTextColor(getResources().getColor(R.color.fun_open));
		}
			break;
		case 4:
		{
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_network_auto);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_networktype.setCompoundDrawables(null, drawable, null, null);
			fun_networktype.setText("4G优先上网");
			fun_networktype.setTextColor(getResources().getColor(R.color.fun_open));
		}
			break;
		case 5:
		{
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_network_auto);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_networktype.setCompoundDrawables(null, drawable, null, null);
			fun_networktype.setText("3G/2G上网");
			fun_networktype.setTextColor(getResources().getColor(R.color.fun_open));
		}
			break;
		case 6:
		{
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_network_auto);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_networktype.setCompoundDrawables(null, drawable, null, null);
			fun_networktype.setText("自动选择");
			fun_networktype.setTextColor(getResources().getColor(R.color.fun_open));
		}
			break;
		case 7:
		{
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_network_roam);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_networktype.setCompoundDrawables(null, drawable, null, null);
			fun_networktype.setText("2G/3G漫游");
			fun_networktype.setTextColor(getResources().getColor(R.color.fun_open));
		}
			break;
		case 8:
		{
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_2g);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_networktype.setCompoundDrawables(null, drawable, null, null);
			fun_networktype.setText("2G上网");
			fun_networktype.setTextColor(getResources().getColor(R.color.fun_open));
		}
			break;
		case 9:
		{
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_3g);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_networktype.setCompoundDrawables(null, drawable, null, null);
			fun_networktype.setText("3G上网");
			fun_networktype.setTextColor(getResources().getColor(R.color.fun_open));
		}
			break;
		}
	
	}

	

	/**
	 * Read-path overload. Besides redrawing, it sets fun_filter enabled, which the post path does
	 * not do.
	 */
	private void setFilterSwitch(FilterListBean filterlistbean) {
		setFilterSwitch(filterlistbean.mode);
		if (!fun_filter.isEnabled())
			fun_filter.setEnabled(true);
	}

	/**
	 * Compares exactly, so a mode in different case, or any unknown string, changes nothing,
	 * including filter_mode.
	 */
	private void setFilterSwitch(String mode) {
		if(getView() == null) return;
		
		
		if (mode.equals("blacklist")) {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_filter.setCompoundDrawables(null, drawable, null, null);
			fun_filter.setText("黑名单");
			fun_filter.setTextColor(getResources().getColor(R.color.fun_open));
			// Stores the code for the next request rather than this mode: 2 makes ChangeFilter
			// send none.
			filter_mode = 2;
		} else if (mode.equals("whitelist")) {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_white);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_filter.setCompoundDrawables(null, drawable, null, null);
			fun_filter.setText("白名单");
			fun_filter.setTextColor(getResources().getColor(R.color.fun_open));
			// 1 makes ChangeFilter send blacklist.
			filter_mode = 1;
		} else if (mode.equals("none")) {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_no_limit);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_filter.setCompoundDrawables(null, drawable, null, null);
			fun_filter.setText("无限制");
			fun_filter.setTextColor(getResources().getColor(R.color.fun_closed));
			// 0 makes ChangeFilter send whitelist with one entry.
			filter_mode = 0;
		}
	}

	/**
	 * Read-path overload; it also sets fun_psmode enabled.
	 */
	private void setPSModeSwitch(PSModeBean psmodebean) {
		setPSModeSwitch(psmodebean.psMode);
		if (!fun_psmode.isEnabled())
			fun_psmode.setEnabled(true);
	}

	/**
	 * Draws on or off with the traffic notify icons and stores ps_mode, both only while the view
	 * exists.
	 */
	private void setPSModeSwitch(boolean psMode) {
		if(getView() == null) return;
		
		if (psMode) {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_traffic_notify_on);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_psmode.setCompoundDrawables(null, drawable, null, null);
			fun_psmode.setTextColor(getResources().getColor(R.color.fun_open));
			ps_mode = true;
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_traffic_notify_off);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_psmode.setCompoundDrawables(null, drawable, null, null);
			fun_psmode.setTextColor(getResources().getColor(R.color.fun_closed));
			ps_mode = false;
		}
	}

	/**
	 * Public entry for status updates from outside the fragment. While non_service is set, the
	 * update is dropped and neither the look nor the clickable state changes. Otherwise it redraws
	 * from connectionStatus and unlocks the switch.
	 */
	public void setMobileDataSwitch(StatusBean mStatusBean) {
		if(!non_service){
			setMobileDataSwitch(mStatusBean.connectionStatus);
			if (!fun_mobile_switch.isClickable()) {
				fun_mobile_switch.setClickable(true);
			}
		}
	}
	
	/**
	 * A status of 0 shows the closed-data icon, and any other value shows the open one. The value
	 * is stored for the click handler, which sends 1 after a 0 and 0 otherwise.
	 */
	private void setMobileDataSwitch(int connectionStatus) {
		if(getView() == null) return;
		this.connectionStatus = connectionStatus;
		if (connectionStatus == 0) {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_close_mobiledata);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_mobile_switch.setCompoundDrawables(null, drawable, null, null);
			fun_mobile_switch.setText("打开网络");
			fun_mobile_switch.setTextColor(getResources().getColor(R.color.fun_open));
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_open_mobiledata);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_mobile_switch.setCompoundDrawables(null, drawable, null, null);
			fun_mobile_switch.setText("关闭网络");
			fun_mobile_switch.setTextColor(getResources().getColor(R.color.fun_closed));
		}
	}

	/**
	 * Public overload that only unwraps caliFlag; it does not change whether the toggle is
	 * clickable.
	 */
	public void setCalibrationSwitch(CalibrationBean mCalibrationBean) {
		setCalibrationSwitch(mCalibrationBean.caliFlag);
	}
	
	/**
	 * The label is the same in both states; only the icon and the text colour show whether
	 * calibration is on.
	 */
	private void setCalibrationSwitch(boolean caliFlag) {
		if(getView() == null) return;
		this.caliFlag = caliFlag;
		if (caliFlag) {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_traffic_notify_on);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_calibration.setCompoundDrawables(null, drawable, null, null);
			fun_calibration.setText("自动校准");
			fun_calibration.setTextColor(getResources().getColor(R.color.fun_open));
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_traffic_notify_off);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_calibration.setCompoundDrawables(null, drawable, null, null);
			fun_calibration.setText("自动校准");
			fun_calibration.setTextColor(getResources().getColor(R.color.fun_closed));
		}
	}

	/**
	 * A networkType equal to noservice, ignoring case, forces the closed-data look and disables
	 * the switch without touching connectionStatus. Any other type clears the flag and enables the
	 * switch again. Enabled and clickable are separate states, so the switch still needs
	 * setMobileDataSwitch or a finished post before a tap is handled.
	 */
	public void updateView(StatusBean statusbean){
		if(getView() == null) return;
		
		if(statusbean.networkType.equalsIgnoreCase("noservice")){//无服务处理
			non_service = true;
			Drawable drawable = getResources().getDrawable(R.drawable.fun_icon_close_mobiledata);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			fun_mobile_switch.setCompoundDrawables(null, drawable, null, null);
			fun_mobile_switch.setText("打开网络");
			fun_mobile_switch.setTextColor(getResources().getColor(R.color.fun_open));
			fun_mobile_switch.setEnabled(false);			
		}else{
			non_service = false;
			fun_mobile_switch.setEnabled(true);
		}
		
		
	}
	
	/**
	 * Returns the next-request code described at filter_mode, not the mode currently shown.
	 */
	public int getFilterMode(){
		return filter_mode;
	}
	
	
}
