/*
 * Checks the system settings screen after a default login: the clock display, factory reset,
 * logout and the admin password change. Password changes go through a popup with old, new and
 * confirm fields. Each outcome is checked by its toast and by the router's passwordMd5, hashed
 * with the app's MD5 helper for comparison.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.popup;
import static com.qihoo.mifi.Phone.press;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.wifi4G.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import routerstub.MiFiRouter;

public class SystemSettingTest extends AppCase {
	private SystemSettingActivity screen;

	@Before
	public void openSystemSettings() {
		Phone.settle(Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD));
		screen = Phone.open(SystemSettingActivity.class);
	}

	@Test
	public void showsTheDeviceClock() {
		idleUntil(() -> text(screen, R.id.tv_lss_time).length() > 0);
		// Compared to the minute, using the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), text(screen, R.id.tv_lss_time));
	}

	@Test
	public void factoryResetRestoresTheDefaults() {
		// The password is changed first so the reset has something to restore.
		changePassword("admin", "secret", "secret");
		screen.findViewById(R.id.rl_lss_resetdefault).performClick();
		// Polls for the reset prefix because the password change leaves its own toast first.
		idleUntil(() -> toast() != null && toast().startsWith("恢复出厂设置"));
		assertEquals("恢复出厂设置请求成功，重启MiFi后生效", toast());
		assertEquals(md5(MiFiRouter.DEFAULTS.PASSWORD), router.getState().getString("passwordMd5"));
	}

	@Test
	public void logoutReturnsToLogin() {
		screen.findViewById(R.id.tv_lss_logout).performClick();
		press(popup(), "退出");
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// Login starts in a cleared task, and the router no longer holds a session key.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				shadowOf(screen).peekNextStartedActivity().getFlags());
		Phone.follow(screen, LoginActivity.class);
		assertNull(router.getApikey());
	}

	@Test
	public void changedPasswordIsTheOneLoginNeeds() {
		// BaseApp.api_key is static; a successful change must replace it with the router's new
		// key.
		String oldKey = BaseApp.api_key;
		changePassword("admin", "secret", "secret");
		idleUntil(() -> "密码修改成功".equals(toast()));
		assertNotEquals(oldKey, BaseApp.api_key);
		assertEquals(router.getApikey(), BaseApp.api_key);
		assertEquals(md5("secret"), router.getState().getString("passwordMd5"));
		// The new password is also kept locally through Storage.
		assertEquals("secret", Storage.getInstance(screen).getAdminPassword());
	}

	@Test
	public void wrongOldPasswordIsReported() {
		changePassword("nope", "secret", "secret");
		idleUntil(() -> "旧密码输入有误".equals(toast()));
		assertEquals(md5(MiFiRouter.DEFAULTS.PASSWORD), router.getState().getString("passwordMd5"));
	}

	@Test
	public void mismatchedConfirmationSendsNothing() {
		changePassword("admin", "secret", "other");
		// The mismatch is caught before any request, so after a fixed wait the hash is still the
		// default's.
		idle(1000);
		assertEquals("二次密码不一致", toast());
		assertEquals(md5(MiFiRouter.DEFAULTS.PASSWORD), router.getState().getString("passwordMd5"));
	}

	/**
	 * Opens the popup from its row, fills old, new and confirm, saves and waits 800 ms; callers
	 * still poll when a router reply is expected.
	 */
	private void changePassword(String old, String now, String confirm) {
		screen.findViewById(R.id.rl_lss_setpassword).performClick();
		View form = popup();
		((EditText) form.findViewById(R.id.et_mp_p1)).setText(old);
		((EditText) form.findViewById(R.id.et_mp_p2)).setText(now);
		((EditText) form.findViewById(R.id.et_mp_p3)).setText(confirm);
		press(form, "保存");
		idle(800);
	}

	static String md5(String text) {
		return com.qihoo.mifi.utils.MD5.getMD5Code(text);
	}
}
