/*
 * Holds the size unit labels, bytes through terabytes, in ascending order.
 */
package com.qihoo.mifi.utils;

public class Util {
	public static String[] UNIT = new String[] { "B", "K", "M", "G", "T" };

}
