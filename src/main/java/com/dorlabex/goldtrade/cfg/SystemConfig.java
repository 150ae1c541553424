/*
 * Process-wide flags for whether to show a prompt on market and limit open and close orders. The
 * fields start false until SystemConfigHepler.initConfig loads them from shared preferences, using
 * true as the default.
 */
package com.dorlabex.goldtrade.cfg;

public final class SystemConfig {

	/**
	 * 市价开仓单提示,默认 为true
	 * **/
	private static boolean marketCreateOrderTip;
	/**
	 * 市价平仓单提示,默认 为true
	 * **/
	private static boolean marketCloseOrderTip;
	/**
	 * 限价开仓单提示,默认 为true
	 * **/
	private static boolean limitCreateOrderTip;
	/**
	 * 限价平仓单提示,默认 为true
	 * **/
	private static boolean limitCloseOrderTip;


	public static boolean isLimitCloseOrderTip() {
		return limitCloseOrderTip;
	}

	public static boolean isLimitCreateOrderTip() {
		return limitCreateOrderTip;
	}

	public static boolean isMarketCloseOrderTip() {
		return marketCloseOrderTip;
	}

	public static boolean isMarketCreateOrderTip() {
		return marketCreateOrderTip;
	}

	/**
	 * Package-private, so only classes in the cfg package can change these flags. Saving a
	 * preference does not update them until initConfig runs again.
	 */
	static void setLimitCloseOrderTip(boolean limitCloseOrderTip) {
		SystemConfig.limitCloseOrderTip = limitCloseOrderTip;
	}

	static void setLimitCreateOrderTip(boolean limitCreateOrderTip) {
		SystemConfig.limitCreateOrderTip = limitCreateOrderTip;
	}

	static void setMarketCloseOrderTip(boolean marketCloseOrderTip) {
		SystemConfig.marketCloseOrderTip = marketCloseOrderTip;
	}

	static void setMarketCreateOrderTip(boolean marketCreateOrderTip) {
		SystemConfig.marketCreateOrderTip = marketCreateOrderTip;
	}
	
}
