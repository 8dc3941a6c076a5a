/*
 * Pairs an error code and description with a DHCPDataBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class DHCPDataClass implements Serializable {
	
	public String errorCode;

	public String errorDesc;

	public DHCPDataBean result;

}
