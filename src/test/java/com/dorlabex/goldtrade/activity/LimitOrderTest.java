/*
 * Drives the limit-order screens and stop-loss/take-profit setting through the app's real
 * activities under Robolectric, after a fresh login per test. Screens are reached by index from
 * the home window with AppDriver.open and next, dialogs are confirmed with the shared yes helper,
 * and results are read from SessionInfo's order maps and the row maps behind each list's adapter.
 * A new order or position is found by diffing SessionInfo key sets taken before and after the
 * action, so the tests work whatever orders the account already holds. Every wait for a server
 * reply goes through AppDriver.idleUntil with a timeout, and a timeout fails the surrounding
 * assertion.
 */
package com.dorlabex.goldtrade.activity;

import static com.dorlabex.goldtrade.AppDriver.next;
import static com.dorlabex.goldtrade.AppDriver.open;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.backTo;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.energyPassword;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.gdsh;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.item;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.num;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.refusesEmptyQty;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.row;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.toast;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.waitForQuote;
import static com.dorlabex.goldtrade.activity.MarketOrderTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.sdk.control.NumericDownUpView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Limit orders to open, their list and revoke, and stop-loss / take-profit on positions (market 2). */
@RunWith(RobolectricTestRunner.class)
public class LimitOrderTest {

	/**
	 * Each test starts from its own login through AppDriver, so the session maps read below belong
	 * to that login.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.login("demo1", "111111");
	}

	/**
	 * JUnit runs this after every test, passed or failed, so a failing test does not leave the app
	 * running into the next one.
	 */
	@After
	public void tearDown() {
		AppDriver.exit();
	}

	/**
	 * A limit order to open at the quote the price's up button takes is accepted and listed; its
	 * revoke asks the energy-market password first, and the revoked order leaves the list.
	 */
	@Test
	public void limitOrderToOpenIsListedThenRevoked() {
		Activity home = gdsh();
		// A copy, not a live view, of the limit-order numbers held before submitting; the diff
		// against it later picks out the new order.
		Set<Long> before = new HashSet<>(SessionInfo.getLimitOrderInfoMap().keySet());
		// Home index 1 is the order screen whose limit button leads on to the limit-order screen.
		Activity create = open(home, 1);
		create.findViewById(R.id.btnLimit).performClick();
		Activity limit = next(create);
		// The price control steps from the quote, so the quote has to be on screen before the up
		// button is pressed.
		waitForQuote(limit);
		NumericDownUpView price = (NumericDownUpView) limit.findViewById(R.id.txtNumericDownUpExPrice);
		price.findViewById(R.id.lib_btnUp).performClick();
		String ask = ((TextView) limit.findViewById(R.id.txtAskPrice)).getText().toString();
		double orderPrice = price.getValue();
		// The ask label is stripped to digits and dots before parsing, so a label reading "Ask
		// 382.50" gives 382.50, and one up step must not put the order price below it.
		assertTrue(ask + " / " + orderPrice, orderPrice >= Double.parseDouble(ask.replaceAll("[^0-9.]", "")));
		limit.findViewById(R.id.btnOK).performClick();
		yes();
		// The screen finishes only once the server has answered, and only then is the latest toast
		// the order's result.
		assertTrue(AppDriver.idleUntil(limit::isFinishing, 5000));
		assertEquals("操作成功", toast());

		Activity orders = open(home, 3);
		ListView list = (ListView) orders.findViewById(R.id.listDataView);
		// The map must grow before the diff is taken; any one key of the difference is used as the
		// new order's number.
		assertTrue(AppDriver.idleUntil(() -> SessionInfo.getLimitOrderInfoMap().size() > before.size(), 5000));
		Set<Long> added = new HashSet<>(SessionInfo.getLimitOrderInfoMap().keySet());
		added.removeAll(before);
		long no = added.iterator().next();
		// The row index is looked up afresh in every check because the list is rebuilt as data
		// refreshes, which moves rows.
		assertTrue(AppDriver.idleUntil(() -> row(list, no) >= 0, 5000));
		assertEquals("原油", item(list, row(list, no)).get("gname"));
		// The listed open price must equal the price set on the screen within 0.001.
		assertEquals(orderPrice, num(item(list, row(list, no)), "oprice"), 0.001);

		// Selecting the row makes it the order that the revoke button acts on.
		list.performItemClick(null, row(list, no), 0);
		orders.findViewById(R.id.btnCancleOrder).performClick();
		// The first revoke press only raises the energy-market password dialog; once isGDSHLogin
		// turns true, the second press reaches the confirmation dialog.
		energyPassword("123456");
		assertTrue(AppDriver.idleUntil(() -> HomePageBaseActivity.isGDSHLogin, 5000));
		orders.findViewById(R.id.btnCancleOrder).performClick();
		yes();
		// A revoked order leaves the list, so row finds no match and returns -1.
		assertTrue(AppDriver.idleUntil(() -> row(list, no) < 0, 5000));
		assertEquals("操作成功", toast());
	}

	/**
	 * Stop-loss and take-profit set on the limit-close screen (reached after the energy-market
	 * password through the market-close one a mode-0 commodity's position opens, started with the
	 * extras the position list gives) show on the position; the take-profit revoked on the
	 * limit-close screen the position leads to afterwards is cleared.
	 */
	@Test
	public void stopLossAndTakeProfitSetThenRevoked() {
		Activity home = gdsh();
		// Opens a market position in the market-2 window; its number is the one the position list
		// is searched for.
		long no = MarketOrderTest.openFirst(home);
		Activity have = open(home, 4);
		ListView list = (ListView) have.findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> row(list, no) >= 0, 5000));
		list.performItemClick(null, row(list, no), 0);
		energyPassword("123456");
		// Robolectric records started activities instead of running them, so the wait is for a
		// recorded start after the password is given.
		assertTrue(AppDriver.idleUntil(() -> shadowOf(have).peekNextStartedActivity() != null, 5000));
		// Taking the intent removes it from the shadow's queue, so the next lookup on this
		// activity will not see it again.
		Intent typed = shadowOf(have).getNextStartedActivity();
		assertEquals(TypeMarketCloseActivity.class.getName(), typed.getComponent().getClassName());
		// The recorded intent's extras are reused, but the plain MarketCloseActivity is built with
		// them, because that screen is the one whose limit button is tested here.
		Activity close = Robolectric.buildActivity(MarketCloseActivity.class,
				new Intent(typed).setClass(have, MarketCloseActivity.class)).setup().get();
		// The helper puts the original quantity back, so the steps that follow run with the
		// quantity the screen started with.
		refusesEmptyQty(close, R.id.btnBuyOrSell);
		Activity limit = limitClose(close, R.id.btnLimit);
		assertEquals(LimitCloseActivity.class, limit.getClass());
		// Each box is ticked before its price is stepped, with stop-loss one step down and
		// take-profit one step up, so both values are set when the order is sent.
		limit.findViewById(R.id.chkSL).performClick();
		limit.findViewById(R.id.txtNumericDownUpSL).findViewById(R.id.lib_btnDown).performClick();
		limit.findViewById(R.id.chkTP).performClick();
		limit.findViewById(R.id.txtNumericDownUpTP).findViewById(R.id.lib_btnUp).performClick();
		limit.findViewById(R.id.btnBuyOrSell).performClick();
		yes();
		assertTrue(AppDriver.idleUntil(limit::isFinishing, 5000));
		// The list only learns that the close screen finished through onActivityResult, so the
		// cancelled result is handed over here and makes it reload.
		backTo(have, Activity.RESULT_CANCELED);
		// The position row must show both sl and tp above zero before the revoke half starts.
		assertTrue(AppDriver.idleUntil(() -> num(item(list, row(list, no)), "sl") > 0 && num(item(list, row(list, no)), "tp") > 0, 5000));

		list.performItemClick(null, row(list, no), 0);
		// A second click on the row opens the typed close screen again, and its limit-close button
		// leads to TypeLimitCloseActivity.
		Activity typeLimit = limitClose(next(have), R.id.btnLimitClose);
		assertEquals(TypeLimitCloseActivity.class, typeLimit.getClass());
		Spinner action = (Spinner) typeLimit.findViewById(R.id.spinner_type);
		// Position 2 of the action spinner is checked to be the take-profit revoke text before it
		// is selected, so a reordered list fails here and not later.
		assertEquals(typeLimit.getString(R.string.cancel_tp_limit), action.getItemAtPosition(2));
		action.setSelection(2);
		// The condition never holds, so this idles the full 300 ms to let the selection listener
		// raise its dialog; the result is ignored.
		AppDriver.idleUntil(() -> false, 300);
		yes();
		assertTrue(AppDriver.idleUntil(typeLimit::isFinishing, 5000));
		backTo(have, Activity.RESULT_CANCELED);
		// Only take-profit was revoked, so tp drops to 0 while sl keeps its value.
		assertTrue(AppDriver.idleUntil(() -> num(item(list, row(list, no)), "tp") == 0, 5000));
		assertTrue(num(item(list, row(list, no)), "sl") > 0);
	}

	/**
	 * On the market and the limit order screens, a goods name picked from the list that the typed
	 * text filters is the goods selected.
	 */
	@Test
	public void goodsPickedFromFilteredListIsSelected() {
		// Home index 1 is the market order screen, and its limit button leads to the limit one, so
		// both screens get the same check.
		Activity create = open(AppDriver.home(), 1);
		pickSilver(create);
		create.findViewById(R.id.btnLimit).performClick();
		pickSilver(next(create));
	}

	/**
	 * Fails unless typing the filter text leaves exactly one suggestion and completing it puts the
	 * full silver name in the field and the silver quote on screen.
	 */
	private static void pickSilver(Activity order) {
		waitForQuote(order);
		AutoCompleteTextView goods = (AutoCompleteTextView) order.findViewById(R.id.txtGoodsName);
		// A touch is sent before the text is set, and the adapter count must then drop to one as
		// the filter runs asynchronously.
		goods.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		goods.setText("白");
		assertTrue(AppDriver.idleUntil(() -> goods.getAdapter().getCount() == 1, 5000));
		// Selecting the single entry and performing completion does what a tap on the dropdown
		// would.
		goods.setListSelection(0);
		goods.performCompletion();
		assertEquals("白银", goods.getText().toString());
		// silver's quote (about 4600), not gold's (about 380)
		TextView ask = (TextView) order.findViewById(R.id.txtAskPrice);
		// (?s) lets the pattern span line breaks in the label, and any run of four digits counts.
		assertTrue(AppDriver.idleUntil(() -> ask.getText().toString().matches("(?s).*\\d{4}.*"), 5000));
	}

	/** From a market-close screen to its limit-close one, once that shows quotes. */
	private static Activity limitClose(Activity close, int button) {
		// The button is a parameter because the plain and the typed close screens use different
		// ids for it.
		close.findViewById(button).performClick();
		Activity limit = next(close);
		waitForQuote(limit);
		return limit;
	}
}
