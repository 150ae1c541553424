/*
 * Tests the app's HTTP jobs: the update check and download, silent crash reports, and
 * trading-server discovery. Each test gets a new temporary folder. Its www directory is served by
 * HttpStandIn on DEFAULT_PORT, and the server writes received crash reports to reports.txt beside
 * it. Tests set up what the app will fetch by writing files into root (update.xml, the apk,
 * servers.txt). The server is started before each test and stopped after, so the fixed port is
 * free for the next one.
 */
package com.dorlabex.goldtrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.AppUpdateActivity;
import com.dorlabex.goldtrade.activity.LoginActivity;
import com.dorlabex.goldtrade.activity.MainActivity;
import com.dorlabex.goldtrade.activity.MobileTraderWindow;
import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.services.WebAddressSettingService;
import com.dorlabex.goldtrade.stub.HttpStandIn;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The jobs that talk HTTP (update, crash report, server discovery) against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpStandIn web;
	/**
	 * The directory whose files the HTTP server serves by name, such as update.xml and gt.apk.
	 */
	private File root;
	/**
	 * Created only when the first report arrives, which is why the crash test checks isFile before
	 * reading.
	 */
	private File reports;

	@Before
	public void setUp() throws Exception {
		root = tmp.newFolder("www");
		reports = new File(tmp.getRoot(), "reports.txt");
		// The fixed port matters: writeUpdate puts DEFAULT_PORT into the download url, so both
		// must name the same server.
		web = HttpStandIn.start(HttpStandIn.DEFAULT_PORT, root, reports);
	}

	@After
	public void tearDown() {
		web.stop();
	}

	@Test
	public void olderVersionGoesOnNewerIsDownloadedAndInstalled() throws Exception {
		// 0.9 is below the app's own version name (1.0, as the crash report shows), so no update
		// prompt appears and MainActivity goes straight on to the home window.
		writeUpdate("0.9", "gt.apk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null, 5000);
		// On a first run the declaration dialog comes before the home window, so accepting it is
		// what lets MainActivity start the next screen.
		if (ShadowDialog.getLatestDialog() != null) { // the declaration, when not agreed yet
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 2000);
		}
		assertEquals(MobileTraderWindow.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Random content makes the byte-for-byte comparison below prove the downloaded file is the
		// served one.
		byte[] apk = new byte[5000];
		new Random().nextBytes(apk);
		Files.write(new File(root, "gt.apk").toPath(), apk);
		writeUpdate("9.9", "gt.apk");
		ShadowDialog.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With 9.9 on the server, the second start must raise the update prompt, and its message
		// names the offered version.
		assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("9.9"));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> shadowOf(main2).peekNextStartedActivity() != null, 2000);
		// The download screen is built from the intent the accepted prompt started.
		AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class, shadowOf(main2).getNextStartedActivity()).setup().get();
		// Up to 10 s for the download to finish and the install intent to be started.
		assertTrue(AppDriver.idleUntil(() -> shadowOf(update).peekNextStartedActivity() != null, 10000));
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File got = new File(install.getData().getPath());
		// Both paths are made canonical so that relative parts or links cannot make equal files
		// compare unequal.
		assertEquals(new File(update.getFilesDir(), "download/gt.apk").getCanonicalFile(), got.getCanonicalFile());
		assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
		// After the download completes, the progress bar must read 10000.
		assertEquals(10000, ((ProgressBar) update.findViewById(R.id.progressBar)).getProgress());

		// A minor part of two digits is newer than one of one digit: 1.10 is offered over 1.9.
		shadowOf(update.getPackageManager()).getInternalMutablePackageInfo(update.getPackageName()).versionName = "1.9";
		writeUpdate("1.10", "gt.apk");
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
		// If the parts were compared as text or as one decimal number, 1.10 would come out as not
		// newer than 1.9. The prompt naming 1.10 shows the minor parts are compared as numbers, 10
		// against 9.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("1.10"));
	}

	@Test
	public void silentCrashReportReachesServerWithItsFields() throws Exception {
		// The nanoTime suffix makes this run's report recognisable in reports.txt.
		String mark = "crash-" + System.nanoTime();
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException(mark));
		// read gives an empty string while the file is missing or unreadable, so the condition
		// simply stays false until the report has been written.
		assertTrue(AppDriver.idleUntil(() -> reports.isFile() && read(reports).contains(mark), 10000));
		String r = read(reports);
		// Each field is stored as a key=value line, so the trailing newline pins the whole value,
		// not just a prefix.
		assertTrue(r, r.contains("traceVo.packageName=com.dorlabex.goldtrade.activity\n"));
		assertTrue(r, r.contains("traceVo.appVersionName=1.0\n"));
		assertTrue(r, r.contains("traceVo.appVersionCode=1\n"));
		assertTrue(r, r.contains("traceVo.androidVersion="));
		assertTrue(r, r.contains("traceVo.phoneModel="));
		assertTrue(r, r.contains("traceVo.brand="));
		assertTrue(r, r.contains("traceVo.stackTrace=java.lang.IllegalStateException: " + mark));
	}

	@Test
	public void discoveryGivesLoginTheServerWithMatchingKey() throws Exception {
		// Each line reads ip|port|1|two tokens. The first entry's tokens differ and the second's
		// match, and only the second, port 19997, is expected to reach the login screen.
		Files.write(new File(root, "servers.txt").toPath(),
				"127.0.0.1|19998|1|aa11 bb22\n127.0.0.1|19997|1|cc33 cc33\n".getBytes(StandardCharsets.UTF_8));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView net = login.findViewById(R.id.txtNet);
		// txtNet shows the chosen server as ip:port, and the assertion message shows what it held
		// if the wait timed out.
		assertTrue(net.getText().toString(), AppDriver.idleUntil(() -> net.getText().toString().equals("127.0.0.1:19997"), 5000));
	}

	@Test
	public void discoveryFromAServerThatStallsEndsWithNoServer() throws Exception {
		// Port 0 picks a free port. The socket is bound to loopback with a backlog of one, and
		// try-with-resources closes it when the test ends.
		try (ServerSocket stalling = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Socket[] accepted = new Socket[1];
			new Thread(() -> {
				try {
					accepted[0] = stalling.accept();
					// The reply promises 1000 body bytes but sends only a few and then keeps the
					// connection open, so the discovery read stalls instead of seeing end of
					// stream.
					accepted[0].getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n<servers>".getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					// the test ends first
				}
			}).start();
			List<Integer> got = new ArrayList<Integer>();
			// The handler runs on the main looper, so got fills only while idleUntil drives that
			// looper.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					got.add(msg.what);
				}
			};
			// Discovery blocks on the stalled read, so it runs on its own thread. Making it a
			// daemon keeps a hung read from keeping the JVM alive.
			Thread discovery = new Thread(() -> WebAddressSettingService.getInstance(handler).getRealSockectServer("http://127.0.0.1:" + stalling.getLocalPort() + "/"));
			discovery.setDaemon(true);
			discovery.start();
			// The test passes only if discovery gives up by itself within 10 s and reports
			// Get_Server_FAIL.
			assertTrue(AppDriver.idleUntil(() -> got.contains(LocalMessage.Get_Server_FAIL), 10000));
			// accepted[0] stays null if the client never connected before the wait ended.
			if (accepted[0] != null) {
				accepted[0].close();
			}
		}
	}

	/**
	 * Writes update.xml naming the offered version and file, with a download url on this test's
	 * HTTP port, replacing any earlier copy.
	 */
	private void writeUpdate(String version, String name) throws Exception {
		String xml = "<update><version>" + version + "</version><name>" + name + "</name><url>http://127.0.0.1:"
				+ HttpStandIn.DEFAULT_PORT + "/" + name + "</url></update>";
		Files.write(new File(root, "update.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Any failure, including a missing file, yields an empty string, which is what lets the
	 * polling conditions above use it without a try block.
	 */
	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
