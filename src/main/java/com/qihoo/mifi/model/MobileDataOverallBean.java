/*
 * Holds total, used and remaining mobile data amounts as longs.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class MobileDataOverallBean implements Serializable {

	public long total;

	public long used;

	public long remaining;

}
