/*
 * Describes one DHCP client by hostname, IP address, MAC address and online duration.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class DHCPClient implements Serializable {

    public String hostname;
    // IP地址
    public String ip;
    // MAC地址
    public String macAddress;
    // 在线时长
    public long connectionDuration;
}
