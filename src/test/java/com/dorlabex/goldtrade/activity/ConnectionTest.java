/*
 * Covers the connection's life: logging in, wrong passwords, switching markets, reconnecting after
 * drops, being pushed out by a second login, and exiting. Each test talks to the trading server
 * that AppDriver starts and ends with AppDriver.exit. Several tests read internal state directly:
 * SocketService's login flags, CliNetMgr's transport worker, the main looper's queue and the
 * server's connection set. helper home follows the login screen to the home window and ends the
 * login screen, the way Android would.
 */
package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.widget.TextView;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.client.business.req.PacketLoginReq;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.client.info.Quote;
import com.dorlabex.goldtrade.util.DHHelper;
import com.dorlabex.goldtrade.util.EncryptHelper;
import com.dorlabex.goldtrade.util.VailManager;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Set;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in, staying connected and leaving, against the trading stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@After
	public void tearDown() {
		AppDriver.exit();
	}

	@Test
	public void wrongPasswordShowsItsReturnCodeOnTheLoginScreen() throws Exception {
		// Starts the trading server only; the login itself is typed by hand, so that a failed
		// attempt can be checked.
		AppDriver.server();
		LoginActivity login = AppDriver.typeLogin("demo1", "wrong1").get();
		// ResCode maps the return code "4004" to the text the login screen must toast.
		String want = ResCode.getValue("4004");
		assertTrue(AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null
				&& want.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString()), 30000));
		// A refused login leaves the flag false, the screen open and no next screen started.
		assertFalse(SocketService.loginReqOk);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());

		// Typed again on the same screen, over the connection the first try opened.
		((TextView) login.findViewById(R.id.txtloginPwd)).setText("111111");
		((TextView) login.findViewById(R.id.txtVailCode)).setText(new String(VailManager.chs));
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(AppDriver.idleUntil(() -> SocketService.loginReqOk, 30000));
	}

	@Test
	public void homeSwitchesToMarketTwoAndBack() throws Exception {
		MobileTraderWindow home = home(AppDriver.login("demo1", "111111"));
		// The market-two button sets the shared market index to 2, closes home and starts the GDSH
		// window. The other button sets it back to 1.
		home.findViewById(R.id.btnGDSH).performClick();
		assertEquals(2, HomePageBaseActivity.iHomePageMarket);
		assertTrue(home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(GDSHMobileTraderWindow.class.getName(), next.getComponent().getClassName());

		GDSHMobileTraderWindow gdsh = Robolectric.buildActivity(GDSHMobileTraderWindow.class, next).setup().get();
		assertTrue(AppDriver.idleUntil(() -> gdsh.findViewById(R.id.btnGGZX) != null, 5000));
		gdsh.findViewById(R.id.btnGGZX).performClick();
		assertEquals(1, HomePageBaseActivity.iHomePageMarket);
		assertTrue(gdsh.isFinishing());
		assertEquals(MobileTraderWindow.class.getName(), shadowOf(gdsh).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void droppedConnectionLogsInAgainByItself() throws Exception {
		AppDriver.login("demo1", "111111");
		// The old worker is kept only to detect its replacement by identity.
		Object before = CliNetMgr.getTransportWorker();
		AppDriver.server().dropClients();
		// A new transport, logged in again; the stand-in pushes quotes only to logged-in connections.
		assertTrue(AppDriver.idleUntil(() -> CliNetMgr.getTransportWorker() != before, 10000));
		// Compares the quote object by identity: a new one for id 1 proves pushes arrive again,
		// which the server sends only after the new login.
		Quote last = SessionInfo.getInstance().getQuoteMap().get(1);
		assertTrue(AppDriver.idleUntil(() -> SocketService.loginOk && DHHelper.ExChangeCheckKeyOk
				&& SessionInfo.getInstance().getQuoteMap().get(1) != last, 30000));
		// Only the new CliNetMgr keeps its 100 ms timer; the replaced one's has stopped.
		assertEquals(1, netTimers());
	}

	@Test
	public void queriesAfterLoginGoAgainWhenTheNetworkComesBack() throws Exception {
		AppDriver.server();
		AppDriver.typeLogin("demo1", "111111");
		assertTrue(AppDriver.idleUntil(() -> SocketService.loginOk, 30000));
		// The phone's network is gone for a few ticks just as the commodity list is due.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The network reports none for about 500 ms. idleUntil with a condition that is never true
		// simply runs the looper for that time.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppDriver.idleUntil(() -> false, 500);
		shadowOf(cm).setActiveNetworkInfo(net);
		// After the network comes back, the queries must go again and be answered, so that
		// loginReqOk turns true.
		assertTrue(AppDriver.idleUntil(() -> SocketService.loginReqOk, 20000));
	}

	@Test
	public void secondLoginOfTheAccountPutsTheFirstOut() throws Exception {
		MobileTraderWindow home = home(AppDriver.login("demo1", "111111"));
		// The second client's socket is closed by try-with-resources once the checks are done.
		try (SSLSocket other = secondLogin("demo1", "111111")) {
			assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(home.getText(R.string.TIP_OTHER_LOGIN), shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs the dialog's work, which must finish home and leave no transport.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(home.isFinishing());
			assertNull(CliNetMgr.getTransportWorker());
		}
	}

	@Test
	public void exitClosesTheScreensAndTheConnection() throws Exception {
		MobileTraderWindow home = home(AppDriver.login("demo1", "111111"));
		// Choosing exit and then the negative button must change nothing: home stays open and the
		// transport is kept.
		shadowOf(home).clickMenuItem(R.id.menu_exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		assertNotNull(CliNetMgr.getTransportWorker());

		// conns is the server's live set, so later reads of its size see connections closing.
		Set<?> conns = serverConns();
		int open = conns.size();
		// The more button opens the same confirmation, and the positive button this time must
		// close home and drop the transport.
		home.findViewById(R.id.more).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertNull(CliNetMgr.getTransportWorker());
		// The stand-in sees the client go, and nothing reconnects after CliNetMgr's 5 s wait.
		assertTrue(AppDriver.idleUntil(() -> conns.size() < open, 3000));
		// 6500 ms runs past CliNetMgr's 5 s wait, so any reconnect would have happened by then.
		AppDriver.idleUntil(() -> false, 6500);
		assertNull(CliNetMgr.getTransportWorker());
		assertEquals(open - 1, conns.size());
	}

	/** Follows the login screen to the home window it starts, ending the login screen as Android would. */
	private static MobileTraderWindow home(ActivityController<LoginActivity> login) {
		assertTrue(AppDriver.idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null, 5000));
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		// The login screen is paused, stopped and destroyed before home is built, as happens on a
		// real device after a switch.
		login.pause().stop().destroy();
		MobileTraderWindow home = Robolectric.buildActivity(MobileTraderWindow.class, next).setup().get();
		assertTrue(AppDriver.idleUntil(() -> home.findViewById(R.id.btnGDSH) != null, 5000));
		// Resetting here means that later tests looking for the latest dialog see only dialogs
		// raised after home opened.
		ShadowDialog.reset();
		return home;
	}

	/** A second client: TLS with the app's key stores and a LoginReq under the pre-shared key. */
	private static SSLSocket secondLogin(String account, String pwd) throws Exception {
		// The same password opens both stores: the client key store and the CA store.
		char[] pass = SocketService.CLIENT_KET_PASSWORD.toCharArray();
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		KeyStore keys = KeyStore.getInstance("BKS");
		keys.load(assets.open("keyStore.bks"), pass);
		KeyStore ca = KeyStore.getInstance("BKS");
		ca.load(assets.open("ca.bks"), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
		kmf.init(keys, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
		tmf.init(ca);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Connects to the address and port the app's own CliNetMgr uses.
		SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(CliNetMgr.ip, CliNetMgr.port);
		// PacketLoginReq encrypts with the app's session key; a new connection starts on the old one.
		String key = EncryptHelper.keystr;
		// The first 32 bytes of the built packet are left as they are. The rest is decrypted with
		// the app's current key and encrypted again with oldKeystr in the same place.
		byte[] p = new PacketLoginReq(account, pwd, "second-login").packet();
		byte[] body = EncryptHelper.des3(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(p, 32, p.length));
		System.arraycopy(EncryptHelper.des3(Cipher.ENCRYPT_MODE, EncryptHelper.oldKeystr, body), 0, p, 32, p.length - 32);
		s.getOutputStream().write(p);
		s.getOutputStream().flush();
		return s;
	}

	/** CliNetMgr's timer tasks waiting on the main looper. */
	private static int netTimers() throws Exception {
		// These reflective reads use the private head field of MessageQueue and the next link of
		// Message, to walk the queue's pending messages in order.
		java.lang.reflect.Field head = MessageQueue.class.getDeclaredField("mMessages");
		java.lang.reflect.Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int n = 0;
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
			// A message counts when its callback's class name begins with CliNetMgr's name
			// followed by $, meaning a nested or anonymous class of CliNetMgr.
			if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(CliNetMgr.class.getName() + "$")) {
				n++;
			}
		}
		return n;
	}

	/** The stand-in's open connections (its package-private set). */
	private static Set<?> serverConns() throws Exception {
		// Reads the field from the same server object that AppDriver.server() returns, so the set
		// is the live one and not a copy.
		java.lang.reflect.Field f = AppDriver.server().getClass().getDeclaredField("conns");
		f.setAccessible(true);
		return (Set<?>) f.get(AppDriver.server());
	}
}
