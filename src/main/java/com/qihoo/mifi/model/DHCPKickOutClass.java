/*
 * Pairs an error code and description with a DHCPKickOutBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class DHCPKickOutClass implements Serializable {
	
	public String errorCode;

	public String errorDesc;

	public DHCPKickOutBean result;

}
