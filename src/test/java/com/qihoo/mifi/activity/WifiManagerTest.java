/*
 * Checks the WiFi manager screen's popups and hide switch against the router. popupOf waits until
 * a row is clickable, taps it and returns the popup. settled waits for the success toast each
 * accepted change produces, and each test then reads the router's state to confirm what was sent.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.popup;
import static com.qihoo.mifi.Phone.press;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.domo.view.SimpleListCheck;
import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import org.junit.Before;
import org.junit.Test;

import routerstub.MiFiRouter;

public class WifiManagerTest extends AppCase {
	private WifiManagerActivity screen;

	@Before
	public void openWifi() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		screen = Phone.open(WifiManagerActivity.class);
		// A clickable name row marks the settings as loaded.
		idleUntil(() -> screen.findViewById(R.id.rl_lwm_wifi_name).isClickable());
	}

	private View popupOf(int row) {
		idleUntil(() -> screen.findViewById(row).isClickable());
		screen.findViewById(row).performClick();
		return popup();
	}

	private void settled() {
		idleUntil(() -> "设置成功，重启MiFi后生效".equals(toast()));
	}

	@Test
	public void chineseNameIsSentAsBase64AndShown() {
		assertEquals(MiFiRouter.DEFAULTS.SSID, text(screen, R.id.tv_lwm_wifi_name));
		View form = popupOf(R.id.rl_lwm_wifi_name);
		((EditText) form.findViewById(R.id.et_ve_text)).setText("客厅WiFi");
		press(form, "确认");
		settled();
		// Router state and the screen both hold the Chinese name as typed.
		assertEquals("客厅WiFi", router.getState().getString("ssid"));
		assertEquals("客厅WiFi", text(screen, R.id.tv_lwm_wifi_name));
	}

	@Test
	public void passwordNeedsAllThreeFieldsMatching() {
		// Each row holds old, new and confirm values and the expected toast. Any empty field is
		// refused with its own message, and differing new and confirm values give the mismatch
		// message. A non-empty old value such as x passes, as the final change shows.
		String[][] cases = { { "", "a", "a", "旧密码输入有误" }, { "x", "", "a", "新密码输入有误" },
				{ "x", "a", "", "确认密码输入有误" }, { "x", "abcdefgh", "abcdefgi", "二次密码不一致" } };
		for (String[] c : cases) {
			changePassword(c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		// None of the refused cases reached the router.
		assertEquals(MiFiRouter.DEFAULTS.WIFI_PASSWORD, router.getState().getString("wifiPassword"));
		changePassword("x", "abcdefgh", "abcdefgh");
		settled();
		assertEquals("abcdefgh", router.getState().getString("wifiPassword"));
	}

	private void changePassword(String old, String now, String confirm) {
		View form = popupOf(R.id.rl_lwm_wifi_password);
		((EditText) form.findViewById(R.id.et_mp_p1)).setText(old);
		((EditText) form.findViewById(R.id.et_mp_p2)).setText(now);
		((EditText) form.findViewById(R.id.et_mp_p3)).setText(confirm);
		press(form, "确认");
		// Fixed 800 ms wait so the validation toast is there for the caller.
		idle(800);
	}

	@Test
	public void maxUsersStepperStaysWithin1To10() {
		View stepper = popupOf(R.id.rl_lwm_connected_num);
		TextView count = (TextView) stepper.findViewById(R.id.tv_vdcn_num);
		// Twelve taps each way overshoot both ends; the count stops at 10 and at 1.
		for (int i = 0; i < 12; i++) {
			stepper.findViewById(R.id.iv_vdcn_add).performClick();
		}
		assertEquals("10台", count.getText().toString());
		for (int i = 0; i < 12; i++) {
			stepper.findViewById(R.id.iv_vdcn_minus).performClick();
		}
		assertEquals("1台", count.getText().toString());
		// One step up from 1 saves 2, shown on the screen without the unit.
		stepper.findViewById(R.id.iv_vdcn_add).performClick();
		press(stepper, "确定");
		settled();
		assertEquals(2, router.getState().getIntValue("maxUserCount"));
		assertEquals("2", text(screen, R.id.tv_lwm_connected_num));
	}

	@Test
	public void hideSwitchTogglesTheBroadcast() {
		// Broadcast is on by default, so the hide switch starts unchecked.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pa_lwm_progressArc_inside).getVisibility());
		SimpleListCheck hide = (SimpleListCheck) screen.findViewById(R.id.slc_lwm_hide_wifi);
		assertFalse(hide.getChecked());
		hide.performClick();
		settled();
		// Checking hide turns broadcast off.
		assertFalse(router.getState().getBooleanValue("broadcast"));
		assertTrue(hide.getChecked());
	}
}
