/*
 * Pairs an error code and description with a StatusBean result payload, under a fixed
 * serialVersionUID.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class StatusClass implements Serializable {

	private static final long serialVersionUID = 215722744689273745L;

	public String errorCode;

	public String errorDesc;

	public StatusBean result;

}
