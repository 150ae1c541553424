/*
 * Checks the account-funds and bulletin screens, which are reached from the home window. Before
 * each test it logs in as demo1 through AppDriver, and after each test AppDriver.exit closes the
 * session. Both screens list their rows in a ListView. Each adapter item is a map, and column
 * reads one key from every row, so assertions can compare whole columns. Bulletins are added on
 * the trading server while the test runs, and the tests wait for them to appear.
 */
package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.AppDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account funds and bulletins, opened from the home window against the trading stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndNewsTest {

	@Before
	public void logIn() throws Exception {
		AppDriver.login("demo1", "111111");
	}

	@After
	public void tearDown() {
		AppDriver.exit();
	}

	@Test
	public void accountFundsAreShown() {
		// Entry 6 of the home window is the funds screen, which must fill exactly seven rows.
		ListView list = AppDriver.open(AppDriver.home(), 6).findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7, 5000));
		assertEquals(Arrays.asList("使用权益", "账户余额", "浮动盈亏", "可用资金", "占用保证金", "冻结保证金", "风险率"), column(list, "title"));
		List<String> v = column(list, "content");
		// Floating profit shown as "-" counts as 0. For example, a balance of 1000.00 with "-"
		// makes the expected equity 1000.00.
		double balance = number(v.get(1)), floating = v.get(2).equals("-") ? 0 : number(v.get(2));
		assertTrue(balance > 0);
		// Equity must equal balance plus floating profit. The 0.011 tolerance allows for each
		// shown figure being rounded to cents.
		assertEquals(balance + floating, number(v.get(0)), 0.011);
		// Available funds must equal equity minus used and frozen margin. Three rounded figures go
		// into it, so the tolerance is 0.021.
		assertEquals(number(v.get(0)) - number(v.get(4)) - number(v.get(5)), number(v.get(3)), 0.021);
	}

	@Test
	public void readingABulletinMarksItRead() throws Exception {
		// The nanoTime suffix makes the title unique, so indexOf finds this test's bulletin among
		// earlier ones.
		String title = "公告" + System.nanoTime();
		AppDriver.server().addBulletin(title, "正文");
		ListView list = news();
		int row = column(list, "title").indexOf(title);
		assertEquals("否", column(list, "readed").get(row));

		// Clicking the row opens the bulletin's dialog, and its message must be the body that was
		// added.
		list.performItemClick(null, row, row);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("正文", shadowOf(dialog).getMessage().toString());
		// The toast is cleared before confirming, so lastToast can only be the server's reply to
		// marking it read.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.idleUntil(() -> "是".equals(column(list, "readed").get(row)), 5000));
		assertEquals("操作成功", lastToast());

		// Opening the list again checks that the read flag came back from the server and not just
		// from the old adapter.
		ListView again = news();
		assertEquals("是", column(again, "readed").get(column(again, "title").indexOf(title)));
	}

	@Test
	public void aPushedBulletinShowsItsTitle() throws Exception {
		// Home must be open first: the pushed bulletin is only expected to toast while that window
		// is showing.
		AppDriver.home();
		ShadowToast.reset();
		String title = "推送" + System.nanoTime();
		AppDriver.server().addBulletin(title, "正文");
		assertTrue(AppDriver.idleUntil(() -> title.equals(lastToast()), 5000));
	}

	private static ListView news() {
		// Entry 7 of the home window is the bulletin list, which is waited on until it has at
		// least one row.
		ListView list = AppDriver.open(AppDriver.home(), 7).findViewById(R.id.listDataView);
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
		return list;
	}

	@SuppressWarnings("unchecked")
	private static List<String> column(ListView list, String key) {
		ListAdapter a = list.getAdapter();
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// String.valueOf turns a key missing from a row into the text "null", not an
			// exception.
			values.add(String.valueOf(((Map<String, Object>) a.getItem(i)).get(key)));
		}
		return values;
	}

	private static double number(String shown) {
		// Strips thousands separators and percent signs. For example, "1,234.50" becomes 1234.5
		// and "12.5%" becomes 12.5.
		return Double.parseDouble(shown.replace(",", "").replace("%", ""));
	}

	private static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		// The toast's text is read from R.id.message in its view, so a toast without that view
		// would fail here.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
	}
}
