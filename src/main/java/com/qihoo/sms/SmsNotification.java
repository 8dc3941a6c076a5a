/*
 * Keeps one lazily created instance holding a map from integer ids to SMSBean. As written, add and
 * remove leave the map untouched, get returns 1 for any bean, compare returns true, and
 * getSMSIntent returns null.
 */
package com.qihoo.sms;

import android.content.Intent;

import com.qihoo.sms.model.SMSBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 对通知栏短信进行管理
 * 
 */
public class SmsNotification {

	private static SmsNotification mSmsNotification;

	private Map<Integer, SMSBean> mNotifiMap;
	
	private SmsNotification() {
		mNotifiMap = new HashMap<Integer, SMSBean>();
	}

	public static SmsNotification getSmsNotification() {
		if (mSmsNotification == null) {
			mSmsNotification = new SmsNotification();
		}
		return mSmsNotification;
	}
	
	public void add(int id, SMSBean smsBean) {
		
	}
	
	public void remove(int id) {
		
	}
	
	public int get(SMSBean smsBean) {
		int id = 1;
		
		return id;
	}

	/**
	 * 比较 SMSBean
	 * 
	 * @param smsBean
	 * @return false:不需要更新通知 true:需要更新通知
	 */
	public boolean compare(SMSBean smsBean) {
		boolean isNeedUpdate = true;
		
		return isNeedUpdate;
	}
	
	public Intent getSMSIntent() {
		Intent intent = null;
		return intent;
	}
}
