/*
 * Numeric server result codes, plus lookups into the ResCode resource bundle, which is loaded when
 * the class is first used.
 */
package com.dorlabex.goldtrade.cfg;

import java.util.ResourceBundle;

public class ResCode {
	private static ResourceBundle rs = ResourceBundle.getBundle("com.dorlabex.goldtrade.cfg.ResCode");
	public final static int QUOTE_UNUSE = 1025;//行情服务停用
	public final static int USER_NOT_EXISTS = 4001;//用户不存在
	public final static int PASSWORD_ERROR = 4004;//密码错误
	/**
	 * Same value as MARKET_ORDER_SUCCESS.
	 */
	public final static int LOGIN_SUCCESS = 99999;//登录成功
	public final static int STATUS_LOGIN_OTHER = 4006;//用户在其他地方登录
	public final static int MARKET_ORDER_SUCCESS=99999;//市价单返回正常码
	public final static int MARKET_ORDER_UNKNOWERR=99000;//市价单返回错误码

	public static String getValue(String key) {
		// Throws MissingResourceException when the key has no entry.
		return rs.getString(key);
	}
	
	public static void main(String[] args) {
		System.out.println(ResCode.getValue("1025"));
	}
}
