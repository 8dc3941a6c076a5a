/*
 * Registers a WiFi listener with the app for the life of its activity and can trigger WiFi scans
 * on a repeating Timer. setWifiListener must be called before onCreate, because onCreate registers
 * whatever listener is set at that moment and onDestroy removes that same one.
 */
package com.qihoo.lumo.binder;

import android.app.Activity;

import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.service.MifiListener;
import com.qihoo.mifi.tools.WIFITool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机WIFI观察者
 *
 */
public class WiFiBinder extends Binder {
    public static final int SCAN_TIME_FAST = 1500;
    public static final int SCAN_TIME_SLOW = 60 * 1000;
    private Timer mTimer;
    private MifiListener mWifiListener;

    public WiFiBinder(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        BaseApp.getInstace().addWiFiLitener(mWifiListener);
    }

    @Override
    public void onDestroy() {
        BaseApp.getInstace().removeWiFiLitener(mWifiListener);

    }

    public void setWifiListener(MifiListener wifiListener) {
        mWifiListener = wifiListener;
    }

    /* 自动刷新 */
    public void startWifiScan(int time) {
        // Cancelling the old Timer first keeps at most one scan schedule running.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                WIFITool.getWIFITool(getActivity()).startScan();
            }
        };
        // The first scan runs after time ms and then every time ms on the Timer's own thread, e.g.
        // 1500 gives scans at 1.5 s, 3 s, 4.5 s; time must be positive, as Timer rejects a
        // non-positive period.
        mTimer.schedule(timerTask, time, time);
    }

    /* 停止自动刷新 */
    public void stopWifiScan() {
        if (mTimer != null)
            mTimer.cancel();
    }
}
