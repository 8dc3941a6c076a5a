/*
 * Android screen for a MiFi device that shows the device's current time and offers password
 * change, logout, an about page and factory reset. While the screen is resumed, a one-thread
 * scheduler requests the time every five seconds, and the JSON handler writes it into currentTime.
 * Taps go through one click listener. Password change and logout first open a PopUtil dialog, and
 * only its ok callback sends the MiFiMethod request. Each request has its own response handler
 * that parses the reply and shows a toast. The fields newPassword and reset carry state between a
 * request and its reply.
 */
package com.qihoo.mifi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qihoo.domo.view.PopUtil;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.MiFiClient;
import com.qihoo.mifi.app.MiFiMethod;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.model.ChangepasswordClass;
import com.qihoo.mifi.model.TimeClass;
import com.qihoo.mifi.parser.ParserUtil;
import com.qihoo.mifi.utils.Header;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.wifi4G.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingActivity extends BaseActivity {
    
    /**
     * Non-null only between onResume and onPause. startRunable and stoptRunable test it for null
     * to decide whether to create or tear down the scheduler.
     */
    private ScheduledExecutorService mTask;
    
    private TextView currentTime;

    private RelativeLayout reset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_system_setting);
        Header.init2(this, "系统设置", Header.GREEN);

        findViewById(R.id.rl_lss_setpassword).setOnClickListener(click);
        findViewById(R.id.tv_lss_logout).setOnClickListener(click);
        findViewById(R.id.rl_lss_about).setOnClickListener(click);

        // Kept as a field because its clickable flag blocks repeat factory-reset requests until
        // the response handler's onFinish turns it back on.
        reset = (RelativeLayout) findViewById(R.id.rl_lss_resetdefault);
        reset.setOnClickListener(click);

        currentTime = (TextView) findViewById(R.id.tv_lss_time);
    }
    
    /**
     * Run by mTask: once at once, then every 5000 ms.
     */
    private Runnable mRefreshDataRunnale = new Runnable() {
        public void run() {
            refreshData();
        }
    };

    @Override
    protected void onResume() {
        startRunable();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stoptRunable();
        super.onPause();
    }

    /**
     * The null check stops a second scheduler from starting if onResume runs again without an
     * onPause. With scheduleAtFixedRate, if one run of the task throws, the later runs are
     * suppressed.
     */
    private void startRunable() {
        if (mTask == null) {
            mTask = Executors.newScheduledThreadPool(1);
            mTask.scheduleAtFixedRate(mRefreshDataRunnale, 0, 5 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A shut-down executor takes no new tasks, so the field is cleared. The next onResume then
     * builds a fresh one instead of reusing a dead one.
     */
    private void stoptRunable() {
        if (mTask != null) {
            mTask.shutdownNow();
            mTask = null;
        }
    }

    /**
     * Returns at once. The reply arrives in time_current_speedResponseHandler, which updates the
     * label.
     */
    private void refreshData() {
        MiFiMethod.getMiFi_Time_current(this, time_current_speedResponseHandler);
    }

    public static void show(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SystemSettingActivity.class);
        context.startActivity(intent);
    }

    private AsyncHttpResponseHandler time_current_speedResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Only errorCode "0" changes the label. Any other code leaves the last shown time in
            // place.
            TimeClass time = ParserUtil.parserToTimeClass(jsonObject);
            if (time.errorCode.equals("0"))
            {
                // currentTime is in seconds; updateTime turns it into milliseconds.
                updateTime(time.result.currentTime);
            }
            super.onSuccess(jsonObject);
        }

    };
    
    /**
     * Takes epoch seconds; for example 1500 becomes new Date(1500000). The time is formatted to
     * the minute in the device's default time zone.
     */
    private void updateTime(long time) {
        Date date = new Date(time * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        currentTime.setText(format.format(date));
    }

    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Compares ids one by one; an id that is not listed does nothing.
            if (v.getId() == R.id.rl_lss_setpassword)
            {
                changePwd(v);
            } else if (v.getId() == R.id.tv_lss_logout)
            {
                quit(v);
            } else if (v.getId() == R.id.rl_lss_about)
            {
                Intent intent = new Intent();
                intent.setClass(mContext, AboutMiFiActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_lss_resetdefault)
            {
                // Disabled before the request is sent; factoryreset_speedResponseHandler.onFinish
                // enables it again on success or failure.
                reset.setClickable(false);
                MiFiMethod.postMiFi_factoryreset(factoryreset_speedResponseHandler);
            }
        }

    };
    
    private AsyncHttpResponseHandler factoryreset_speedResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The reset reply is parsed with the time parser, and only its errorCode is read. Code
            // "0" means the device accepted the request, which takes effect after the MiFi
            // restarts.
            TimeClass time = ParserUtil.parserToTimeClass(jsonObject);
            if (time.errorCode.equals("0"))
            {
                Toast.makeText(SystemSettingActivity.this, "恢复出厂设置请求成功，重启MiFi后生效", Toast.LENGTH_LONG).show();
            } else
            {
                Toast.makeText(SystemSettingActivity.this, "恢复出厂设置请求错误", Toast.LENGTH_LONG).show();
            }
            super.onSuccess(jsonObject);
        }

        @Override
        public void onFailure(Throwable error, JSONObject jsonobject) {
            Toast.makeText(SystemSettingActivity.this, "恢复出厂设置请求失败", Toast.LENGTH_LONG).show();
            super.onFailure(error, jsonobject);
        }

        @Override
        public void onFinish() {
            // onFinish follows both onSuccess and onFailure, so the button is re-enabled whatever
            // the result.
            if (!reset.isClickable())
            {
                reset.setClickable(true);
            }
            super.onFinish();
        }
    };

    /**
     * Shows a confirmation popup anchored at v. The logout request is sent only from ok, and
     * cancel just closes it with no request.
     */
    protected void quit(View v) {
        View vv = getLayoutInflater().inflate(R.layout.quit_xml, null, false);
        PopUtil.view(this, v, PopUtil.TIP_GREEN, "安全退出", vv, "退出", new PopUtil.Callback() {

            @Override
            public void ok() {
                MiFiMethod.LogoutMiFi(SystemSettingActivity.this, logoutResponseHandler);
            }

            @Override
            public void cancel() {
            }
        });
    }

    private AsyncHttpResponseHandler logoutResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            super.onSuccess(jsonObject);
            try
            {
                // A reply without errorCode makes getString throw. The catch below only prints the
                // trace, so the user sees no toast.
                if (jsonObject.getString("errorCode").equals("0"))
                {
                    Intent intent = new Intent(SystemSettingActivity.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the task's back stack, so pressing
                    // back on the login screen does not return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                } else
                {
                    Toast.makeText(SystemSettingActivity.this, "退出MIFI请求错误", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, JSONObject jsonobject) {
            Toast.makeText(SystemSettingActivity.this, "退出MIFI请求失败", Toast.LENGTH_LONG).show();
            super.onFailure(error, jsonobject);
        }

    };

    /**
     * The entries are checked in order, and the first failure shows its toast and sends nothing.
     * For example, old "a", new "b", confirm "c" passes the three empty checks, then fails b≠c
     * with the mismatch toast.
     */
    protected void changePwd(View v) {
        View vv = getLayoutInflater().inflate(R.layout.modify_pwd, null, false);
        final EditText et_1 = (EditText) vv.findViewById(R.id.et_mp_p1);
        final EditText et_2 = (EditText) vv.findViewById(R.id.et_mp_p2);
        final EditText et_3 = (EditText) vv.findViewById(R.id.et_mp_p3);
        PopUtil.view(this, v, PopUtil.TIP_GREEN, "修改管理员密码", vv, "保存", new PopUtil.Callback() {

            @Override
            public void ok() {
                String p1 = et_1.getText().toString();
                String p2 = et_2.getText().toString();
                String p3 = et_3.getText().toString();
                if (TextUtils.isEmpty(p1))
                {
                    Toast.makeText(SystemSettingActivity.this, "旧密码输入有误", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(p2))
                {
                    Toast.makeText(SystemSettingActivity.this, "新密码输入有误", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(p3))
                {
                    Toast.makeText(SystemSettingActivity.this, "确认密码输入有误", Toast.LENGTH_LONG).show();
                } else if (!p2.equals(p3))
                {
                    Toast.makeText(SystemSettingActivity.this, "二次密码不一致", Toast.LENGTH_LONG).show();
                } else
                {
                    JSONObject object = new JSONObject();
                    try
                    {
                        object.put("oldpassword", p1);
                        object.put("newpassword", p2);
                        // Stored before sending because the reply does not echo the password. The
                        // success handler reads this field, which holds the most recently
                        // submitted value.
                        newPassword = p2;
                        MiFiMethod.postMiFi_changepassword(SystemSettingActivity.this, object, changepasswordResponseHandler);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
            }
        });
    }

    /** The new password of the change under way, kept as the admin password once it succeeds. */
    private String newPassword;

    private AsyncHttpResponseHandler changepasswordResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Three outcomes: "0" applies the new key and password, Result.ERROR_MODIFY_PASSWORD
            // means the old password was wrong, and any other code is a generic error.
            ChangepasswordClass changepwd = ParserUtil.parserToChangepasswordClass(jsonObject);
            if (changepwd.errorCode.equals("0"))
            {
                // On success the reply carries a new key, which replaces BaseApp.api_key, and the new
                // password replaces the admin password.
                BaseApp.api_key = changepwd.result.apikey;
                BaseApp.adminPassword = newPassword;
                // Also saved through Storage, so the new password is kept beyond the in-memory
                // BaseApp field.
                Storage.getInstance(SystemSettingActivity.this).saveAdminPassword(newPassword);
                Toast.makeText(SystemSettingActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
            } else if (changepwd.errorCode.equals(Result.ERROR_MODIFY_PASSWORD))
            {
                Toast.makeText(SystemSettingActivity.this, "旧密码输入有误", Toast.LENGTH_LONG).show();
            } else
            {
                Toast.makeText(SystemSettingActivity.this, "密码修改请求错误", Toast.LENGTH_LONG).show();
            }
            super.onSuccess(jsonObject);
        }

        @Override
        public void onFailure(Throwable error, JSONObject jsonobject) {
            Toast.makeText(SystemSettingActivity.this, "密码修改请求失败", Toast.LENGTH_LONG).show();
            super.onFailure(error, jsonobject);
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        PopUtil.clear();
        // Cancels pending async-http requests tied to this context, with interruption allowed. The
        // time polling was already stopped in onPause.
        MiFiClient.client.cancelRequests(this, true);
    }
}
