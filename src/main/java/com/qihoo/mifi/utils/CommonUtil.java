/*
 * Formatting helpers for display. The byte, rate and time methods scale a raw count by repeated
 * division (1024 for data, 60 for time) until it is below the next unit's threshold, then format
 * it with a unit label. getSSID prefers a Base64-decoded network name when it contains Chinese
 * characters and otherwise keeps the plain one, using ishaveChinese as the test. sameString
 * compares two strings where either may be null.
 */
package com.qihoo.mifi.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	
	public static String getSSID(String ssid, String ssidBase64) {
		String tempSSID = null;
		if(!TextUtils.isEmpty(ssidBase64)){
			try {
				// The decoded text is returned only when it holds at least one Chinese character;
				// otherwise, or when UnsupportedEncodingException is thrown, the plain ssid is
				// returned.
				tempSSID = new String(Base64.decode(ssidBase64), "UTF-8");
				if(ishaveChinese(tempSSID)){
					return tempSSID;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ssid;
	}
	
    public static String speedMethod(long rateRaw) {
	String rateStr = null;
	DecimalFormat df = new DecimalFormat("0.0");
	DecimalFormat df1 = new DecimalFormat(" ");
	String danwei = "";
	double rate = rateRaw;
	// Zero returns "0" with no unit. Values below the MB range use the df1 pattern, while MB and
	// GB use one decimal place, so 1,572,864 gives "1.5 MB".
	if (rate == 0) {
	    rateStr = "0";
	} else if (rate < 1024) {
	    danwei = "bit";
	    rateStr = df1.format(rate) + " " + danwei;
	} else {
	    rate = rate / 1024;
	    if (rate < 1024) {
		danwei = "KB";
		rateStr = df1.format(rate) + " " + danwei;
	    } else {
		rate = rate / 1024;
		if (rate < 1024) {
		    danwei = "MB";
		    rateStr = df.format(rate) + " " + danwei;
		} else {
		    rate = rate / 1024;
		    danwei = "GB";
		    rateStr = df.format(rate) + " " + danwei;
		}
	    }
	}
	return rateStr;
    }
    

    public static String changeData(long rateRaw) {
	String rateStr = null;
	DecimalFormat df = new DecimalFormat("0.0");
	DecimalFormat df1 = new DecimalFormat(" ");
	String danwei = "";
	double rate = rateRaw;

	if (rate == 0) {
	    rateStr = "0";
	} else if (rate < 1024) {
	    danwei = "B";
	    rateStr = df1.format(rate) + " " + danwei;
	} else {
	    rate = rate / 1024;
	    if (rate < 1024) {
		danwei = "KB";
		rateStr = df1.format(rate) + " " + danwei;
	    } else {
		rate = rate / 1024;
		if (rate < 1024) {
		    danwei = "MB";
		    rateStr = df.format(rate) + " " + danwei;
		} else {
		    rate = rate / 1024;
		    danwei = "GB";
		    rateStr = df.format(rate) + " " + danwei;
		}
	    }
	}
	return rateStr;
    }

    /**
     * All unit labels here are empty. Inputs of 1024 MB or more match no branch, so the initial
     * empty string is returned.
     */
    public static String changeDataCopy(long rateRaw) {
	String rateStr = "";
	DecimalFormat df = new DecimalFormat("0.0");
	DecimalFormat df1 = new DecimalFormat(" ");
	String danwei = "";
	double rate = rateRaw;
	if (rate == 0) {
	    rateStr = "0";
	} else if (rate < 1024) {
	    danwei = "";
	    rateStr = df1.format(rate) + " " + danwei;
	} else {
	    rate = rate / 1024;
	    if (rate < 1024) {
		danwei = "";
		rateStr = df1.format(rate) + " " + danwei;
	    } else {
		rate = rate / 1024;
		if (rate < 1024) {
		    danwei = "";
		    rateStr = df.format(rate) + " " + danwei;
		}
	    }
	}
	return rateStr;
    }

    public static String TimeMethod(long sec) {
	String timeStr = null;
	DecimalFormat df = new DecimalFormat("0.0");
	DecimalFormat df1 = new DecimalFormat(" ");
	String danwei = "";
	double second = sec;
	if (second == 0) {
	    timeStr = "0";
	} else if (second < 60) {
	    // The unit labels are the Chinese words for seconds, minutes and hours; for example, 5400
	    // seconds becomes 90 minutes and then 1.5 hours, giving "1.5 小时".
	    danwei = "秒";
	    timeStr = df1.format(second) + " " + danwei;
	} else {
	    second = second / 60;
	    if (second < 60) {
		danwei = "分钟";
		timeStr = df1.format(second) + " " + danwei;
	    } else {
		second = second / 60;
		timeStr = df.format(second) + " " + "小时";
	    }
	}
	return timeStr;
    }

    public static String trafficMethod(long traffic) {
    	String trafficStr = null;
    	// Negative input is treated as zero, so the result is never a negative size.
    	if(traffic < 0){
    		traffic = 0L;
    	}
    	DecimalFormat df = new DecimalFormat("0.0");
    	String danwei;
    	double mtraffic = traffic;
    	if (mtraffic < 1024) {
    	    danwei = "B";
    	    // String.valueOf on the double keeps a trailing ".0", so 512 yields "512.0 B" and 0
    	    // yields "0.0 B".
    	    trafficStr = String.valueOf(mtraffic) + " " + danwei;
    	} else {
    	    mtraffic = mtraffic / 1024;
    	    if (mtraffic < 1024) {
    	    	danwei = "KB";
    	    	trafficStr = df.format(mtraffic) + " " + danwei;
    	    } else {
    	    	mtraffic = mtraffic / 1024;
    	    	if (mtraffic < 1024) {
    	    	    danwei = "MB";
    	    	    trafficStr = df.format(mtraffic) + " " + danwei;
    	    	} else {
    	    	    mtraffic = mtraffic / 1024;
    	    	    danwei = "GB";
    	    	    trafficStr = df.format(mtraffic) + " " + danwei;
    	    	}
    	    }
    	}
    	return trafficStr;
        } 
    
    
    public static boolean ishaveChinese(String str) {
    	boolean flag=false;
    	// The range covers the common CJK Unified Ideographs block. groupCount() is zero for this
    	// pattern, so count rises by one per matched character.
    	String regEx = "[\\u4e00-\\u9fa5]";
    	Pattern p = Pattern.compile(regEx);
    	Matcher m = p.matcher(str);
    	int count = 0;
    	while (m.find()) {
    		for (int i = 0; i <= m.groupCount(); i++) {
    			count = count +1;
    		}
    	}
    	if(count>0){
    		flag=true;
    	}
    	return flag;
    }

    public static boolean sameString(String str1, String str2) {
	if (str1 == null) {
	    // Two nulls count as equal, and a null and a non-null never do.
	    return str2 == null;
	} else {
	    return str1.equals(str2);
	}
    }


}
