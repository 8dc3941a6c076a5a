/*
 * Checks the admin password screen against the router. A saved password makes the app adopt the
 * router's new key, and after two changes only the latest password logs in. An empty password is
 * refused and the key stays the same. changeTo drives one change and requires the screen to finish
 * with the success toast.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.text;
import static com.qihoo.mifi.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.wifi4G.R;

import org.junit.Test;

import routerstub.MiFiRouter;

public class AdminEditTest extends AppCase {

	private static void changeTo(String password) {
		AdminEditActivity screen = Phone.open(AdminEditActivity.class);
		Phone.type(screen, R.id.etWiFiPassword, password);
		screen.findViewById(R.id.btnSave).performClick();
		// The screen finishes only after the save is handled, so this wait keeps the toast check
		// after it.
		idleUntil(screen::isFinishing);
		assertEquals("密码修改成功", toast());
	}

	@Test
	public void newPasswordReplacesTheKeyAndIsNeededToLogIn() {
		Phone.settle(Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD));
		changeTo("secret");
		// After the change, the app's static api_key matches the key the router now holds.
		assertEquals(router.getApikey(), BaseApp.api_key);
		changeTo("secret2");

		LoginActivity login = Phone.open(LoginActivity.class);
		// The login screen opens with its password field filled in with the last saved password.
		assertEquals("secret2", text(login, R.id.et_ll_secret));
		// The older password must now be rejected with the router's error prompt.
		Phone.submit(login, MiFiRouter.DEFAULTS.USER, "secret");
		idleUntil(() -> text(login, R.id.tv_ll_prompt).length() > 0);
		assertEquals("用户名或密码错误", text(login, R.id.tv_ll_prompt));
		Phone.login(MiFiRouter.DEFAULTS.USER, "secret2");
	}

	@Test
	public void emptyPasswordIsRefused() {
		Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		String key = router.getApikey();
		AdminEditActivity screen = Phone.open(AdminEditActivity.class);
		// Saves with the password field left empty.
		screen.findViewById(R.id.btnSave).performClick();
		idle(300);
		assertEquals("管理员密码不能设为空!", toast());
		// The router's key is unchanged, so no password change reached it.
		assertEquals(key, router.getApikey());
	}
}
