/*
 * Holds a mobile data switch value as an int.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class MobileDataSwitchBean implements Serializable {

	public int mobileData;

}
