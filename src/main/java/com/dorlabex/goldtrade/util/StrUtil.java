/*
 * Small string helpers for zero padding and hex display.
 */
package com.dorlabex.goldtrade.util;

public class StrUtil {

	/**
	 * Left-pads s with '0' to len characters. Longer strings are returned unchanged.
	 */
	public static String padLeft(String s, int len) {
		StringBuilder sb = new StringBuilder();
		// The loop runs len - s.length() times; for "12345" with len 3 it does not run at all. A
		// null s throws NullPointerException.
		for (int i = s.length(); i < len; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	/**
	 * Same as padLeft; for example "123" with len 6 gives "000123".
	 */
	public static String padZero(String s, int len) {
		return padLeft(s, len);
	}

	/**
	 * For log text, e.g. 65537 gives "0x10001".
	 */
	public static String intToHStr(int v) {
		// Negative values print as two's complement: -1 gives "0xffffffff".
		return "0x" + Integer.toHexString(v);
	}
}
