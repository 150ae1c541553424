/*
 * Static wrapper over one private SharedPreferences file that also loads the four order-prompt
 * flags into SystemConfig. initConfigHepler must run first, because it stores the context, opens
 * the file and loads the flags. Any other method called before it throws NullPointerException on
 * the null preferences field.
 */
package com.dorlabex.goldtrade.cfg;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统配置
 */
public class SystemConfigHepler {

	/**
	 * 系统配置文件
	 * **/
	final static String SYSTEM_CONFIG_FILE_NAME = "system_config_file";

	/**
	 * 限价开仓单提示
	 * **/
	public final static String SYS_LIMIT_CREATE_ORDER_TIP = "limit_create_order_tip";
	/**
	 * 市价开仓单提示
	 * **/
	public final static String SYS_MARKET_CREATE_ORDER_TIP = "market_create_order_tip";
	/**
	 * 市价平仓单提示
	 * **/
	public final static String SYS_MARKET_CLOSE_ORDER_TIP = "market_close_order_tip";
	/**
	 * 限价平仓单提示
	 * **/
	public final static String SYS_LIMIT_CLOSE_ORDER_TIP = "limit_close_order_tip";

	static Context context = null;
	static SharedPreferences preferences = null;

	/**
	 * Each Save overload writes one key with commit, which writes synchronously and returns
	 * whether the write succeeded. Saving a prompt key leaves SystemConfig unchanged until
	 * initConfig is called again.
	 */
	public static boolean Save(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean Save(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static boolean Save(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * A key that was never saved reads as true, so each prompt defaults to on.
	 */
	public static void initConfig() {
		SystemConfig.setLimitCreateOrderTip(getBoolean(SYS_LIMIT_CREATE_ORDER_TIP, true));
		SystemConfig.setMarketCreateOrderTip(getBoolean(SYS_MARKET_CREATE_ORDER_TIP, true));
		SystemConfig.setMarketCloseOrderTip(getBoolean(SYS_MARKET_CLOSE_ORDER_TIP, true));
		SystemConfig.setLimitCloseOrderTip(getBoolean(SYS_LIMIT_CLOSE_ORDER_TIP, true));
	}

	/**
	 * Calling this again with another context reopens the same file and reloads the flags.
	 */
	public static void initConfigHepler(Context _context) {
		context = _context;
		preferences = context.getSharedPreferences(SYSTEM_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		initConfig();
	}
}
