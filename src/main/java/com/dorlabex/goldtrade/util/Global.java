/*
 * Static values shared across the app: a synchronized Vector of WindowsManager objects, the app
 * version, and the mode labels "Web" and "Socket".
 */
package com.dorlabex.goldtrade.util;

import com.dorlabex.goldtrade.activity.base.WindowsManager;

import java.util.Vector;

public class Global {
	public static Vector<WindowsManager> ViewContainer = new Vector<WindowsManager>();

	public static String appVersion;
	public static String webMode="Web";
	public static String socketMode="Socket";
}
