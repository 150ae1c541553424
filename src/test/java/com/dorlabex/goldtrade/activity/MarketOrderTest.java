/*
 * Drives market-order screens end to end under Robolectric, after a fresh login per test, and
 * holds the static helpers that LimitOrderTest imports. Screens are reached by index from the home
 * window with AppDriver.open and next, confirmed through the latest dialog's positive button, and
 * checked through the latest toast and the row maps behind each list's adapter. A new position is
 * found by diffing SessionInfo's hold-order keys before and after opening, and rows are located by
 * their "no" value on every check because lists are rebuilt as data refreshes. Waits go through
 * AppDriver.idleUntil with timeouts so that server replies can arrive.
 */
package com.dorlabex.goldtrade.activity;

import static com.dorlabex.goldtrade.AppDriver.home;
import static com.dorlabex.goldtrade.AppDriver.next;
import static com.dorlabex.goldtrade.AppDriver.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Market orders from the home window: open, the positions it makes (detail and group tabs), close
 * (by weight, and by lots after the energy-market password), closed positions, open with
 * delivery, and the mistakes the order screens refuse. The helpers are shared with the other
 * trading tests of this package.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketOrderTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.login("demo1", "111111");
	}

	@After
	public void tearDown() {
		AppDriver.exit();
	}

	/** The new position is listed with its floating P/L, and the group tab sums it with the others. */
	@Test
	public void openAtMarketShowsPositionWithFloatingPL() {
		Activity home = home();
		long no = openFirst(home);
		// Home index 4 is the position list, whose detail tab is listDataView.
		Activity have = open(home, 4);
		ListView detail = (ListView) have.findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> row(detail, no) >= 0, 5000));
		Map<?, ?> r = item(detail, row(detail, no));
		assertEquals("黄金", r.get("gname"));
		assertEquals("买入", r.get("bs"));
		double weight = num(r, "weight");
		// For a buy, floating P/L is (current price − hold price) × weight, so 385.00 − 384.50
		// with weight 2 gives 1.00; the 0.006 tolerance covers rounding of the listed values.
		assertEquals((num(r, "cprice") - num(r, "holdprice")) * weight, num(r, "fPL"), 0.006);

		// Sums every gold buy row, because the group tab merges all such positions and not only
		// the new one.
		double goldBuys = 0;
		for (int i = 0; i < detail.getAdapter().getCount(); i++) {
			if ("黄金".equals(item(detail, i).get("gname")) && "买入".equals(item(detail, i).get("bs"))) {
				goldBuys += num(item(detail, i), "weight");
			}
		}
		((TabHost) have.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Tab 1 holds the grouped list; grouped stays -1 when no gold buy group exists, which
		// fails the comparison.
		ListView group = (ListView) have.findViewById(R.id.listDataViewGroup);
		double grouped = -1;
		for (int i = 0; i < group.getAdapter().getCount(); i++) {
			if ("黄金".equals(item(group, i).get("gname")) && "买入".equals(item(group, i).get("bs"))) {
				grouped = num(item(group, i), "weight");
			}
		}
		assertEquals(goldBuys, grouped, 0.01);
	}

	/** Closing by weight takes the position off the list and puts it among the closed positions. */
	@Test
	public void closeAtMarketMovesPositionToClosedList() {
		Activity home = home();
		long no = openFirst(home);
		Activity have = open(home, 4);
		ListView list = (ListView) have.findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> row(list, no) >= 0, 5000));
		// In this window a row click opens the typed close screen directly, with no password
		// dialog.
		list.performItemClick(null, row(list, no), 0);
		Activity close = next(have);
		assertEquals(TypeMarketCloseActivity.class, close.getClass());
		closeAtMarket(have, close);
		assertTrue(AppDriver.idleUntil(() -> row(list, no) < 0, 5000));

		// Home index 5 is the closed-position list, whose rows point back to the opening position
		// through relationNo.
		ListView closed = (ListView) open(home, 5).findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> closedRow(closed, no) != null, 5000));
		assertEquals("黄金", closedRow(closed, no).get("gname"));
		// The closing side is the opposite of the buy that opened the position.
		assertEquals("卖出", closedRow(closed, no).get("bs"));
	}

	/**
	 * A market-2 position asks the energy-market password (123456), then opens the close screen
	 * its commodity's mode takes, as a click does once the password is given.
	 */
	@Test
	public void energyPasswordLeadsToCloseOfMarket2Position() {
		// The static flag is cleared so the password dialog appears even if an earlier test in
		// this process left it set.
		HomePageBaseActivity.isGDSHLogin = false;
		Activity home = gdsh();
		long no = openFirst(home);
		Activity have = open(home, 4);
		ListView list = (ListView) have.findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> row(list, no) >= 0, 5000));
		list.performItemClick(null, row(list, no), 0);
		energyPassword("123456");
		// peek only looks at the recorded start and leaves it in place for next.
		assertTrue(AppDriver.idleUntil(() -> shadowOf(have).peekNextStartedActivity() != null, 5000));
		Activity close = next(have);
		assertEquals(TypeMarketCloseActivity.class, close.getClass());
		closeAtMarket(have, close);
		assertTrue(AppDriver.idleUntil(() -> row(list, no) < 0, 5000));
	}

	/** Back from the background, the positions' prices go on following the quotes. */
	@Test
	public void positionPricesRefreshAfterBackground() {
		Activity home = home();
		long no = openFirst(home);
		Activity have = open(home, 4);
		ListView list = (ListView) have.findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> row(list, no) >= 0, 5000));
		// A pause followed by a resume is how the activity goes into the background and comes
		// back.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(have);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(have);
		// The price is captured after the resume, and the test passes once a later quote changes
		// it within ten seconds.
		Object price = item(list, row(list, no)).get("cprice");
		assertTrue(AppDriver.idleUntil(() -> !price.equals(item(list, row(list, no)).get("cprice")), 10000));
	}

	/** Positions opened while the connection is down are listed once the app has logged in again. */
	@Test
	public void positionsOpenedOfflineAreListedAfterReconnect() throws Exception {
		Activity home = home();
		long no = openFirst(home);
		// Dropping the server's clients makes loginOk fall; the 30-second wait allows the app to
		// reconnect and log in again before the position is listed.
		AppDriver.server().dropClients();
		assertTrue(AppDriver.idleUntil(() -> !SocketService.loginOk, 5000));
		Activity have = open(home, 4);
		ListView list = (ListView) have.findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> row(list, no) >= 0, 30000));
	}

	/** Started with the goods code it reads, the delivery screen opens platinum with delivery. */
	@Test
	public void openWithDeliveryAddsPlatinumPosition() {
		Activity home = home();
		Set<Long> before = new HashSet<>(SessionInfo.getHoldOrderInfoMap().keySet());
		// The goods code is passed as the string "3", which is the extra the delivery screen
		// reads.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MarketCreateAndDeliveryActivity.class).putExtra("GoodsCode", "3");
		Activity delivery = Robolectric.buildActivity(MarketCreateAndDeliveryActivity.class, i).setup().get();
		assertEquals("现货铂金", ((TextView) delivery.findViewById(R.id.txtGoodsName)).getText().toString());
		TextView ask = (TextView) delivery.findViewById(R.id.txtAskPrice);
		// Two decimals, as platinum's price unit gives.
		assertTrue(AppDriver.idleUntil(() -> ask.getText().toString().matches("\\d+\\.\\d\\d"), 5000));
		refusesEmptyQty(delivery, R.id.btnOK);
		delivery.findViewById(R.id.btnOK).performClick();
		yes();
		assertTrue(AppDriver.idleUntil(delivery::isFinishing, 5000));
		assertEquals("操作成功", toast());

		// The new position is any platinum row whose number was not held before; the adapter may
		// still be missing while the list loads.
		ListView list = (ListView) open(home, 4).findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> {
			for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
				if ("铂金".equals(item(list, r).get("gname")) && !before.contains(item(list, r).get("no"))) {
					return true;
				}
			}
			return false;
		}, 5000));
	}

	/** The order screens refuse an empty amount, a PT out of range and a quantity over the limit. */
	@Test
	public void orderScreensRefuseMistakes() {
		Activity home = home();
		// At the end the hold-order keys must equal this snapshot, which shows that none of the
		// refused orders opened a position.
		Set<Long> holds = new HashSet<>(SessionInfo.getHoldOrderInfoMap().keySet());
		Activity create = open(home, 1);
		waitForQuote(create);
		TextView total = (TextView) create.findViewById(R.id.txtCloseNum);
		// With the total cleared, the screen must refuse with the weight error rather than the
		// quantity one.
		total.setText("");
		create.findViewById(R.id.btnOK).performClick();
		assertEquals(create.getString(R.string.LIB_TIP_OMEX_ERROR_TRADE_WEIGHT), toast());
		((TextView) create.findViewById(R.id.txtTradeNum)).setText("1");
		((TextView) create.findViewById(R.id.txtNumDownUpPt)).setText("5001");
		// A PT of 5001 with a trade count of 1 must give the maximum-price error.
		create.findViewById(R.id.btnOK).performClick();
		assertEquals(create.getString(R.string.TEXT_MAX_PRICE_ERROR), toast());

		create.findViewById(R.id.btnLimit).performClick();
		Activity limit = next(create);
		waitForQuote(limit);
		limit.findViewById(R.id.txtNumericDownUpExPrice).findViewById(R.id.lib_btnUp).performClick();
		((TextView) limit.findViewById(R.id.txtTradeNum)).setText("101");
		limit.findViewById(R.id.btnOK).performClick();
		assertEquals("交易量须在1.0与100.0之间", toast());
		// No confirmation dialog may be showing, so the refusal comes before any confirmation.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(holds, SessionInfo.getHoldOrderInfoMap().keySet());
	}

	/** A lot count typed into the lots field makes the total as one picked from its list does. */
	@Test
	public void typedLotCountMakesTheTotal() {
		Activity create = open(home(), 1);
		((TextView) create.findViewById(R.id.txtTradeNum)).setText("2");
		((TextView) create.findViewById(R.id.txtLot)).setText("3");
		// A trade count of 2 with 3 lots gives a total of 2 × 3 = 6.0.
		assertEquals("6.0", ((TextView) create.findViewById(R.id.txtCloseNum)).getText().toString());
	}

	// --- helpers, shared with LimitOrderTest ---

	/** The market-2 home window, reached with the home window's market-2 button. */
	static Activity gdsh() {
		Activity home = home();
		home.findViewById(R.id.btnGDSH).performClick();
		Activity gdsh = next(home);
		// The market-2 window counts as ready once its grid view exists.
		assertTrue(AppDriver.idleUntil(() -> gdsh.findViewById(R.id.ImgGridView) != null, 5000));
		return gdsh;
	}

	/** Waits until an order screen shows a quote. */
	static void waitForQuote(Activity order) {
		TextView ask = (TextView) order.findViewById(R.id.txtAskPrice);
		// Any digit anywhere in the ask label, across lines, counts as a quote.
		assertTrue(AppDriver.idleUntil(() -> ask.getText().toString().matches("(?s).*\\d.*"), 5000));
	}

	/** Opens 1 lot of the market's first goods at market; returns the new position's number. */
	static long openFirst(Activity home) {
		Set<Long> before = new HashSet<>(SessionInfo.getHoldOrderInfoMap().keySet());
		Activity create = open(home, 1);
		waitForQuote(create);
		// The quantity is left at its default, so this opens whatever default amount the screen
		// shows.
		create.findViewById(R.id.btnOK).performClick();
		yes();
		assertTrue(AppDriver.idleUntil(create::isFinishing, 5000));
		assertEquals("操作成功", toast());
		// containsAll turns false once at least one key appears that was not held before.
		assertTrue(AppDriver.idleUntil(() -> !before.containsAll(SessionInfo.getHoldOrderInfoMap().keySet()), 5000));
		Set<Long> now = new HashSet<>(SessionInfo.getHoldOrderInfoMap().keySet());
		now.removeAll(before);
		// HashSet order is not fixed, so if several positions appeared at once, which one is
		// returned is not fixed either.
		return now.iterator().next();
	}

	/** Sends the whole position at market from a close screen and returns its result to the list. */
	static void closeAtMarket(Activity have, Activity close) {
		waitForQuote(close);
		close.findViewById(R.id.btnBuyOrSell).performClick();
		yes();
		assertTrue(AppDriver.idleUntil(close::isFinishing, 5000));
		assertEquals("操作成功", toast());
		// The close screen's own result code is handed back, so the list reacts just as it would
		// on return.
		backTo(have, shadowOf(close).getResultCode());
	}

	/** The position list gets the result of the close screen it started, as on coming back to it. */
	static void backTo(Activity have, int resultCode) {
		((HaveActivity) have).onActivityResult(3003, resultCode, null);
	}

	/** With its quantity cleared, the order screen shows the quantity error; the quantity is then put back. */
	static void refusesEmptyQty(Activity order, int okButton) {
		waitForQuote(order);
		TextView qty = (TextView) order.findViewById(R.id.txtQty);
		// The old text is kept so the screen continues with its original quantity.
		String was = qty.getText().toString();
		qty.setText("");
		order.findViewById(okButton).performClick();
		assertEquals(order.getString(R.string.LIB_TIP_OMEX_ERROR_TRADE_NUM), toast());
		qty.setText(was);
	}

	/** Types the energy-market password into the dialog shown and presses OK. */
	static void energyPassword(String pwd) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The password dialog must already be showing, raised by the click before this call.
		assertTrue(d != null && d.isShowing());
		((TextView) d.findViewById(R.id.etPwd)).setText(pwd);
		yes();
	}

	/** The list row whose "no" is the given number, or -1. */
	static int row(ListView list, long no) {
		// Both sides are compared as strings, so the number matches however the row stores "no"; a
		// missing adapter counts as no rows.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(no).equals(String.valueOf(item(list, i).get("no")))) {
				return i;
			}
		}
		return -1;
	}

	static Map<?, ?> item(ListView list, int i) {
		// Every list adapter used here holds one map per row.
		return (Map<?, ?>) list.getAdapter().getItem(i);
	}

	static double num(Map<?, ?> row, String key) {
		// Parses the value's string form, so a number or a numeric string both work; a missing key
		// gives the string "null" and a NumberFormatException.
		return Double.parseDouble(String.valueOf(row.get(key)));
	}

	private static Map<?, ?> closedRow(ListView list, long openNo) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Matches the closed row whose relationNo is the opening position's number.
			if (String.valueOf(openNo).equals(String.valueOf(item(list, i).get("relationNo")))) {
				return item(list, i);
			}
		}
		return null;
	}

	/** The text of the last toast (the screens show it in their own view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown yet.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
	}

	/** Presses the positive button of the dialog on screen. */
	static void yes() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only an AlertDialog that is still showing counts, so a dialog that has already closed
		// fails here.
		assertTrue("no dialog", d instanceof AlertDialog && d.isShowing());
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition never holds, so this idles the full 200 ms to let the button's handler and
		// any request it sends run.
		AppDriver.idleUntil(() -> false, 200);
	}
}
