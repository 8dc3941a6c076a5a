/*
 * Holds the time server address, the time zone and the daylight saving setting.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class NtpBean implements Serializable {

	// 校正服务器地址
	public String ntpUrl;
	// 时区
	public int ntpZone;
	// 是否使用夏令时的ntp设置
	public int ntpMide;
	
	
}
