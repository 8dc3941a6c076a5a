/*
 * Serializable pair of upload and download speeds held as longs.
 */
package com.qihoo.mifi.model.fournine;

import java.io.Serializable;

public class MobileDataSpeedBean implements Serializable {
	public long uploadSpeed;
	
	public long downloadSpeed;
}
