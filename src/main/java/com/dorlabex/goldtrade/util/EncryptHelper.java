/*
 * Every packet body passes through des3 with whatever keystr holds at that moment, so both sides
 * must switch keys at the same point of the exchange; server addresses always use the pre-shared
 * key. des3 builds its key and cipher anew on each call and keeps no state between calls. The hex
 * helpers convert between bytes and their text form.
 */
package com.dorlabex.goldtrade.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES-CBC (PKCS5 padding) of packet bodies with the current key string, plus hex helpers.
 */
public class EncryptHelper {
	/**
	 * Protocol constants, chosen here once: the pre-shared key (20 ASCII characters); the key
	 * string's UTF-8 bytes copied into 24 bytes, zero-padded or truncated; a fixed all-zero IV.
	 */
	public static final String oldKeystr = "Gx7qLm2VtR9wKc4NpZ8s";
	/**
	 * DESede takes 24 key bytes, which are three 8-byte DES keys.
	 */
	private static final int KEY_LEN = 24;
	private static final byte[] IV = new byte[8];
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The key in use. It is oldKeystr until the key check succeeds, then the first 20 characters
	 * of the DH key; CliNetMgr.setInstanceNull restores oldKeystr.
	 */
	public static volatile String keystr = oldKeystr;

	/**
	 * Reads keystr at call time, so a body encrypted before a key change cannot be decrypted with
	 * des3DecodeCBC after it.
	 */
	public static byte[] des3EncodeCBC(byte[] data) throws Exception {
		return des3(Cipher.ENCRYPT_MODE, keystr, data);
	}

	public static byte[] des3DecodeCBC(byte[] data) throws Exception {
		return des3(Cipher.DECRYPT_MODE, keystr, data);
	}

	public static byte[] des3(int mode, String key, byte[] data) throws Exception {
		byte[] keyBytes = new byte[KEY_LEN];
		byte[] src = key.getBytes(UTF8);
		// For example, a 20-character ASCII key fills 20 bytes and leaves 4 zero bytes; any bytes
		// past the 24th are dropped.
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, KEY_LEN));
		// The key and the cipher are made on each call, so concurrent calls share no Cipher
		// object.
		SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, secretKey, new IvParameterSpec(IV));
		// With the wrong key, decryption usually fails here with a padding exception, which is
		// passed on to the caller.
		return cipher.doFinal(data);
	}

	/**
	 * Server addresses are fetched before any connection, so they are always decrypted with the
	 * pre-shared key. The bytes become a String in the platform default charset.
	 */
	public static String DecryptConnString(String s) throws Exception {
		return new String(des3(Cipher.DECRYPT_MODE, oldKeystr, parseHexStr2Byte(s)));
	}

	/**
	 * Two hex digits per byte, either case. Null or empty text gives null.
	 */
	public static byte[] parseHexStr2Byte(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}
		// An odd length drops the last digit: "abc" gives one byte, 0xab. A pair that is not hex
		// throws NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			// "ff" parses to 255, and the cast keeps its low 8 bits, giving -1.
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	/**
	 * Two lowercase hex digits per byte.
	 */
	public static String bytesToHexString(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte v : b) {
			// The mask stops sign extension: byte -1 becomes 255 and prints as "ff", not
			// "ffffffff".
			sb.append(String.format("%02x", v & 0xff));
		}
		return sb.toString();
	}
}
