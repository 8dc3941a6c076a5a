/*
 * Application subclass that holds process-wide static state (screen metrics, app version, the
 * device status bean, activity references and flags) and owns the binding to MiFiService. onCreate
 * records the instance, fills the metrics and version, and starts the bind. Once bound, the
 * service reports WiFi events to one relay listener, which passes each event to every MifiListener
 * added through addWiFiLitener. getInetAddress derives the device address from the phone's own
 * WiFi IP, and Api builds its device URLs from it.
 */
package com.qihoo.mifi.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qihoo.mifi.activity.ProvincialFlowActivity;
import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.mifi.model.StatusBean;
import com.qihoo.mifi.service.MiFiService;
import com.qihoo.mifi.service.MifiListener;
import com.qihoo.mifi.service.WiFiListener;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.HashSet;

public class BaseApp extends Application {

  private static final String TAG = "BaseApp";

  /**
   * Set in onCreate; getInstace and getApplication return null before that.
   */
  private static Application instance = null;
  public static int version;
  public static String version_name;
  public static int width;
  public static int height;
  public static float density;

  /**
   * 全局变量
   */
  public static StatusBean mStatusBean;
  public static String api_key;
  public static String server_address;
  public static String device_name;
  public static String mac;
  public static String hostname;
  public static String path_root;
  public static WelcomeActivity welcomeActivity;
  public static ProvincialFlowActivity provincialFlowActivity;
  public static boolean is360MiFi = false;
  public static boolean isAtHome = false;
  public static String adminPassword;

  /** 获得BaseApp实例 **/
  public static BaseApp getInstace() {
    return (BaseApp) instance;
  }

  /** 获得当前的Application **/
  public static Application getApplication() {
    return instance;
  }

  /** 获得当前的Context **/
  public static Context getContext() {
    return instance.getBaseContext();
  }

  /** DP 转换 像素 **/
  public static int px(int dp) {
    // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dp is 4.5 + 0.5
    // = 5 px.
    return (int) (dp * density + 0.5f);
  }

  /**************************
   * application create应用创建时做一些初始化操作
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned first, so code run later in this method can already reach the app through
    // getInstace.
    instance = this;

    DisplayMetrics dm = this.getResources().getDisplayMetrics();
    density = dm.density;
    width = dm.widthPixels;
    height = dm.heightPixels;

    /** 需要在此初始化的参数 * */
    mac = getLocalMacAddress();
    device_name = getDeviceName();
    hostname = getHostName(device_name);

    try {
      PackageManager pm = this.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
      version = pi.versionCode;
      version_name = pi.versionName;
    } catch (Exception e) {
      // Fallback values used when the package lookup fails.
      version = 0;
      version_name = "1.0";
      e.printStackTrace();
    }
    if (mService == null) {
      startService();
    }
  }

  /** 获取主机名 **/
  public static String getHostName(String defValue) {
    try {
      // Build has a hidden static getString(String) that reads a system property, reached here by
      // reflection. Any failure, including a null result making toString throw, falls back to
      // defValue.
      Method getString = Build.class.getDeclaredMethod("getString", String.class);
      getString.setAccessible(true);
      Object obj = getString.invoke(null, "net.hostname");
      return obj.toString();
    } catch (Exception e) {
    }
    return defValue;
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    System.gc();
    System.runFinalization();
  }

  public void onExit() {
    isAtHome = false;
    // The service is torn down before the process is killed, because nothing after killProcess
    // runs.
    stopService();
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }

  private String getDeviceName() {
    return Build.MODEL;
  }

  private String getLocalMacAddress() {
    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifi.getConnectionInfo();
    return info.getMacAddress();
  }

  protected MiFiService mService = null;

  /**
   * True from bindService until a connect or disconnect callback, so addWiFiLitener does not bind
   * again while a bind is pending.
   */
  private boolean isConnecting = false;
  /**
   * A HashSet, so adding the same listener twice registers it once.
   */
  private HashSet<MifiListener> mList = new HashSet<MifiListener>();

  private ServiceConnection mServiceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The relay listener is registered before the callback fires, so a callback that adds
      // listeners already sees events.
      mService = ((MiFiService.ServiceBinder) service).getService();
      mService.registerWiFiListener(mWiFiListener);
      if (mCallback != null) {
        mCallback.onServiceBinded();
      }
      isConnecting = false;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      mService = null;
      isConnecting = false;
    }
  };

  /**
   * Each callback passes the event unchanged to every listener currently in mList, in HashSet
   * iteration order.
   */
  private WiFiListener.Stub mWiFiListener = new WiFiListener.Stub() {

    @Override
    public void onWifiOpen() throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onWifiOpen();
      }
    }

    @Override
    public void onWifiClose() throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onWifiClose();
      }
    }

    @Override
    public void onWifiOpenning() throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onWifiOpenning();
      }
    }

    @Override
    public void onWifiClosing() throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onWifiClosing();
      }
    }

    @Override
    public void onWifiUnknown() throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onWifiUnknown();
      }
    }

    @Override
    public void onStartConn(String ssid) throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onStartConn(ssid);
      }
    }

    @Override
    public void onAuth(String ssid) throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onAuth(ssid);
      }
    }

    @Override
    public void onConnected(String ssid) throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onConnected(ssid);
      }
    }

    @Override
    public void onDisconnected() throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onDisconnected();
      }
    }

    @Override
    public void onStartScan() throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onStartScan();
      }
    }

    @Override
    public void onScanOver() throws RemoteException {
      for (MifiListener listener : mList) {
        listener.onScanOver();
      }
    }
  };

  private void startService() {
    Intent serviceIntent = new Intent(this, MiFiService.class);
    bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
    isConnecting = true;
  }

  private void stopService() {
    if (mService != null) {
      mService.unregisterWiFiListener(mWiFiListener);
      mService.stopSelf();
      mService.onDestroy();
      mService = null;
    }
    try {
      // unbindService throws when the connection is not bound, so the catch keeps a second stop
      // from failing.
      unbindService(mServiceConnection);
      stopService(new Intent(this, MiFiService.class));
    } catch (Exception e) {
    }

  }

  public MiFiService getService() {
    return mService;
  }

  /**
   * Only one callback is kept; if the service is already bound it fires at once, otherwise
   * onServiceConnected fires it.
   */
  public void setCallback(AppCallback callback) {
    mCallback = callback;
    if (mService != null) {
      mCallback.onServiceBinded();
    }
  }

  public void disConnectWiFi() {
    stopService();
  }

  public void addWiFiLitener(MifiListener listener) {
    // Rebinds only when neither bound nor binding, for example after disConnectWiFi has stopped
    // the service.
    if (!isConnecting && mService == null) {
      startService();
    }
    mList.add(listener);
  }

  public void removeWiFiLitener(MifiListener listener) {
    if (mList.contains(listener)) {
      mList.remove(listener);
    }
  }

  public int obtainWifiInfo() {
    WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    WifiInfo info = wifiManager.getConnectionInfo();
    // With 4 levels the result ranges from 0 to 3; -1 means there is no BSSID, so the phone is not
    // associated with an access point.
    return (info.getBSSID() != null) ? WifiManager.calculateSignalLevel(info.getRssi(), 4) : -1;
  }

  private AppCallback mCallback;

  public interface AppCallback {
    void onServiceBinded();
  }

  public String getInetAddress() {
    WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

    // Convert little-endian to big-endian if needed
    if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
      // WifiInfo holds the first octet in the low byte; reversing puts it in the high byte, so the
      // array below reads in address order.
      ipAddress = Integer.reverseBytes(ipAddress);
    }

    // toByteArray gives the minimal two's-complement form, so a value whose first octet is 0, such
    // as the 0 reported when not connected, yields fewer than four bytes.
    byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
    if (ipByteArray.length == 4) {
      // The last octet is forced to 1, so a phone at a.b.c.57 yields a.b.c.1 as the device
      // address.
      if (ipByteArray[3] != 1) {
        ipByteArray[3] = (byte) 1;
      }
    }
    try {
      // getByAddress rejects lengths other than 4 or 16, so a short array lands in the catch and
      // the method returns the previous server_address, which stays null until one call succeeds.
      server_address = InetAddress.getByAddress(ipByteArray).getHostAddress();
    } catch (UnknownHostException ex) {
      Log.e(TAG, "Unable to get host address. " + ex);
    }

    return server_address;
  }
}
