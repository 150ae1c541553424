/*
 * Lets tests run the app end to end under Robolectric: server starts the trading server once,
 * login types the credentials on a real LoginActivity and waits on SocketService.loginReqOk, and
 * home, open and next build the screens the app would start. The state lives in statics that
 * outlast a test, so each test should end with exit, which logs out, closes every screen recorded
 * since track registered its callback and resets the home-market statics. home must follow login,
 * because a home window with no login finishes itself.
 */
package com.dorlabex.goldtrade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.LoginActivity;
import com.dorlabex.goldtrade.activity.MobileTraderWindow;
import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.stub.TradeServer;
import com.dorlabex.goldtrade.util.VailManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

/** Drives the app under Robolectric against the trading-server stand-in. */
public final class AppDriver {
	/**
	 * Shared by every test of a run; it stays null when another sandbox already holds the port.
	 */
	public static TradeServer server;
	/**
	 * Every activity created in the current test application; track's callback fills it and exit
	 * empties it.
	 */
	private static final List<Activity> created = new ArrayList<Activity>();
	/**
	 * The application the callback is registered on; a new application means a new test, so the
	 * list starts over.
	 */
	private static Application tracked;

	private AppDriver() {
	}

	/** Starts the stand-in once for the whole run, on the port server.xml gives the app. */
	public static TradeServer server() throws Exception {
		if (server == null) {
			try {
				// The data file path is relative to the working directory the tests run in.
				server = TradeServer.start(TradeServer.DEFAULT_PORT, new File("stubs/tradeserver/data.txt"));
			} catch (java.net.BindException e) {
				// Already started by another Robolectric sandbox of this run.
			}
		}
		// May be null after a BindException; login ignores the result and relies on the server
		// already running.
		return server;
	}

	/** Runs the main looper (and its delayed tasks) until cond holds; false on time-out. */
	public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// Runs the tasks due within 100 ms of simulated time, so delayed posts such as
			// time-outs fire as the loop goes on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				// A real pause, so socket threads can post their replies to the looper; timeoutMs
				// counts real time.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Fills the login screen, answers its captcha and presses btnLogin. */
	public static ActivityController<LoginActivity> typeLogin(String account, String pwd) {
		// Registered before the screen is built, so the login screen itself is recorded.
		track();
		// setup runs create, start and resume, so onCreate has already loaded the saved user and
		// the server.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity a = c.get();
		((TextView) a.findViewById(R.id.txtLoginId)).setText(account);
		((TextView) a.findViewById(R.id.txtloginPwd)).setText(pwd);
		((TextView) a.findViewById(R.id.txtVailCode)).setText(new String(VailManager.chs));
		// The captcha field was given VailManager.chs, which is taken as the current code. The
		// click runs login at once, and the connection carries on in the background.
		a.findViewById(R.id.btnLogin).performClick();
		return c;
	}

	/** Logs in through the login screen and waits for the post-login queries to end. */
	public static ActivityController<LoginActivity> login(String account, String pwd) throws Exception {
		server();
		ActivityController<LoginActivity> c = typeLogin(account, pwd);
		// login resets loginReqOk to false, so this waits up to 30 s for the new session.
		if (!idleUntil(() -> SocketService.loginReqOk, 30000)) {
			throw new AssertionError("login did not finish");
		}
		return c;
	}

	/** Logs out as exit does and lets the looper settle, so the next test starts clean. */
	public static void exit() {
		// Finishes the screens, stops the connection and clears loginReqOk.
		ExitApplication.getInstance().exit();
		// Android destroys finished screens, which stops their request timers; Robolectric does not.
		for (Activity a : created) {
			// Screens that are already destroyed are skipped.
			if (!a.isDestroyed()) {
				try {
					ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
				} catch (RuntimeException e) {
					// a screen whose onDestroy fails outside a full lifecycle is left as it is
				}
			}
		}
		created.clear();
		// back to the market and energy-login state a new process starts with
		HomePageBaseActivity.iHomePageMarket = 1;
		HomePageBaseActivity.isGDSHLogin = false;
		// A condition that never holds turns this into a plain 300 ms settle.
		idleUntil(() -> false, 300);
	}

	/** Records the screens this test's application creates, for exit(). */
	private static void track() {
		Application app = RuntimeEnvironment.getApplication();
		// The callback is already registered for this application; registering it again would
		// record every screen twice.
		if (app == tracked) {
			return;
		}
		tracked = app;
		created.clear();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				// Only creation is recorded; the other callbacks do nothing.
				created.add(a);
			}
			public void onActivityStarted(Activity a) {
			}
			public void onActivityResumed(Activity a) {
			}
			public void onActivityPaused(Activity a) {
			}
			public void onActivityStopped(Activity a) {
			}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	/** The market-1 home window, once its menu grid is shown. */
	public static Activity home() {
		// Needs a finished login first; otherwise the window goes back to the login screen and the
		// wait for the grid fails.
		Activity home = Robolectric.buildActivity(MobileTraderWindow.class).setup().get();
		assertTrue(idleUntil(() -> home.findViewById(R.id.ImgGridView) != null, 5000));
		return home;
	}

	/** Taps a home menu item and builds the screen it starts. */
	public static Activity open(Activity home, int gridPos) {
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.ImgGridView);
		// No view is passed, and the position doubles as the item id.
		grid.performItemClick(null, gridPos, gridPos);
		return next(home);
	}

	/** Builds the screen the given one started last, with the intent it was given. */
	public static Activity next(Activity from) {
		// Taking the intent consumes it, so a repeated call does not return the same intent again.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", i);
		try {
			// The screen is built with the intent itself, so it sees the extras it was started
			// with.
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Every text a screen shows, in view order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Buttons and edit fields are TextViews too. Visibility is checked per view, so a visible
		// child of a hidden group still counts.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(texts(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
