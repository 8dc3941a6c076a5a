/*
 * Flow settings screen. On creation it reads the device's calibration flag, the SIM's home
 * province and the status bean, then shows data usage, the data limit and the province, and lets
 * the user change each of them. The calibration checkbox posts its new state and stays disabled
 * until a reply comes back. The province dialog sends the chosen entry and reuses simHttpListener,
 * so the label updates from the reply. The frequency popup edits calibrationFrequency and, on OK,
 * replaces the repeating broadcast alarm for CalibrationReceiver.
 */
package com.qihoo.mifi.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.PopUtil;
import com.qihoo.mifi.adapter.base.BaseDataAdapter;
import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpAsyncTask;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.dialog.MifiDialog;
import com.qihoo.mifi.model.CalibrationClass;
import com.qihoo.mifi.model.SimLocation;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.receiver.CalibrationReceiver;
import com.qihoo.mifi.tools.NumTool;
import com.qihoo.mifi.utils.Header;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.wifi4G.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量设置界面
 */
public class FlowSetActivity extends BaseActivity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{

	private TextView tvOperatorInfo;
	private TextView tvFlowPackage;
	private TextView tvUsedFlow;
	private TextView tvCalibrationFrequency;
	private HttpAsyncTask statusHttpAsyncTask;
	private MifiDialog dialog;
	private HttpAsyncTask getSimHttpAsyncTask;
	private HttpAsyncTask setSimHttpAsyncTask;
	private CheckBox cbFlowMonitor;
	/**
	 * Days between automatic calibrations, with 0 meaning off. It starts at 0 on each creation and
	 * is not read from the device, so a new screen's popup first shows 关闭. getCalibrationFrequency
	 * has labels only for 0 to 7, matching the 0 and 7 given to NumTool.
	 */
	private int calibrationFrequency = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flow_set);
		Header.init2(this, "流量设置", Header.BLACK);
		tvOperatorInfo = (TextView) findViewById(R.id.tvOperatorInfo);
		tvFlowPackage = (TextView) findViewById(R.id.tvFlowPackage);
		tvUsedFlow = (TextView) findViewById(R.id.tvUsedFlow);
		tvCalibrationFrequency = (TextView) findViewById(R.id.tvCalibrationFrequency);
		cbFlowMonitor = (CheckBox)findViewById(R.id.cbFlowMonitor);
		cbFlowMonitor.setOnCheckedChangeListener(this);
		findViewById(R.id.tvOverfulRemind).setOnClickListener(this);
		findViewById(R.id.layoutOperatorInfo).setOnClickListener(this);
		findViewById(R.id.layoutCalibrationFrequency).setOnClickListener(this);
		
		// Reads the calibration flag. A successful reply enables the checkbox and sets it with the
		// listener detached; a failure disables it.
		MiFiMethod.getMiFi_Calibration(this, calibration_ResponseHandler_get);
		
		// The province read and the status read run independently. The province reply fills
		// tvOperatorInfo through simHttpListener.
		getSimHttpAsyncTask = Api.getApi(mContext).getLocation()
				.addHttpListener(simHttpListener)
				.execute();
		// The status reply only triggers initView, which reads the shared BaseApp.mStatusBean
		// rather than the result handed to onResult.
		statusHttpAsyncTask =  Api.getApi(mContext).getStatus()
				.addHttpListener(new HttpListener() {

					@Override
					public void onResult(JSONObject result) {
						initView();
					}

					@Override
					public void onPrepare() {

					}
				}).execute();

		// The dialog is built once here and shown again on each tap of the operator row. The which
		// index it reports maps straight into the adapter's data.
		final SimLocationAdapter adapter = new SimLocationAdapter(mContext);
		dialog = new MifiDialog.Builder(mContext).setTitle("SIM卡归属地").setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String pro = adapter.getItemData(which);
				// Entries starting with 重庆 are cut down to that prefix, and every other entry is
				// sent unchanged. The same string is passed as both arguments of setLocation.
				if (pro.startsWith("重庆")) {
					pro = "重庆";
				}
				// Any earlier set request is cancelled before the field is replaced by the new
				// one.
				HttpAsyncTask.cancel(setSimHttpAsyncTask);
				setSimHttpAsyncTask = Api.getApi(mContext).setLocation(pro, pro).addHttpListener(simHttpListener).execute();
			}
		}).create();
	}
	
	/**
	 * If the status bean is still null, both text views keep whatever the layout gave them.
	 */
	private void initView() {
		if (BaseApp.mStatusBean != null) {
        	tvUsedFlow.setText(BaseApp.mStatusBean.getDataUsage());
        	tvFlowPackage.setText(BaseApp.mStatusBean.getDataLimit());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutOperatorInfo:
			dialog.show();
			break;
		case R.id.tvOverfulRemind:
			OverfulRemindActivity.show(mContext);
			break;
		case R.id.layoutCalibrationFrequency:
			calibrationFreq(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 周期性校准
	 */
	private void calibrationFreq(View v) {
		// Builds a new stepper view on every tap, reusing the connected-devices counter layout
		// with blue icons. Its number label shows the text for the current calibrationFrequency.
		View view = getLayoutInflater().inflate(R.layout.view_device_connect_num, null, false);
		final TextView Connect_num = (TextView) view.findViewById(R.id.tv_vdcn_num);
		TextView Message = (TextView) view.findViewById(R.id.tv_vdcn_message);
		((ImageView) view.findViewById(R.id.iv_vdcn_add)).setImageResource(R.drawable.wifi_icon_add_blue);
		((ImageView) view.findViewById(R.id.iv_vdcn_minus)).setImageResource(R.drawable.wifi_icon_minus_blue);
		Message.setText("自动校准频率");
		Connect_num.setText(getCalibrationFrequency(calibrationFrequency));
		PopUtil.view(mContext, v, PopUtil.TIP_BLACK,
				"剩余流量报警线", view, "确定", new PopUtil.Callback() {
					@Override
					public void ok() {
						// A broadcast PendingIntent with the same component, request code 0 and no
						// extras matches the one scheduled earlier. So cancel removes the old
						// schedule before any new one is set, and choosing 0 leaves no alarm at
						// all.
						Intent intent = new Intent(mContext, CalibrationReceiver.class);
				        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
						AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
						am.cancel(pendingIntent);
						if (calibrationFrequency > 0) {
							// calibrationFrequency is a number of days
							am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1 * 1000, calibrationFrequency * AlarmManager.INTERVAL_DAY, pendingIntent);
						}
					}

					@Override
					public void cancel() {
					}
				});
		// The stepper starts from the current value and writes each change straight into
		// calibrationFrequency. The value therefore changes even when the popup ends through
		// cancel; only OK touches the alarm.
		final NumTool numTool = new NumTool(calibrationFrequency, 0, 7);
		numTool.setNumListener(new NumTool.NumListener() {
			@Override
			public void onNum(int num) {
				calibrationFrequency = num;
				Connect_num.setText(getCalibrationFrequency(num));
			}
		});
		// On press, the direction is set before touchDown so a held press repeats the right
		// operation, and on release touchUp ends it. Returning true consumes the whole gesture,
		// which keeps the up event coming to this listener.
		view.findViewById(R.id.iv_vdcn_add).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					numTool.setPlus(); // 当前操作为增减
					numTool.touchDown(); // 检测长按执行
					break;
				case MotionEvent.ACTION_UP:
					numTool.touchUp();
					break;
				}
				return true;
			}
		});
		view.findViewById(R.id.iv_vdcn_minus).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					numTool.setSubtract(); // 当前操作为增减
					numTool.touchDown(); // 检测长按执行
					break;
				case MotionEvent.ACTION_UP:
					numTool.touchUp();
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Maps a day count to its label: 0 gives 关闭 and 1 to 7 give "every N days". Any other value,
	 * negative or above 7, returns an empty string.
	 */
	public static String getCalibrationFrequency(int num) {
		String str = "";
		if (num == 0) {
			str = "关闭";
		} else if (num == 1) {
			str = "每一天";
		} else if (num == 2) {
			str = "每二天";
		} else if (num == 3) {
			str = "每三天";
		} else if (num == 4) {
			str = "每四天";
		} else if (num == 5) {
			str = "每五天";
		} else if (num == 6) {
			str = "每六天";
		} else if (num == 7) {
			str = "每七天";
		}
		return str;
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the three requests this screen keeps in fields.
		HttpAsyncTask.cancel(statusHttpAsyncTask);
		HttpAsyncTask.cancel(getSimHttpAsyncTask);
		HttpAsyncTask.cancel(setSimHttpAsyncTask);
	}
	
	/**
	 * Launches the screen with an explicit intent that carries no extras.
	 */
	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, FlowSetActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Shared by the initial read and every set request, so both update the province label the same
	 * way. If Result.success is false the label stays as it was. A successful reply is expected to
	 * carry a result object holding simProv.
	 */
	private HttpListener simHttpListener = new HttpListener()
	{

		@Override
		public void onResult(JSONObject result) {
			boolean success = Result.success(result);
			if (success) {
				SimLocation simLocation = JSONUtils.jsonToClass(result.optJSONObject("result"), SimLocation.class);
				tvOperatorInfo.setText(simLocation.simProv);
			}
		}

		@Override
		public void onPrepare() {
			
		}
	};
	/**
	 * Lists the SimLocation string array in resource order.
	 */
	public static class SimLocationAdapter extends BaseDataAdapter<String> {

		private LayoutInflater mLayoutInflater;
		
		public SimLocationAdapter(Context context) {
			super(context);
			mData = Arrays.asList(context.getResources().getStringArray(R.array.SimLocation));
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvItem;
			// A recycled row keeps its TextView in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_text, null);
				tvItem = (TextView) convertView.findViewById(R.id.tvItem);
				convertView.setTag(tvItem);
			} else {
				tvItem = (TextView) convertView.getTag();
			}
			tvItem.setText(getItemData(position));
			return convertView;
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Posts {"caliFlag": true} or {"caliFlag": false} and disables the box until a reply
		// arrives. put with a literal key and a boolean does not throw here, which is why the
		// catch is left empty.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("caliFlag", isChecked);
		} catch (JSONException e) {
		}
		MiFiMethod.postMiFi_Calibration(mContext, jsonObject, responseHandler);
		cbFlowMonitor.setEnabled(false);
	}
	
	/**
	 * Reply to the flag post. The box is enabled and set to the device's value only when errorCode
	 * is "0"; any other code leaves it disabled.
	 */
	AsyncHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject jsonObject) {
			CalibrationClass calibrationClass = ParserUtil.parserToCalibrationClass(jsonObject);
			if (calibrationClass.errorCode.equals("0")) {
				cbFlowMonitor.setEnabled(true);
				// The listener is still attached here, so if the device reports a value different
				// from the box, setChecked fires onCheckedChanged and posts again.
				cbFlowMonitor.setChecked(calibrationClass.result.caliFlag);
			}
			super.onSuccess(jsonObject);
		}

		public void onFailure(Throwable error, JSONObject jsonObject) {
			super.onFailure(error, jsonObject);
			// After a failed post the box stays disabled, because only the two success paths
			// enable it.
			cbFlowMonitor.setEnabled(false);
		}
	
		public void onFinish() {
			super.onFinish();
		}
	};
	
	
	private AsyncHttpResponseHandler calibration_ResponseHandler_get = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject jsonObject) {
			CalibrationClass calibrationClass = ParserUtil.parserToCalibrationClass(jsonObject);
			// Success here is judged by Result.success on the raw reply, while the post handler
			// compares errorCode to "0" itself.
			if (Result.success(jsonObject)) {
				cbFlowMonitor.setEnabled(true);
				// Showing the flag read is no change of the user's, so nothing is written back.
				cbFlowMonitor.setOnCheckedChangeListener(null);
				cbFlowMonitor.setChecked(calibrationClass.result.caliFlag);
				cbFlowMonitor.setOnCheckedChangeListener(FlowSetActivity.this);
			}
			super.onSuccess(jsonObject);
		}

		public void onFailure(Throwable error, JSONObject jsonObject) {
			super.onFailure(error, jsonObject);
			cbFlowMonitor.setEnabled(false);
		}
	
		public void onFinish() {
			super.onFinish();
		}
	};
}
