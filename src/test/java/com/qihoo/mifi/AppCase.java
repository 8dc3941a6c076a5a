package com.qihoo.mifi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import routerstub.MiFiRouter;

/**
 * A test of the app on a phone joined to the router stand-in, which starts from its defaults.
 */
@RunWith(PhoneRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppCase {
	protected MiFiRouter router;

	@Before
	public void joinRouter() throws Exception {
		router = Phone.joinRouter();
	}

	@After
	public void closeScreens() {
		Phone.close();
	}
}
