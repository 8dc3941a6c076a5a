package com.qihoo.mifi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder form of MifiListener, through which MiFiService reports the phone's WiFi events to the
 * clients in its RemoteCallbackList. The service is local, so a client is its own Stub.
 */
public interface WiFiListener extends IInterface {

	public static abstract class Stub extends Binder implements WiFiListener {
		private static final String DESCRIPTOR = "com.qihoo.mifi.service.WiFiListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void onWifiOpen() throws RemoteException;

	public void onWifiClose() throws RemoteException;

	public void onWifiOpenning() throws RemoteException;

	public void onWifiClosing() throws RemoteException;

	public void onWifiUnknown() throws RemoteException;

	public void onStartConn(String ssid) throws RemoteException;

	public void onAuth(String ssid) throws RemoteException;

	public void onConnected(String ssid) throws RemoteException;

	public void onDisconnected() throws RemoteException;

	public void onStartScan() throws RemoteException;

	public void onScanOver() throws RemoteException;
}
