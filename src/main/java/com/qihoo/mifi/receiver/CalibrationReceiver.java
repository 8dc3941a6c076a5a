/*
 * Broadcast receiver that only writes one fixed error-level log line for each broadcast it
 * receives, reading nothing from the context or intent.
 */
package com.qihoo.mifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CalibrationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("111111111111111111111", "okokokokokokok");
    }
}
