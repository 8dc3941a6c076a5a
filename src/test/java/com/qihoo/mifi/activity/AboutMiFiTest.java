/*
 * Logs in with the router's default credentials, opens the about screen and checks each identity
 * field against the router's defaults. The wait needs both the serial number and the flash name to
 * be non-empty before any assertion runs. The app version, product version and flash name are
 * compared with fixed strings, not with values read from the defaults.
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

public class AboutMiFiTest extends AppCase {

	@Test
	public void showsTheDevicesIdentity() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		AboutMiFiActivity about = Phone.open(AboutMiFiActivity.class);
		idleUntil(() -> text(about, R.id.tv_lam_sn).length() > 0 && text(about, R.id.tvFlashName).length() > 0);
		assertEquals(MiFiRouter.DEFAULTS.SSID, text(about, R.id.tv_lam_name));
		assertEquals(MiFiRouter.DEFAULTS.MODEL, text(about, R.id.tv_lam_model));
		assertEquals(MiFiRouter.DEFAULTS.SN, text(about, R.id.tv_lam_sn));
		assertEquals(MiFiRouter.DEFAULTS.MAC, text(about, R.id.tv_lam_mac));
		assertEquals(MiFiRouter.DEFAULTS.IMEI, text(about, R.id.tv_lam_imei));
		assertEquals("1.0", text(about, R.id.tvVersionName));
		assertEquals("R.TM9065701.V1.2", text(about, R.id.tvProductVersion));
		assertEquals("DA1", text(about, R.id.tvFlashName));
	}
}
