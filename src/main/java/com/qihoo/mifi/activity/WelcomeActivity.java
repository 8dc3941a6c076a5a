/*
 * Hosts the main dashboard after login. It shows a two-page pager with a flow page and a menu
 * page, a right-side sliding settings menu, and tiles that open the detail screens. While the
 * activity is resumed, a single-thread scheduler polls device status every 10 seconds, and each
 * parsed StatusBean goes to BaseApp, both fragments and the device-count label. onCreate starts a
 * WiFiBinder and the shared SMSManager; Wi-Fi close or disconnect returns to LoginActivity, and
 * SMS callbacks update the unread badge. The static mInstance lets other screens reach this
 * activity and is cleared in finish().
 */
package com.qihoo.mifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.qihoo.lumo.binder.WiFiBinder;
import com.qihoo.mifi.adapter.FragmentPagerAdapter;
import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpAsyncTask;
import com.qihoo.mifi.app.HttpListener;
import com.qihoo.mifi.app.MiFiClient;
import com.qihoo.mifi.app.Result;
import com.qihoo.mifi.fragment.FlowFragment;
import com.qihoo.mifi.fragment.MenuFragment;
import com.qihoo.mifi.fragment.SettingFragment;
import com.qihoo.mifi.model.StatusBean;
import com.qihoo.mifi.service.MiFiService;
import com.qihoo.mifi.service.SimpleMifiListener;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.mifi.utils.MyLog;
import com.qihoo.mifi.view.MiFiViewPager;
import com.qihoo.sms.SMSManager;
import com.qihoo.sms.model.SMSBean;
import com.qihoo.wifi4G.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WelcomeActivity extends FragmentActivity implements SMSManager.SMSListener {
	
	private static final String TAG = "WelcomeActivity";
	private WiFiBinder mWiFiBinder;
	/**
	 * Set in onCreate and cleared in finish(). Other activities call toLogin() through it, and
	 * refreshData and update pass it as the API context.
	 */
	public static WelcomeActivity mInstance;
    
    /**
     * Filled in onCreate: index 0 is the flow page image, index 1 the menu page image.
     */
    private ImageView[] imageviews;
    private MiFiViewPager viewPager;
    private FragmentPagerAdapter mAdapter;
    private FlowFragment mFlowFragment;
    private MenuFragment mMenuFragment;
    private TextView tvProvincialFlow,tvDeviceCount;
    private TextView mTvUnReadCount;
    private SlidingMenu menu;
   
    private SMSManager mSmsManager;
    
    /**
     * Both link-loss callbacks run the base behaviour first, then leave for the login screen
     * through toLogin().
     */
    private SimpleMifiListener listener = new SimpleMifiListener() {
        @Override
        public void onWifiClose() {
            super.onWifiClose();
            toLogin();
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            toLogin();
        }
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_welcome);
        WelcomeActivity.mInstance = this;
        mTvUnReadCount = (TextView) findViewById(R.id.tvUnReadCount);
        tvProvincialFlow = (TextView) findViewById(R.id.tvProvincialFlow);
        tvDeviceCount = (TextView) findViewById(R.id.tv_lw_count);
        viewPager = (MiFiViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.network_device).setOnClickListener(click);
        findViewById(R.id.traffic_manage).setOnClickListener(click);
        findViewById(R.id.wifi_manage).setOnClickListener(click);
        findViewById(R.id.network_set).setOnClickListener(click);
        findViewById(R.id.system_set).setOnClickListener(click);
        findViewById(R.id.layout_sms).setOnClickListener(click);
        findViewById(R.id.layout_provincial_flow).setOnClickListener(click);
        findViewById(R.id.layout_wifi_info).setOnClickListener(click);
        
        imageviews = new ImageView[2];
        imageviews[0] = (ImageView) findViewById(R.id.ivFlow);
        imageviews[1] = (ImageView) findViewById(R.id.ivMenu);
        
        mWiFiBinder = new WiFiBinder(this);
        mWiFiBinder.setWifiListener(listener);
        mWiFiBinder.onCreate();
        // The scan interval is 60 * 1000 = 60000 ms, one minute; onDestroy tears the binder and
        // scan down again.
        mWiFiBinder.startWifiScan(60 * 1000);
        
        // The manager comes from the application context. This activity registers as listener so
        // onSMS can update the badge, and only finish() stops and releases the manager.
        mSmsManager = SMSManager.getSMSManager(getApplicationContext());
        mSmsManager.addSMSListener(this);
        mSmsManager.startSMSListener();
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The menu container is built in code and given R.id.menu_frame, so the transaction below
        // can replace into it once it is the SlidingMenu's menu view.
        FrameLayout menu_frame = new FrameLayout(getBaseContext());
        menu_frame.setId(R.id.menu_frame);
        
        // The menu opens from the right and can be dragged from anywhere on the content. The
        // behind offset comes from resources, and fade degree 0.35 dims the content as it slides.
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindOffsetRes(R.dimen.behind_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(menu_frame);
        fragmentManager.beginTransaction().replace(R.id.menu_frame, new SettingFragment()).commit();
        
        // The pager fragments must exist before any status result arrives, since httpListener
        // writes into mFlowFragment and mMenuFragment.
        initViewPager();
        // Starts the one-off app-update check; the task is kept so onDestroy can cancel it.
        update();
    }
    
    /**
     * Routes dashboard tiles to their screens; the device list receives the filter mode currently
     * chosen in the menu fragment.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.network_device:
                DeviceListActivity.show(WelcomeActivity.this, mMenuFragment.getFilterMode());
                break;
            case R.id.traffic_manage:
                TrafficManagerActivity.show(WelcomeActivity.this);
                break;
            case R.id.wifi_manage:
                WifiManagerActivity.show(WelcomeActivity.this);
                break;
            case R.id.network_set:
                NetWorkManagerActivity.show(WelcomeActivity.this);
                break;
            case R.id.system_set:
                SystemSettingActivity.show(WelcomeActivity.this);
                break;
			case R.id.layout_sms:
				Intent intent = new Intent();
				intent.setClass(getApplication(), SmsListActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_wifi_info:
			    Intent wifiInfoIntent = new Intent();
			    wifiInfoIntent.setClass(getApplication(), WiFiEditActivity.class);
				startActivity(wifiInfoIntent);
				break;
			case R.id.layout_provincial_flow:
				Intent provincialFlowIntent = new Intent();
				provincialFlowIntent.setClass(getApplication(), ProvincialFlowActivity.class);
				startActivity(provincialFlowIntent);
				break;
            default:
                break;
            }
        }
    };
    
    /**
     * Page 0 is the flow fragment and page 1 the menu fragment. Both references are kept because
     * the status listener updates them directly.
     */
    private void initViewPager() {
        mFlowFragment = new FlowFragment();
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(mFlowFragment);
        mMenuFragment = new MenuFragment();
        fragments.add(mMenuFragment);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
    }
    
    /**
     * Non-null only while polling is active; startRunable and stoptRunable use it as the on/off
     * flag.
     */
    private ScheduledExecutorService mTask;
    @Override
    protected void onResume() {
        // Polling and the provincial-flow label restart on every resume, so changes made on other
        // screens show on return.
        startRunable();
        setProvincialFlow();
        // BaseApp.welcomeActivity points here only between onResume and onPause.
        BaseApp.welcomeActivity = this;
        super.onResume();
        
    }
    
	@Override
    protected void onPause() {
        stoptRunable();
        BaseApp.welcomeActivity = null;
    	super.onPause();
    }
    
    public void setProvincialFlow() {
        tvProvincialFlow.setText(MiFiService.isProvincialFlow(this) ? "开启" : "已关闭");
    }

	/**
	 * A second call while a scheduler exists does nothing. The first poll runs at once (delay 0),
	 * then every 10 * 1000 = 10000 ms.
	 */
	public void startRunable() {
        if (mTask == null) {
            mTask = Executors.newScheduledThreadPool(1);
            mTask.scheduleAtFixedRate(mRefreshDataRunnale, 0L, 10*1000, TimeUnit.MILLISECONDS);
        }
    }
    
    /**
     * shutdownNow stops future polls and interrupts a running one. Nulling the field lets the next
     * onResume build a fresh scheduler, because a shut-down executor accepts no new tasks.
     */
    public void stoptRunable() {
    	if(mTask != null) {
    		mTask.shutdownNow();
    		mTask = null;
    	}
    }
	
    private Runnable mRefreshDataRunnale = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };
    
    /**
     * Called on the scheduler thread; each call issues a new status request whose result goes to
     * httpListener.
     */
    public void refreshData() {
        Api.getApi(mInstance).getStatus().addHttpListener(httpListener).execute();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binder and its scan, cancels pending client requests tied to this activity,
        // and cancels the update task.
        mWiFiBinder.onDestroy();
        mWiFiBinder.stopWifiScan();
        MiFiClient.client.cancelRequests(this, true);
        HttpAsyncTask.cancel(mUpdateTask);
        // also when the screen is recreated without finish()
        mSmsManager.removeSMSListener(this);
    }
    
    @Override
    public void finish() {
        // After mInstance is cleared, a later toLogin() does nothing. The SMS manager is fully
        // stopped only on a real finish, not when the screen is recreated.
        super.finish();
        mInstance = null;
        
        mSmsManager.removeSMSListener(this);
        mSmsManager.stopSMSListener();
		mSmsManager.finish();
    }
    
    private HttpListener httpListener = new HttpListener() {

        @Override
        public void onPrepare() {
            
        }

        @Override
        public void onResult(JSONObject result) {
            // Failed results are ignored. On success the status is cached in BaseApp and passed
            // out to the views.
            boolean success = Result.success(result);
            if (success) {
                StatusBean statusBean = JSONUtils.jsonToClass(result.optJSONObject("result"), StatusBean.class);
                if (statusBean != null) {
                    BaseApp.mStatusBean = statusBean;
                    mFlowFragment.setViewValue(statusBean);
                    // The menu page's view may not exist yet, so its widgets are updated only once
                    // getView() is non-null.
                    if (mMenuFragment.getView() != null) {
                        mMenuFragment.setMobileDataSwitch(statusBean);
                        mMenuFragment.updateView(statusBean);
                    }
                    tvDeviceCount.setText(String.valueOf(statusBean.currentUserCount));
                }
            }
                
        }
    };
    
    public void toLogin() {
        // mInstance is null once finish() has run, so repeated link-loss callbacks start the login
        // screen at most once.
        if (mInstance != null) {
            MyLog.d(TAG, "返回登录页面");
           
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK combined with CLEAR_TASK removes every activity of the task, leaving only
            // the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            this.finish();
        }
    }
   
    /**
     * True for one second after a first back press; the handler resets it.
     */
    private boolean isPressBack = false;
    @Override
    public void onBackPressed() {
        
        // Back first closes an open menu. Otherwise each press queues a reset one second later: a
        // second press within that second exits, while the first only shows a toast.
        if(menu.isMenuShowing()){
            menu.showContent();
        }else {
        	handler.sendEmptyMessageDelayed(0, 1000);
            if (isPressBack) {
                super.onBackPressed();
            } else {
                Toast.makeText(mInstance, "再按一次返回键关闭程序", Toast.LENGTH_SHORT).show();
                isPressBack = true;
            }
        }
    }
    
    public void menuOpenClose() {
        if(menu.isMenuShowing()){
            menu.showContent();
        }else {
            menu.showMenu();
        }
    }
    
    /**
     * Every message clears the back-press flag, whatever its content; returning false leaves
     * further handling to the Handler.
     */
    Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            isPressBack = false;
            return false;
        }
    });
    
    /**
     * Only the count of new messages is shown; the full list goes unused here.
     */
    @Override
    public void onSMS(int newSmsSize, List<SMSBean> allSmsList) {
        mTvUnReadCount.setText(String.valueOf(newSmsSize));
    }

    private HttpAsyncTask mUpdateTask;
	private void update() {
		// appUpdate may return null, and then nothing is executed.
		mUpdateTask = Api.getApi(mInstance).appUpdate(false);
		if (mUpdateTask != null) {
			mUpdateTask.execute();
		}
	}
}
