/*
 * Opens the settings screen and checks its header title. It then taps About and expects the next
 * started activity to be AboutMiFiActivity, and finally taps the admin password entry and expects
 * a popup holding the et_mp_p1 field.
 */
package com.qihoo.mifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import org.junit.Test;

public class SettingActivityTest extends AppCase {

	@Test
	public void opensAboutAndThePasswordForm() {
		SettingActivity screen = Phone.open(SettingActivity.class);
		assertEquals("设置", Phone.text(screen, R.id.headerTitle));
		screen.findViewById(R.id.btnAbout).performClick();
		assertEquals(AboutMiFiActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.btnChangeAdminPass).performClick();
		Phone.popup().findViewById(R.id.et_mp_p1);
	}
}
