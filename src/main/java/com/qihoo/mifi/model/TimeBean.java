/*
 * Holds the network sync flag and the current unix timestamp.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class TimeBean implements Serializable {

	// 是否使用网络同步
	public boolean autoSync;
	// 当前的unix时间戳
	public long currentTime;

}
