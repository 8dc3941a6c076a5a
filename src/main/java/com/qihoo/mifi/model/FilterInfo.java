/*
 * Identifies one filter entry by MAC address, hostname and numeric id.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class FilterInfo implements Serializable {

	public String macAddress;

	public String hostname;

	public int id;

}
