/*
 * Checksums a string as CRC32 text.
 */
package com.dorlabex.goldtrade.util;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class CRC32Helper {

	/**
	 * CRC32 of the UTF-8 bytes of s as 8 uppercase hex digits, zero-padded.
	 */
	public static String getCRC32(String s) {
		CRC32 crc = new CRC32();
		crc.update(s.getBytes(Charset.forName("UTF-8")));
		// For example, a value of 0x1A2B gives "00001A2B".
		return String.format("%08X", crc.getValue());
	}
}
