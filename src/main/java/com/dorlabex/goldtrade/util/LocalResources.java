/*
 * Keeps a static map from keys to text, loaded from one XML asset chosen by the default locale's
 * country. init(context) must run before any getter finds a value; until then every getter returns
 * null or its default. The typed getters read the string and parse it, and they fall back to the
 * default when the key is missing or parsing fails. For example, getInt("k", 5) returns 5 when the
 * stored value is "abc", because the NumberFormatException is logged and the default is kept.
 */
package com.dorlabex.goldtrade.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class LocalResources {

	private static final String TAG = "LocalResources";
	private static final String CODE = "UTF-8";
	/**
	 * Countries other than CN, TW and US keep this zh_CN file; the static block only replaces it
	 * for those three codes.
	 */
	static String FILE_NAME = "zh_CN_res.xml";

	static HashMap<String, String> hashMaps = new HashMap<String, String>();
	static {
		String country = Locale.getDefault().getCountry();
		if ("CN".equals(country)) {
			FILE_NAME = "zh_CN_res.xml";
		}
		if ("TW".equals(country)) {
			FILE_NAME = "zh_TW_res.xml";
		}
		if ("US".equals(country)) {
			FILE_NAME = "en_US_res.xml";
		}
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			String str = getString(key);
			// Boolean.parseBoolean never throws, so any text other than "true" in any letter case
			// gives false, not the default.
			if (str != null && str != "") {
				value = Boolean.parseBoolean(str);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return value;
	}

	public static double getDouble(String key) {
		return getDouble(key, 0);
	}

	public static double getDouble(String key, double defaultValue) {
		double value = defaultValue;
		try {
			String str = getString(key);
			if (str != null && str != "") {
				value = Double.parseDouble(str);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return value;
	}

	public static float getFloat(String key) {
		return getFloat(key, 0);
	}

	public static float getFloat(String key, float defaultValue) {
		float value = defaultValue;
		try {
			String str = getString(key);
			if (str != null && str != "") {
				value = Float.parseFloat(str);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return value;
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defaultValue) {
		int value = defaultValue;
		try {
			String str = getString(key);
			if (str != null && str != "") {
				value = Integer.parseInt(str);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return value;
	}

	/**
	 * Returns null when the key is missing; keys not yet loaded by init are also missing.
	 */
	public static String getString(String key) {
		String value = null;
		if (hashMaps.containsKey(key)) {
			value = hashMaps.get(key);
		}
		return value;
	}

	public static String getString(String key, String defaultValue) {
		String value = getString(key);

		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Each call parses the file again and overwrites matching keys, but it never clears entries
	 * already in the map.
	 */
	public static void init(Context context) {
		if (hashMaps == null) {
			hashMaps = new HashMap<String, String>();

		}
		initXml(context);
	}

	static void initXml(Context context) {
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().getAssets()
					.open(FILE_NAME);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, CODE);
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

				switch (xpp.getEventType()) {
				case XmlPullParser.START_TAG:
					// The key and value are taken by attribute position, 0 and 1, not by name, so
					// the attribute order in each item element matters. A later item with the same
					// key replaces an earlier one. If parsing fails, the items read before the
					// failure stay in the map.
					if (xpp.getName().equals("item")) {
						String eleKey = xpp.getAttributeValue(0);
						String eleValue = xpp.getAttributeValue(1);

						hashMaps.put(eleKey, eleValue);
					}
					break;
				}

				xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
