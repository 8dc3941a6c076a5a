/*
 * Pairs an error code and description with a MobileDataTimeBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class MobileDataTimeClass implements Serializable {
	
	public String errorCode;
	
	public String errorDesc;
	
	public MobileDataTimeBean result;
	
}
