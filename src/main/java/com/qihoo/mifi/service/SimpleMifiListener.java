/*
 * Implements every MifiListener callback with an empty body, so a subclass overrides only the
 * events it needs and silently ignores the rest.
 */
package com.qihoo.mifi.service;

public class SimpleMifiListener implements MifiListener {

	@Override
	public void onWifiOpen() {

	}

	@Override
	public void onWifiClose() {

	}

	@Override
	public void onWifiOpenning() {

	}

	@Override
	public void onWifiClosing() {

	}

	@Override
	public void onWifiUnknown() {

	}

	@Override
	public void onStartConn(String ssid) {

	}

	@Override
	public void onAuth(String ssid) {

	}

	@Override
	public void onConnected(String ssid) {

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onStartScan() {

	}

	@Override
	public void onScanOver() {

	}

}
