/*
 * Lists WiFi connection and authentication states as int codes from 0x00 to 0x0b, each held in its
 * own static field; the class defines nothing else.
 */
package com.qihoo.mifi.model;

public class WiFiStatus {

    public static int WIFI_NO_OPEN = 0x00;

    public static int DISCONNECT = 0x01;

    public static int CONNECTING = 0x02;

    public static int TIMEOUT = 0x03;

    public static int ERROR = 0x04;

    public static int CONNECTED = 0x05;

    public static int AUTHING = 0x06;

    public static int DISAUTH = 0x07;

    public static int AUTHED = 0x08;

    public static int GAME_MODE = 0x09;

    public static int NEED_UPDATE_APK = 0x0a;

    public static int NEED_UPDATE_PC = 0x0b;

}
