/*
 * Reports whether the device has a usable network, without contacting any server.
 */
package com.dorlabex.goldtrade.client.network.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkProber {

	/**
	 * True when there is an active network that is available. A null context gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, as in airplane mode, info is null and the result is false; true
		// says nothing about whether the trading server can be reached.
		return info != null && info.isAvailable();
	}
}
