/*
 * Wraps the system WifiManager in one lazily created instance used to list, match, add and switch
 * Wi-Fi networks. Saved configurations are grouped by trimmed SSID, and scan results are checked
 * against each group with WifiBean.same to mark which visible networks are saved and to copy their
 * network id. Networks whose key appears in the list read through Storage.get360MiFis are left out
 * of some results and flagged in others. addNetwork builds a configuration from the scan
 * capabilities, replaces any saved one with the same SSID, and connects through enableNetwork,
 * which records the id that getCurrWifiId returns.
 */
package com.qihoo.mifi.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.mifi.model.WifiBean;
import com.qihoo.mifi.utils.NetUtil;
import com.qihoo.mifi.utils.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class WIFITool {
	private static final String TAG = "WIFITool";

	private Context mContext;
	private WifiManager wifiManager;
	private int mCurrWifiId;
	/**
	 * Set by the first getWIFITool call and kept for the life of the process, along with the
	 * context passed that first time.
	 */
	private static WIFITool mWifiTool = null;
	private Storage mStorage;

	private WIFITool(Context context) {
		mContext = context;
		mStorage = Storage.getInstance(mContext);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Not synchronized; later calls ignore their context argument and return the first instance.
	 */
	public static WIFITool getWIFITool(Context context) {
		if (mWifiTool == null) {
			mWifiTool = new WIFITool(context);
		}
		return mWifiTool;
	}

	/**
	 * Returns the first scan result, in scan order, that matches a saved configuration, marked as
	 * saved and given that configuration's netId. Returns null when Wi-Fi is off or nothing
	 * matches. When isFilter360WiFi is true, saved matches whose SSID and security appear in the
	 * stored list are skipped. Empty SSIDs and ad hoc networks ([IBSS]) are ignored.
	 */
	public WifiBean getProvincialFlow(boolean isFilter360WiFi) {
		if (!wifiManager.isWifiEnabled()) {
			return null;
		}
		List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
		List<ScanResult> scanResults = wifiManager.getScanResults();
		WifiBean withoutPasswordWifiBean = null;
		// Maps each trimmed SSID to every saved configuration with that name, so all
		// configurations sharing an SSID are compared against a scan result.
		HashMap<String, ArrayList<WifiBean>> apMap = new HashMap<String, ArrayList<WifiBean>>();
		if (wifiConfigurations != null) {
			for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
				String name = WifiBean.trimSSID(wifiConfiguration.SSID);
				ArrayList<WifiBean> wifiBeans = apMap.get(name);
				if (wifiBeans == null) {
					wifiBeans = new ArrayList<WifiBean>();
				}
				wifiBeans.add(new WifiBean(mContext, wifiConfiguration));
				apMap.put(name, wifiBeans);
			}
		}
		if (scanResults != null) {
			JSONArray mifis = mStorage.get360MiFis();
			for (ScanResult scanResult : scanResults) {
				if (scanResult.SSID == null || scanResult.SSID.length() == 0 || scanResult.capabilities.contains("[IBSS]")) {
					continue;
				}

				WifiBean wifiBean = new WifiBean(mContext, scanResult);

				if (apMap.containsKey(wifiBean.ssid))
					for (WifiBean wifiBean2 : apMap.get(wifiBean.ssid)) {
						if (wifiBean2.same(wifiBean)) {
							if (isFilter360WiFi && mStorage.has360MIFI(wifiBean2.ssid, wifiBean2.security, mifis)) {
								continue;
							}
							wifiBean.isSaved = true;
							wifiBean.netId = wifiBean2.netId;
							return wifiBean;
						}
					}
			}
		}
		return withoutPasswordWifiBean;
	}

	/**
	 * Returns every saved configuration except those whose key is in the stored list, each given
	 * signal intensity 3. Returns null when the system gives no configuration list. Scan results
	 * are not consulted, so networks out of range are included.
	 */
	public List<WifiBean> getSavedWiFiList() {
		List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
		JSONArray mifis = mStorage.get360MiFis();
		List<WifiBean> wifiBeans = null;
		if (wifiConfigurations != null) {
			wifiBeans = new ArrayList<WifiBean>();
			for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
				WifiBean wifiBean = new WifiBean(mContext, wifiConfiguration);
				boolean has = has(wifiBean, mifis);
				if (!has) {
					wifiBean.signalIntensity = 3;
					wifiBeans.add(wifiBean);
				}
			}
		}
		return wifiBeans;
	}

	/**
	 * Compares the string form of WifiBean.getKey(ssid, security) with the string form of each
	 * stored entry and stops at the first equal one.
	 */
	private boolean has(WifiBean bean, JSONArray mifis) {
		boolean has = false;
		for (int i = 0; i < mifis.length(); i++) {
			if (WifiBean.getKey(bean.ssid, bean.security).toString().equals(mifis.opt(i).toString())) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Finds the saved configuration whose networkId equals the connected network's id. Returns
	 * null if Wi-Fi is not connected, the id is -1, or no configuration matches.
	 */
	public WifiBean getCurrWifiBean() {
		if (NetUtil.isConnectedWifi(mContext)) {
			int netId = getCurrWifiInfo().getNetworkId();
			if (netId != -1) {
				List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
				if (wifiConfigurations != null) {
					for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
						if (wifiConfiguration.networkId == netId) {
							return new WifiBean(mContext, wifiConfiguration);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds one bean per usable scan result. Each bean is marked as saved when it matches a saved
	 * configuration and flagged when its key is in the stored list, then the beans are sorted with
	 * WifiBean.DefaultComparator. Returns null when Wi-Fi is off, and an empty list when there are
	 * no scan results.
	 */
	public List<WifiBean> getWifiList() {
		List<WifiBean> wifiBeans = null;
		if (isWifiEnabled()) {
			List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
			List<ScanResult> scanResults = wifiManager.getScanResults();
			HashMap<String, ArrayList<WifiBean>> apMap = new HashMap<String, ArrayList<WifiBean>>();
			wifiBeans = new ArrayList<WifiBean>();
			if (wifiConfigurations != null) {
				for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
					String name = WifiBean.trimSSID(wifiConfiguration.SSID);
					ArrayList<WifiBean> wifiBeans2 = apMap.get(name);
					if (wifiBeans2 == null) {
						wifiBeans2 = new ArrayList<WifiBean>();
					}
					wifiBeans2.add(new WifiBean(mContext, wifiConfiguration));
					apMap.put(name, wifiBeans2);
				}
			}
			if (scanResults != null) {
				JSONArray mifis = mStorage.get360MiFis();
				for (ScanResult scanResult : scanResults) {
					if (scanResult.SSID == null || scanResult.SSID.length() == 0 || scanResult.capabilities.contains("[IBSS]")) {
						continue;
					}

					WifiBean wifiBean = new WifiBean(mContext, scanResult);
					if (apMap.containsKey(wifiBean.ssid)) {
						// There is no break, so when several saved configurations match, the netId
						// of the last one is kept.
						for (WifiBean wifiBean2 : apMap.get(wifiBean.ssid)) {
							if (wifiBean2.same(wifiBean)) {
								wifiBean.isSaved = true;
								wifiBean.netId = wifiBean2.netId;
							}
						}
					}
					wifiBean.is360Wifi = mStorage.has360MIFI(wifiBean.ssid, wifiBean.security, mifis);
					wifiBeans.add(wifiBean);
				}
			}
			Collections.sort(wifiBeans, new WifiBean.DefaultComparator());
		}
		return wifiBeans;
	}

	/**
	 * Disconnects first and records netId for getCurrWifiId even if enabling then fails. Passing
	 * true asks the system to try to connect to this network and to disable the others.
	 */
	public boolean enableNetwork(int netId) {
		Log.e("WIFITool", "切换网络");
		wifiManager.disconnect();
		mCurrWifiId = netId;
		return wifiManager.enableNetwork(netId, true);
	}

	public boolean disconnect() {
		return wifiManager.disconnect();
	}

	/**
	 * Configured SSIDs are stored in double quotes, so MyAP is compared as "MyAP". Returns the
	 * first match or null.
	 */
	private WifiConfiguration isExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {
				if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
					return existingConfig;
				}
			}
		}
		return null;
	}

	/**
	 * Requires wifiBean.scanResult, because the BSSID and capabilities come from it. Any saved
	 * configuration with the same SSID is removed before adding, and it stays removed if adding
	 * fails. On success the new id is enabled and connected; on -1 a toast is shown. Returns the
	 * new id or -1.
	 */
	public int addNetwork(WifiBean wifiBean, String password) {
		int netId = -1;
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		config.SSID = "\"" + wifiBean.ssid + "\"";
		config.BSSID = wifiBean.scanResult.BSSID;

		WifiConfiguration tempConfig = isExsits(wifiBean.ssid);

		if (tempConfig != null) {
			wifiManager.removeNetwork(tempConfig.networkId);
		}

		// The capability string is matched only by its prefix. [ESS at the start means no
		// encryption is listed, so the network is set up as open, with an empty WEP key and no key
		// management.
		if (wifiBean.scanResult.capabilities.startsWith("[ESS")) {
			config.wepKeys[0] = "\"\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}

		// Shared-key WEP, with the quoted password in key slot 0 and every group cipher allowed.
		if (wifiBean.scanResult.capabilities.startsWith("[WEP")) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}

		// WPA-PSK, with TKIP and CCMP allowed for both group and pairwise ciphers. A capability
		// string starting with any other prefix leaves the configuration with no key settings.
		if (wifiBean.scanResult.capabilities.startsWith("[WPA")) {
			config.preSharedKey = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		}

		netId = wifiManager.addNetwork(config);
		if (netId != -1) {
			enableNetwork(netId);
		} else {
			Toast.makeText(mContext, "添加出错", Toast.LENGTH_SHORT).show();
		}
		return netId;
	}

	/**
	 * Only requests a scan; getWifiList and getProvincialFlow read the results later through
	 * getScanResults.
	 */
	public boolean startScan() {
		Log.e("WIFITool", "startScan");
		return wifiManager.startScan();
	}

	/**
	 * Returns the id last passed to enableNetwork, or 0 if enableNetwork has not been called.
	 */
	public int getCurrWifiId() {
		return mCurrWifiId;
	}

	public void setWifiEnabled(boolean enabled) {
		wifiManager.setWifiEnabled(enabled);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public WifiInfo getCurrWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	public WifiManager getWifiManager() {
		return wifiManager;
	}

	public boolean removeNetwork(int netId) {
		return wifiManager.removeNetwork(netId);
	}

	/**
	 * Checks the Wi-Fi state through ConnectivityManager rather than WifiManager, and returns
	 * false when no Wi-Fi network info is reported.
	 */
	public boolean isConnected() {
		ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.isConnected();
	}
}
