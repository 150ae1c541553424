// Stand-in for the app's web servers (update, crash report, server list), for local runs and tests.
package com.dorlabex.goldtrade.stub;

import com.dorlabex.goldtrade.util.EncryptHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.crypto.Cipher;

/**
 * Serves, on 127.0.0.1:
 * <ul>
 * <li>GET /server/NNN.xml: the server list the login screen discovers, built from root/servers.txt
 * (one server a line, "ip|port|x|check key"): each address encrypted as
 * EncryptHelper.DecryptConnString reads it, with its key;</li>
 * <li>POST /appTrace/addLog.do: a crash report, whose form fields are appended, decoded, one
 * "name=value" a line after a "== report" line, to the reports file;</li>
 * <li>GET of any other path: the file of that name under root (update.xml, the update's file).</li>
 * </ul>
 */
public final class HttpStandIn {
	public static final int DEFAULT_PORT = 18080;

	private final HttpServer http;
	private final File root;
	private final File reports;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File root = new File(args.length > 1 ? args[1] : "stubs/httpserver/www");
		File reports = new File(args.length > 2 ? args[2] : "target/crash-reports.txt");
		start(port, root, reports);
		System.out.println("HttpStandIn listening on 127.0.0.1:" + port + ", serving " + root + ", reports to " + reports);
	}

	/** Starts serving root on 127.0.0.1:port; posted crash reports are appended to reports. */
	public static HttpStandIn start(int port, File root, File reports) throws IOException {
		return new HttpStandIn(port, root, reports);
	}

	private HttpStandIn(int port, File root, File reports) throws IOException {
		this.root = root;
		this.reports = reports;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && path.equals("/appTrace/addLog.do")) {
				addReport(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/server/\\d{3}\\.xml")) {
				reply(ex, 200, "text/xml; charset=utf-8", serverList().getBytes(StandardCharsets.UTF_8));
			} else {
				File f = new File(root, path);
				if (path.contains("..") || !f.isFile()) {
					reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
				}
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized void addReport(String form) throws IOException {
		StringBuilder sb = new StringBuilder("== report\n");
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			sb.append(name).append('=').append(value).append('\n');
		}
		reports.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(reports.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private String serverList() throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<servers>\n");
		for (String line : Files.readAllLines(new File(root, "servers.txt").toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			byte[] enc = EncryptHelper.des3(Cipher.ENCRYPT_MODE, EncryptHelper.oldKeystr, f[0].getBytes(StandardCharsets.UTF_8));
			sb.append("<server><address value=\"").append(EncryptHelper.bytesToHexString(enc))
					.append("\"/><key value=\"").append(f[1]).append("\"/></server>\n");
		}
		return sb.append("</servers>\n").toString();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
