/*
 * Base for the app's activities, giving them a shared context, a single tracked progress dialog,
 * toast helpers and shortcuts for starting activities by class.
 */
package com.qihoo.mifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.qihoo.domo.view.MyProgress;

public class BaseActivity extends Activity {

    /**
     * Set in onCreate, so showToast works only after a subclass has called super.onCreate.
     */
    protected Context mContext;
    protected MyProgress progressDialog;

    public void showProgressDialog() {
        // Dismissing the earlier dialog first means repeated calls never leave an untracked dialog
        // on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new MyProgress(this);
        // Taps outside the dialog do not dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a second close a no-op.
            progressDialog = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    protected void startMyActivity(Class<?> clazz) {
        Intent aIntent = new Intent(this, clazz);
        startActivity(aIntent);
    }

    public void startMyActivity(Intent mIntent, Class<?> clazz) {
        // setClass replaces any component already on the given intent but keeps its extras and
        // flags.
        mIntent.setClass(this, clazz);
        startActivity(mIntent);
    }

    public void startMyActivityForResult(Intent mIntent, Class<?> clazz,
                                         int requestCode) {
        mIntent.setClass(this, clazz);
        startActivityForResult(mIntent, requestCode);
    }

    public void startMyActivityForResult(Class<?> clazz, int requestCode) {
        Intent aIntent = new Intent(this, clazz);
        startActivityForResult(aIntent, requestCode);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msgId) {
        Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
    }

}
