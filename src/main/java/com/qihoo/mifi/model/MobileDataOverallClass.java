/*
 * Pairs an error code and description with a MobileDataOverallBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class MobileDataOverallClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public MobileDataOverallBean result;

}
