/*
 * Holds a device status snapshot covering network, traffic, battery, SIM and version fields. Its
 * methods only read these fields. When building text or the used fraction, dataLimit is taken as
 * megabytes and dataUsage as bytes. simStatus is matched against the SIM_STATUS constants. The
 * softwareVersion and productVersion strings drive the login, feature and model checks. Every
 * formatted number goes through getValueOfFormat.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class StatusBean implements Serializable {

    private static final long serialVersionUID = 1199463346538401829L;

    public String ssid;

    public String ssidBase64;

    public String powerOnTime;

    public int signalStrength;

    public long uploadSpeed;

    public long downloadSpeed;

    public String networkType;

    public long dataUsage;

    public long dataSincePowerOn;

    public long dataLimit;

    public boolean roaming;

    public int connectionStatus;

    public int simStatus;

    public String macAddress;

    public String model;

    public String productVersion;

    public String softwareVersion;

    public String hardwareVersion;

    public String imei;

    public String imsi;

    public String sn;

    public int batteryUsed;

    public int batteryPercent;

    public int batteryStatus;

    public int pinCount;

    public int pukCount;

    public int currentUserCount;
    
    // SIM card status
	/*
	 * 0: Is not initialized or PIN No.
	 * 1: Not in place
	 * 2: PIN code to be entered
	 * 3: PUK code to be entered
	 * 4: PUK code tried too many times
	 * 5: PIN code is unlocked
	 * 6: Card errors or unprepared
	 */
    public static final int SIM_STATUS_PIN_NO = 0;
    public static final int SIM_STATUS_UNINTRUSIVE = 1;
    public static final int SIM_STATUS_INPUT_PIN = 2;
    public static final int SIM_STATUS_INPUT_PUK = 3;
    public static final int SIM_STATUS_PUK_TRANSFINITE = 4;
    public static final int SIM_STATUS_UNLOCKED_PIN = 5;
    public static final int SIM_STATUS_ERROR = 6;
	

    /**
     * Takes megabytes: 512 prints unformatted as "512M", while 1536 gives 1536/1024.0 = 1.5, shown
     * as "1.5G".
     */
    public String getDataLimit() {
        if (dataLimit < 1024) {
            return dataLimit + "M";
        } else {
            return getValueOfFormat(dataLimit / 1024.0) + "G";
        }
    }

    /**
     * Takes bytes and divides by another 1024 at each step. For example, 5,242,880 gives
     * 5,242,880/1024/1024 = 5, shown as "5M". Values below 1024 print raw with "B".
     */
    public String getDataUsage() {
        if (dataUsage < 1024) {
            return dataUsage + "B";
        } else if (dataUsage < 1024 * 1024) {
            return getValueOfFormat(dataUsage / 1024.0) + "K";
        } else if (dataUsage < 1024 * 1024 * 1024) {
            return getValueOfFormat(dataUsage / 1024.0 / 1024.0) + "M";
        } else {
            return getValueOfFormat(dataUsage / 1024.0 / 1024.0 / 1024.0) + "G";
        }
    }

    /**
     * Converts dataLimit from megabytes to bytes before subtracting, and clamps a negative
     * remainder to 0. For example, limit 1 and usage 524,288 leave 524,288 bytes, shown as "512K".
     * Anything under a megabyte, including 0, is shown in K.
     */
    public String getUnusedFlow() {
        long unusedDataUsage = dataLimit * 1024 * 1024 - dataUsage;
        if (unusedDataUsage < 0) {
            unusedDataUsage = 0;
        }
        if (unusedDataUsage < 1024 * 1024) {
            return getValueOfFormat(unusedDataUsage / 1024.0) + "K";
        } else if (unusedDataUsage < 1024 * 1024 * 1024) {
            return getValueOfFormat(unusedDataUsage / 1024.0 / 1024.0) + "M";
        } else {
            return getValueOfFormat(unusedDataUsage / 1024.0 / 1024.0 / 1024.0) + "G";
        }
    }

    /**
     * Returns a fraction, not a percentage: limit 100 and usage 52,428,800 give 0.5. A zero or
     * negative limit yields 0 rather than dividing, and usage beyond the limit gives values above
     * 1.
     */
    public float getUsedFlowPercent() {
        float percent = 0.0f;
        if (dataLimit <= 0) {
            percent = 0;
        } else {
            float dataLimitBytes = dataLimit * 1024 * 1024;
            percent = dataUsage / dataLimitBytes;
        }
        return percent;
    }

    /**
     * True unless softwareVersion contains "nomd5" in any letter case; a null version also gives
     * true.
     */
    public boolean isLoginMd5() {
        if (softwareVersion == null) {
            return true;
        }
        if (softwareVersion.toLowerCase().contains("nomd5")) {
            return false;
        }
        return true;
    }

    /**
     * Takes the text after the first underscore and compares it with "3.23.24" as strings,
     * character by character, not as numbers. "X_3.23.25" passes, while a null version or one with
     * no underscore gives false.
     */
    public boolean isAppEnable() {
        if (softwareVersion != null) {
            String[] softInfos = softwareVersion.split("_");
            if (softInfos != null && softInfos.length > 1) {
                if ("3.23.24".compareTo(softInfos[1]) <= 0) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean isSimOk() {
    	if (simStatus == SIM_STATUS_UNINTRUSIVE || simStatus == SIM_STATUS_ERROR){
    		return false;
    	}
    	return true;
    }
    
    public String getSimErrorDesc() {
    	if (simStatus == SIM_STATUS_UNINTRUSIVE){
    		return "未插卡";
    	}else if (simStatus == SIM_STATUS_ERROR) {
    		return "卡错误或未准备好";
    	}
    	
    	return null;
    }

    /**
     * The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 1.50 prints "1.5"
     * and 2.0 prints "2".
     */
    private String getValueOfFormat(double data) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");// 最多保留两位小数
        return decimalFormat.format(data);// format 返回的是字符串
    }

    // -1 版本未知，否则返回 1 或 2
    public int mifiType() {
        int mifi_new = 2;
        int mifi_origin = -1;
        if (softwareVersion != null) {
            String ver = softwareVersion.toUpperCase();
            // The four accepted spellings differ only in their dot or underscore separators. Any
            // of them returns 2 before productVersion is checked, so a null productVersion still
            // gives 2 here.
            if ("L1761-MIFI_3.23.24_B01_ADD2G".equals(ver)
                    || "L1761-MIFI_3.23.24.B01_ADD2G".equals(ver)
                    || "L1761-MIFI_3.23.24_B01.ADD2G".equals(ver)
                    || "L1761-MIFI_3.23.24.B01.ADD2G".equals(ver)) {
                return mifi_new;
            }
            // Otherwise productVersion decides: if it contains "s004" in any letter case the
            // result is 1, any other value gives 2, and null gives -1.
            if (productVersion != null) {
                if (productVersion.toLowerCase().contains("s004")) {
                    return 1;
                }
                return mifi_new;
            } else {
                return mifi_origin;
            }
        } else {
            return mifi_origin;
        }
    }

    /**
     * 是否是 VC7590
     * 
     * @return
     */
    public boolean isVC7590() {
        String ver = softwareVersion;
        if (ver != null) {
            ver = ver.toUpperCase();
            // Matches anywhere in the upper-cased softwareVersion, so lower-case spellings also
            // count; a null version gives false.
            if (ver.contains("VC7590")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty string when either version field is null. Upper-casing lets the exact
     * matches accept any letter case. The four separator spellings share one label and one further
     * version gets another; every other version returns productVersion unchanged.
     */
    public String getProductVersion() {
        String ver = "";
        if (productVersion != null && softwareVersion != null) {
            ver = softwareVersion.toUpperCase();
            if ("L1761-MIFI_3.23.24_B01_ADD2G".equals(ver)
                    || "L1761-MIFI_3.23.24.B01_ADD2G".equals(ver)
                    || "L1761-MIFI_3.23.24_B01.ADD2G".equals(ver)
                    || "L1761-MIFI_3.23.24.B01.ADD2G".equals(ver)) {
                ver = "R.TM9065701.V1.2";
            } else if ("L1761-MIFI_3.23.24_B01_ADD2G_13".equals(ver)) {
                ver = "R.TM9065701.V1.3";
            } else {
                ver = productVersion;
            }
        }

        return ver;

    }
}
