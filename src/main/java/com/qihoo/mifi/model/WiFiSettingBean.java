/*
 * Holds WiFi settings: broadcast flag, ssid and ssidBase64, mode, security type, password and
 * maximum user count.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class WiFiSettingBean implements Serializable {

    private static final long serialVersionUID = -8005214372192824848L;

    // 是否广播
    public boolean broadcast;

    public String ssid;

    public String ssidBase64;

    public int mode;
    // wifi加密模式
    public int security;

    public String password;

    public int maxUserCount;

}
