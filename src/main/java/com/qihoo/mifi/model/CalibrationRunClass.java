/*
 * Holds only an error code and description, with no result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class CalibrationRunClass implements Serializable {

	public String errorCode;

	public String errorDesc;

}
