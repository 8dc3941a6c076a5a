/*
 * Pairs an error code and description with a FilterListBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class FilterListClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public FilterListBean result;

}
