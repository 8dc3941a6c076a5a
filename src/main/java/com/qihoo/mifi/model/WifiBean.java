/*
 * Holds one Wi-Fi network for display, built either from a scan result (in range, not saved, with
 * a signal bucket and PSK variant) or from a saved configuration (saved, out of range, carrying
 * its network id). Both constructors read a stored connection count keyed by the bare SSID. The
 * two comparators sort lists of these beans by signal bucket, the default one first placing beans
 * flagged as 360 Wi-Fi ahead of the rest. same() and getKey() both identify a network by SSID plus
 * security.
 */
package com.qihoo.mifi.model;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;

import com.qihoo.mifi.utils.Storage;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiBean {
	public String ssid;

	/**
	 * One of the SECURITY_* constants, 0 to 3.
	 */
	public int security;

	/**
	 * Bucket 1 to 3 from getSignalIntensity for scanned networks and 0 for saved configurations,
	 * which getSignalString shows as an empty string.
	 */
	public int signalIntensity;

	/**
	 * Set only by the scan constructor, and only when security is PSK; in every other case it
	 * stays UNKNOWN.
	 */
	public PskType pskType = PskType.UNKNOWN;

	public boolean isInScope;

	public boolean isSaved;

	public static final int NETID_NONE = -1;

	/**
	 * Stays NETID_NONE for scan-built beans; only the configuration constructor fills it.
	 */
	public int netId = NETID_NONE;
	
	public ScanResult scanResult;
	
	public int connCount = 0;
	
	/** 是否是360 wifi */
	public boolean is360Wifi;

	public static final int SECURITY_NONE = 0;

	public static final int SECURITY_WEP = 1;

	public static final int SECURITY_PSK = 2;

	public static final int SECURITY_EAP = 3;

	public static final int STATE_SAVED = 3;

	public static class DefaultComparator implements Comparator<WifiBean> {
		@Override
		public int compare(WifiBean lhs, WifiBean rhs) {
			// If both or neither bean is flagged, order falls back to signal; if only one is
			// flagged, it sorts first.
			if (lhs.is360Wifi && rhs.is360Wifi) {
				return signal(lhs, rhs);
			} else if (lhs.is360Wifi) {
				return -1;
			} else if (rhs.is360Wifi) {
				return 1;
			} else {
				return signal(lhs, rhs);
			}
		}

	}

	public static class DescOrderComparator implements Comparator<WifiBean> {
		@Override
		public int compare(WifiBean lhs, WifiBean rhs) {
			return signal(lhs, rhs);
		}
	}

	enum PskType {
		UNKNOWN, WPA, WPA2, WPA_WPA2
	}

	public WifiBean(Context context, ScanResult scanResult) {		
		this.ssid = scanResult.SSID;
		this.isInScope = true;
		this.isSaved = false;
		// Scan SSIDs carry no quotes, so the raw value is used as the storage key.
		this.connCount = Storage.getInstance(context).getWIFIConnCount(scanResult.SSID);
		this.security = getSecurity(scanResult);
		if (this.security == SECURITY_PSK) {
			this.pskType = getPskType(scanResult);
		}
		this.signalIntensity = getSignalIntensity(scanResult);
		
		this.scanResult = scanResult;
	}

	public WifiBean(Context context, WifiConfiguration config) {
		// Configuration SSIDs are stored in quotes, so they are trimmed here so that the count
		// lookup below uses the same key as the scan constructor.
		this.ssid = trimSSID(config.SSID);
		this.isInScope = false;
		this.isSaved = true;
		this.connCount = Storage.getInstance(context).getWIFIConnCount(this.ssid);
		this.security = getSecurity(config);
		this.signalIntensity = 0;
		this.netId = config.networkId;
	}
	
	public boolean same(WifiBean o) {
		if (o == null) {
			return false;
		}
		// This bean's ssid must be non-null, because equals is called on it.
		return this.ssid.equals(o.ssid) && this.security == o.security;
	}

	public boolean isEncrypt() {
		return this.security != SECURITY_NONE;
	}
	
	public String getSignalString() {
		return signalIntensity == 1 ? "弱" : signalIntensity == 2 ? "一般" : signalIntensity == 3 ? "强" : "";
	}

	/** Stronger signal sorts first. */
	private static int signal(WifiBean lhs, WifiBean rhs) {
		if (lhs.signalIntensity == rhs.signalIntensity) {
			return 0;
		} else {
			// The weaker bean returns 1 so that it sorts later; for example, intensities 3 and 1
			// give -1, putting the bucket-3 network first.
			return lhs.signalIntensity < rhs.signalIntensity ? 1 : -1;
		}
	}

	public static int getSignalIntensity(ScanResult scan) {
		int level = scan.level;
		// The level is in dBm: -65 and above gives 3, -80 to -66 gives 2, and anything lower gives
		// 1; for example, -70 gives 2.
		if (level >= -65) {
			return 3;
		} else if (level >= -80) {
			return 2;
		}
		return 1;
	}

	public String getEncryptName() {
		switch (security) {
		case SECURITY_WEP:
			return "WEP加密";
		case SECURITY_PSK:
			switch (pskType) {
			case WPA:
				return "WPA加密";
			case WPA2:
				return "WPA2加密";
			case WPA_WPA2:
				return "WPA/WPA2加密";
			// A PSK network whose variant could not be read from the scan is labelled the same as
			// mixed WPA/WPA2.
			default:
				return "WPA/WPA2加密";
			}
		case SECURITY_EAP:
			return "802.1x加密";
		}
		// Reached for SECURITY_NONE and for any value outside the known constants.
		return "无密码";
	}

	public static String trimSSID(String ssid) {
		// Strips only one surrounding pair of double quotes, so "\"Home\"" becomes "Home"; null
		// and unquoted values come back unchanged.
		if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static boolean isSSIDUsable(String ssid) {
		// Null counts as usable here; only the exact placeholder string is rejected.
		return !"<unknown ssid>".equals(ssid);
	}

	@Override
	public String toString() {
		return "SSID:" + ssid + "\nnetId:" + netId;
	}

	public static int getSecurity(WifiConfiguration config) {
		// PSK is tested before EAP, and WEP is inferred only from the first WEP key being set.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return SECURITY_PSK;
		}
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}

	private static int getSecurity(ScanResult result) {
		// Capabilities are matched by substring in this order, so "PSK" catches both WPA-PSK and
		// WPA2-PSK entries.
		if (result.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (result.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (result.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	private static PskType getPskType(ScanResult result) {
		// "WPA2-PSK" does not contain "WPA-PSK", so the two flags are independent; a string
		// listing both gives WPA_WPA2.
		boolean wpa = result.capabilities.contains("WPA-PSK");
		boolean wpa2 = result.capabilities.contains("WPA2-PSK");
		if (wpa2 && wpa) {
			return PskType.WPA_WPA2;
		} else if (wpa2) {
			return PskType.WPA2;
		} else if (wpa) {
			return PskType.WPA;
		} else {
			return PskType.UNKNOWN;
		}
	}
	
	/**
	 * Builds an identity object from SSID and security; a JSONException is swallowed and the
	 * object filled so far is still returned.
	 */
	public static JSONObject getKey(String ssid, int security) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("ssid", ssid);
			jobj.put("security", security);
		} catch (JSONException je) {
		}
		
		return jobj;
	}
}
