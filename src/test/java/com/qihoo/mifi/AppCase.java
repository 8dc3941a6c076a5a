package com.qihoo.mifi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import routerstub.MiFiRouter;

/**
 * A test of the app on a phone joined to the router stand-in, which starts from its defaults.
 */
@RunWith(RobolectricTestRunner.class)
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
