/*
 * Hashes a string with a named digest algorithm and returns the result as hex text.
 */
package com.dorlabex.goldtrade.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaEncrypt {

	/**
	 * Digest of the UTF-8 bytes of src as lowercase hex. An empty or null alg means SHA-256. An
	 * unknown algorithm gives null.
	 */
	public static String Encrypt(String src, String alg) {
		if (alg == null || "".equals(alg)) {
			alg = "SHA-256";
		}
		try {
			MessageDigest md = MessageDigest.getInstance(alg);
			// A null src throws NullPointerException. SHA-256 gives 64 hex digits and MD5 gives
			// 32.
			return EncryptHelper.bytesToHexString(md.digest(src.getBytes(Charset.forName("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
