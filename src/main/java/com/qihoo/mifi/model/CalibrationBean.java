/*
 * Holds one boolean calibration flag, which CalibrationClass carries as its result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class CalibrationBean implements Serializable {

	public boolean caliFlag;

}
