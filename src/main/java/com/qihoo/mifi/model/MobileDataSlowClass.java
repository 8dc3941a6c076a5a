/*
 * Pairs an error code and description with a MobileDataSlowBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class MobileDataSlowClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public MobileDataSlowBean result;

}
