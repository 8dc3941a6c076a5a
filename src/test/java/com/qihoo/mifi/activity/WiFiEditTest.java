/*
 * Checks the WiFi edit screen's validation and saving. open waits until the name field is filled
 * from the router, and save types a name and password and taps Save. An accepted save updates ssid
 * and wifiPassword, the router drops its session key and the app heads back to login. Refused
 * input only raises a toast.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import org.junit.Test;

import routerstub.MiFiRouter;

public class WiFiEditTest extends AppCase {

	private WiFiEditActivity open() {
		WiFiEditActivity screen = Phone.open(WiFiEditActivity.class);
		idleUntil(() -> text(screen, R.id.etWiFiName).length() > 0);
		return screen;
	}

	private static void save(WiFiEditActivity screen, String name, String password) {
		Phone.type(screen, R.id.etWiFiName, name);
		Phone.type(screen, R.id.etWiFiPassword, password);
		screen.findViewById(R.id.btnSave).performClick();
	}

	@Test
	public void chineseNameIsSavedAndTheRouterRestarts() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		WiFiEditActivity screen = open();
		assertEquals(MiFiRouter.DEFAULTS.WIFI_PASSWORD, text(screen, R.id.etWiFiPassword));
		save(screen, "我的WiFi", "87654321");
		// A null api key shows the router took the save and is restarting.
		idleUntil(() -> router.getApikey() == null);
		assertEquals("我的WiFi", router.getState().getString("ssid"));
		assertEquals("87654321", router.getState().getString("wifiPassword"));
		assertTrue(router.getState().getBooleanValue("broadcast"));
		assertEquals("设置成功,将自动重启360随身WiFi设备,请稍候!", toast());
		// Home starts login in a cleared task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				shadowOf(home).peekNextStartedActivity().getFlags());
		Phone.follow(home, LoginActivity.class);
	}

	@Test
	public void passwordLengthMustFitTheSecurityType() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		// 65 'a' characters, one over the 64 maximum.
		String long65 = new String(new char[65]).replace('\0', 'a');
		// Each row holds a security type, a password and the expected toast. The toasts require
		// 8–64 characters for 15, 5 for 1, 10 for 6, 13 for 3 and 26 for 8. Type 0 takes 0, 5 or
		// 8–64 characters, and 65 characters are too long.
		Object[][] cases = { { 15, "1234567", "请输入长度在8-64的密码" }, { 1, "123456", "请输入长度为5的密码" },
				{ 6, "123", "请输入长度为10的密码" }, { 3, "123", "请输入长度为13的密码" }, { 8, "123", "请输入长度为26的密码" },
				{ 0, "123456", "WiFi密码长度不正确，支持的密码长度0(无密码)、5、8至64" }, { 0, long65, "WiFi密码过长!" } };
		for (Object[] c : cases) {
			// Each case sets the type and reopens the screen so validation uses it.
			router.setWifiSecurity((Integer) c[0], "");
			WiFiEditActivity screen = open();
			save(screen, "other", (String) c[1]);
			idle(200);
			assertEquals("security " + c[0], c[2], toast());
		}
		// No case reached the router, so the SSID is still the default.
		assertEquals(MiFiRouter.DEFAULTS.SSID, router.getState().getString("ssid"));
	}

	@Test
	public void openNetworkWithFiveCharactersBecomesWep() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		router.setWifiSecurity(0, "");
		WiFiEditActivity screen = open();
		// Five characters on an open network are accepted and switch security to 1, the type that
		// needs length 5.
		save(screen, "other", "12345");
		idleUntil(() -> router.getApikey() == null);
		assertEquals(1, router.getState().getIntValue("security"));
	}

	@Test
	public void openNetworkTakesANewNameWithNoPassword() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		router.setWifiSecurity(0, "");
		save(open(), "other", "");
		idleUntil(() -> router.getApikey() == null);
		assertEquals("other", router.getState().getString("ssid"));
		assertEquals(0, router.getState().getIntValue("security"));
	}

	@Test
	public void unchangedOrEmptyNameIsRefused() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		WiFiEditActivity screen = open();
		save(screen, MiFiRouter.DEFAULTS.SSID, MiFiRouter.DEFAULTS.WIFI_PASSWORD);
		// Checked without waiting: both refusals happen within the click.
		assertEquals("没有修改WiFi名称和密码!", toast());
		save(screen, "", "87654321");
		assertEquals("WiFi名称不能为空！", toast());
	}
}
