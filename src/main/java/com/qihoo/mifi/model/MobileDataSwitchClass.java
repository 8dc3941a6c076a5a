/*
 * Pairs an error code and description with a MobileDataSwitchBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class MobileDataSwitchClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public MobileDataSwitchBean result;

}
