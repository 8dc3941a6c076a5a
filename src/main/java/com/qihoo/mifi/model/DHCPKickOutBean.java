/*
 * Holds the list of DHCPClient entries for a kick-out result.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DHCPKickOutBean implements Serializable {
	
	public ArrayList<DHCPClient> clients;

}
