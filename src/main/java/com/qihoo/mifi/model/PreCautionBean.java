/*
 * Holds a single int preCaution setting.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class PreCautionBean implements Serializable {
	
	public int preCaution;

}
