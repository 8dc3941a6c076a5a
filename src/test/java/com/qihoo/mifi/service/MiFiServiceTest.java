/*
 * Feeds WiFi and connectivity broadcasts to the app and checks how MiFiService relays them. After
 * login, WiFi turned off or no active network sends the home screen back to login. Joining the
 * router's SSID as a connected WiFi network sets BaseApp.is360MiFi and records the network in
 * Storage.
 */
package com.qihoo.mifi.service;

import static com.qihoo.mifi.Phone.broadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.mifi.activity.LoginActivity;
import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.model.WifiBean;
import com.qihoo.mifi.utils.Storage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import routerstub.MiFiRouter;

/** The phone's WiFi events, relayed by MiFiService to the screens. */
public class MiFiServiceTest extends AppCase {

	@Test
	public void wifiTurnedOffSendsHomeBackToLogin() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED));
		Phone.follow(home, LoginActivity.class);
	}

	@Test
	public void lostConnectionSendsHomeBackToLogin() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the connectivity broadcast reads as a lost connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Phone.follow(home, LoginActivity.class);
	}

	@Test
	public void joiningAMiFiRecordsIt() throws Exception {
		int netId = Phone.saveNetwork(MiFiRouter.DEFAULTS.SSID, true);
		Phone.joinNetwork(netId, MiFiRouter.DEFAULTS.SSID);
		// The service takes the connection state from this NetworkInfo, so it must be CONNECTED
		// and of type WiFi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
		// The flag is set only after the service has checked the router, so the test waits for it
		// before reading Storage.
		Phone.idleUntil(() -> BaseApp.is360MiFi);
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(Storage.getInstance(app).is360MIFI(MiFiRouter.DEFAULTS.SSID, WifiBean.SECURITY_PSK));
		// Exactly one network is recorded: the one joined above.
		assertEquals(1, Storage.getInstance(app).get360MiFis().length());
	}
}
