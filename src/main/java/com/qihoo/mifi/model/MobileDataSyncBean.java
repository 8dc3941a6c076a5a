/*
 * Holds data usage, limit, and upload and download figures, along with a dataNotify setting whose
 * two values are declared as constants here.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

/**
 * 同步后台的MobileDataBean
 * 
 */
public class MobileDataSyncBean implements Serializable {

	private static final long serialVersionUID = -1396487267442736598L;
	/**
	 * Compare dataNotify against these constants: 1 means notify is on and 0 means it is off.
	 */
	public static final int DATANOTIFY_OPEN = 1;
	public static final int DATANOTIFY_CLOSE = 0;

	// 流量使用
	public long dataUsage;
	// 流量限制,单位M
	public long dataLimit;
	// 是否提醒0:否
	public int dataNotify;
	// 上行流量
	public long uploadDataUsage;
	// 下行流量
	public long downloadDataUsage;
}
