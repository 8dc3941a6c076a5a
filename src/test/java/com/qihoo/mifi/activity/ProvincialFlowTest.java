/*
 * Tests the data-saving mode, in which the app offers to move the phone from the MiFi to a saved
 * WiFi network in range. Setup saves the MiFi network and a home network, registers the MiFi's
 * SSID in Storage through add360MiFi, and joins the MiFi. The screen lists the saved networks
 * other than the MiFi and toggles the mode. scanFinds fakes a scan result with both networks and
 * returns the dialog it produced, or null if there was none.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.accessPoint;
import static com.qihoo.mifi.Phone.broadcast;
import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.mifi.model.WifiBean;
import com.qihoo.mifi.service.MiFiService;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.wifi4G.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import routerstub.MiFiRouter;

public class ProvincialFlowTest extends AppCase {
	private int mifi;
	private int home;

	@Before
	public void phoneOnItsMiFi() throws Exception {
		mifi = Phone.saveNetwork(MiFiRouter.DEFAULTS.SSID, true);
		home = Phone.saveNetwork("HomeWiFi", true);
		Storage.getInstance(RuntimeEnvironment.getApplication()).add360MiFi(MiFiRouter.DEFAULTS.SSID, WifiBean.SECURITY_PSK);
		Phone.joinNetwork(mifi, MiFiRouter.DEFAULTS.SSID);
	}

	private ProvincialFlowActivity startMode() {
		ProvincialFlowActivity screen = Phone.open(ProvincialFlowActivity.class);
		screen.findViewById(R.id.btnOpenProvincialFlow).performClick();
		// A short idle lets the mode change take effect before any scan is broadcast.
		idle(200);
		return screen;
	}

	private Dialog scanFinds(int level) {
		// Clears earlier dialogs so that getLatestDialog returns null when this scan shows none.
		ShadowDialog.reset();
		// The MiFi is in range at -40 dBm; the home network's signal level is the parameter.
		Phone.inRange(accessPoint(MiFiRouter.DEFAULTS.SSID, "[WPA2-PSK-CCMP][ESS]", -40),
				accessPoint("HomeWiFi", "[WPA2-PSK-CCMP][ESS]", level));
		broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void listsSavedNetworksButNotTheMiFiAndTogglesTheMode() {
		ProvincialFlowActivity screen = Phone.open(ProvincialFlowActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("HomeWiFi", ((WifiBean) list.getAdapter().getItem(0)).ssid);
		assertEquals("开启省流量模式", text(screen, R.id.btnOpenProvincialFlow));

		screen.findViewById(R.id.btnOpenProvincialFlow).performClick();
		assertTrue(MiFiService.isProvincialFlow(screen));
		assertEquals("关闭省流量模式", text(screen, R.id.btnOpenProvincialFlow));
		screen.findViewById(R.id.btnOpenProvincialFlow).performClick();
		assertFalse(MiFiService.isProvincialFlow(screen));
	}

	@Test
	public void savedNetworkInRangeIsOfferedAndSwitchedTo() {
		startMode();
		Dialog offer = scanFinds(-50);
		assertNotNull(offer);
		assertTrue(offer.isShowing());
		Phone.press(offer.getWindow().getDecorView(), "切换网络");
		// The offer's switch button enables the home network's saved id.
		assertEquals(home, (int) shadowOf(Phone.wifi()).getLastEnabledNetwork().first);
	}

	@Test
	public void weakNetworkOrModeOffMakesNoOffer() {
		// With the mode off, a -50 dBm home network brings no offer; with the mode on, -90 dBm
		// brings none either.
		assertNull(scanFinds(-50));
		startMode();
		assertNull(scanFinds(-90));
	}
}
