package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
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

@RunWith(RobolectricTestRunner.class)
public class QuoteAndChartTest {

	@Before
	public void setUp() throws Exception {
		HomePageBaseActivity.iHomePageMarket = 1;
		AppDriver.login("demo1", "111111");
	}

	@After
	public void tearDown() {
		AppDriver.exit();
	}

	/** Each row shows its prices with the decimals of the commodity's price unit: 0.01 gold and platinum, 1 silver. */
	@Test
	public void quoteRowsShowEachCommoditysDecimals() {
		Activity quotes = MarketOrderTest.open(MarketOrderTest.home(), 0);
		ListView list = (ListView) quotes.findViewById(R.id.Goods_ListView);
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter() != null, 5000));
		AppDriver.idleUntil(() -> false, 1500);
		Map<String, String> asks = new HashMap<>();
		QuoteSpecialAdpter adapter = (QuoteSpecialAdpter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i);
			asks.put(text(row, R.id.txtGoodsName), text(row, R.id.txtAsk) + " " + text(row, R.id.txtHigh));
		}
		System.out.println(asks);
		assertEquals(3, asks.size());
		assertTrue(asks.get("黄金"), asks.get("黄金").matches("\\d+\\.\\d\\d \\d+\\.\\d\\d"));
		assertTrue(asks.get("白银"), asks.get("白银").matches("\\d+ \\d+"));
		assertTrue(asks.get("铂金"), asks.get("铂金").matches("\\d+\\.\\d\\d \\d+\\.\\d\\d"));
	}

	/** A tap on a quote row opens its real-time chart, whose sell and buy lines grow with the quotes. */
	@Test
	public void chartPointsComeFromTheQuotes() {
		Activity quotes = MarketOrderTest.open(MarketOrderTest.home(), 0);
		ListView list = (ListView) quotes.findViewById(R.id.Goods_ListView);
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter() != null, 5000));
		Set<Double> sells = new HashSet<>(), buys = new HashSet<>();
		Quote q0 = SessionInfo.getInstance().getQuoteMap().get(1);
		sells.add(q0.getSellprice());
		buys.add(q0.getBuyprice());
		list.performItemClick(null, 0, 0);
		KChartActivity chart = (KChartActivity) MarketOrderTest.next(quotes);
		assertTrue(AppDriver.idleUntil(() -> {
			Quote q = SessionInfo.getInstance().getQuoteMap().get(1);
			sells.add(q.getSellprice());
			buys.add(q.getBuyprice());
			return chart.series[0] != null && chart.series[0].getItemCount() >= 4;
		}, 10000));
		System.out.println(sells + " " + buys);
		for (int i = 0; i < 4; i++) {
			System.out.println(chart.series[0].getX(i) + " " + chart.series[0].getY(i) + " " + chart.series[1].getY(i));
			assertTrue(sells.contains(chart.series[0].getY(i)));
			assertTrue(buys.contains(chart.series[1].getY(i)));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
