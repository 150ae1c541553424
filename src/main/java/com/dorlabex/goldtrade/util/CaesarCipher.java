/*
 * Turns a string into a shifted form by moving letters and digits a fixed distance.
 */
package com.dorlabex.goldtrade.util;

public class CaesarCipher {
	private static final int SHIFT = 3;

	/**
	 * Shifts ASCII letters by SHIFT within their case and digits by SHIFT modulo 10; every other
	 * character is unchanged. Null gives "".
	 */
	public static String encrypt(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 'a' && c <= 'z') {
				// Wraps within the alphabet: 'y' is 24, and (24 + 3) % 26 = 1 gives 'b'; likewise
				// 'Z' gives 'C'. Non-ASCII letters are left as they are.
				c = (char) ('a' + (c - 'a' + SHIFT) % 26);
			} else if (c >= 'A' && c <= 'Z') {
				c = (char) ('A' + (c - 'A' + SHIFT) % 26);
			} else if (c >= '0' && c <= '9') {
				// Digits wrap at 10: '8' gives (8 + 3) % 10 = 1, so it becomes '1'.
				c = (char) ('0' + (c - '0' + SHIFT) % 10);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
