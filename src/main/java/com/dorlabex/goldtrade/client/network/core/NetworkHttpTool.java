/*
 * Opens an HTTP GET for a URL and hands back the open body stream.
 */
package com.dorlabex.goldtrade.client.network.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHttpTool {

	/**
	 * HTTP GET of url; returns the response body, which the caller must close. Only the connect
	 * timeout is set, to 3000 ms.
	 */
	public static InputStream getXmlIn(String url) throws IOException {
		// The cast assumes an http or https URL; any other scheme fails with a ClassCastException.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(3000);
		conn.setRequestMethod("GET");
		// getInputStream throws IOException for an error status such as 404, so only the body of a
		// successful response is returned.
		return conn.getInputStream();
	}
}
