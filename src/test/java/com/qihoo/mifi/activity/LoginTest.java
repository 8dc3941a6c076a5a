/*
 * Tests the login screen against the router. The right pair opens home and leaves the app holding
 * the key the router issued. A wrong password shows the router's error prompt and no key is
 * issued. An empty user name is refused by the app itself.
 */
package com.qihoo.mifi.activity;

import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.idleUntil;
import static com.qihoo.mifi.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qihoo.mifi.AppCase;
import com.qihoo.mifi.Phone;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.wifi4G.R;

import org.junit.Test;

import routerstub.MiFiRouter;

public class LoginTest extends AppCase {

	@Test
	public void rightPairOpensHomeWithTheDevicesKey() {
		WelcomeActivity home = Phone.login(MiFiRouter.DEFAULTS.USER, MiFiRouter.DEFAULTS.PASSWORD);
		assertNotNull(home);
		assertNotNull(router.getApikey());
		// The app's static api_key equals the router's key.
		assertEquals(router.getApikey(), BaseApp.api_key);
	}

	@Test
	public void wrongPasswordShowsTheDevicesError() {
		LoginActivity login = Phone.open(LoginActivity.class);
		Phone.submit(login, MiFiRouter.DEFAULTS.USER, "wrong");
		idleUntil(() -> text(login, R.id.tv_ll_prompt).length() > 0);
		assertEquals("用户名或密码错误", text(login, R.id.tv_ll_prompt));
		// After the failed attempt, the router has issued no key.
		assertNull(router.getApikey());
	}

	@Test
	public void emptyNameIsRefusedWithoutARequest() {
		LoginActivity login = Phone.open(LoginActivity.class);
		Phone.submit(login, "", MiFiRouter.DEFAULTS.PASSWORD);
		// A fixed idle is used instead of idleUntil, because no reply is expected to arrive.
		idle(300);
		assertEquals("用户名不能为空!", text(login, R.id.tv_ll_prompt));
		// mStatusBean stays null, which the test takes as proof that no login request was made.
		assertNull(BaseApp.mStatusBean);
	}
}
