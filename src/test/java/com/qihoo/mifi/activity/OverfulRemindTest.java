/*
 * Tests the data-limit warning screen after login. It sets the warning percentage through a popup
 * form and toggles the reminder checkbox, checking each against the router's preCaution and
 * dataNotify values. enter opens the form, types the value, confirms it and then idles for a fixed
 * time. That fixed idle lets a refusal toast be read right after the call.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.popup;
import static com.qihoo.mifi.Phone.press;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.wifi4G.R;

import org.junit.Before;
import org.junit.Test;

import routerstub.MiFiRouter;

public class OverfulRemindTest extends AppCase {
	private OverfulRemindActivity screen;

	@Before
	public void openReminder() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		screen = Phone.open(OverfulRemindActivity.class);
		idleUntil(() -> text(screen, R.id.tvPoliceLine).length() > 0);
	}

	private void enter(String value) {
		screen.findViewById(R.id.layoutPoliceLine).performClick();
		View form = popup();
		((EditText) form.findViewById(R.id.etOverfullRemind)).setText(value);
		press(form, "确定");
		// A fixed 800 ms idle is used rather than a condition, because a refused value leaves
		// nothing on screen to wait for.
		idle(800);
	}

	@Test
	public void warningLineIsSet() {
		assertEquals("80%", text(screen, R.id.tvPoliceLine));
		enter("50");
		idleUntil(() -> "50%".equals(text(screen, R.id.tvPoliceLine)));
		assertEquals(50, router.getState().getIntValue("preCaution"));
	}

	@Test
	public void warningLineOutside1To99IsRefused() {
		// 0 and 100 lie just outside the accepted range of 1 to 99; empty text and non-numeric
		// text get the same toast.
		for (String value : new String[] { "0", "100", "", "abc" }) {
			enter(value);
			assertEquals("请输入1-99之间的任意数字！", toast());
		}
		// The bounds 1 and 99 themselves are accepted and shown as percentages.
		enter("1");
		idleUntil(() -> "1%".equals(text(screen, R.id.tvPoliceLine)));
		enter("99");
		idleUntil(() -> "99%".equals(text(screen, R.id.tvPoliceLine)));
	}

	@Test
	public void reminderFollowsTheCheckbox() {
		CheckBox box = (CheckBox) screen.findViewById(R.id.cbExcessRemind);
		// Once loaded, the box is checked. Unchecking it sets dataNotify to 0, and checking it
		// again sets it back to 1.
		idleUntil(box::isChecked);
		box.setChecked(false);
		idleUntil(() -> router.getState().getIntValue("dataNotify") == 0);
		assertEquals(0, router.getState().getIntValue("dataNotify"));
		box.setChecked(true);
		idleUntil(() -> router.getState().getIntValue("dataNotify") == 1);
		assertTrue(box.isChecked());
	}
}
