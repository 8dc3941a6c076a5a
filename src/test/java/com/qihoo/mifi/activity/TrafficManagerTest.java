/*
 * Checks the traffic screen's figures, warning line and calibration button against router
 * settings. Setup logs in, opens the screen and waits until total time, warning percent and used
 * data are all filled, so every test starts from a populated screen.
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

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import org.junit.Before;
import org.junit.Test;

import routerstub.MiFiRouter;

public class TrafficManagerTest extends AppCase {
	private TrafficManagerActivity screen;

	@Before
	public void openTraffic() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		screen = Phone.open(TrafficManagerActivity.class);
		idleUntil(() -> text(screen, R.id.tv_ltm_total_time).length() > 0 && text(screen, R.id.percent).length() > 0
				&& text(screen, R.id.tv_ltm_used).length() > 0);
	}

	@Test
	public void showsUsageAndDurations() {
		// Default plan: 300 MB used of 1 GB, and the 724.0 MB remaining is 1024 − 300, so sizes
		// are counted in steps of 1024.
		assertEquals("300.0 MB", text(screen, R.id.tv_ltm_used));
		assertEquals("1.0 GB", text(screen, R.id.tv_ltm_total));
		assertEquals("724.0 MB", text(screen, R.id.tv_ltm_remaindata));
		assertEquals("10.0 小时", text(screen, R.id.tv_ltm_monthtime));
		assertEquals("100.0 小时", text(screen, R.id.tv_ltm_total_time));
	}

	@Test
	public void zeroLimitLeavesNothingRemaining() {
		// With a zero limit both total and remaining read 0.0 B, not 0 − 300.
		router.setDataLimit(0);
		idleUntil(() -> text(screen, R.id.tv_ltm_total).startsWith("0"));
		assertEquals("0.0 B", text(screen, R.id.tv_ltm_total));
		assertEquals("0.0 B", text(screen, R.id.tv_ltm_remaindata));
	}

	@Test
	public void warningLineStepperSetsThePrecaution() {
		// The default warning line is 80%; one minus step lowers it by 5 to 75%.
		assertEquals("80%", text(screen, R.id.percent));
		screen.findViewById(R.id.rl_ltm_updata).performClick();
		View stepper = popup();
		stepper.findViewById(R.id.iv_vdcn_minus).performClick();
		assertEquals("上限提醒75%", ((android.widget.TextView) stepper.findViewById(R.id.tv_vdcn_num)).getText().toString());
		press(stepper, "确定");
		// a tap on the dimmed mask while the panel slides out does not turn the save into a cancel
		((android.view.ViewGroup) stepper).getChildAt(0).performClick();
		idleUntil(() -> "75%".equals(text(screen, R.id.percent)));
		// The saved line reaches the router as preCaution.
		assertEquals(75, router.getState().getIntValue("preCaution"));
	}

	@Test
	public void calibrationRunsWithTheFlagOn() {
		router.setCalibration(true, "北京");
		// A new screen is opened so it reads the calibration flag just set.
		TrafficManagerActivity again = Phone.open(TrafficManagerActivity.class);
		View button = again.findViewById(R.id.bt_ltm_flowdata);
		idleUntil(button::isClickable);
		button.performClick();
		idleUntil(() -> toast() != null);
		assertEquals("流量校准短信发送成功，稍后会自动同步流量", toast());
		assertTrue(router.getState().getBooleanValue("calibrating"));
	}

	@Test
	public void calibrationNeedsTheFlagOn() {
		View button = screen.findViewById(R.id.bt_ltm_flowdata);
		idleUntil(button::isClickable);
		button.performClick();
		idle(200);
		// With the flag off, which is the default, the tap is refused and calibrating stays false.
		assertEquals("请开启流量自动校准", toast());
		assertFalse(router.getState().getBooleanValue("calibrating"));
	}
}
