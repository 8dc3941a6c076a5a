/*
 * Pairs an error code and description with a PSModeBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class PSModeClass implements Serializable {
	
	public String errorCode;

	public String errorDesc;

	public PSModeBean result;

}
