/*
 * Keeps app settings in the private SharedPreferences file "storage" through one lazily created
 * instance. The settings are calibration flags, per-SSID connection counts, a provincial-flow
 * flag, admin credentials and a list of networks marked as 360 MiFi devices. Each setter opens an
 * editor and calls commit, so the write is finished before the method returns. Getters fall back
 * to 0, false or null when a key was never written.
 */
package com.qihoo.mifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.mifi.model.WifiBean;

import org.json.JSONArray;
import org.json.JSONException;

public class Storage {
    private static final String TAG = "Storage";
    private SharedPreferences storagePreferences;
    private static Storage mInstance;
    private Storage(Context context){
        storagePreferences = context.getSharedPreferences("storage",Context.MODE_PRIVATE);
    }
    /**
     * Lazy singleton with no synchronization. Only the first caller's Context is used to open the
     * preferences.
     */
    public static Storage getInstance(Context context){
        if(mInstance == null){
            mInstance = new Storage(context);
        }
        return mInstance;
    }
    
    /**
     * Stored as an int, and read as 0 when it was never set.
     */
    private static final String KEY_CALIBRATION_FREQUENCY = "key_calibration_frequency";

    public void setCalibrationFrequency(int calibrationFrequency) {
        SharedPreferences.Editor edit = storagePreferences.edit();
        edit.putInt(KEY_CALIBRATION_FREQUENCY, calibrationFrequency);
        edit.commit();
    }

    public int getCalibrationFrequency() {
        return storagePreferences.getInt(KEY_CALIBRATION_FREQUENCY, 0);
    }

    private static final String KEY_CALIBRATION = "key_calibration";

    public boolean isCalibration() {
        return storagePreferences.getBoolean(KEY_CALIBRATION, false);
    }

    public void setCalibration(boolean isCalibration) {
        SharedPreferences.Editor edit = storagePreferences.edit();
        edit.putBoolean(KEY_CALIBRATION, isCalibration);
        edit.commit();
    }
    
    // wifi ssid connect count
    private static final String TAG_SSID_CONN = "TAG_SSID_CONN_";
    /**
     * Each SSID gets its own key, the prefix followed by the raw SSID. For example, "Home" is
     * stored under TAG_SSID_CONN_Home.
     */
    public void updateWIFIConnCount(String ssid, int connCount) {
        SharedPreferences.Editor edit = storagePreferences.edit();
        edit.putInt(TAG_SSID_CONN + ssid, connCount);
        edit.commit();
    }

    /**
     * Read-modify-write: a never-seen SSID reads 0 and is stored as 1. Two concurrent calls can
     * both read the same value and lose one increment.
     */
    public void plusWIFIConnCount(String ssid) {
        SharedPreferences.Editor edit = storagePreferences.edit();
        edit.putInt(TAG_SSID_CONN + ssid, getWIFIConnCount(ssid) + 1);
        edit.commit();
    }

    public int getWIFIConnCount(String ssid) {
        return storagePreferences.getInt(TAG_SSID_CONN + ssid, 0);
    }

    // province flow
    private static final String KEY_PROVINCIAL_FLOW = "key_provincial_flow";

    public void setProvincialFlow(boolean provincialFlow) {
        SharedPreferences.Editor edit = storagePreferences.edit();
        edit.putBoolean(KEY_PROVINCIAL_FLOW, provincialFlow);
        edit.commit();
    }

    public boolean isProvincialFlow() {
        return storagePreferences.getBoolean(KEY_PROVINCIAL_FLOW, false);
    }
    

    // 360 4G mifi
    private static final String KEY_360_4G_MIFI = "key_360_4g_mifi";

    /**
     * The list is stored as a JSON array string under one key. A key for the network is appended
     * only if has360MIFI finds no equal entry, so repeated calls do not create duplicates.
     */
    public void add360MiFi(String ssid, int encrypt) {
        JSONArray macs = get360MiFis();
        boolean has = has360MIFI(ssid, encrypt, macs);
        if (!has) {
            macs.put(WifiBean.getKey(ssid, encrypt));
            SharedPreferences.Editor edit = storagePreferences.edit();
            edit.putString(KEY_360_4G_MIFI, macs.toString());
            edit.commit();
        }
    }

    public boolean is360MIFI(String ssid, int encrypt) {
        return has360MIFI(ssid, encrypt, get360MiFis());
    }

    /**
     * Compares each saved entry as a string with WifiBean.getKey(ssid, encrypt).toString(). A null
     * array counts as not found. The same SSID with a different encrypt value is a different
     * entry.
     */
    public boolean has360MIFI(String ssid, int encrypt, JSONArray macs) {
        boolean has = false;
        if (macs != null) {
            for (int i = 0; i < macs.length(); i++) {
                String saveMac = macs.optString(i);
                if (saveMac.equals(WifiBean.getKey(ssid, encrypt).toString())) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * A missing, empty or unparsable stored value yields a new empty array. Callers can therefore
     * always add to the result and save it back.
     */
    public JSONArray get360MiFis() {
        String saveMacs = storagePreferences.getString(KEY_360_4G_MIFI, null);
        JSONArray macsJarr;
        if (TextUtils.isEmpty(saveMacs)) {
            macsJarr = new JSONArray();
        } else {
            try {
                macsJarr = new JSONArray(saveMacs);
            } catch (JSONException e) {
                macsJarr = new JSONArray();
            }
        }
        return macsJarr;
    }
    
    // admin
    // name
    private static final String KEY_ADMINNAME = "key_adminname";
    /**
     * Passing null stores null, and getAdminName then returns null.
     */
    public void saveAdminName(String adminName) {
        SharedPreferences.Editor edit = storagePreferences.edit();
        edit.putString(KEY_ADMINNAME, adminName);
        edit.commit();
    }

    public String getAdminName() {
        return storagePreferences.getString(KEY_ADMINNAME, null);
    }
    
    // password
    private static final String KEY_ADMIN_PASSWORD = "key_admin_password";

    /**
     * Null removes the key, so getAdminPassword returns its default of null.
     */
    public void saveAdminPassword(String adminPassword) {
        SharedPreferences.Editor edit = storagePreferences.edit();
        if (adminPassword == null) {
            edit.remove(KEY_ADMIN_PASSWORD);
        } else {
            edit.putString(KEY_ADMIN_PASSWORD, adminPassword);
        }
        edit.commit();
    }

    public String getAdminPassword() {
        return storagePreferences.getString(KEY_ADMIN_PASSWORD, null);
    }
}
