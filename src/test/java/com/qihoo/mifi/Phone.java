package com.qihoo.mifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.domo.view.PopUtil;
import com.qihoo.mifi.activity.DeviceListActivity;
import com.qihoo.mifi.activity.LoginActivity;
import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.mifi.app.Api;
import com.qihoo.mifi.app.BaseApp;
import com.qihoo.mifi.app.HttpAsyncTask;
import com.qihoo.mifi.model.WifiBean;
import com.qihoo.mifi.service.MiFiService;
import com.qihoo.mifi.tools.WIFITool;
import com.qihoo.mifi.utils.Storage;
import com.qihoo.sms.SMSManager;
import com.qihoo.wifi4G.R;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import routerstub.MiFiRouter;
import routerstub.UpdateServer;

/**
 * The phone around the app: its WiFi joined to the router stand-in, the screens it has opened,
 * and waiting for the replies.
 */
public final class Phone {
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	/**
	 * Starts the router stand-in (with its defaults), gives the phone 127.0.0.5 on its WiFi and has
	 * it trust the update stand-in's certificate.
	 */
	public static MiFiRouter joinRouter() throws Exception {
		System.setProperty("javax.net.ssl.trustStore", UpdateServer.KEYSTORE.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", new String(UpdateServer.KEYSTORE_PASSWORD));
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		MiFiRouter router = MiFiRouter.start();
		Context app = RuntimeEnvironment.getApplication();
		joinNetwork(WifiBean.NETID_NONE, null);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		return router;
	}

	public static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Saves a network on the phone, secured by WPA or open; returns its id. */
	public static int saveNetwork(String ssid, boolean psk) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(psk ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
		return wifi().addNetwork(config);
	}

	/** What the phone's last WiFi scan found. */
	public static void inRange(ScanResult... found) {
		shadowOf(wifi()).setScanResults(java.util.Arrays.asList(found));
	}

	public static ScanResult accessPoint(String ssid, String capabilities, int level) {
		return ShadowScanResult.newInstance(ssid, "02:11:22:33:44:" + (10 + ssid.length()), capabilities, level, 2412);
	}

	/** The phone's WiFi, at the address 127.0.0.5, joins the saved network (or an unsaved one: null). */
	public static void joinNetwork(int netId, String ssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
		shadowOf(info).setNetworkId(netId);
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/** The phone's radio announces an event, as the system does. */
	public static void broadcast(Intent event) {
		RuntimeEnvironment.getApplication().sendBroadcast(event);
		idle(100);
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
			screens.add(controller);
			// the first frame is laid out before the screen's first reply can arrive, as on a device
			controller.create().start().postCreate(null).visible();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return controller.resume().postResume().topActivityResumed(true).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the next screen started (the queue is the whole app's), which must be of the given class. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " to open, got " + next);
		}
		return open(next);
	}

	/** Types the pair into the login form and presses login; returns the home screen. */
	public static WelcomeActivity login(String user, String password) {
		LoginActivity login = open(LoginActivity.class);
		submit(login, user, password);
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login, WelcomeActivity.class);
	}

	/**
	 * Waits until the home screen has read the router once (its toggle page reads last, a second
	 * after it shows), so that a key changed next does not meet a read still under way.
	 */
	public static void settle(WelcomeActivity home) {
		View lastRead = home.findViewById(R.id.tv_ls_fun_notify);
		idleUntil(lastRead::isClickable);
	}

	public static void submit(LoginActivity login, String user, String password) {
		type(login, R.id.et_ll_name, user);
		type(login, R.id.et_ll_secret, password);
		login.findViewById(R.id.bt_ll_login).performClick();
	}

	public static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.requestFocus();
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main thread until the condition holds or 10 s pass. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread for about ms of real time, its clock kept in step, so that replies can arrive. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Taps a shown text under root, a clickable one first: the tap lands on it, its nearest
	 * clickable parent or its list row.
	 */
	public static void press(View root, String text) {
		List<View> found = new ArrayList<>();
		findAll(root, text, found);
		View view = found.isEmpty() ? null : found.get(0);
		for (View candidate : found) {
			if (candidate.isClickable()) {
				view = candidate;
				break;
			}
		}
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in " + shows(root));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
	}

	public static View find(View root, String text) {
		List<View> found = new ArrayList<>();
		findAll(root, text, found);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void findAll(View root, String text, List<View> found) {
		if (root.getVisibility() != View.VISIBLE) {
			return;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			found.add(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			findAll(((ViewGroup) root).getChildAt(i), text, found);
		}
	}

	/** The content of the popup shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The content of the dialog shown last. */
	public static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts the screen shows, in order, hints of empty fields in brackets. */
	public static List<String> shows(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				texts.add(tv.getText().toString());
			} else if (tv.getHint() != null) {
				texts.add("[" + tv.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shows(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Closes the screens the test opened and clears what the app keeps in static fields. */
	public static void close() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			try {
				screens.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that finished itself is already gone
			}
		}
		screens.clear();
		// replies still on their way land in this test, not in the next one
		ThreadPoolExecutor requests = (ThreadPoolExecutor) get(HttpAsyncTask.class, "mExecutor");
		idleUntil(() -> requests == null || requests.getActiveCount() + requests.getQueue().size() == 0);
		clearStatics();
	}

	static void clearStatics() {
		SMSManager sms = (SMSManager) get(SMSManager.class, "mSMSManager");
		if (sms != null) {
			sms.finish();
		}
		set(SMSManager.class, "mSMSManager", null);
		set(Storage.class, "mInstance", null);
		set(Api.class, "mApi", null);
		set(WIFITool.class, "mWifiTool", null);
		set(MiFiService.class, "instance", null);
		java.util.Timer timer = (java.util.Timer) get(MiFiService.class, "mTimer");
		if (timer != null) {
			timer.cancel();
		}
		set(MiFiService.class, "mTimer", null);
		set(PopUtil.class, "current", null);
		WelcomeActivity.mInstance = null;
		BaseApp.mStatusBean = null;
		BaseApp.api_key = null;
		BaseApp.adminPassword = null;
		BaseApp.welcomeActivity = null;
		BaseApp.provincialFlowActivity = null;
		BaseApp.is360MiFi = false;
		DeviceListActivity.filterMode = 0;
		MiFiService.isSelectWifiActivity = false;
	}

	private static Object get(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> owner, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private Phone() {
	}
}
