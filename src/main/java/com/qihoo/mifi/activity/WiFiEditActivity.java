/*
 * Edits the device Wi-Fi name and password. On resume it fetches the current settings once,
 * decodes the Base64 password and fills both fields. If that fetch fails, it falls back to the
 * SSID in BaseApp's cached status. On save it checks the input against the current security code,
 * picking a new code when an open network gets a password, then sends setWiFi; on success it
 * requests a reboot and sends the dashboard back to login. mWiFiSettingBean, ssid and password are
 * shared between the fetch listener and the save handler.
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
import com.qihoo.mifi.model.WiFiSettingBean;
import com.qihoo.mifi.utils.Base64;
import com.qihoo.mifi.utils.CommonUtil;
import com.qihoo.mifi.utils.Header;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.wifi4G.R;

import org.json.JSONObject;

public class WiFiEditActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText mEtWiFiName, mEtWiFiPassword;
    private Button mBtnSave;
    private HttpAsyncTask mSaveTask;
    /**
     * Null until a status fetch succeeds; onResume fetches again while it is null, and saving is
     * refused while it is null.
     */
    private WiFiSettingBean mWiFiSettingBean;
    /**
     * The values shown when loaded, compared with the input to detect that nothing changed.
     */
    String ssid, password;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifi_edit);
        Header.init2(this, "WiFi名称和密码", Header.BLACK);
        mEtWiFiName = (EditText) findViewById(R.id.etWiFiName);
        mEtWiFiPassword = (EditText) findViewById(R.id.etWiFiPassword);
        mBtnSave = (Button) findViewById(R.id.btnSave);
        mBtnSave.setOnClickListener(this);
    }
    
    @Override
    public void onResume() {
        // The fetch runs only while no settings are loaded, so coming back to the screen keeps the
        // user's edits.
        if (mWiFiSettingBean == null) {
            Api.getApi(mContext).getWiFiStatus().addHttpListener(mWiFiStatusHttpListener).execute();
        }
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpAsyncTask.cancel(mSaveTask);
        // a cancelled task never reaches onResult, which closes the dialog
        closeProgressDialog();
    }
    
    HttpListener mWiFiStatusHttpListener = new HttpListener() {

        @Override
        public void onPrepare() {
            showProgressDialog();
        }

        @Override
        public void onResult(JSONObject result) {
            closeProgressDialog();
            boolean success = Result.success(result);
            if (success) {
                mWiFiSettingBean = JSONUtils.jsonToClass(result.optJSONObject("result"), WiFiSettingBean.class);
                // getSSID chooses between the plain and the Base64 name. The stored password
                // arrives Base64-encoded and is decoded in place, so the bean and the field hold
                // plain text.
                ssid = CommonUtil.getSSID(mWiFiSettingBean.ssid, mWiFiSettingBean.ssidBase64);
                mWiFiSettingBean.password = Base64.decode_to_string(mWiFiSettingBean.password);
                password = mWiFiSettingBean.password ;
                initWiFi(ssid, password);
            } else {
                // The fallback fills only the name from the cached status; password keeps whatever
                // value it already had.
                if (BaseApp.mStatusBean != null) {
                    ssid = CommonUtil.getSSID(BaseApp.mStatusBean.ssid, BaseApp.mStatusBean.ssidBase64);
                    initWiFi(ssid, password);
                }
            }
            
        }
    };
    
    @Override
    public void onClick(View v) {
        String wifiName = mEtWiFiName.getText().toString();
        String wifiPassword = mEtWiFiPassword.getText().toString();
        
        if (TextUtils.isEmpty(wifiName)) {
            showToast("WiFi名称不能为空！");
            return ;
        }
        //wifi名称密码检查
        if (CommonUtil.sameString(wifiName, ssid) && CommonUtil.sameString(wifiPassword, password)) {
            showToast("没有修改WiFi名称和密码!");
            return;
        }
        
        // The rules below depend on the loaded security code, so saving is blocked until a fetch
        // has succeeded.
        if (mWiFiSettingBean == null) {
            showToast("获取WiFi信息失败，请重试！");
            return;
        }
        
        // Worked case for code 0: a 5-character password becomes 1, a 12-character one becomes 15,
        // and a 6-character one is rejected. An empty password saves with 0.
        int security = mWiFiSettingBean.security;
        if (security == 0 ) {
            if (TextUtils.isEmpty(wifiPassword)) {
                // 无密码：网络保持开放，只改名称
                changeNomalMethod(wifiName, security, mWiFiSettingBean.mode, mWiFiSettingBean.maxUserCount, wifiPassword);
                return;
            }
            int wifiPasswordLen = wifiPassword.length();
            if (wifiPasswordLen == 5) {
                security = 1;
            }else  if (wifiPasswordLen >= 8 && wifiPasswordLen <= 64){
            	security = 15;
            }else if (wifiPasswordLen > 64) {
                showToast("WiFi密码过长!");
                return;
            }else {
                showToast("WiFi密码长度不正确，支持的密码长度0(无密码)、5、8至64");
                return;
            }
        } else if (security == 1 || security == 5) {
                int wifiPasswordLen = wifiPassword.length();
                if (wifiPasswordLen != 5) {
                    showToast("请输入长度为5的密码");
                    return;
                }
        } else if (security == 2 || security == 6) {
                if (wifiPassword.length() != 10) {
                    showToast("请输入长度为10的密码");
                    return;
                }
        } else if (security == 3 || security == 7) {
                if (wifiPassword.length() != 13) {
                    showToast("请输入长度为13的密码");
                    return;
                }
        } else if (security == 4 || security == 8) {
                if (wifiPassword.length() != 26) {
                    showToast("请输入长度为26的密码");
                    return;
                }
        } else {
            // Any other code requires 8 to 64 characters; the empty branch means the length
            // passed.
            int wifiPasswordLen = wifiPassword.length();
            if (wifiPasswordLen >= 8 && wifiPasswordLen <= 64) {
                
            }else {
                showToast("请输入长度在8-64的密码");
                return;
            }
        }
        
        if (mWiFiSettingBean != null)
            changeNomalMethod(wifiName, security, mWiFiSettingBean.mode, mWiFiSettingBean.maxUserCount, wifiPassword);
        else showToast("获取WiFi信息失败，请重试！");
    }
    
    private void changeNomalMethod(String ssid, int security, int mode, int maxCount, String pwd) {
        // The bean's mode and max user count are sent unchanged; only name, security and password
        // come from the form. The task is kept so onDestroy can cancel it.
        mSaveTask = Api.getApi(mContext).setWiFi(ssid, security, pwd, true, maxCount, mode).addHttpListener(setWiFiHttpListener).execute();
    }
    
    HttpListener setWiFiHttpListener = new HttpListener() {
        
        @Override
        public void onResult(JSONObject result) {
            closeProgressDialog();
            // dealResult decides success from the response. On success a reboot is requested with
            // no listener, and the dashboard instance sends the app to the login screen.
            boolean success = Result.dealResult(mContext, result);
            if (success) {
                Api.getApi(mContext).reboot().execute();
                WelcomeActivity.mInstance.toLogin();
                showToast("设置成功,将自动重启360随身WiFi设备,请稍候!");
                return;
            }
        }
        
        @Override
        public void onPrepare() {
            showProgressDialog();
        }
    };
    
    private void initWiFi(String ssid, String password) {
        mEtWiFiName.setText(ssid);
        mEtWiFiPassword.setText(password);
    }

}
