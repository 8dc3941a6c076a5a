/*
 * Shows the device's mobile-data usage, lets the user set a warning threshold percentage and
 * starts an SMS-based traffic calibration. onCreate binds the views and sends one read of the
 * calibration state and one of the threshold. While the activity is resumed, a single-thread
 * scheduler re-reads the usage totals and usage time every five seconds, and pausing stops it. The
 * response handlers are fields so a retry can pass the same handler again; each parses the JSON
 * through ParserUtil and changes views only when errorCode is "0". The threshold row and the
 * calibration button disable themselves while their request is in flight and are re-enabled in
 * onFinish or on cancel.
 */
package com.qihoo.mifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.PopUtil;
import com.qihoo.domo.view.SimpleListCheck;
import com.qihoo.mifi.app.MiFiClient;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.model.CalibrationClass;
import com.qihoo.mifi.model.CalibrationRunClass;
import com.qihoo.mifi.model.MobileDataOverallClass;
import com.qihoo.mifi.model.MobileDataTimeClass;
import com.qihoo.mifi.model.PreCautionBean;
import com.qihoo.mifi.model.PreCautionClass;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.CommonUtil;
import com.qihoo.mifi.utils.Header;
import com.qihoo.wifi4G.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量管理
 * 
 */
public class TrafficManagerActivity extends Activity implements View.OnClickListener {

	private TextView tv_totaldata;
	private TextView tv_useddata;
	private TextView tv_totaltime;
	private TextView tv_usetime;
	private TextView tv_remaindata;
	private TextView tv_percent;
	private Button calibration;
	private SimpleListCheck slc;
	private RelativeLayout rl_updata;
	/**
	 * Set only from a successful calibration read; while it is false, tapping the calibration
	 * button shows a toast instead of posting.
	 */
	private boolean caliFlag = false;// 启动校准的标志
	// 流量上限数值
	private int num = 100;
	/**
	 * Working copy edited by the dialog's plus and minus buttons and posted only on OK, so
	 * cancelling leaves num as it was.
	 */
	private int temp_num;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_traffic_manager);
		Header.init2(this, "流量管理", Header.BLUE);

		init();
	}

	private void init() {
		tv_useddata = (TextView) findViewById(R.id.tv_ltm_used);
		tv_totaldata = (TextView) findViewById(R.id.tv_ltm_total);
		tv_usetime = (TextView) findViewById(R.id.tv_ltm_monthtime);
		tv_totaltime = (TextView) findViewById(R.id.tv_ltm_total_time);
		tv_remaindata = (TextView) findViewById(R.id.tv_ltm_remaindata);
		tv_percent = (TextView) findViewById(R.id.percent);
		slc = (SimpleListCheck) findViewById(R.id.slc_ltm_notice_check);
		slc.setOnChangeListener(new SimpleListCheck.OnChangeListener() {

			@Override
			public void onChange(boolean check) {
				Toast.makeText(TrafficManagerActivity.this, "接口还不确定", Toast.LENGTH_LONG).show();
			}
		});
		rl_updata = (RelativeLayout) findViewById(R.id.rl_ltm_updata);
		rl_updata.setOnClickListener(this);
		calibration = (Button) findViewById(R.id.bt_ltm_flowdata);
		calibration.setOnClickListener(this);
		// Must follow setOnClickListener, because setting a click listener makes an Android view
		// clickable again; the button stays disabled until a calibration read returns errorCode
		// "0".
		calibration.setClickable(false);
		// Both reads are sent once; on error or failure their handlers may resend them, drawing on
		// the shared mRetries count.
		MiFiMethod.getMiFi_Calibration(this, calibration_ResponseHandler_get);
		MiFiMethod.getMiFi_Precaution(this, precaution_ResponseHandler_get);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Polling starts here and stops in onPause, so it runs only while the activity is in the
		// foreground.
		startRunable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stoptRunable();
	}

	/**
	 * Runs on the scheduler's worker thread and only issues the two requests; the views are
	 * changed by the response handlers.
	 */
	private Runnable mRefreshDataRunnale = new Runnable() {
		public void run() {
			MiFiMethod.getMiFi_Mobiledata_overall(TrafficManagerActivity.this, mobiledata_overall_ResponseHandler_get);
			MiFiMethod.getMiFi_Mobiledata_time(TrafficManagerActivity.this, mobiledata_time_ResponseHandler_get);
		}
	};

	// 每5秒刷新一次数据
	private ScheduledExecutorService mTask;

	/**
	 * The null check keeps a second resume without a pause from creating a second scheduler; the
	 * first run is at 0 ms, then at 5000, 10000 and so on.
	 */
	private void startRunable() {
		if (mTask == null) {
			mTask = Executors.newScheduledThreadPool(1);
			mTask.scheduleAtFixedRate(mRefreshDataRunnale, 0, 5000, TimeUnit.MILLISECONDS);
		}

	}

	/**
	 * A shut-down executor accepts no new tasks, so mTask is nulled to let the next onResume build
	 * a fresh one.
	 */
	private void stoptRunable() {
		if (mTask != null) {
			mTask.shutdownNow();
			mTask = null;
		}
	}

	/** reads sent again after an error or a failure; three at most between them */
	private int mRetries = 0;
	// 预警线流量设置
	private AsyncHttpResponseHandler precaution_ResponseHandler_get = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			PreCautionClass precaution = ParserUtil.parserToPreCautionClass(response);

			if (precaution.errorCode.equals("0")) {
				setPrecaution(precaution.result);
			} else if (mRetries++ < 3) {
				// A non-"0" errorCode re-issues the same request at once with this handler, three
				// times at most.
				MiFiMethod.getMiFi_Precaution(TrafficManagerActivity.this, precaution_ResponseHandler_get);
			}

			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			// mRetries is post-incremented, so the checks at 0, 1 and 2 resend and from 3 on
			// nothing is resent; the count is never reset.
			if (mRetries++ < 3) {
				MiFiMethod.getMiFi_Precaution(TrafficManagerActivity.this, precaution_ResponseHandler_get);
			}
			super.onFailure(error, response);
		}

	};
	private AsyncHttpResponseHandler precautionResponseHandler_post = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			PreCautionClass precaution = ParserUtil.parserToPreCautionClass(response);

			if (precaution.errorCode.equals("0")) {
				setPrecaution(precaution.result);
			} else {
				Toast.makeText(TrafficManagerActivity.this, "预警线设置请求错误", Toast.LENGTH_LONG).show();
			}

			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			Toast.makeText(TrafficManagerActivity.this, "预警线设置失败", Toast.LENGTH_LONG).show();
			super.onFailure(error, response);
		}

		@Override
		public void onFinish() {
			// onFinish follows both success and failure, so the threshold row is clickable again
			// whatever the outcome.
			if(!rl_updata.isClickable()) {
				rl_updata.setClickable(true);
			}
			super.onFinish();
		}
		
	};

	/**
	 * num takes the server's value, so the next dialog opens from what the device reports and not
	 * from the last pick; picking 85 with a reply of 80 leaves num at 80.
	 */
	private void setPrecaution(PreCautionBean precaution) {
		tv_percent.setText(precaution.preCaution + "%");
		num=precaution.preCaution;
	}

	// 流量校准
	private AsyncHttpResponseHandler calibration_ResponseHandler_get = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			CalibrationClass calibration = ParserUtil.parserToCalibrationClass(response);

			if (calibration.errorCode.equals("0")) {
				// Only a successful read enables the button; if every retry fails, it stays
				// disabled.
				if(!TrafficManagerActivity.this.calibration.isClickable()) {
					TrafficManagerActivity.this.calibration.setClickable(true);
				}
				// The server's flag decides whether a tap posts a calibration run or only shows a
				// toast.
				caliFlag = calibration.result.caliFlag;
			} else if (mRetries++ < 3) {
				MiFiMethod.getMiFi_Calibration(TrafficManagerActivity.this, calibration_ResponseHandler_get);
			}

			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			if (mRetries++ < 3) {
				MiFiMethod.getMiFi_Calibration(TrafficManagerActivity.this, calibration_ResponseHandler_get);
			}
			super.onFailure(error, response);
		}
	};
	private AsyncHttpResponseHandler calibration_run_ResponseHandler_post = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			CalibrationRunClass run = ParserUtil.parserToCalibrationRunClass(response);

			if (run.errorCode.equals("0")) {
				Toast.makeText(TrafficManagerActivity.this, "流量校准短信发送成功，稍后会自动同步流量", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(TrafficManagerActivity.this, "请求错误", Toast.LENGTH_LONG).show();
			}

			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable error, JSONObject response) {
			Toast.makeText(TrafficManagerActivity.this, "流量同步请求失败", Toast.LENGTH_LONG).show();
			super.onFailure(error, response);
		}
		
		@Override
		public void onFinish() {
			// The button was disabled when the run was posted; this restores it after either
			// result.
			if(!calibration.isClickable()) {
				calibration.setClickable(true);
			}
			super.onFinish();
		}
		
	};

	// 上月使用流量时长
	private AsyncHttpResponseHandler mobiledata_time_ResponseHandler_get = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			Log.e("tmaactivity", response.toString());
			MobileDataTimeClass mobiledatatime = ParserUtil.parserToMobileDataTimeClass(response);

			// On a non-"0" errorCode the previous texts stay, and the next poll five seconds later
			// tries again; failures are left to the base handler.
			if (mobiledatatime.errorCode.equals("0")) {
				tv_usetime.setText(CommonUtil.TimeMethod(mobiledatatime.result.tmMonth));// 上月使用时长
				tv_totaltime.setText(CommonUtil.TimeMethod(mobiledatatime.result.tmTotal));// 累计使用
			}

			super.onSuccess(response);
		}
	};

	// 当前流量使用情况
	private AsyncHttpResponseHandler mobiledata_overall_ResponseHandler_get = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			Log.e("mobiledata_overall", response.toString());
			MobileDataOverallClass mobileoverall = ParserUtil.parserToMobileDataOverallClass(response);

			// The three byte counts are formatted separately, so remaining is shown as the device
			// reports it, not computed from total minus used.
			if (mobileoverall.errorCode.equals("0")) {
				long used = mobileoverall.result.used;
				long total = mobileoverall.result.total;
				long remaining = mobileoverall.result.remaining;
				tv_useddata.setText(CommonUtil.trafficMethod(used));
				tv_totaldata.setText(CommonUtil.trafficMethod(total));
				tv_remaindata.setText(CommonUtil.trafficMethod(remaining));
			}
			super.onSuccess(response);
		}
	};

	/**
	 * Starts this activity with a plain explicit intent that carries no extras.
	 */
	public static void show(Context from) {
		Intent it = new Intent();
		it.setClass(from, TrafficManagerActivity.class);
		from.startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_ltm_updata:
			// Stays disabled until the dialog is cancelled or the threshold post finishes.
			rl_updata.setClickable(false);
			View view = getLayoutInflater().inflate(R.layout.view_device_connect_num, null, false);
			final TextView Connect_num = (TextView) view.findViewById(R.id.tv_vdcn_num);
			final TextView Message = (TextView) view.findViewById(R.id.tv_vdcn_message);
			ImageView add = (ImageView) view.findViewById(R.id.iv_vdcn_add);
			ImageView minus = (ImageView) view.findViewById(R.id.iv_vdcn_minus);
			add.setImageResource(R.drawable.wifi_icon_add_blue);
			minus.setImageResource(R.drawable.wifi_icon_minus_blue);
			Message.setText("该数值作为允许连接的设备上限");
			// Copied from num each time the dialog opens, so edits from an earlier cancelled
			// dialog are dropped.
			temp_num = num;
			Connect_num.setText("上限提醒" + temp_num + "%");
			// OK posts {"preCaution": temp_num}; the displayed percent changes only when the reply
			// succeeds, through setPrecaution.
			PopUtil.view(this, v, PopUtil.TIP_BLUE, "设置流量上限值", view, "确定", new PopUtil.Callback() {
				@Override
				public void ok() {
					JSONObject params = new JSONObject();
					try {
						params.put("preCaution", temp_num);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MiFiMethod.postMiFi_Precaution(TrafficManagerActivity.this, params,
							precautionResponseHandler_post);
				}

				@Override
				public void cancel() {
					if (!rl_updata.isClickable()) {
						rl_updata.setClickable(true);
					}
				}
			});
			view.findViewById(R.id.iv_vdcn_add).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Raises the value in steps of 5 only while it is below 100; from 90 it goes
					// to 95, then 100, then stops.
					if (temp_num < 100) {
						temp_num += 5;
						Connect_num.setText("上限提醒" + temp_num + "%");
					}

				}
			});
			view.findViewById(R.id.iv_vdcn_minus).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Lowers the value in steps of 5 only while it is above 0; from 10 it goes to
					// 5, then 0, then stops.
					if (temp_num > 0) {
						temp_num -= 5;
						Connect_num.setText("上限提醒" + temp_num + "%");

					}

				}
			});
			break;

		case R.id.bt_ltm_flowdata:
			// Posts an empty JSON body and disables the button until that request's onFinish.
			if (caliFlag) {
				JSONObject params = new JSONObject();
				// 短信校准流量
				MiFiMethod.postMiFi_Calibration_run(TrafficManagerActivity.this, params,
						calibration_run_ResponseHandler_post);
				calibration.setClickable(false);
			} else {
				Toast.makeText(this, "请开启流量自动校准", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PopUtil.clear();
		// Cancels requests still tied to this activity so that late responses do not reach views
		// of a destroyed activity; polling has already been stopped in onPause.
		MiFiClient.client.cancelRequests(this, true);
	}
}
