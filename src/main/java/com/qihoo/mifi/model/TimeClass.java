/*
 * Pairs an error code and description with a TimeBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class TimeClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public TimeBean result;

}
