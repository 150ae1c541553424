/*
 * Drives BankActivity, entry 8 of the home window, against the trading server. Its tabs are
 * FundInOut, Sign and UnSign. Each helper opens the screens it needs afresh, and tab builds a
 * tab's activity from that tab's intent. Results are read from toasts, which are cleared just
 * before each action so that an old message cannot pass. The fetchable amount doubles as a signed
 * test: it is null when the bank answers that no account is signed.
 */
package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * Bank services from the home window: the bank's fetchable amount, transfers out and in, signing
 * and unsigning a bank account. Robolectric cannot run a TabActivity's embedded activities, so
 * each tab's screen is started from the intent BankActivity put in its tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTest {

	/**
	 * The toast text expected whenever a bank operation succeeds.
	 */
	private static final String OK = "操作成功";
	private static final String CARD = "6200000000000002";

	@After
	public void tearDown() {
		AppDriver.exit();
	}

	@Test
	public void transferOutAndInMovesTheBalanceAndTheFetchableAmount() throws Exception {
		AppDriver.login("demo1", "111111");
		double balance = balance();
		TabActivity bank = openBank();
		// All three tabs must be present, in the fixed order tags checks them.
		assertEquals(Arrays.asList("FundInOut", "Sign", "UnSign"), tags(bank));
		double fetchable = Double.parseDouble(fetchable(bank));

		Activity out = tab(bank, "FundInOut");
		// The transfer uses fund password 888888, and the screen must close itself once the
		// transfer succeeds.
		transfer(out, "100", "888888");
		assertEquals(OK, lastToast());
		assertTrue(out.isFinishing());
		assertEquals(fetchable - 100, Double.parseDouble(fetchable(openBank())), 0.001);
		assertEquals(balance - 100, balance(), 0.001);

		// A new FundInOut screen is needed for the inward transfer, because the outward one has
		// already finished.
		Activity in = tab(openBank(), "FundInOut");
		AutoCompleteTextView direction = in.findViewById(R.id.txtBankInOutType);
		// Row 1 of the direction list is the inward direction, as the text check on the next line
		// confirms.
		pick(direction, 1);
		assertEquals("入金", direction.getText().toString());
		transfer(in, "100", "888888");
		assertEquals(OK, lastToast());
		assertEquals(balance, balance(), 0.001);
	}

	@Test
	public void signThenUnsignChangesTheSignStatus() throws Exception {
		AppDriver.login("demo2", "222222");
		// A non-null fetchable amount means demo2 is still signed, so the sign flow below would
		// not start from an empty card field.
		if (fetchable(openBank()) != null) {
			// Left signed by an earlier run on this server: unsign and start a new session.
			unsign(openBank());
			AppDriver.exit();
			AppDriver.login("demo2", "222222");
		}
		Activity sign = tab(openBank(), "Sign");
		// A filled bank name shows the screen's bank query has answered, so the fields are ready
		// to be typed into.
		assertTrue(AppDriver.idleUntil(() -> ((TextView) sign.findViewById(R.id.txtBankName)).length() > 0, 5000));
		assertEquals("", ((TextView) sign.findViewById(R.id.txtBankCardNumber)).getText().toString());
		type(sign, R.id.txtBankCardNumber, CARD);
		type(sign, R.id.txtPaperType, "身份证");
		type(sign, R.id.txtPaperNumber, "110000198202020022");
		type(sign, R.id.txtFundPwd, "999999");
		sign.findViewById(R.id.btnSign).performClick();
		// The sign screen finishes itself on success, and afterwards the bank gives a fetchable
		// amount again.
		assertTrue(AppDriver.idleUntil(sign::isFinishing, 5000));
		assertEquals(OK, lastToast());
		assertNotNull(fetchable(openBank()));

		// Unsigning puts things back as they were, and afterwards the fetchable query is refused
		// once more.
		Activity unsign = unsign(openBank());
		assertEquals(CARD, ((TextView) unsign.findViewById(R.id.txtBankCardNumber)).getText().toString());
		assertEquals(OK, lastToast());
		assertNull(fetchable(openBank()));
	}

	@Test
	public void theBankPickedFromTheTypedListDecidesThePhoneBankPassword() throws Exception {
		AppDriver.login("demo2", "222222");
		TabActivity bank = openBank();
		Activity first = tab(bank, "Sign");
		assertTrue(AppDriver.idleUntil(() -> ((TextView) first.findViewById(R.id.txtBankName)).length() > 0, 5000));
		// A server whose banks include the one that asks for a phone bank password.
		SessionInfo.getBankInfoMap().put("中国银行", 4);
		try {
			for (String tag : new String[] { "Sign", "UnSign" }) {
				Activity screen = tab(bank, tag);
				AutoCompleteTextView name = screen.findViewById(R.id.txtBankName);
				assertTrue(AppDriver.idleUntil(() -> name.length() > 0, 5000));
				// The phone bank password field must stay hidden until this bank is picked, on
				// both the Sign and UnSign tabs.
				assertEquals(tag, View.INVISIBLE, screen.findViewById(R.id.txtPhoneBankPwd).getVisibility());
				// Typing "中" leaves only 中国银行 in the list, which is then picked.
				typeAndPick(name, "中", 0);
				assertEquals("中国银行", name.getText().toString());
				assertEquals(tag, View.VISIBLE, screen.findViewById(R.id.txtPhoneBankPwd).getVisibility());
			}
		} finally {
			SessionInfo.getBankInfoMap().remove("中国银行");
		}
	}

	/** Unsigns on the UnSign tab, whose bank and card come filled from the signing on record. */
	private static Activity unsign(TabActivity bank) throws Exception {
		// Waits until the bank name has been filled from the server, then confirms with fund
		// password 999999 and waits for the screen to close.
		Activity unsign = tab(bank, "UnSign");
		assertTrue(AppDriver.idleUntil(() -> ((TextView) unsign.findViewById(R.id.txtBankName)).length() > 0, 5000));
		type(unsign, R.id.txtFundPwd, "999999");
		unsign.findViewById(R.id.btnUnSign).performClick();
		assertTrue(AppDriver.idleUntil(unsign::isFinishing, 5000));
		return unsign;
	}

	@Test
	public void mistakesAreCaught() throws Exception {
		AppDriver.login("demo1", "111111");
		Activity fundInOut = tab(openBank(), "FundInOut");
		// the amount in words, to check the figures against, keeps every fen
		type(fundInOut, R.id.txtAmount, "0.57");
		assertEquals("伍角柒分", ((TextView) fundInOut.findViewById(R.id.txtAmountUpper)).getText().toString());
		// A wrong fund password and an empty amount must each be refused with their own toast, and
		// the screen must stay open for another try.
		transfer(fundInOut, "100", "000000");
		assertEquals("资金密码错误", lastToast());
		transfer(fundInOut, "", "888888");
		assertEquals("请输入正确的金额", lastToast());
		assertFalse(fundInOut.isFinishing());
	}

	private static void transfer(Activity fundInOut, String amount, String fundPwd) {
		// The button is enabled once the screen's account query has answered.
		assertTrue(AppDriver.idleUntil(() -> fundInOut.findViewById(R.id.btnInOut).isEnabled(), 5000));
		type(fundInOut, R.id.txtAmount, amount);
		type(fundInOut, R.id.txtFundPwd, fundPwd);
		// Clearing first means the wait below stops only at a toast caused by this click. Any
		// toast ends the wait, and callers check its text.
		ShadowToast.reset();
		fundInOut.findViewById(R.id.btnInOut).performClick();
		assertTrue(AppDriver.idleUntil(() -> lastToast() != null, 5000));
	}

	/** The bank's fetchable amount the FundInOut tab shows after "refresh", or null when the bank refuses (not signed). */
	private static String fetchable(TabActivity bank) throws Exception {
		// Every call builds a new FundInOut screen, so the amount read is always a fresh server
		// answer.
		Activity fundInOut = tab(bank, "FundInOut");
		TextView max = fundInOut.findViewById(R.id.txtBankOutMax);
		ShadowToast.reset();
		fundInOut.findViewById(R.id.btnFresh).performClick();
		// The wait ends either when the amount is filled or when a toast arrives. An empty field
		// at that point must mean the bank's not-signed refusal.
		assertTrue(AppDriver.idleUntil(() -> max.length() > 0 || lastToast() != null, 5000));
		if (max.length() == 0) {
			assertEquals("尚未签约银行账户", lastToast());
			return null;
		}
		return max.getText().toString();
	}

	/** The account balance the account-funds screen shows. */
	@SuppressWarnings("unchecked")
	private static double balance() {
		// Row 1 of the funds list is the account balance. Its content is parsed as it stands, with
		// no separators stripped.
		ListView list = AppDriver.open(AppDriver.home(), 6).findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7, 5000));
		return Double.parseDouble(((Map<String, Object>) list.getAdapter().getItem(1)).get("content").toString());
	}

	private static TabActivity openBank() {
		// Waits until the tab host has a current tag, which it has only once the tabs have been
		// added.
		TabActivity bank = (TabActivity) AppDriver.open(AppDriver.home(), 8);
		assertTrue(AppDriver.idleUntil(() -> bank.getTabHost().getCurrentTabTag() != null, 5000));
		return bank;
	}

	private static java.util.List<String> tags(TabActivity bank) {
		// Checks the known tags one by one, so the result keeps their fixed order and leaves out
		// any tab that is missing.
		ShadowTabHost host = Shadow.extract(bank.getTabHost());
		java.util.List<String> tags = new java.util.ArrayList<String>();
		for (String tag : new String[] { "FundInOut", "Sign", "UnSign" }) {
			if (host.getSpecByTag(tag) != null) {
				tags.add(tag);
			}
		}
		return tags;
	}

	/** Starts the screen of one of BankActivity's tabs from the intent the tab holds. */
	private static Activity tab(TabActivity bank, String tag) throws Exception {
		// Robolectric's tab host shadow keeps each spec's content intent. The intent names the
		// activity class, which is loaded by name and started through a full setup.
		ShadowTabHost host = Shadow.extract(bank.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tag));
		Intent intent = spec.getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Opens a drop-down as a touch does and picks its row with the d-pad. */
	private static void pick(AutoCompleteTextView field, int row) {
		long t = SystemClock.uptimeMillis();
		// A touch-down on the field is what opens its list; the assertion fails if the list did
		// not open.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(field.isPopupShowing());
		shadowOf(Looper.getMainLooper()).idle();
		// The first DPAD_DOWN selects row 0, so reaching row n takes n + 1 presses. For example,
		// row 1 takes two presses, then ENTER picks it.
		for (int i = 0; i <= row; i++) {
			key(field, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(field, KeyEvent.KEYCODE_ENTER);
	}

	/** Opens a drop-down as a touch does, types text that narrows it and picks a row of what is left. */
	private static void typeAndPick(AutoCompleteTextView field, String text, int row) {
		long t = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		field.setText(text);
		// Setting the text filters the list in the background, so the wait lasts until the list
		// shows exactly one entry.
		assertTrue(AppDriver.idleUntil(() -> field.isPopupShowing() && field.getAdapter().getCount() == 1, 5000));
		for (int i = 0; i <= row; i++) {
			key(field, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(field, KeyEvent.KEYCODE_ENTER);
	}

	private static void key(TextView field, int code) {
		// Sending a down and then an up makes a complete key press, which is what the popup
		// handles.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
	}
}
