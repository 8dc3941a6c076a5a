/*
 * Callback interface with five methods reporting a status code, scan events and losses.
 */
package com.qihoo.domo.listener;

public interface WiFiStatusListener{
	public void onGetStatus(int iStatus);
	public void onCardLost();
	public void onWiFiScan();
	public void onWiFiScaned(int iFreq);
	public void onWiFiLost();
}
