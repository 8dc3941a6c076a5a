/*
 * Pairs an error code and description with a NetWorkDataBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class NetWorkDataClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public NetWorkDataBean result;

}
