/*
 * Pairs an error code and description with a PreCautionBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class PreCautionClass implements Serializable {
	
	public String errorCode;

	public String errorDesc;

	public PreCautionBean result;

}
