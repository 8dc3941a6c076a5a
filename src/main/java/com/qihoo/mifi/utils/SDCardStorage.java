/*
 * Records, per SMS sender, the time of the last message the user has read, and persists it as a
 * JSON array of {from, time} objects in the file smsReader.rm. One process-wide instance loads the
 * whole array into memory once. Every change then rewrites the full array to the file. The file
 * lives under the external-storage folder 360MiFi/sms when storage is mounted, otherwise in the
 * app cache directory.
 */
package com.qihoo.mifi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qihoo.mifi.model.sms.MessageBean;
import com.qihoo.sms.model.SMSBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SDCardStorage {

    public static final String TAG = "SDCardStorage";
    /**
     * Created on the first getSDCardStorage call. It keeps the Context from that call.
     */
    private static SDCardStorage mSdCardStorage;
    private Context mContext;
    /**
     * The file is created empty if missing. An IOException during creation is ignored, and reads
     * then fall back to an empty array.
     */
    private File mSmsFile;
    /**
     * In-memory copy of the file. Each element is a JSONObject with the keys "from" and "time".
     */
    private JSONArray mSmsReaderJarr;

    private SDCardStorage(Context context) {
        mContext = context;
        mSmsFile = new File(getRootPath(context), "smsReader.rm");
        if (!mSmsFile.exists()) {
            try {
                mSmsFile.getParentFile().mkdirs();
                mSmsFile.createNewFile();
            } catch (IOException e) {
            }
        }
        MyLog.d(TAG, mSmsFile.getAbsolutePath());
        mSmsReaderJarr = getSmsReaderJarr();
    }

    /**
     * The location is chosen when the instance is built. If storage is unmounted then, later
     * writes go to the cache directory for the life of the instance.
     */
    private File getRootPath(Context context) {
        File root;
        if (SDcardUtil.isAvailableSdcard()) {
            root = new File(SDcardUtil.getSDcardRootPath(), "360MiFi/sms");
        } else {
            root = context.getCacheDir();
        }
        return root;
    }

    /**
     * Returns an empty array rather than null when reading fails or the content does not parse to
     * an array. A freshly created empty file therefore still yields a usable array.
     */
    private JSONArray getSmsReaderJarr() {
        JSONArray jarr = null;
        try {
            String data = IO.readAsString(mSmsFile);
            jarr = JSONArray.parseArray(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jarr == null) {
            jarr = JSONArray.parseArray("[]");
        }
        return jarr;
    }

    /**
     * Lazy singleton with no synchronization. Two threads calling it at once for the first time
     * could each build an instance.
     */
    public static SDCardStorage getSDCardStorage(Context context) {
        if (mSdCardStorage == null) {
            mSdCardStorage = new SDCardStorage(context);
        }
        return mSdCardStorage;
    }

    /**
     * Ignores beans with an empty sender or no messages. Any existing record for the sender is
     * removed before the new one is appended, so a sender has at most one entry and the most
     * recently updated sender sits at the end. The write-back failure is only logged, and the
     * in-memory array keeps the change.
     */
    public void addSMSReader(SMSBean smsBean) {
        String from = smsBean.getFrom();
        ArrayList<MessageBean> messageBeans = smsBean.getMessageBeans();
        if (TextUtils.isEmpty(from) || messageBeans == null
                || messageBeans.size() <= 0) {
            return;
        }
        int index = getIndex(from);
        if (index >= 0) {
            mSmsReaderJarr.remove(index);
        }
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("from", from);
            jobj.put("time", smsBean.getLastTime());
            mSmsReaderJarr.add(jobj);
            IO.write(mSmsReaderJarr.toString(), mSmsFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search returning the first position whose "from" equals the sender, or -1 when none
     * does.
     */
    private int getIndex(String from) {
        for (int i = 0; i < mSmsReaderJarr.size(); i++) {
            JSONObject jobj = mSmsReaderJarr.getJSONObject(i);
            if (jobj.getString("from").equals(from)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when the sender has no record. The time is read back as a String whatever type
     * was stored.
     */
    public String getSMSReaderTime(String from) {
        String time = null;
        for (int i = 0, c = mSmsReaderJarr.size(); i < c; i++) {
            JSONObject jobj = mSmsReaderJarr.getJSONObject(i);
            if (jobj != null && from.equals(jobj.getString("from"))) {
                time = jobj.getString("time");
                break;
            }
        }
        return time;
    }

    /**
     * Removes only the first matching record. It breaks right after removing, because the cached
     * size c no longer matches the shrunken array.
     */
    public void delSMSReaderTime(String from) {
        for (int i = 0, c = mSmsReaderJarr.size(); i < c; i++) {
            JSONObject jobj = mSmsReaderJarr.getJSONObject(i);
            if (jobj != null && from.equals(jobj.getString("from"))) {
                mSmsReaderJarr.remove(i);
                try {
                    IO.write(mSmsReaderJarr.toString(), mSmsFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
