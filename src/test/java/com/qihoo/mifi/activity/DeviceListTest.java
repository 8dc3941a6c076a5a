/*
 * Exercises the device list screen against the router's client table: kicking a client offline,
 * adding to and removing from the whitelist, turning on and filling the blacklist, and the error
 * toast when the router refuses the app's key. openDevices logs in, or reuses a given home screen.
 * It then taps the network device entry and waits for the iPad row. row and act find a client's
 * row by the text it shows and operate on it. Most checks read the router's state, so they confirm
 * that each request reached the router and not only the screen.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.find;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import routerstub.MiFiRouter;

public class DeviceListTest extends AppCase {

	private DeviceListActivity openDevices() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		return openDevices(home);
	}

	/**
	 * Waits for the list to be visible and for the iPad row to exist as a child view, because row
	 * searches only laid-out children.
	 */
	private DeviceListActivity openDevices(WelcomeActivity home) {
		home.findViewById(R.id.network_device).performClick();
		DeviceListActivity devices = Phone.follow(home, DeviceListActivity.class);
		idleUntil(() -> list(devices).getVisibility() == View.VISIBLE && row(devices, "iPad") != null);
		return devices;
	}

	private static ListView list(DeviceListActivity devices) {
		return (ListView) devices.findViewById(R.id.lv_tnd_list);
	}

	private static View row(DeviceListActivity devices, String hostname) {
		ListView list = list(devices);
		// Child 0 is skipped. The first test treats one adapter entry as the phone heading the
		// list, not as a client.
		for (int i = 1; i < list.getChildCount(); i++) {
			// Returns the whole row rather than the matched text view, so callers can reach the
			// row's header and action buttons.
			if (find(list.getChildAt(i), hostname) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Expands the client's row and presses one of its actions. */
	private static void act(DeviceListActivity devices, String hostname, int action) {
		// If the hostname is not shown, row is null and the next line throws; callers wait for the
		// row first.
		View row = row(devices, hostname);
		row.findViewById(R.id.header).performClick();
		// Tapping the header must reveal the footer with the actions; otherwise the assertion
		// fails before any action is pressed.
		assertEquals(View.VISIBLE, row.findViewById(R.id.footer).getVisibility());
		row.findViewById(action).performClick();
	}

	@Test
	public void phoneHeadsTheListAndAClientCanBeKickedOut() {
		DeviceListActivity devices = openDevices();
		assertEquals("android-phone", text(devices, R.id.tv_vi_device_name));
		// The adapter count minus the phone's entry leaves two clients.
		assertEquals(2, list(devices).getAdapter().getCount() - 1);

		act(devices, "iPad", R.id.set_offline);
		idleUntil(() -> row(devices, "iPad") == null);
		assertNull(row(devices, "iPad"));
		assertNotNull(row(devices, "小明的MacBook-Air"));
		// The router's own currentUserCount reads 2 after the kick.
		assertEquals(2, router.getState().getIntValue("currentUserCount"));
	}

	@Test
	public void whiteListTakesAndDropsEntries() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		View filter = home.findViewById(R.id.tv_ls_fun_black);
		// Waits until the filter toggle is clickable before pressing it, then waits until its
		// label shows the whitelist mode.
		idleUntil(filter::isClickable);
		filter.performClick();
		idleUntil(() -> "白名单".equals(text(home, R.id.tv_ls_fun_black)));

		DeviceListActivity devices = openDevices(home);
		act(devices, "iPad", R.id.add_white);
		// The router's whitelist reaches 2 entries here, and removing one later leaves 1.
		idleUntil(() -> router.getState().getJSONArray("whitelist").size() == 2);

		// Switches tabs by pressing the pager indicator entry that carries this label.
		Phone.press(devices.findViewById(R.id.pagerindicator), "白名单");
		ListView white = (ListView) devices.findViewById(R.id.lv_td_list);
		idleUntil(() -> white.getChildCount() == 2);
		assertNotNull(find(white, "F0:DB:E2:44:55:66"));
		// Removing the first whitelist entry through its icon leaves one row on screen and one
		// entry on the router.
		white.getChildAt(0).findViewById(R.id.iv_vi_img).performClick();
		idleUntil(() -> white.getChildCount() == 1);
		assertEquals(1, router.getState().getJSONArray("whitelist").size());
	}

	@Test
	public void filterListsSaySoWhenTheRouterKeepsRefusing() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		DeviceListActivity.show(home, 2);
		DeviceListActivity devices = Phone.follow(home, DeviceListActivity.class);
		// The reset invalidates the key the app got at login, so the filter-list requests that
		// follow are refused.
		router.reset(); // restarted: the app's key is no longer valid
		Phone.press(devices.findViewById(R.id.pagerindicator), "黑名单");
		idleUntil(() -> "请求错误".equals(toast()));
		assertEquals("请求错误", toast());
		// Clears the recorded toast, so the second check cannot pass on the first one.
		ShadowToast.reset();
		// Repeats the check for page 1 in a new DeviceListActivity started from home.
		DeviceListActivity.show(home, 1);
		Phone.press(Phone.follow(home, DeviceListActivity.class).findViewById(R.id.pagerindicator), "白名单");
		idleUntil(() -> "请求错误".equals(toast()));
		assertEquals("请求错误", toast());
	}

	@Test
	public void blackListIsStartedAndFilled() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		DeviceListActivity.show(home, 2);
		DeviceListActivity devices = Phone.follow(home, DeviceListActivity.class);
		Phone.press(devices.findViewById(R.id.pagerindicator), "黑名单");
		// Presses the enable button on the blacklist page, then waits until the router's
		// filterMode becomes blacklist.
		Phone.press(devices.findViewById(R.id.pager), "开启黑名单");
		idleUntil(() -> "blacklist".equals(router.getState().getString("filterMode")));

		// Back on the online tab, the MacBook's row must exist before act can expand it.
		Phone.press(devices.findViewById(R.id.pagerindicator), "上网中");
		idleUntil(() -> row(devices, "小明的MacBook-Air") != null);
		act(devices, "小明的MacBook-Air", R.id.add_black);
		idleUntil(() -> router.getState().getJSONArray("blacklist").size() == 1);
		// The router's blacklist entry holds both the client's MAC address and its hostname.
		assertEquals("3C:15:C2:11:22:33", router.getState().getJSONArray("blacklist").getJSONObject(0).getString("macAddress"));
		assertEquals("小明的MacBook-Air", router.getState().getJSONArray("blacklist").getJSONObject(0).getString("hostname"));
		Phone.press(devices.findViewById(R.id.pagerindicator), "黑名单");
		ListView black = (ListView) devices.findViewById(R.id.lv_td_list);
		idleUntil(() -> find(black, "小明的MacBook-Air") != null);
		assertNotNull(find(black, "3C:15:C2:11:22:33"));
	}
}
