package com.qihoo.mifi.service;

/**
 * MiFi连接监听器
 * 
 */
public interface MifiListener {

	/**
	 * Wi-Fi radio state callbacks; unlike the connection callbacks below, they carry no SSID.
	 */
	public void onWifiOpen();

	public void onWifiClose();

	public void onWifiOpenning();

	public void onWifiClosing();

	public void onWifiUnknown();

	/**
	 * 开始连接网络
	 * 
	 * @param ssid
	 *            正在连接的MiFi的名称
	 */
	public void onStartConn(String ssid);

	/**
	 * 正在认证
	 * 
	 * @param ssid
	 *            正在连接的MiFi的名称
	 */
	public void onAuth(String ssid);

	/**
	 * 连接成功
	 * 
	 * @param ssid
	 *            已经连接的MiFi的名称
	 */
	public void onConnected(String ssid);

	/**
	 * 断开网络
	 */
	public void onDisconnected();

	/**
	 * 搜索设备开始
	 */
	public void onStartScan();

	/**
	 * 搜索设备完成
	 */
	public void onScanOver();
}
