/*
 * Pairs an error code and description with a ChangepasswordBean result payload.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class ChangepasswordClass implements Serializable {

	public String errorCode;

	public String errorDesc;

	public ChangepasswordBean result;

}
