/*
 * Tests the data-usage settings screen after login. It covers the plan and usage texts, the
 * auto-calibration checkbox, picking the SIM province from a dialog list, and the calibration
 * frequency stepper, which schedules or cancels an alarm. The @Before step waits until the plan
 * text is filled in and the checkbox is enabled, so each test starts on a loaded screen. Changes
 * are confirmed through the router's state or the shadow AlarmManager.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.dialog;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.popup;
import static com.qihoo.mifi.Phone.press;
import static com.qihoo.mifi.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.mifi.receiver.CalibrationReceiver;
import com.qihoo.wifi4G.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import routerstub.MiFiRouter;

public class FlowSetTest extends AppCase {
	private FlowSetActivity screen;

	@Before
	public void openFlowSettings() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		screen = Phone.open(FlowSetActivity.class);
		idleUntil(() -> text(screen, R.id.tvFlowPackage).length() > 0 && screen.findViewById(R.id.cbFlowMonitor).isEnabled());
	}

	@Test
	public void showsPlanAndUsage() {
		assertEquals("1G", text(screen, R.id.tvFlowPackage));
		assertEquals("300M", text(screen, R.id.tvUsedFlow));
	}

	@Test
	public void autoCalibrationFollowsTheCheckbox() {
		CheckBox box = (CheckBox) screen.findViewById(R.id.cbFlowMonitor);
		assertFalse(box.isChecked());
		box.setChecked(true);
		// Waits for the router's caliFlag and also for the box to be enabled again, so the
		// assertion runs after the screen has finished handling the change.
		idleUntil(() -> router.getState().getBooleanValue("caliFlag") && box.isEnabled());
		assertTrue(box.isChecked());
	}

	@Test
	public void simProvinceIsPickedFromTheList() {
		screen.findViewById(R.id.layoutOperatorInfo).performClick();
		// The province list is the first child of the dialog's content layout.
		ListView list = (ListView) ((ViewGroup) dialog().findViewById(R.id.layoutContent)).getChildAt(0);
		// Selecting position 21 brings the wanted entry into the laid-out rows, because press
		// finds rows by their text; the short idle gives the list time to lay them out.
		list.setSelection(21);
		Phone.idle(100);
		press(list, "重庆(直辖市)");
		idleUntil(() -> text(screen, R.id.tvOperatorInfo).length() > 0);
		// The screen shows the short province name, and the router stores the same value in
		// simProv.
		assertEquals("重庆", text(screen, R.id.tvOperatorInfo));
		assertEquals("重庆", router.getState().getString("simProv"));
	}

	@Test
	public void frequencyStepperSchedulesTheCalibrationAlarm() {
		AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
		screen.findViewById(R.id.layoutCalibrationFrequency).performClick();
		View stepper = popup();
		// The three taps must produce the label checked next and an alarm interval of three days.
		for (int i = 0; i < 3; i++) {
			tap(stepper.findViewById(R.id.iv_vdcn_add));
		}
		assertEquals("每三天", ((android.widget.TextView) stepper.findViewById(R.id.tv_vdcn_num)).getText().toString());
		press(stepper, "确定");
		idleUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The repeat interval is three days in milliseconds: 3 × 86,400,000 = 259,200,000.
		assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The alarm's pending intent targets CalibrationReceiver.
		assertEquals(CalibrationReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Firing the alarm runs the receiver, and a log entry under the checked tag shows that it
		// ran.
		shadowOf(alarms).fireAlarm(alarm);
		Phone.idle(100);
		assertFalse(ShadowLog.getLogsForTag("111111111111111111111").isEmpty());

		screen.findViewById(R.id.layoutCalibrationFrequency).performClick();
		stepper = popup();
		// Eight taps on minus reach the off label; confirming it leaves no alarm scheduled.
		for (int i = 0; i < 8; i++) {
			tap(stepper.findViewById(R.id.iv_vdcn_minus));
		}
		assertEquals("关闭", ((android.widget.TextView) stepper.findViewById(R.id.tv_vdcn_num)).getText().toString());
		press(stepper, "确定");
		idleUntil(() -> shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	/**
	 * Sends the press as a down event and an up event with the same timestamp through
	 * dispatchTouchEvent, instead of calling performClick.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
