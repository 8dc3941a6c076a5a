/*
 * Walks the launch path end to end and prints each screen's visible text instead of asserting
 * anything. It shows the index screen, then the login screen that the index screen starts. When
 * both the user and password system properties are given, it also logs in and shows the home
 * screen. Each step waits with idleUntil until the next activity's start is queued, and only then
 * follows it.
 */
package com.qihoo.mifi;

import static com.qihoo.mifi.Phone.idle;
import static com.qihoo.mifi.Phone.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.qihoo.mifi.activity.IndexActivity;
import com.qihoo.mifi.activity.LoginActivity;
import com.qihoo.mifi.activity.WelcomeActivity;
import com.qihoo.wifi4G.R;

import org.junit.Test;

/**
 * Starts the app as its launcher does, on a phone joined to the router stand-in, and prints what
 * each screen shows: mvn test -Dtest=StartApp [-Duser=admin -Dpassword=admin]
 */
public class StartApp extends AppCase {

	@Test
	public void run() {
		IndexActivity index = Phone.open(IndexActivity.class);
		print(index);
		// IndexActivity starts the login screen by itself; Phone.follow needs that start request
		// to be queued already.
		idleUntil(() -> shadowOf(index).peekNextStartedActivity() != null);
		LoginActivity login = Phone.follow(index, LoginActivity.class);
		print(login);
		String user = System.getProperty("user");
		String password = System.getProperty("password");
		// If either property is missing, the run ends after showing the login screen.
		if (user == null || password == null) {
			System.out.println("(give -Duser=... -Dpassword=... to log in)");
			return;
		}
		Phone.submit(login, user, password);
		// The wait ends on either outcome: a started activity means the login was accepted, and
		// prompt text means it was refused. With no started activity, the prompt is printed and
		// the run stops.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || Phone.text(login, R.id.tv_ll_prompt).length() > 0);
		if (shadowOf(login).peekNextStartedActivity() == null) {
			print(login);
			return;
		}
		WelcomeActivity home = Phone.follow(login, WelcomeActivity.class);
		// The count text appears once the home screen's data has arrived; the extra 600 ms idle
		// lets the other views update before printing.
		idleUntil(() -> Phone.text(home, R.id.tv_lw_count).length() > 0);
		idle(600);
		print(home);
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": "
				+ String.join(" | ", Phone.shows(screen.getWindow().getDecorView())));
	}
}
