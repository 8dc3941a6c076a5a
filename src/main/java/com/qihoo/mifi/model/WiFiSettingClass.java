/*
 * Pairs an error code and description with a WiFiSettingBean result payload, under a fixed
 * serialVersionUID.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class WiFiSettingClass implements Serializable {

	private static final long serialVersionUID = 6170443326868895255L;

	public String errorCode;

	public String errorDesc;

	public WiFiSettingBean result;

}
