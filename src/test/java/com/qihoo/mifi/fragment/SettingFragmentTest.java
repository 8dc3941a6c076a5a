/*
 * Drives the home screen's slide menu and the settings screen against the router, covering logout,
 * an old key used after logout, and the update check. Each test logs in with the router's default
 * user and password through Phone.login, then taps views by id and waits with idleUntil for the
 * app's asynchronous replies. Where a test needs a newer version, it sets it on the router's
 * update server before the check runs, because the app's dialog shows only what that server
 * returns.
 */
package com.qihoo.mifi.fragment;

import static com.qihoo.mifi.Phone.dialog;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.press;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.mifi.activity.LoginActivity;
import com.qihoo.mifi.activity.SystemSettingActivity;
import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.wifi4G.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import routerstub.MiFiRouter;

/** The slide menu of the home screen. */
public class SettingFragmentTest extends AppCase {

	/**
	 * Logs in and taps the more button, so the slide menu's buttons can be clicked on the returned
	 * home activity.
	 */
	private WelcomeActivity openMenu() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		home.findViewById(R.id.ivMore).performClick();
		return home;
	}

	@Test
	public void logoutEndsTheSessionAndForgetsThePassword() {
		WelcomeActivity home = openMenu();
		home.findViewById(R.id.btnLogout).performClick();
		// Logout waits for this confirmation dialog, so without pressing it no request reaches the
		// router.
		press(dialog(), "确认");
		// peek leaves the started intent queued, so Phone.follow can still read it on the next
		// line.
		idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Phone.follow(home, LoginActivity.class);
		// The router clears its key only on /admin/logout, so null here proves the logout request
		// was sent.
		assertNull(router.getApikey());
		assertNull(Storage.getInstance(home).getAdminPassword());
	}

	@Test
	public void oldKeyIsRefusedAfterLogoutAndLeadsBackToLogin() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		SystemSettingActivity settings = Phone.open(SystemSettingActivity.class);
		settings.findViewById(R.id.tv_lss_logout).performClick();
		press(Phone.popup(), "退出");
		// get takes the settings screen's started intent off its queue, so only the home screen's
		// own next start matters later.
		idleUntil(() -> shadowOf(settings).getNextStartedActivity() != null);
		// Home still holds the key from before logout, and the router answers 10006 for any key
		// that is not its current one.
		home.findViewById(R.id.btnCalibration).performClick();
		idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast("APKKEY出错， 请重新登录！"));
		Phone.follow(home, LoginActivity.class);
	}

	@Test
	public void updateCheckShowsTheNewerVersion() throws Exception {
		// the phone joins the MiFi before logging in, so the service's connection check is the first to use the Api
		Phone.joinNetwork(Phone.saveNetwork(MiFiRouter.DEFAULTS.SSID, true), MiFiRouter.DEFAULTS.SSID);
		// The service reads the connection from this extra, so it is given the phone's active
		// network info right after joining.
		Phone.broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
		WelcomeActivity home = openMenu();
		// Set after login but before the tap, so the newer version is what this check finds.
		router.getUpdateServer().setLatest(2, "修复了若干问题", "http://update.appstore.example/app.apk");
		home.findViewById(R.id.btnCheckUpdate).performClick();
		idleUntil(() -> Phone.find(dialog(), "修复了若干问题") != null);
		assertNotNull(Phone.find(dialog(), "软件更新"));
		press(dialog(), "更新");
		// Pressing update starts a view activity whose data is the url from the server's reply.
		assertEquals("http://update.appstore.example/app.apk",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateCheckSaysWhenItIsTheLatest() {
		WelcomeActivity home = openMenu();
		home.findViewById(R.id.btnCheckUpdate).performClick();
		// No newer version is set here, so the check ends in a toast rather than a dialog.
		idleUntil(() -> toast() != null);
		assertEquals("当前已经是最新版本！", toast());
	}

	@Test
	public void homeScreenChecksForUpdatesSilently() {
		// Set before login, because the home screen checks as soon as it opens and no button is
		// tapped.
		router.getUpdateServer().setLatest(2, "新版本", "http://update.appstore.example/app.apk");
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(Phone.find(dialog(), "新版本"));
	}
}
