/*
 * Holds a mobileData switch value as a string.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class SwitchBean implements Serializable {

	public String mobileData;

}
