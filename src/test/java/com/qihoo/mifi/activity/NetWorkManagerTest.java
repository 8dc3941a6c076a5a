/*
 * Tests the network management screen after login: the mobile data switch, choosing the network
 * mode in a popup, and the speed test. The @Before step waits until both the data switch and the
 * mode row are clickable before any test acts. Results are checked against the router's
 * connectionStatus and netMode and against the screen's texts and toasts.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.popup;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.qihoo.domo.view.SimpleListCheck;
import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import routerstub.MiFiRouter;

public class NetWorkManagerTest extends AppCase {
	private NetWorkManagerActivity screen;

	@Before
	public void openNetwork() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		screen = Phone.open(NetWorkManagerActivity.class);
		idleUntil(() -> screen.findViewById(R.id.slc_lnm_lock).isClickable()
				&& screen.findViewById(R.id.rl_lnm_networkway).isClickable());
	}

	@Test
	public void mobileDataSwitchTurnsDataOff() {
		SimpleListCheck data = (SimpleListCheck) screen.findViewById(R.id.slc_lnm_lock);
		// The switch starts checked. Each flip waits for the checked state to change, and the
		// second flip waits for the switch to be clickable again.
		idleUntil(data::getChecked);
		data.performClick();
		idleUntil(() -> !data.getChecked());
		// connectionStatus is 0 after switching off and 1 after switching back on.
		assertEquals(0, router.getState().getIntValue("connectionStatus"));
		idleUntil(data::isClickable);
		data.performClick();
		idleUntil(data::getChecked);
		assertEquals(1, router.getState().getIntValue("connectionStatus"));
	}

	@Test
	public void networkModeIsChosenInThePopup() {
		assertEquals("4G", text(screen, R.id.tv_lnm_networkway));
		screen.findViewById(R.id.rl_lnm_networkway).performClick();
		popup().findViewById(R.id.rb_lwn_3g).performClick();
		idleUntil(() -> "3G".equals(text(screen, R.id.tv_lnm_networkway)));
		// Choosing 3G sets the router's netMode to 9.
		assertEquals(9, router.getState().getIntValue("netMode"));
		assertEquals("已切换至3G网络", toast());

		// Clears toasts so the test can show that choosing the mode already in use produces no
		// toast.
		ShadowToast.reset();
		View row = screen.findViewById(R.id.rl_lnm_networkway);
		row.performClick();
		popup().findViewById(R.id.rb_lwn_3g).performClick();
		idle(300);
		assertNull(toast());
		// The row stays clickable after the repeated choice and after the popup is dismissed, so
		// it can be opened again.
		assertTrue(row.isClickable());
		row.performClick();
		((ViewGroup) popup()).getChildAt(0).performClick(); // a tap outside the chooser
		assertTrue(row.isClickable());
	}

	@Test
	public void speedTestShowsBothDirections() {
		screen.findViewById(R.id.tv_lnm_testdata).performClick();
		idleUntil(() -> text(screen, R.id.tv_lnm_left_download).length() > 0);
		// The screen shows download and upload speeds with their arrows; of the two status icons,
		// only the second is visible.
		assertEquals("↓  100 KB/s", text(screen, R.id.tv_lnm_left_download));
		assertEquals("↑  20 KB/s", text(screen, R.id.tv_lnm_left_upload));
		assertEquals(View.GONE, screen.findViewById(R.id.iv_lnm_in_status1).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_lnm_in_status2).getVisibility());
	}
}
