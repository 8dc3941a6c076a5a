/*
 * Background service that watches system Wi-Fi broadcasts and relays them to registered
 * WiFiListener callbacks, and that also runs a provincial flow monitor. onCreate registers a
 * NetworkReceiver, which maps each Wi-Fi or connectivity broadcast to one OnWiFiListener method,
 * and that method passes the event on to every registered callback. While the provincial flow
 * setting is on, a Timer requests a scan every 40 seconds and sets isTimer. The next scan-result
 * broadcast clears the flag and may show a dialog offering another network. Static fields hold the
 * live instance, the dialog, the timer and the offered netId, and these are shared by the main
 * thread and the timer thread.
 */
package com.qihoo.mifi.service;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.dialog.MifiDialog;
import com.qihoo.mifi.model.WifiBean;
import com.qihoo.mifi.tools.WIFITool;
import com.qihoo.mifi.utils.NetUtil;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.wifi4G.R;

import java.util.Timer;
import java.util.TimerTask;

public class MiFiService extends Service {
	private final static String TAG = "MiFIService";
	/**
	 * Set in onCreate and cleared in onDestroy; static callers and the timer task reach the
	 * service through it.
	 */
	private static MiFiService instance = null;

	private static Dialog dialog;
	private static Timer mTimer;
	/**
	 * Network id offered by the dialog most recently shown from onScanOver; the dialog's switch
	 * button enables this id.
	 */
	private static int mNetId;
	/**
	 * Written on the Timer thread after a scan request, then read and cleared in onScanOver on
	 * another thread, so volatile keeps it visible; it makes only the first scan result after a
	 * timer tick run the check.
	 */
	private static volatile boolean isTimer = false;

	/** 判断是否走的SelectWIFIActivity界面 **/
	public static boolean isSelectWifiActivity = false;

	
	
	private ServiceBinder mBinder = new ServiceBinder();//实例绑定

	public static boolean isInstanceCreated() {

		return instance != null;
	}

	public static MiFiService getInstance() {

		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false tells the system not to call onRebind when clients bind again.
		return false;
	}
	
	@Override
	public void onRebind(Intent intent){
		
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {

		
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		// Setup runs only while no instance is recorded, so the receiver and the dialog are
		// created once per live service.
		if (instance == null) {
			// The callback list must exist before the receiver is registered, because the receiver
			// calls into it for every broadcast.
			mWiFiListener = new OnWiFiListener();
			registerBroadcastReceiver();
			instance = this;
			
			
			// Restarts the monitor if the stored setting was left on.
			if (Storage.getInstance(this).isProvincialFlow()) {
				//省流量监控
				startProvincialFlow(this);
			}


			View view = LayoutInflater.from(instance).inflate(
					R.layout.view_net_change, null);
			// Built once and kept static; onScanOver only dismisses or shows it. It cannot be
			// cancelled, so the user has to choose one of the two buttons.
			dialog = new MifiDialog.Builder(instance).setTitle("360MiFi 省流量模式")
					.setView(view).setCancelable(false)
					.setNegativeButton("切换网络", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// mNetId is read at click time, so the button follows the value set
							// just before the latest show.
							WIFITool.getWIFITool(instance).enableNetwork(mNetId);
						}
					}).setPositiveButton("关闭省流量模式", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If that activity is alive, it turns the mode off; otherwise the
							// service clears the setting and stops the timer itself. The welcome
							// activity is told as well when it exists.
							if(BaseApp.provincialFlowActivity!=null){
								BaseApp.provincialFlowActivity.setProvincialFlow();
							}else{
								stopProvincialFlow(instance);
							}
							if(BaseApp.welcomeActivity!=null){
								BaseApp.welcomeActivity.setProvincialFlow();
							}
							
						}
					}).create();
		}
		
		
		

	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
		stopProvincialFlow(instance);
		unregisterReceiver(mNetworkReceiver);
	}

	private NetworkReceiver mNetworkReceiver = null;

	/**
	 * Covers Wi-Fi on/off, network state, scan results, supplicant state and general connectivity
	 * changes; all of them arrive in NetworkReceiver.onReceive.
	 */
	private void registerBroadcastReceiver() {
		mNetworkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkReceiver, filter);
	}

	/**
	 * 接口回调
	 */
	public class ServiceBinder extends Binder {
		
		/**
		 * Lets a client bound in the same process call the service's methods directly, such as
		 * registerWiFiListener.
		 */
		public MiFiService getService(){
			return MiFiService.this;
		}
			
	}
	
	private OnWiFiListener mWiFiListener;

	class NetworkReceiver extends BroadcastReceiver {

		/**
		 * These are compared against SupplicantState.toString(), which for this enum gives the
		 * constant's name, e.g. ASSOCIATED.
		 */
		private static final String ASSOCIATING = "ASSOCIATING", ASSOCIATED = "ASSOCIATED", FOUR_WAY_HANDSHAKE = "FOUR_WAY_HANDSHAKE";
		
		private static final String SCANNING = "SCANNING", GROUP_HANDSHAKE = "GROUP_HANDSHAKE", COMPLETED = "COMPLETED", DISCONNECTED = "DISCONNECTED";

		
		

		
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();

			//wifi状态的改变
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				// Each Wi-Fi state maps to one callback; WIFI_STATE_UNKNOWN is also the value used
				// when the extra is missing.
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					mWiFiListener.onWifiClose();
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					mWiFiListener.onWifiClosing();
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					mWiFiListener.onWifiOpen();
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					mWiFiListener.onWifiOpenning();
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					mWiFiListener.onWifiUnknown();
					break;
				default:
					break;
				}

			//扫描结果
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				mWiFiListener.onScanOver();

			//连接状态改变
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action) 
					|| ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

				// When no supplicant state is attached, as with connectivity broadcasts, the null
				// branch below handles the intent.
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				if (state != null) {
					String desc = state.toString();
					if (SCANNING.equals(desc)) {
						//正在扫描
						mWiFiListener.onStartScan();
						
					} else if (ASSOCIATING.equals(desc) || ASSOCIATED.equals(desc) || FOUR_WAY_HANDSHAKE.equals(desc)) {

						// Any of the three connecting states reports the current SSID, except an
						// SSID that trims to "0x".
						String ssid = WifiBean.trimSSID(WIFITool.getWIFITool(context).getCurrWifiInfo().getSSID());
						
						if(!"0x".equals(ssid)){
							mWiFiListener.onStartConn(ssid);
						}

					} else if (COMPLETED.equals(desc)) {
						//连接完成

					} else if (DISCONNECTED.equals(desc)) {
						//断开连接
						mWiFiListener.onDisconnected();
					}
				} else {
					// Without a supplicant state, the receiver falls back to overall connectivity,
					// but not while isSelectWifiActivity is set; a disconnect is reported only if
					// NetUtil says nothing is connected.
					if (!isSelectWifiActivity) {
						if (!NetUtil.isConnected(context)) {
							mWiFiListener.onDisconnected();
						}
					}
				}
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {//wifi网络已连接
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					// A connection is reported only when the network is connected and of Wi-Fi
					// type; other types are ignored here.
					if (info.isConnected()) {
						if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							String ssid = WifiBean.trimSSID(WIFITool.getWIFITool(context).getCurrWifiInfo().getSSID());
							mWiFiListener.onConnected(ssid);
						}
					}
				}
			}
		}
	}

	/**
	 * Static, so it holds no reference to the service. Each method logs the event, then walks the
	 * callbacks between beginBroadcast and finishBroadcast, which must be paired. A
	 * RemoteException from one callback is swallowed so the rest still get the event.
	 */
	private static class OnWiFiListener extends RemoteCallbackList<WiFiListener> {
		public OnWiFiListener() {
		}

		public void onWifiOpen() {
			Log.d(TAG, "onWifiOpen");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onWifiOpen();
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
		}

		public void onWifiClose() {
			Log.d(TAG, "onWifiClose");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onWifiClose();
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
		}

		public void onWifiOpenning() {
			Log.d(TAG, "onWifiOpenning");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onWifiOpenning();
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
		}

		public void onWifiClosing() {
			Log.d(TAG, "onWifiClosing");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onWifiClosing();
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
		}

		public void onWifiUnknown() {
			Log.d(TAG, "onWifiUnknown");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onWifiUnknown();
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
		}

		public void onStartConn(String ssid) {
			Log.d(TAG, "onStartConn");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onStartConn(ssid);
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
		}

		public void onAuth(String ssid) {
			Log.d(TAG, "onAuth");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onAuth(ssid);
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
		}
		
		/**
		 * After the callbacks are notified and the broadcast is finished, it asks Api to check the
		 * MiFi connection, passing the current service instance.
		 */
		public void onConnected(String ssid) {
			Log.d(TAG, "onConnected");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onConnected(ssid);
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
			/**
			 * 连接成功后检查MiFi连接
			 */
			Api.getApi(MiFiService.getInstance()).checkMiFiConnect().execute();
			
		}

		public void onDisconnected() {
			Log.d(TAG, "onDisconnected");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onDisconnected();
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
		}

		public void onStartScan() {
			Log.d(TAG, "onStartScan");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onStartScan();
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();
		}

		/**
		 * Besides relaying the scan result, it runs the provincial flow check once per timer tick
		 * by consuming isTimer.
		 */
		public void onScanOver() {
			Log.d(TAG, "onScanOver");
			final int n = beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					getBroadcastItem(i).onScanOver();
				} catch (RemoteException e) {
				}
			}
			finishBroadcast();


			//检测省流量的
			if (isTimer) {
				// Cleared before the check, so later scan results do not repeat it until the timer
				// sets the flag again.
				isTimer = false;

				// instance is null once onDestroy has run, so a late scan result triggers no
				// check.
				if(instance!=null){

					WIFITool wifiHelper = WIFITool.getWIFITool(instance);
					WifiBean wifiInfo = wifiHelper.getCurrWifiBean();
					WifiBean wifiBean;
					// A current Wi-Fi bean means a network is in use; in that case the dialog is
					// offered only when Storage.is360MIFI accepts that network's SSID and
					// security.
					if (wifiInfo != null) {

						if (Storage.getInstance(instance).is360MIFI(wifiInfo.ssid, wifiInfo.security)) {
							wifiBean = wifiHelper.getProvincialFlow(true);
							// Example: a candidate with signalIntensity 2 that same() finds
							// different from the current network shows the dialog, while
							// signalIntensity 1 or the same network shows nothing.
							if (wifiBean != null && wifiBean.signalIntensity > 1) {
								if (!wifiBean.same(wifiInfo)) {
									// Dismisses first so a dialog already on screen is replaced,
									// and sets mNetId before show so the switch button targets
									// this candidate.
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									mNetId = wifiBean.netId;
									dialog.show();

								}
							}
						}
					} else {
						// With no current network, the candidate from getProvincialFlow(false) is
						// offered without the same() comparison.
						wifiBean = wifiHelper.getProvincialFlow(false);
						if (wifiBean != null && wifiBean.signalIntensity > 1) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							mNetId = wifiBean.netId;
							dialog.show();
						}
					}
				}


			}
		}
	}

	/**
	 * 注册 WiFi广播接收者 回调
	 * @param listener
	 */
	public void registerWiFiListener(WiFiListener.Stub listener) {
		// mWiFiListener is created in onCreate, so a call made before then is ignored instead of
		// failing.
		if(mWiFiListener!=null){
			mWiFiListener.register(listener);	
		}
	}

	/**
	 * 卸载 WiFi 广播接收者 的回调
	 * @param listener
	 */
	public void unregisterWiFiListener(WiFiListener.Stub listener) {
		if(mWiFiListener!=null){
			mWiFiListener.unregister(listener);
		}
	}
	
	//---------------------------------------
	//省流量
	public static boolean isProvincialFlow(Context context) {
		return Storage.getInstance(context).isProvincialFlow();
	}

	/**
	 * Stores the setting, cancels any running timer so only one keeps scanning, then starts a new
	 * one.
	 */
	public static void startProvincialFlow(Context context) {
		Storage.getInstance(context).setProvincialFlow(true);
		if (mTimer != null) {
			mTimer.cancel();
		}
		startTimer(context);
	}

	private static void startTimer(final Context context) {
		mTimer = new Timer();
		// The first run comes at once (delay 0), then every 40 * 1000 ms, i.e. every 40 seconds,
		// on the Timer's own thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				// The setting is checked on every tick, so turning it off in Storage stops scans
				// even while the timer lives; a scan is requested, and isTimer set, only while
				// Wi-Fi is enabled.
				if (Storage.getInstance(instance).isProvincialFlow()) {
					if (WIFITool.getWIFITool(instance).isWifiEnabled()) {
						WIFITool.getWIFITool(context).startScan();
						isTimer = true;
					}
				}

			}
		}, 0, 40 * 1000);
	}

	public static void stopProvincialFlow(final Context context) {
		Storage.getInstance(context).setProvincialFlow(false);
		// A cancelled Timer cannot schedule new tasks, so it is dropped and startTimer later
		// builds a fresh one.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

}
