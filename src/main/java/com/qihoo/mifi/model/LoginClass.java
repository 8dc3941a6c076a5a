/*
 * Pairs an error code and description with a LoginBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class LoginClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public LoginBean result;

}
