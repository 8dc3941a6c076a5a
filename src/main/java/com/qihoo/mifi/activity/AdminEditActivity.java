/*
 * Lets the user change the device's admin password. A non-empty entry is sent together with the
 * current BaseApp.adminPassword, and a progress dialog covers the request. On success, the reply's
 * new API key and the entered password replace the app-wide values and are saved before the screen
 * closes. mSaveTask holds the latest request so onDestroy can cancel it.
 */
package com.qihoo.mifi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpAsyncTask;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.ChangepasswordBean;
import com.qihoo.mifi.utils.Header;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.wifi4G.R;

import org.json.JSONObject;

public class AdminEditActivity extends BaseActivity implements View.OnClickListener {
    private HttpAsyncTask mSaveTask;
    private EditText mEtWiFiPassword;
    private Button mBtnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_admin_edit);
        Header.init2(this, "修改管理员密码", Header.BLACK);
        mEtWiFiPassword = (EditText) findViewById(R.id.etWiFiPassword);
        mBtnSave = (Button) findViewById(R.id.btnSave);
        mBtnSave.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpAsyncTask.cancel(mSaveTask);
        // a cancelled task never reaches onResult, which closes the dialog
        closeProgressDialog();
    }

    @Override
    public void onClick(View v) {
        String wifiPassword = mEtWiFiPassword.getText().toString();
        // An empty entry is refused locally with a toast, and no request is sent.
        if (TextUtils.isEmpty(wifiPassword)) {
            showToast("管理员密码不能设为空!");
        } else {
            mSaveTask = Api.getApi(mContext)
                    .changeAdminPassword(BaseApp.adminPassword, wifiPassword)
                    .addHttpListener(mChangePasswordHttpListener).execute();
        }
    }

    private HttpListener mChangePasswordHttpListener = new HttpListener() {

        @Override
        public void onResult(JSONObject result) {
            closeProgressDialog();
            // Result.dealResult decides success; on any other outcome the screen stays open with
            // the dialog closed.
            boolean success = Result.dealResult(mContext, result);
            if (success) {
                showToast("密码修改成功");
                ChangepasswordBean bean = JSONUtils.jsonToClass(result.optJSONObject("result"), ChangepasswordBean.class);
                // The reply carries a new apikey, which is stored app-wide in BaseApp.api_key.
                BaseApp.api_key = bean.apikey;
                // The new password is the current one from now on, as after a login.
                BaseApp.adminPassword = mEtWiFiPassword.getText().toString();
                // The password is written both to the static field and to Storage before finish
                // closes the screen.
                Storage.getInstance(mContext).saveAdminPassword(BaseApp.adminPassword);
                finish();
            }
        }

        @Override
        public void onPrepare() {
            showProgressDialog();
        }
    };

}
