/*
 * Shows the title of the current connection and a double-circle status view, and lets the user
 * start a traffic calibration. The host must be a WelcomeActivity, whose menu the ivMore button
 * opens or closes. When a runCalibration reply passes dealResult, a stored calibration flag is
 * set. The next time the view is created, the flag is cleared and the calibration status is
 * requested and shown as a toast. setViewValue lets the host push new status into the circle view
 * once that view exists.
 */
package com.qihoo.mifi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.CalibrationStatus;
import com.qihoo.mifi.model.StatusBean;
import com.qihoo.mifi.utils.CommonUtil;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.mifi.view.DoubleCircleView;
import com.qihoo.wifi4G.R;

import org.json.JSONObject;

public class FlowFragment extends BaseFragment implements View.OnClickListener {
    private WelcomeActivity welcomeActivity;
    private TextView tvTitle;
    private DoubleCircleView viewDoubleCirclep;
    private Storage mStorage;
    private Api mApi;

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	// The cast throws ClassCastException if any other activity hosts this fragment.
	welcomeActivity = (WelcomeActivity) activity;
	mApi = Api.getApi(activity);
	mStorage = Storage.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_flow, null);

	tvTitle = (TextView) view.findViewById(R.id.tvTitle);
	viewDoubleCirclep = (DoubleCircleView) view
		.findViewById(R.id.viewDoubleCircle);

	view.findViewById(R.id.ivMore).setOnClickListener(this);
	view.findViewById(R.id.btnCalibration).setOnClickListener(this);
	// BaseApp.mStatusBean may not be loaded yet; the title then keeps the text from the layout.
	if (BaseApp.mStatusBean != null) {
	    tvTitle.setText(CommonUtil.getSSID(BaseApp.mStatusBean.ssid,
		    BaseApp.mStatusBean.ssidBase64));
	}
	if (mStorage.isCalibration()) {
	    // The flag is cleared before the status request, so each successful calibration triggers
	    // only one status check, even if the view is rebuilt.
	    mStorage.setCalibration(false);
	    mApi.statusCalibration().addHttpListener(statusCalibrationHttpListener)
		    .execute();
	}
	return view;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.ivMore:
	    welcomeActivity.menuOpenClose();
	    break;
	case R.id.btnCalibration:
	    mApi.runCalibration().addHttpListener(runCalibrationHttpListener)
		    .execute();
	    break;
	}
    }

    public void setViewValue(StatusBean statusBean) {
	// The view is null until onCreateView runs, so status pushed before then is dropped.
	if (viewDoubleCirclep != null) {
	    viewDoubleCirclep.setStatus(statusBean);
	}
    }

    private HttpListener runCalibrationHttpListener = new HttpListener() {
	@Override
	public void onPrepare() {

	}

	@Override
	public void onResult(JSONObject result) {
	    String errorCode = null;
	    if (result != null) {
		// errorCode is read before dealResult so that the failure branch below can pick out
		// replies whose code Result.isRequestSuccess still accepts.
		errorCode = result.optString("errorCode", null);
	    }

	    boolean success = Result.dealResult(mActivity, result);
	    if (success) {
		mStorage.setCalibration(true);
		String desc = result.optString("errorDesc");
		// An errorDesc of "success" gives the in-progress toast. Any other non-empty text is
		// shown, followed by the text-message hint. An empty value shows nothing.
		if (!TextUtils.isEmpty(desc)) {
		    if ("success".equals(desc))
			showToast("请求完成，MiFi正在进行流量校准");
		    else {
			showToast(desc);
			showToast("请检查短信剩余条数是否大于2条！");
		    }

		}
	    } else if (Result.isRequestSuccess(errorCode)) {
		showToast("请检查剩余流量监控和网络是否打开，SIM卡归属地是否设置正确！");
	    }
	}
    };

    private HttpListener statusCalibrationHttpListener = new HttpListener() {
	@Override
	public void onPrepare() {

	}

	@Override
	public void onResult(JSONObject result) {

	    boolean success = Result.dealResult(mActivity, result);
	    if (success) {
		// The status description comes from the reply's nested "result" object, not from its top
		// level.
		CalibrationStatus calibrationStatus = JSONUtils.jsonToClass(
			result.optJSONObject("result"), CalibrationStatus.class);
		String desc = calibrationStatus.getDesc();
		showToast(desc);
	    } else {
		// Any reply that dealResult rejects ends in this hint toast.
		showToast("请检查剩余流量监控是否打开，网络是否连接上！");
	    }
	}
    };

}
