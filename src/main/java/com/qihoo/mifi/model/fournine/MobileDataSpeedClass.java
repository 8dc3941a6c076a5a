/*
 * Response wrapper: error code and description strings plus a speed result.
 */
package com.qihoo.mifi.model.fournine;

import java.io.Serializable;

public class MobileDataSpeedClass implements Serializable {
	public String errorCode;
	
	public String errorDesc;

	public MobileDataSpeedBean result;
}
