/*
 * Shows the about screen for the connected device. onCreate starts a status request and a
 * flash-info request side by side, each reply fills its own labels when it arrives, and onDestroy
 * cancels both. The status handler reissues itself on failure and counts attempts in mRetries. The
 * flash name combines the flash chip's device code with the app-wide BaseApp.mStatusBean, not with
 * the status this screen fetched.
 */
package com.qihoo.mifi.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpAsyncTask;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.MiFiClient;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.FlashinfoBean;
import com.qihoo.mifi.model.StatusBean;
import com.qihoo.mifi.model.StatusClass;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.Header;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.wifi4G.R;

import org.json.JSONObject;

public class AboutMiFiActivity extends Activity {
    private TextView name;
    private TextView model;
    private TextView rom;
    private TextView sn;
    private TextView mac;
    private TextView imei;
    private TextView operator;
    private TextView tvVersionName, tvProductVersion, tvFlashName;
    private HttpAsyncTask mFlashInfoTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_mifi);
        Header.init2(this, "关于", Header.BLACK);
        name = (TextView) findViewById(R.id.tv_lam_name);
        model = (TextView) findViewById(R.id.tv_lam_model);
        rom = (TextView) findViewById(R.id.tv_lam_rom);
        operator = (TextView) findViewById(R.id.tv_lam_operator);
        sn = (TextView) findViewById(R.id.tv_lam_sn);
        mac = (TextView) findViewById(R.id.tv_lam_mac);
        imei = (TextView) findViewById(R.id.tv_lam_imei);
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        tvProductVersion = (TextView) findViewById(R.id.tvProductVersion);
        tvFlashName = (TextView) findViewById(R.id.tvFlashName);

        // 获取路由器信息
        MiFiMethod.getMiFi_Status(this, statusResponseHandler);
        // The task is kept so onDestroy can cancel it.
        mFlashInfoTask = Api.getApi(getApplicationContext()).flashinfo()
                .addHttpListener(mFlashInfoListener).execute();
    }

    private HttpListener mFlashInfoListener = new HttpListener() {

        @Override
        public void onResult(JSONObject result) {
            // Only a reply that Result.success accepts updates the label; any other reply leaves
            // it unchanged.
            if (Result.success(result)) {
                // The payload sits under the "result" key of the reply.
                FlashinfoBean bean = JSONUtils.jsonToClass(result.optJSONObject("result"), FlashinfoBean.class);
                tvFlashName.setText(getDeviceName(BaseApp.mStatusBean, bean));
            }
        }

        @Override
        public void onPrepare() {

        }
    };

    /**
     * Maps device type and flash device code to a short name, with a V prefix when isVC7590() is
     * true. E.g. mifiType 2 with the Hynix code gives DB1, or VDB1 on a VC7590. Either bean null
     * gives an empty string, and an unmatched type or code leaves the base empty, so a VC7590 then
     * yields just V.
     */
    private String getDeviceName(StatusBean statusBean, FlashinfoBean flashinfoBean) {
        String res = "";
        if (statusBean != null && flashinfoBean != null) {
            int mifiType = statusBean.mifiType();
            if (mifiType == 1) {
                if (flashinfoBean.deviceCode == FlashinfoBean.DEVICECODE_HYNIX) {
                    res = "B1";
                } else if (flashinfoBean.deviceCode == FlashinfoBean.DEVICECODE_JSC) {
                    res = "SA2";
                } else if (flashinfoBean.deviceCode == FlashinfoBean.DEVICECODE_MICRON) {
                    res = "A1";
                }
            } else if (mifiType == 2) {
                if (flashinfoBean.deviceCode == FlashinfoBean.DEVICECODE_HYNIX) {
                    res = "DB1";
                } else if (flashinfoBean.deviceCode == FlashinfoBean.DEVICECODE_JSC) {
                    res = "A2";
                } else if (flashinfoBean.deviceCode == FlashinfoBean.DEVICECODE_MICRON) {
                    res = "DA1";
                }
            }
            if (statusBean.isVC7590()) {
                res = "V" + res;
            }
        }
        return res;
    }

    /** status reads sent again after a failure; three at most */
    private int mRetries = 0;
    /**
     * Replies are parsed into a StatusClass, and only an errorCode of "0" fills the labels; any
     * other code shows nothing.
     */
    private AsyncHttpResponseHandler statusResponseHandler = new JsonHttpResponseHandler() {
        public void onSuccess(JSONObject jsonObject) {
            StatusClass statusClass = ParserUtil.parserToStatuseData(jsonObject);
            if (statusClass.errorCode.equals("0")) {
                initView(statusClass.result);
            }
            super.onSuccess(jsonObject);
        }

        public void onFailure(Throwable error, JSONObject jsonObject) {
            // Each failure reissues the status request with the same handler, three times at most,
            // until one succeeds or the requests are cancelled.
            if (mRetries++ < 3) {
                MiFiMethod.getMiFi_Status(AboutMiFiActivity.this, statusResponseHandler);
            }
            super.onFailure(error, jsonObject);
        }

    };

    /**
     * 初始化界面
     */
    private void initView(StatusBean statusbean) {
        name.setText(statusbean.ssid);
        model.setText(statusbean.model);
        sn.setText(statusbean.sn);
        mac.setText(statusbean.macAddress);
        imei.setText(statusbean.imei);
        try {
            // The app's own version name comes from the package manager; if the lookup fails the
            // exception is only logged, this label stays unset, and the product version below is
            // still filled.
            tvVersionName.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvProductVersion.setText(statusbean.getProductVersion());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the HTTP client's requests tied to this activity's context; the flash-info task
        // runs separately and is cancelled on the next line.
        MiFiClient.client.cancelRequests(this, true);
        HttpAsyncTask.cancel(mFlashInfoTask);
    }

}
