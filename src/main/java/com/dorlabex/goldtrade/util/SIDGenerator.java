/*
 * Builds session ids by joining four fixed-length parts: the mac field, the login id (or a random
 * number when the id is 0), the nanoTime counter plus m_Pid, and another random number. The result
 * is upper-cased. The static counter m_Pid goes up on every call and sets the random range.
 */
package com.dorlabex.goldtrade.util;

import java.security.SecureRandom;

public class SIDGenerator {
	public static String m_Mac = "00000000";
	public static int m_LoginId = 0;
	public static int m_Pid = 0;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String GenerateSID(int loginid) {
		String sid = "";
		m_LoginId = loginid;
		m_Pid++;
		sid += GetFixedLengthStr(m_Mac, 8);
		String sTmp = "";
		if (m_LoginId == 0) {
			sTmp = GetRandomStr(m_Pid);
			sid += GetFixedLengthStr(sTmp, 8);
		} else {
			sTmp = m_LoginId + "";
			sid += GetFixedLengthStr(sTmp, 8);
		}
		long tick = System.nanoTime() + m_Pid;
		sTmp = tick + "";
		sid += GetFixedLengthStr(sTmp, 13);
		sTmp = GetRandomStr(m_Pid);
		sid += GetFixedLengthStr(sTmp, 3);
		return sid.toUpperCase();
	}

	/**
	 * A string longer than len keeps its last len characters, so a 15-digit tick keeps its last
	 * 13. A shorter or equal string, or null treated as empty, goes to StrUtil.padLeft.
	 */
	private static String GetFixedLengthStr(String str, int len) {
		try {
			if (str != null) {
				if ((str.length() - 1) >= len) {
					str = str.substring((str.length() - len), str.length());
				} else {
					str = StrUtil.padLeft(str, len);
				}
			} else {
				str = "";
				str = StrUtil.padLeft(str, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				str = "error12345";
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * Returns a number from 0 to pid-1. On the first GenerateSID call pid is 1, so the result is
	 * "0".
	 */
	private static String GetRandomStr(int pid) {
		return RANDOM.nextInt(pid) + "";
	}
}
