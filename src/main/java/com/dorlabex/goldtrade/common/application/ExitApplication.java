/*
 * Keeps weak references to the app's activities, so logout can close them all at once and the home
 * button can close all but the home windows. addActivity prunes dead entries; exit also stops
 * CliNetMgr and clears SocketService.loginReqOk, while goHome leaves the connection and the login
 * as they are. All three methods are synchronized on the single instance.
 */
package com.dorlabex.goldtrade.common.application;

import android.app.Activity;

import com.dorlabex.goldtrade.activity.GDSHMobileTraderWindow;
import com.dorlabex.goldtrade.activity.MobileTraderWindow;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SocketService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide registry of the open activities. They are held weakly and nothing unregisters
 * them, so entries whose activity is gone or finishing are skipped and dropped.
 */
public class ExitApplication {
	private static final ExitApplication instance = new ExitApplication();
	/**
	 * The references are weak, so this list does not keep a destroyed screen in memory.
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Pruning on each add keeps the list from filling with dead entries, since nothing else
		// removes them.
		prune();
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every registered activity, stops the trading connection and forgets the login, so a
	 * later start goes through the login screen again. The process itself is left to Android.
	 */
	public synchronized void exit() {
		for (WeakReference<Activity> ref : activities) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		// The list is cleared after the loop, so screens that were already finishing are dropped
		// too.
		activities.clear();
		CliNetMgr.stopWork();
		// With this flag false, a new MobileTraderWindow sends the user back to the login screen.
		SocketService.loginReqOk = false;
	}

	/**
	 * Finishes every registered activity except the home windows, bringing the remaining home
	 * window forward.
	 */
	public synchronized void goHome() {
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			if (a == null) {
				it.remove();
			} else if (!a.getClass().equals(MobileTraderWindow.class)
					&& !a.getClass().equals(GDSHMobileTraderWindow.class)) {
				// Screens are matched by exact class, so any other subclass of the home windows is
				// finished too; a screen that is already finishing is only dropped from the list.
				if (!a.isFinishing()) {
					a.finish();
				}
				it.remove();
			}
		}
	}

	private void prune() {
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			if (a == null || a.isFinishing()) {
				it.remove();
			}
		}
	}
}
