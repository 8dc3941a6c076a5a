/*
 * Logs in with the default account and checks the home dashboard against the router's default
 * status: count 3, 724M of 1G remaining (1024 − 300 MB used) and battery 65%.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.text;
import static org.junit.Assert.assertEquals;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import org.junit.Test;

import routerstub.MiFiRouter;

public class WelcomeTest extends AppCase {

	@Test
	public void dashboardShowsTheDevicesStatus() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		idleUntil(() -> text(home, R.id.tv_lw_count).length() > 0);
		assertEquals("3", text(home, R.id.tv_lw_count));
		assertEquals("724M", text(home, R.id.tvUnusedFlow));
		assertEquals("共1G", text(home, R.id.tvTotalFlow));
		assertEquals("65%", text(home, R.id.tvBattery));
	}
}
