/*
 * Holds the province and city strings of a SIM card location.
 */
package com.qihoo.mifi.model;

public class SimLocation {
	
	public String simProv;
	
	public String simCity;

}
