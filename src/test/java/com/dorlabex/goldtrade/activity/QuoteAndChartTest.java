/*
 * Checks the home window's quote list and the real-time chart that a row opens, after a login in
 * setUp. Rows are rendered through the adapter's getView(i) and read by view id. Chart points are
 * compared with every gold quote seen in SessionInfo's quote map while the chart filled, so each
 * point has to be a price that was actually quoted.
 */
package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.client.info.Quote;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.sdk.QuoteSpecialAdpter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quote list of the home window and the real-time chart a quote row opens. */
@RunWith(RobolectricTestRunner.class)
public class QuoteAndChartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.login("demo1", "111111");
	}

	@After
	public void tearDown() {
		AppDriver.exit();
	}

	/**
	 * Each row shows its prices with the decimals of its commodity's price unit (0.01 for gold and
	 * platinum, 1 for silver), after the list is built and after a refresh has rewritten it.
	 */
	@Test
	public void quoteRowsShowEachCommoditysDecimals() {
		// Home index 0 is the quote list.
		Activity quotes = AppDriver.open(AppDriver.home(), 0);
		ListView list = (ListView) quotes.findViewById(R.id.Goods_ListView);
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter() != null, 5000));
		// The condition never holds, so this idles 1.5 s to let at least one refresh rewrite the
		// rows; the result is ignored.
		AppDriver.idleUntil(() -> false, 1500); // a refresh tick
		Map<String, String> asks = new HashMap<>();
		QuoteSpecialAdpter adapter = (QuoteSpecialAdpter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i);
			// Rows are keyed by goods name, so a name that appeared twice would shrink the map
			// below the count checked next.
			asks.put(text(row, R.id.txtGoodsName), text(row, R.id.txtAsk) + " " + text(row, R.id.txtHigh));
		}
		assertEquals(3, asks.size());
		assertTrue(asks.get("黄金"), asks.get("黄金").matches("\\d+\\.\\d\\d \\d+\\.\\d\\d"));
		// Silver's unit of 1 means whole numbers with no decimal point.
		assertTrue(asks.get("白银"), asks.get("白银").matches("\\d+ \\d+"));
		assertTrue(asks.get("铂金"), asks.get("铂金").matches("\\d+\\.\\d\\d \\d+\\.\\d\\d"));
	}

	/**
	 * A tap on the gold row opens its real-time chart; each point of its sell and buy lines is a
	 * price gold was quoted at while it ran.
	 */
	@Test
	public void chartPointsComeFromTheQuotes() {
		Activity quotes = AppDriver.open(AppDriver.home(), 0);
		ListView list = (ListView) quotes.findViewById(R.id.Goods_ListView);
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter() != null && quote() != null, 5000));
		Set<Double> sells = new HashSet<>(), buys = new HashSet<>();
		sells.add(quote().getSellprice());
		buys.add(quote().getBuyprice());
		int gold = 0;
		// Walks the rows until the one whose GoodsCode equals Integer 1, the key quote() reads
		// from the quote map.
		while (!Integer.valueOf(1).equals(((Map<?, ?>) list.getAdapter().getItem(gold)).get("GoodsCode"))) {
			gold++;
		}
		list.performItemClick(null, gold, gold);
		KChartActivity chart = (KChartActivity) AppDriver.next(quotes);
		// Each poll records the current gold quote, so every price the chart could have drawn is
		// in the sets; the wait ends once the sell series has at least four points.
		assertTrue(AppDriver.idleUntil(() -> {
			sells.add(quote().getSellprice());
			buys.add(quote().getBuyprice());
			return chart.series[0] != null && chart.series[0].getItemCount() >= 4;
		}, 10000));
		// Series 0 is checked against the sell prices and series 1 against the buy prices.
		XYSeries sell = chart.series[0], buy = chart.series[1];
		for (int i = 0; i < sell.getItemCount(); i++) {
			assertTrue(sell.getY(i) + " not in " + sells, sells.contains(sell.getY(i)));
			assertTrue(buy.getY(i) + " not in " + buys, buys.contains(buy.getY(i)));
		}
	}

	private static Quote quote() {
		// Key 1 is the gold row's GoodsCode.
		return SessionInfo.getInstance().getQuoteMap().get(1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
