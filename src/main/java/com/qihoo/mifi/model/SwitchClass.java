/*
 * Pairs an error code and description with a SwitchBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class SwitchClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public SwitchBean result;

}
