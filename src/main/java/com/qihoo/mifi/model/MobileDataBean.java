/*
 * Holds mobile data usage, limit, notify setting and monthly history, and formats usage and limit
 * as text with exactly two decimals.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class MobileDataBean implements Serializable {

	private static final long serialVersionUID = -1396487267442736598L;

	// 流量使用
	public long dataUsage;
	// 上行流量
	public long uploadDataUsage;
	// 下行流量
	public long downloadDataUsage;
	// 流量限制,单位M
	public long dataLimit;
	// 流量提醒
	public int dataNotify;

	public int historyYear;

	public int historyMonth;
	
	public List<Long> history;
	
	/**
	 * Treats dataUsage as kilobytes: below 1024 it shows KB, below 1024*1024 it shows MB, and
	 * otherwise GB. For example, 1536 becomes 1536/1024.0 = 1.5, shown as "1.50MB".
	 */
	public String getDataUsage() {
		if (dataUsage < 1024) {
			return getValueOfFormat(dataUsage) + "KB";
		}else if (dataUsage < 1024*1024) {
			return getValueOfFormat(dataUsage/1024.0) + "MB";
		}
		return getValueOfFormat(dataUsage/1024.0/1024.0)+"GB";
	}
	
	/**
	 * Treats dataLimit as megabytes, so 500 gives "500.00MB" and 2048 gives "2.00GB".
	 */
	public String getDataLimit() {
		if (dataLimit < 1024) {
			return getValueOfFormat(dataLimit) + "MB";
		}
		
		return getValueOfFormat(dataLimit/1024.0) + "GB";
	}
	/**
	 * The "0.00" pattern always prints two decimals, so 3 becomes "3.00".
	 */
	private String getValueOfFormat(double data) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        return decimalFormat.format(data);//format 返回的是字符串
    }
}
