/*
 * Tests the WiFi picker that the app opens when the router cannot be reached. Setup saves the MiFi
 * network and puts three networks in scan range: the MiFi, an open network named Cafe and a WPA2
 * network named Office. Tests drive the picker through list presses and broadcasts, then check the
 * phone's WifiManager: which network is enabled, which configurations are saved and whether the
 * radio is on. The first test also returns the picker's result to the login screen and follows it
 * to home.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.accessPoint;
import static com.qihoo.mifi.Phone.broadcast;
import static com.qihoo.mifi.Phone.dialog;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import routerstub.MiFiRouter;

/** Picking the phone's WiFi when the router is out of reach. */
public class SelectWifiTest extends AppCase {
	private int mifi;

	@Before
	public void networksAround() {
		mifi = Phone.saveNetwork(MiFiRouter.DEFAULTS.SSID, true);
		Phone.inRange(accessPoint(MiFiRouter.DEFAULTS.SSID, "[WPA2-PSK-CCMP][ESS]", -40),
				accessPoint("Cafe", "[ESS]", -60), accessPoint("Office", "[WPA2-PSK-CCMP][ESS]", -70));
	}

	private static ListView list(Activity picker) {
		return (ListView) picker.findViewById(R.id.listView);
	}

	/**
	 * WifiManager keeps SSIDs wrapped in double quotes, so the lookup compares against the quoted
	 * form and returns null when nothing matches.
	 */
	private static WifiConfiguration saved(String ssid) {
		for (WifiConfiguration config : Phone.wifi().getConfiguredNetworks()) {
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	@Test
	public void unreachableRouterOpensThePickerAndReachingTheMiFiLogsIn() throws Exception {
		// With the router powered off, login cannot reach it and starts the picker instead.
		router.setPoweredOn(false);
		LoginActivity login = Phone.open(LoginActivity.class);
		Phone.submit(login, MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent request = shadowOf(login).getNextStartedActivity();
		SelectWifiActivity picker = Phone.open(request);
		// Waits until more than three rows are laid out before pressing one.
		idleUntil(() -> list(picker).getChildCount() > 3);

		press(list(picker), MiFiRouter.DEFAULTS.SSID);
		// Pressing the MiFi's row enables its saved network id.
		assertEquals(mifi, (int) shadowOf(Phone.wifi()).getLastEnabledNetwork().first);

		router.setPoweredOn(true);
		// After the router is powered on, the MiFi joined and a connected WiFi state broadcast,
		// the picker shows the SSID, sets RESULT_OK and finishes.
		Phone.joinNetwork(mifi, MiFiRouter.DEFAULTS.SSID);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
		idleUntil(picker::isFinishing);
		assertEquals(MiFiRouter.DEFAULTS.SSID, Phone.text(picker, R.id.tvConnSSID));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Hands the picker's result back to the login screen, which then starts the home screen.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Phone.follow(login, WelcomeActivity.class);
	}

	@Test
	public void openNetworkIsAddedAndAnEncryptedOneAsksItsPassword() {
		SelectWifiActivity picker = Phone.open(SelectWifiActivity.class);
		idleUntil(() -> list(picker).getChildCount() > 3);
		press(list(picker), "Cafe");
		// The open network is saved with an empty quoted WEP key.
		assertEquals("\"\"", saved("Cafe").wepKeys[0]);

		press(list(picker), "Office");
		View form = dialog();
		((EditText) form.findViewById(R.id.etPassword)).setText("office123");
		press(form, "连接");
		// The encrypted network is saved with the typed password, quoted, as its pre-shared key.
		assertEquals("\"office123\"", saved("Office").preSharedKey);
	}

	@Test
	public void longPressForgetsASavedNetwork() {
		SelectWifiActivity picker = Phone.open(SelectWifiActivity.class);
		idleUntil(() -> list(picker).getChildCount() > 3);
		ListView rows = list(picker);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		View row = Phone.find(rows, MiFiRouter.DEFAULTS.SSID);
		// find returns the view that holds the text; climbing parents up to the list gives the row
		// itself, whose position the listener needs.
		while (row.getParent() != rows) {
			row = (View) row.getParent();
		}
		int position = rows.getPositionForView(row);
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, position, position);
		// Choosing this option in the dialog removes the MiFi's saved configuration.
		press(dialog(), "不保存");
		assertNull(saved(MiFiRouter.DEFAULTS.SSID));
	}

	@Test
	public void checkboxTurnsTheRadioOff() {
		SelectWifiActivity picker = Phone.open(SelectWifiActivity.class);
		View box = picker.findViewById(R.id.cbWifiOpenClose);
		assertTrue(Phone.wifi().isWifiEnabled());
		box.performClick();
		// Clicking the box turns the radio off and leaves the box disabled until the state-change
		// broadcast arrives.
		assertFalse(Phone.wifi().isWifiEnabled());
		assertFalse(box.isEnabled());
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED));
		assertTrue(box.isEnabled());
		// After the disabled broadcast, the box is enabled again and the list holds only header
		// views, with no networks.
		assertEquals(0, list(picker).getAdapter().getCount() - list(picker).getHeaderViewsCount());
	}
}
