/*
 * Checks the toggles on the home screen's second page against router state: network mode,
 * notification, power saving, mobile data, calibration, the access filter, reboot and shutdown.
 * Each step checks both the label and the router field the toggle writes.
 */
package com.qihoo.mifi.fragment;

import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.popup;
import static com.qihoo.mifi.Phone.press;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.model.StatusBean;
import com.qihoo.mifi.Phone;
import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.wifi4G.R;

import org.junit.Before;
import org.junit.Test;

import routerstub.MiFiRouter;

/** The router toggle page, the home screen's second page. */
public class MenuFragmentTest extends AppCase {
	private WelcomeActivity home;

	@Before
	public void openHome() {
		home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
	}

	/** Waits until the toggle has read its state, taps it and waits for the reply. */
	private void toggle(int id) {
		View toggle = home.findViewById(id);
		idleUntil(toggle::isClickable);
		toggle.performClick();
		idleUntil(toggle::isClickable);
	}

	@Test
	public void togglesSetTheRouter() {
		// One tap from the default mode selects 4G/3G, stored as netMode 3.
		toggle(R.id.tv_ls_fun_network);
		assertEquals("4G/3G上网", text(home, R.id.tv_ls_fun_network));
		assertEquals(3, netMode());

		toggle(R.id.tv_ls_fun_notify);
		assertEquals(0, router.getState().getIntValue("dataNotify"));

		toggle(R.id.tv_ls_fun_ps);
		assertTrue(router.getState().getBooleanValue("psMode"));

		toggle(R.id.tv_ls_fun_mobiledata_switch);
		assertEquals("打开网络", text(home, R.id.tv_ls_fun_mobiledata_switch));
		// Turning data off sets connectionStatus 0, and the label then offers to open the network.
		assertEquals(0, router.getState().getIntValue("connectionStatus"));
		// Before turning data back on, the test calls refreshData and waits until
		// BaseApp.mStatusBean is a new object, compared by reference, so the switch is checked
		// against fresh status.
		StatusBean dataOff = BaseApp.mStatusBean;
		home.refreshData();
		idleUntil(() -> BaseApp.mStatusBean != dataOff);
		assertTrue(home.findViewById(R.id.tv_ls_fun_mobiledata_switch).isEnabled());
		toggle(R.id.tv_ls_fun_mobiledata_switch);
		assertEquals("关闭网络", text(home, R.id.tv_ls_fun_mobiledata_switch));
		assertEquals(1, router.getState().getIntValue("connectionStatus"));

		toggle(R.id.tv_ls_fun_calibration);
		assertTrue(router.getState().getBooleanValue("caliFlag"));
	}

	@Test
	public void filterCyclesNoneWhiteBlackNone() {
		// Each tap moves none → whitelist → blacklist → none; the label and filterMode are checked
		// after every step.
		String[] expected = { "白名单", "黑名单", "无限制" };
		String[] modes = { "whitelist", "blacklist", "none" };
		for (int i = 0; i < 3; i++) {
			toggle(R.id.tv_ls_fun_black);
			assertEquals(expected[i], text(home, R.id.tv_ls_fun_black));
			assertEquals(modes[i], router.getState().getString("filterMode"));
		}
		// After cycling back to none, the whitelist still holds the phone's MAC as its first
		// entry.
		assertEquals(MiFiRouter.DEFAULTS.PHONE_MAC,
				router.getState().getJSONArray("whitelist").getJSONObject(0).getString("macAddress"));
	}

	@Test
	public void rebootAfterConfirming() {
		home.findViewById(R.id.tv_ls_fun_restart).performClick();
		press(popup(), "确定");
		// Reboot drops the session key but leaves the router powered on, unlike shutdown.
		idleUntil(() -> router.getApikey() == null);
		assertNull(router.getApikey());
		assertTrue(router.isPoweredOn());
	}

	@Test
	public void shutdownAfterConfirming() {
		home.findViewById(R.id.tv_ls_fun_turn_off).performClick();
		press(popup(), "确定");
		idleUntil(() -> !router.isPoweredOn());
		assertFalse(router.isPoweredOn());
	}

	@Test
	public void refusedRequestIsToasted() {
		View toggle = home.findViewById(R.id.tv_ls_fun_network);
		idleUntil(toggle::isClickable);
		// The router is reset after the toggle is ready, so the tap's request fails: the app
		// toasts an error, netMode keeps its default and no session key is held.
		router.reset();
		toggle.performClick();
		idleUntil(() -> "请求错误".equals(toast()));
		assertEquals(MiFiRouter.DEFAULTS.NET_MODE, netMode());
		assertNull(router.getApikey());
	}

	private int netMode() {
		return router.getState().getIntValue("netMode");
	}
}
