/*
 * Holds the network mode as an int code.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class NetWorkDataBean implements Serializable {

	public int netMode;

}
