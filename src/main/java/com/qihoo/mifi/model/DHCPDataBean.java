/*
 * Holds DHCP server settings as strings plus an enabled flag, along with the list of connected
 * DHCPClient entries; DHCPDataClass carries it as its result.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DHCPDataBean implements Serializable {

	// 是否启用DHCP服务
	public boolean enabled;
	// ip地址
	public String ip;
	// 子网掩码
	public String subnetMask;
	// 地址范围
	public String ipAddressRange;
	// dns
	public String dns;
	// dhcplease time
	public String dhcpLeaseTime; 
	/**
	 * Has no initializer, so this list stays null unless it is filled from outside.
	 */
	public ArrayList<DHCPClient> clients;

}
