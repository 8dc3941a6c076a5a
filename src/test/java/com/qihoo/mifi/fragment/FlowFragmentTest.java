/*
 * Checks the home screen's first page: the calibration button's request and toasts, and the
 * figures for a zero data limit.
 */
package com.qihoo.mifi.fragment;

import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.mifi.view.CircleView;
import com.qihoo.wifi4G.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import routerstub.MiFiRouter;

/** The home screen's first page: the figures and the calibration button. */
public class FlowFragmentTest extends AppCase {

	@Test
	public void calibrationRunsAndItsProgressIsToldAtTheNextLogin() {
		// Calibration is on with a location set, so the request succeeds and calibrating turns
		// true.
		router.setCalibration(true, "北京");
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		home.findViewById(R.id.btnCalibration).performClick();
		idleUntil(() -> toast() != null);
		assertEquals("请求完成，MiFi正在进行流量校准", toast());
		assertTrue(router.getState().getBooleanValue("calibrating"));

		// Clears the first toast so the wait after logging in again sees only a new one, the
		// progress report while calibration runs.
		ShadowToast.reset();
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		idleUntil(() -> toast() != null);
		assertTrue(toast().startsWith("正在校准"));
	}

	@Test
	public void refusedCalibrationSaysWhatToCheck() {
		// Default settings leave calibration off, so the request fails and calibrating stays
		// false.
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		home.findViewById(R.id.btnCalibration).performClick();
		idleUntil(() -> toast() != null && toast().startsWith("请检查"));
		assertEquals("请检查剩余流量监控和网络是否打开，SIM卡归属地是否设置正确！", toast());
		assertFalse(router.getState().getBooleanValue("calibrating"));
	}

	@Test
	public void zeroLimitShowsAnEmptyPlan() {
		router.setDataLimit(0);
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		idleUntil(() -> text(home, R.id.tvTotalFlow).length() > 0);
		// Zero limit: total 0M and remaining 0K rather than a negative figure.
		assertEquals("共0M", text(home, R.id.tvTotalFlow));
		assertEquals("0K", text(home, R.id.tvUnusedFlow));
		// Fixed wait before reading the circle's percent, which must then be exactly 0.
		Phone.idle(600);
		assertEquals(0f, ((CircleView) home.findViewById(R.id.viewLeftCircle)).getPercent(), 0f);
	}
}
