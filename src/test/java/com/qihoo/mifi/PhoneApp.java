package com.qihoo.mifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.MiFiClient;
import com.qihoo.mifi.service.MiFiService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The app under test (robolectric.properties names it). Robolectric keeps the app's static fields
 * from test to test, so each new app first clears the singletons that hold the last one's context.
 * Then it does what Android does for a bound service, which Robolectric leaves out: creates
 * MiFiService and hands its binder to BaseApp's bindService.
 */
public class PhoneApp extends BaseApp {

	@Override
	public void onCreate() {
		Phone.clearStatics();
		MiFiClient.client.setMaxRetriesAndTimeout(0, 1000);
		ServiceController<MiFiService> service = Robolectric.buildService(MiFiService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MiFiService.class),
				service.get().onBind(new Intent(this, MiFiService.class)));
		super.onCreate();
		service.create();
	}
}
