/*
 * Holds domestic and roaming usage, upload, download and limit figures, a notify setting, a year
 * and month, and one history list for each of domestic and roaming; no method here computes
 * anything from them.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;
import java.util.List;

public class MobileDataSlowBean implements Serializable {

	// 国内使用量
	public long localUsage;
	// 国内上行流量使用量
	public long localUpload;
	// 国内下行流量使用量
	public long localDownload;
	// 国内流量限额
	public long localLimit;
	// 国际使用量
	public long roamUsage;
	// 国际上行流量使用量
	public long roamUpload;
	// 国际下行流量使用量
	public long roamDownload;
	// 国际流量限额
	public long roamlLimit;
	// 流量提醒
	public int dataNotify;

	public int year;

	public int month;

	public List<Long> localHistory;
	
	public List<Long> roamHistory;

}
