/*
 * Pairs an error code and description with a MobileDataBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class MobileDataClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public MobileDataBean result;

}
