/*
 * Shows the device's mobile data usage and live upload and download speeds on a gauge screen.
 * onCreateView inflates the layout, binds the text views and the ProgressArc, attaches the
 * RotatePointer to that arc, and titles the page with the SSID from the shared BaseApp.mStatusBean
 * when one is set. Callers push data in through updateView for usage figures and updateSpeed for
 * speeds. Both do nothing while the fragment has no view, so calls made before onCreateView or
 * after the view is gone are dropped.
 */
package com.qihoo.mifi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.ProgressArc;
import com.qihoo.domo.view.RotatePointer;
import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.model.StatusBean;
import com.qihoo.mifi.model.fournine.MobileDataSpeedBean;
import com.qihoo.mifi.utils.CommonUtil;
import com.qihoo.wifi4G.R;

import org.json.JSONObject;

public class TrafficFragment extends BaseFragment {

    private TextView UploadSpeed;
    private TextView DownloadSpeed;
    private TextView TotalUsed;
    private TextView Used;
    private TextView LastUsed;
    private TextView tvTitle;

    private ProgressArc ImmediateTraffic;
    private RotatePointer pointer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.layout_circle, null);
        pointer = (RotatePointer) mView.findViewById(R.id.rp_lwm_pointer);
        ImmediateTraffic = (ProgressArc) mView.findViewById(R.id.progressHandCircle);
        // The arc drives the pointer, so the pointer must be attached before any sweep angle is
        // set; it starts turned by 45 and the second arc starts empty until the first updateView.
        ImmediateTraffic.setPointer(pointer);
        ImmediateTraffic.setPointerRotate(45);
        ImmediateTraffic.setsecondSweepAngle(0);
        UploadSpeed = (TextView) mView.findViewById(R.id.tv_lc_upload_speed);
        DownloadSpeed = (TextView) mView.findViewById(R.id.tv_lc_download_speed);
        TotalUsed = (TextView) mView.findViewById(R.id.tv_lc_total_used);
        Used = (TextView) mView.findViewById(R.id.tv_lc_used);
        LastUsed = (TextView) mView.findViewById(R.id.tv_lc_last_used);
        tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        mView.findViewById(R.id.iv_lc_more).setOnClickListener(click);
        // The title is set only here, at view creation; with no status bean yet, the layout's own
        // text stays.
        if (BaseApp.mStatusBean != null) {
            tvTitle.setText(CommonUtil.getSSID(BaseApp.mStatusBean.ssid, BaseApp.mStatusBean.ssidBase64));
        }
        return mView;
    }

    /**
     * Only the iv_lc_more id is handled, and a tap does nothing unless the host is a
     * WelcomeActivity.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_lc_more:
                    Activity activity = getActivity();
                    if (activity instanceof WelcomeActivity) {
                        ((WelcomeActivity) activity).menuOpenClose();
                    }
                    break;
            }
        }
    };

    public void updateView(StatusBean result) {
        if (getView() != null) {
            TotalUsed.setText("已用" + CommonUtil.trafficMethod(result.dataUsage));
            Used.setText("本次使用" + CommonUtil.trafficMethod(result.dataSincePowerOn));
            // The limit is scaled by 1024*1024 before the bytes used are subtracted, so it is
            // treated as megabytes against byte counts. A limit of 1024 with 536870912 bytes used
            // leaves 536870912 bytes, shown as the remainder.
            long datalimit = result.dataLimit;
            long lastdata = datalimit * 1024 * 1024 - result.dataUsage;
            LastUsed.setText("剩余" + CommonUtil.trafficMethod(lastdata));
            updatecircle(result.dataUsage, result.dataSincePowerOn, datalimit);
        }
    }

    public void updateSpeed(MobileDataSpeedBean result) {
        if (getView() != null) {
            UploadSpeed.setText(CommonUtil.speedMethod(result.uploadSpeed));
            DownloadSpeed.setText(CommonUtil.speedMethod(result.downloadSpeed));
        }
    }

    /**
     * Each byte count is divided down to whole megabytes before the float cast, so the fraction
     * ignores the sub-megabyte remainder. At or past the limit, the first arc takes the whole
     * sweep and the second is cleared. Below it, both fractions scale the sweep minus the arc's
     * space: 300 MB of 1000 with sweep 270 and space 20 gives 0.3 * 250 = 75. A zero limit leaves
     * both arcs as they were.
     */
    private void updatecircle(long datausage, long datasincepoweron, long datalimit) {
        if (datalimit != 0) {
            float datausagePercent = (float) (datausage / 1024 / 1024) / (float) datalimit;
            float datasincepoweronPercent = (float) (datasincepoweron / 1024 / 1024) / (float) datalimit;
            if (datausagePercent >= 1.0f) {
                float totalProgress = ImmediateTraffic.getSweepAngle();
                ImmediateTraffic.setfirstSweepAngle(totalProgress);
                ImmediateTraffic.setsecondSweepAngle(0);
            } else {
                float totalProgress = ImmediateTraffic.getSweepAngle() - ImmediateTraffic.getSpace();
                float firstSweepAngle = datausagePercent * totalProgress;
                float SecondSweepAngle = datasincepoweronPercent * totalProgress;
                ImmediateTraffic.setfirstSweepAngle(firstSweepAngle);
                ImmediateTraffic.setsecondSweepAngle(SecondSweepAngle);
            }
        }
    }

    /**
     * Both callbacks only pass through to the JsonHttpResponseHandler base.
     */
    private AsyncHttpResponseHandler logoutResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            super.onSuccess(jsonObject);
        }

        @Override
        public void onFailure(Throwable error, JSONObject jsonObject) {
            super.onFailure(error, jsonObject);
        }
    };

}
