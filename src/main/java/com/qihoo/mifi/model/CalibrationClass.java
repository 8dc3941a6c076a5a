/*
 * Pairs an error code and description with a CalibrationBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class CalibrationClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public CalibrationBean result;

}
