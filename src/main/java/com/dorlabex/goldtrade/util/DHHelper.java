/*
 * Generates Diffie-Hellman key pairs and derives the shared secret, passing every big number as a
 * lowercase hex string. init_A_key lets the provider pick p and g and stores them in the static
 * dh_p and dh_g, which any caller can read and each later call overwrites. init_B_key rebuilds
 * those parameters from hex to make a second pair on the same group. get_dh_key raises the peer's
 * public value to one's own private value modulo p. main runs this sequence twice and prints a
 * line when both sides' keys match.
 */
package com.dorlabex.goldtrade.util;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHHelper {
	public static final String DHHelper_DH_KEY = "DH";

	public static final String DH_PUBLIC_KEY = "DH_PUBLIC_KEY";
	public static final String DH_PRIVATE_KEY = "DH_PRIVATE_KEY";

	public static String dh_p;
	public static String dh_g;
	public static String client_key;
	public static String client_pubkey;
	public static String client_prikey;
	public static String server_pubkey;

	public static Map<String, String> client_keymap;

	public static boolean ExChangeKeyOk = false;
	public static boolean ExChangeCheckKeyOk = false;

	public static String client_key_Abstract;

	public static Map<String, String> init_A_key(int length, String g_str)
			throws NoSuchAlgorithmException {
		KeyPairGenerator keypairgenerator = KeyPairGenerator
				.getInstance(DHHelper_DH_KEY);
		// initialize(length) sets the size of p in bits and leaves the choice of p and g to the
		// provider; main asks for 512.
		keypairgenerator.initialize(length);

		KeyPair keypair = keypairgenerator.generateKeyPair();

		DHPublicKey pub = (DHPublicKey) keypair.getPublic();
		DHPrivateKey pri = (DHPrivateKey) keypair.getPrivate();

		// The group is read back from the generated public key, so the p and g recorded here are
		// the ones this pair was built on.
		DHParameterSpec dhp = pub.getParams();

		// keep the generated p and g
		dh_p = dhp.getP().toString(16);
		dh_g = dhp.getG().toString(16);

		// compute Y
		String pubstr = pub.getY().toString(16);
		String pristr = pri.getX().toString(16);

		Map<String, String> keymap = new HashMap<String, String>();
		keymap.put(DH_PUBLIC_KEY, pubstr);
		keymap.put(DH_PRIVATE_KEY, pristr);
		return keymap;
	}

	public static Map<String, String> init_B_key(String p_value, String g_value)
			throws Exception {
		// Radix 16 accepts upper- or lower-case digits, so main's upper-case strings parse the
		// same as this class's output; a non-hex string throws NumberFormatException.
		BigInteger p = new BigInteger(p_value, 16);
		BigInteger g = new BigInteger(g_value, 16);
		DHParameterSpec dhp = new DHParameterSpec(p, g);
		KeyPairGenerator keypairgenerator = KeyPairGenerator
				.getInstance(DHHelper_DH_KEY);
		// Initializing with the parameter spec rather than a size keeps the new pair on the peer's
		// p and g, which a matching shared secret requires.
		keypairgenerator.initialize(dhp);
		// 生成密钥对
		KeyPair keypair = keypairgenerator.genKeyPair();
		DHPublicKey pub = (DHPublicKey) keypair.getPublic();
		DHPrivateKey pri = (DHPrivateKey) keypair.getPrivate();
		String pubstr = pub.getY().toString(16);
		String pristr = pri.getX().toString(16);
		Map<String, String> keymap = new HashMap<String, String>();
		keymap.put(DH_PUBLIC_KEY, pubstr);
		keymap.put(DH_PRIVATE_KEY, pristr);
		return keymap;
	}

	public static String get_dh_key(String pri_str, String pub_str, String p_str) {
		BigInteger pri = new BigInteger(pri_str, 16);
		BigInteger pub = new BigInteger(pub_str, 16);
		BigInteger p = new BigInteger(p_str, 16);
		// pub^pri mod p gives (g^b)^a for one side and (g^a)^b for the other, the same number:
		// with p=23, g=5, a=6, b=15, A publishes 8, B publishes 19, and both get 2.
		BigInteger big = pub.modPow(pri, p);

		String result = big.toString(16);
		return result;
	}

	public static String dh_get_private_key(Map<String, String> map) {
		return map.get(DH_PRIVATE_KEY);
	}

	public static String dh_get_public_key(Map<String, String> map) {
		return map.get(DH_PUBLIC_KEY);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("\n\n以下是JAVA——DH算法的测试程序--\n");

		Map<String, String> a_key = init_A_key(512, "5");
		// init_B_key reads the dh_p and dh_g that init_A_key just stored, so these two calls must
		// run in this order.
		Map<String, String> b_key = init_B_key(dh_p, dh_g);
		String apri = a_key.get(DH_PRIVATE_KEY);
		String apub = a_key.get(DH_PUBLIC_KEY);
		String bpri = b_key.get(DH_PRIVATE_KEY);
		String bpub = b_key.get(DH_PUBLIC_KEY);

		System.out.println("g:" + dh_g);
		System.out.println("p:" + dh_p);
		System.out.println("A pri:" + apri);
		System.out.println("A pub:" + apub);
		System.out.println("B pri:" + bpri);
		System.out.println("B pub:" + bpub);

		String akey = get_dh_key(apri, bpub, dh_p);
		String bkey = get_dh_key(bpri, apub, dh_p);

		System.out.println("A KEY:" + akey);
		System.out.println("B KEY:" + bkey);
		if (akey.equals(bkey)) {
			System.out.println("correct: AKEY = BKEY");
		}

		System.out
				.println("\n\n \u4ee5\u4e0b\u5185\u5bb9\u4e3a\u4f7f\u7528LINUX\u4e0b\u9762C\u4ea7\u751f\u7684"
						+ "DH\u5bc6\u94a5\u53ca\u53c2\u6570\u6765\u8fdb\u884c\u7684\u6d4b\u8bd5\uff1a\n");
		Map<String, String> a_key_test = new HashMap<String, String>();
		a_key_test
				.put(DH_PRIVATE_KEY,
						"4DDC47AFE71DEAD0EA36CEF967BE019529415AFE08EF8463B3B3D595C74BFC1A21512EC7674347944F56B928B967566ADDF11DECE4B41A7C6822054833284B6D");
		a_key_test
				.put(DH_PUBLIC_KEY,
						"76B5EE35C914A1C7E541F780EE2984516A923CF41AB5373DFFDDB01685CAB75552B8C180197BA2730A12B63A1A7446019FF1EABC72EF534E381105BFF2644143");
		// The second run overwrites the shared dh_p and dh_g with fixed values and pairs a fixed A
		// map with a freshly generated B pair.
		dh_p = "D116DCF88ABC2F866F370DEF82189E24C4673FDE9405A6AD41B3859200DF70AA18C01C9858C1A97D5DB68B1CE024B26E645C0DD38E520F00D7397DE97EBAB643";
		dh_g = "5";
		Map<String, String> b_key_test = init_B_key(dh_p, dh_g);
		String apri_test = a_key_test.get(DH_PRIVATE_KEY);
		String apub_test = a_key_test.get(DH_PUBLIC_KEY);
		String bpri_test = b_key_test.get(DH_PRIVATE_KEY);
		String bpub_test = b_key_test.get(DH_PUBLIC_KEY);

		System.out.println("g:" + dh_g);
		System.out.println("p:" + dh_p);
		System.out.println("A pri:" + apri_test);
		System.out.println("A pub:" + apub_test);
		System.out.println("B pri:" + bpri_test);
		System.out.println("B pub:" + bpub_test);
		String akey_test = get_dh_key(apri_test, bpub_test, dh_p);
		String bkey_test = get_dh_key(bpri_test, apub_test, dh_p);
		System.out.println("A KEY:" + akey_test);
		System.out.println("B KEY:" + bkey_test);
		if (akey_test.equals(bkey_test)) {
			System.out.println("correct: AKEY = BKEY");
			System.out
					.println("经过以上测试，可以得到，上述的JAVA——DH算法完全可以与LINUX_C的DH进行密钥交换");
		}
	}
}
