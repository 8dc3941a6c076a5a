/*
 * Holds the apikey string that LoginClass carries as its result.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class LoginBean implements Serializable {

	public String apikey;

}
