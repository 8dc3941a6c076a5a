/*
 * Pairs an error code and description with an NtpBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class NtpClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public NtpBean result;

}
