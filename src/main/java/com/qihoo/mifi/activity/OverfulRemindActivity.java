/*
 * Lets the user set the data warning line, a percentage, and turn the over-use reminder on or off
 * for the MiFi device. onCreate reads both values: the warning line through MiFiMethod into
 * precautionResponseHandler, and the reminder flag through Api.statMobileData. Tapping the
 * warning-line row opens a popup editor, whose value is checked against 1 to 99 and posted, and
 * the same handler then shows the value the reply returns. Toggling the reminder checkbox posts
 * syncMobileData with 1 or 0, and both write paths show a progress dialog while their request
 * runs.
 */
package com.qihoo.mifi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.PopUtil;
import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.HttpAsyncTask;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.MobileDataBean;
import com.qihoo.mifi.model.PreCautionClass;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.Header;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.wifi4G.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量超支提醒界面
 */
public class OverfulRemindActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private CheckBox cbExcessRemind;
	private CheckBox cbCloseEquipment;
	private TextView tvPoliceLine;
	/**
	 * Current warning line. It is filled from each "0" reply and by ok() from the parsed input,
	 * and it prefills the editor.
	 */
	private int remind = 0;
	/**
	 * Last task started by onCheckedChanged; finish cancels it.
	 */
	private HttpAsyncTask httpAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_overfil_remind);
		Header.init2(this, "流量超额提醒", Header.BLACK);
		cbExcessRemind = (CheckBox) findViewById(R.id.cbExcessRemind);
		cbCloseEquipment = (CheckBox) findViewById(R.id.cbCloseEquipment);
		tvPoliceLine = (TextView) findViewById(R.id.tvPoliceLine);
		cbExcessRemind.setOnCheckedChangeListener(this);
		findViewById(R.id.layoutPoliceLine).setOnClickListener(this);

		// Both reads start together. statMobileData's onPrepare shows the progress dialog, and
		// whichever read finishes first closes it.
		MiFiMethod.getMiFi_Precaution(mContext, precautionResponseHandler);
		Api.getApi(mContext).statMobileData().addHttpListener(new HttpListener() {

			@Override
			public void onPrepare() {
				showProgressDialog();
			}

			@Override
			public void onResult(JSONObject result) {
				closeProgressDialog();
				boolean success = Result.dealResult(mContext, result);
				if (success) {
					MobileDataBean mobileDataBean = JSONUtils.jsonToClass(result.optJSONObject("result"),
							MobileDataBean.class);
					// dataNotify 1 checks the box; any other value unchecks it. Showing what was
					// read is no change of the user's, so nothing is written back.
					cbExcessRemind.setOnCheckedChangeListener(null);
					cbExcessRemind.setChecked(mobileDataBean.dataNotify == 1);
					cbExcessRemind.setOnCheckedChangeListener(OverfulRemindActivity.this);
				}
			}
		}).execute();
	}

	@Override
	public void finish() {
		super.finish();
		// Cancels the task stored by onCheckedChanged when the screen finishes.
		HttpAsyncTask.cancel(httpAsyncTask);
	}

	/** 预警线接口 */
	private AsyncHttpResponseHandler precautionResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			// Handles both the initial read and the reply to a post. On errorCode "0", a
			// preCaution of 20 is shown as "20%".
			PreCautionClass precautionClass = ParserUtil.parserToPreCautionClass(jsonObject);
			if (precautionClass.errorCode.equals("0")) {
				remind = precautionClass.result.preCaution;
				tvPoliceLine.setText(remind + "%");
			} else {
				showToast("预警线设置请求错误");
			}
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable error, JSONObject jsonobject) {
			showToast("预警线设置失败");
			super.onFailure(error, jsonobject);
		}

		@Override
		public void onFinish() {
			// Closes the dialog after success or failure, which also ends the one shown by ok().
			super.onFinish();
			closeProgressDialog();
		}
	};

	@Override
	public void onClick(View v) {
		View view = getLayoutInflater().inflate(R.layout.view_overful_remind, null, false);
		final EditText etOverfullRemind = (EditText) view.findViewById(R.id.etOverfullRemind);
		// Prefills the editor with the current line.
		etOverfullRemind.setText(String.valueOf(remind));
		PopUtil.view(mContext, tvPoliceLine, PopUtil.TIP_BLACK, "剩余流量报警线", view, "确定", new PopUtil.Callback() {

			@Override
			public void ok() {
				try {
					// Text such as "150" parses but fails the 1 to 99 check, while "50" posts
					// {"preCaution":50}.
					remind = Integer.parseInt(etOverfullRemind.getText().toString());
				} catch (NumberFormatException e) {
					// empty or non-numeric input
					showToast("请输入1-99之间的任意数字！");
					return;
				}
				if (remind >= 1 && remind <= 99) {
					JSONObject jsonobject = new JSONObject();
					try {
						jsonobject.put("preCaution", remind);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MiFiMethod.postMiFi_Precaution(mContext, jsonobject, precautionResponseHandler);
					showProgressDialog();
				} else {
					showToast("请输入1-99之间的任意数字！");
				}
			}

			@Override
			public void cancel() {

			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Fires only for user taps, since the read in onCreate detaches this listener before
		// setting the box. Checked posts 1 and unchecked posts 0.
		httpAsyncTask = Api.getApi(mContext).syncMobileData(isChecked ? 1 : 0)
				.addHttpListener(syncMobileDataListener).execute();

	}

	private HttpListener syncMobileDataListener = new HttpListener() {

		@Override
		public void onPrepare() {
			showProgressDialog();
		}

		@Override
		public void onResult(JSONObject result) {
			closeProgressDialog();
			// Result.dealResult reports the outcome, and the checkbox stays as the user set it
			// either way.
			Result.dealResult(mContext, result);
		}
	};

	/**
	 * Starts this screen from any Context.
	 */
	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, OverfulRemindActivity.class);
		context.startActivity(intent);
	}
}
