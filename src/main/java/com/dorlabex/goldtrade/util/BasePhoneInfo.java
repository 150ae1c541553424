/*
 * Looks up the installed package named by packageName through the context's PackageManager and
 * returns its version code or version name; when the lookup fails the error is logged and a
 * fallback value is returned instead.
 */
package com.dorlabex.goldtrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 手机型号或平台信息类
 * 
 * 
 */
public class BasePhoneInfo {

	private final static String TAG = "BasePhoneInfo";

	// 包名
	private static final String packageName = "com.dorlabex.goldtrade.activity";

	/**
	 * getVerCode
	 * 
	 * @param context
	 * @return int
	 */
	public static int getVerCode(Context context) {
		PackageManager manager = context.getPackageManager();
		// -1 comes back unchanged when the package is not found, so callers can tell a failed
		// lookup from a real version code, just as the empty name does below.
		int versionCode = -1;
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}

		return versionCode;
	}

	/**
	 * getVerName
	 * 
	 * @param context
	 * @return String
	 */
	public static String getVerName(Context context) {
		PackageManager manager = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			versionName = info.versionName;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return versionName;
	}

}
