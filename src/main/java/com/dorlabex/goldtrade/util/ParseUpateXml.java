/*
 * Flattens a small XML document into a map from the name of each top-level element to its text.
 */
package com.dorlabex.goldtrade.util;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the update description, for example
 * &lt;update&gt;&lt;version&gt;1.1&lt;/version&gt;&lt;name&gt;goldtrade.apk&lt;/name&gt;&lt;url&gt;http://host/goldtrade.apk&lt;/url&gt;&lt;/update&gt;.
 */
public class ParseUpateXml {

	/**
	 * Every child element of the root becomes an entry, keyed by its tag name, with its trimmed
	 * text as value. The stream is closed.
	 */
	public static HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Depth 2 means direct children of the root; deeper elements and the root's own
				// text are skipped.
				if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					String tag = parser.getName();
					// nextText fails for an element that contains child elements, and a repeated
					// tag keeps its last text.
					map.put(tag, parser.nextText().trim());
				}
				eventType = parser.next();
			}
		} finally {
			// Closed in the finally block, so the stream is also closed after a parse error.
			inStream.close();
		}
		return map;
	}
}
