/*
 * Holds the apikey string that ChangepasswordClass carries as its result.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class ChangepasswordBean implements Serializable {

	public String apikey;

}
