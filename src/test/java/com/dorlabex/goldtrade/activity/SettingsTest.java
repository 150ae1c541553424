/*
 * Robolectric tests that drive the order-confirmation switch, the server group and server editors
 * reached from the login screen, and the dynamic password screen through their own buttons, lists
 * and text fields. Screens that start each other for a result are chained by hand: open clicks a
 * button, takes the intent Robolectric recorded, builds the child activity from it and remembers
 * that intent in started. back later hands the finished child's result code and intent to its
 * parent. column reads one key from every adapter row as text, and the tests use it to check lists
 * and to find rows by label. AppDriver.exit runs after every test.
 */
package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.cfg.SystemConfig;
import com.dorlabex.goldtrade.services.NetSettingService;
import com.dorlabex.goldtrade.util.Global;
import com.dorlabex.goldtrade.util.TimeUtil;
import com.dorlabex.goldtrade.vo.NetSettingVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** System settings, the network (server) settings, and the dynamic password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Filled only by open and read only by back, which needs the exact intent a child was started
	 * with to deliver its result; JUnit builds a new instance for each test, so entries never
	 * carry over between tests.
	 */
	private final Map<Activity, Intent> started = new HashMap<Activity, Intent>();

	@After
	public void tearDown() {
		// As an @After method this runs even when the test body fails.
		AppDriver.exit();
	}

	@Test
	public void orderConfirmationSwitchesOffAndOnAndIsKept() throws Exception {
		AppDriver.login("demo1", "111111");
		// The starting value is read first so the loop can flip the setting and then flip it back,
		// leaving it as it was found.
		boolean before = SystemConfig.isMarketCreateOrderTip();
		// With before = true the first pass expects false and the second expects true; with before
		// = false it is the reverse.
		for (boolean expected : new boolean[] { !before, before }) {
			// The screen is built again on each pass, so each click goes to a freshly built list.
			ListView rows = AppDriver.open(AppDriver.home(), 9).findViewById(R.id.order_setting);
			rows.performItemClick(null, 0, 0);
			assertEquals(expected, SystemConfig.isMarketCreateOrderTip());
			// Checks the box image in the same list that took the click.
			assertEquals(expected, checked(rows));
			// A second, newly opened screen must show the same state, so the value has to be
			// stored and read back, not only drawn.
			assertEquals(expected, checked(AppDriver.open(AppDriver.home(), 9).findViewById(R.id.order_setting)));
		}
	}

	@Test
	public void netSettingsAddEditAndDeleteAGroupAndItsServer() {
		// Add a group with one server.
		Activity groups = netSettings();
		// Group list, then group editor, then server editor: each is built from the intent that
		// the previous screen's button started for a result.
		Activity items = open(groups, R.id.btnAdd);
		Activity edit = open(items, R.id.btnAdd);
		type(edit, R.id.txtIPAddr, "127.0.0.2");
		type(edit, R.id.txtPort, "19444");
		edit.findViewById(R.id.btnSave).performClick();
		// The server editor must have finished after its save; its result is then handed to the
		// group editor, and that is how the new server reaches the editor's list.
		back(items, edit);
		// column gives one entry per row, so this text means exactly one server row.
		assertEquals("[127.0.0.2]", column(items, R.id.listNetSetItemView, "txtIP").toString());
		type(items, R.id.txtGroupName, "备用");
		items.findViewById(R.id.btnSave).performClick();
		back(groups, items);
		assertTrue(column(groups, R.id.listNetSetView, "labelcode").contains("备用"));
		groups.findViewById(R.id.btnSave).performClick();
		// The group list's save must finish it with result code 30.
		assertEquals(30, shadowOf(groups).getResultCode());

		// The saved group is listed again, keeps the state 1 save gave it, and holds its server.
		groups = netSettings();
		// A new login screen and group list are built, so the row is found in data read back from
		// storage; row is reused below to select and delete this group.
		int row = column(groups, R.id.listNetSetView, "labelcode").indexOf("备用");
		// groupid is read as text through column, parsed, and passed back as text to
		// findGroupByPK.
		int id = Integer.parseInt(column(groups, R.id.listNetSetView, "groupid").get(row));
		assertEquals(1, new NetSettingService(groups).findGroupByPK(String.valueOf(id)).getState());

		// Edit the server's port.
		click(groups, R.id.listNetSetView, row);
		items = open(groups, R.id.btnModify);
		assertEquals("备用", ((TextView) items.findViewById(R.id.txtGroupName)).getText().toString());
		click(items, R.id.listNetSetItemView, 0);
		edit = open(items, R.id.btnModify);
		assertEquals("127.0.0.2", ((TextView) edit.findViewById(R.id.txtIPAddr)).getText().toString());
		type(edit, R.id.txtPort, "19445");
		edit.findViewById(R.id.btnSave).performClick();
		back(items, edit);
		assertEquals("[19445]", column(items, R.id.listNetSetItemView, "txtPort").toString());

		// Delete the server, then the group.
		click(items, R.id.listNetSetItemView, 0);
		items.findViewById(R.id.btnDelete).performClick();
		// The delete shows at once in the open list, with no save or result hand-back.
		assertEquals(0, ((ListView) items.findViewById(R.id.listNetSetItemView)).getAdapter().getCount());
		click(groups, R.id.listNetSetView, row);
		groups.findViewById(R.id.btnDelete).performClick();
		// The group list is saved after the delete, and the check runs on a newly built list, so
		// the removal must have been stored.
		groups.findViewById(R.id.btnSave).performClick();
		assertFalse(column(netSettings(), R.id.listNetSetView, "labelcode").contains("备用"));
	}

	@Test
	public void aWebModeServerKeepsItsModeWhenItsPortIsEdited() {
		Activity groups = netSettings();
		// The server is attached to the existing group labelled 默认, whose row is found the same
		// way as above.
		int row = column(groups, R.id.listNetSetView, "labelcode").indexOf("默认");
		NetSettingVO web = new NetSettingVO();
		web.setSvrip("127.0.0.4");
		web.setSvrport(18080);
		web.setSvrMode(Global.webMode);
		web.setOffsetPath("");
		web.setGroupid(Integer.parseInt(column(groups, R.id.listNetSetView, "groupid").get(row)));
		web.setGroupName("默认");
		// Written straight through NetSettingService, so the server is already stored when the
		// group editor below reads the group's servers.
		new NetSettingService(groups).save(web);

		click(groups, R.id.listNetSetView, row);
		Activity items = open(groups, R.id.btnModify);
		// The row is found by IP because the group may hold other servers.
		int server = column(items, R.id.listNetSetItemView, "txtIP").indexOf("127.0.0.4");
		click(items, R.id.listNetSetItemView, server);
		Activity edit = open(items, R.id.btnModify);
		// Before any change, the editor shows the stored mode as its label.
		assertEquals("Web模式", ((TextView) edit.findViewById(R.id.txtMode)).getText().toString());
		type(edit, R.id.txtPort, "18081");
		edit.findViewById(R.id.btnSave).performClick();
		back(items, edit);
		server = column(items, R.id.listNetSetItemView, "txtPort").indexOf("18081");
		// After only the port changes, the row found by its new port must still carry
		// Global.webMode.
		assertEquals(Global.webMode, column(items, R.id.listNetSetItemView, "txtMode").get(server));
	}

	@Test
	public void netSettingsRefuseBadFields() {
		Activity groups = netSettings();
		Activity items = open(groups, R.id.btnAdd);
		// An empty group name is refused first, even though no server has been added either.
		items.findViewById(R.id.btnSave).performClick();
		assertEquals("服务器组名称不能为空", lastToast());
		type(items, R.id.txtGroupName, "默认");
		items.findViewById(R.id.btnSave).performClick();
		// With a name but no servers, the save is refused for the missing server.
		assertEquals("请至少添加一个服务器地址", lastToast());

		Activity edit = open(items, R.id.btnAdd);
		// An octet of 300 is outside 0 to 255, so the address is refused while the port is valid.
		type(edit, R.id.txtIPAddr, "300.1.1.1");
		type(edit, R.id.txtPort, "19444");
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("IP地址无效", lastToast());
		type(edit, R.id.txtIPAddr, "127.0.0.3");
		// A valid address with an empty port is refused for the port, and the editor stays open.
		type(edit, R.id.txtPort, "");
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("端口不能为空", lastToast());
		assertFalse(edit.isFinishing());
		type(edit, R.id.txtPort, "19444");
		edit.findViewById(R.id.btnSave).performClick();
		back(items, edit);

		items.findViewById(R.id.btnSave).performClick();
		// 默认 is the group that already exists, so saving a second group under that name is refused
		// and the editor stays open.
		assertEquals("服务器组已存在", lastToast());
		assertFalse(items.isFinishing());

		// A new group cancelled in the group list leaves nothing behind that blocks its name.
		type(items, R.id.txtGroupName, "临时");
		items.findViewById(R.id.btnSave).performClick();
		back(groups, items);
		groups.findViewById(R.id.btnCancle).performClick();
		// A fresh login screen and group list, with a new group and server, to try the same name
		// again.
		items = open(netSettings(), R.id.btnAdd);
		edit = open(items, R.id.btnAdd);
		type(edit, R.id.txtIPAddr, "127.0.0.3");
		type(edit, R.id.txtPort, "19444");
		edit.findViewById(R.id.btnSave).performClick();
		back(items, edit);
		type(items, R.id.txtGroupName, "临时");
		// Clears earlier toasts, so lastToast below can only return a toast that this save shows.
		ShadowToast.reset();
		items.findViewById(R.id.btnSave).performClick();
		assertEquals(null, lastToast());
		// The save is accepted with no toast and the editor finishes, so the cancelled group left
		// its name free.
		assertTrue(items.isFinishing());
	}

	@Test
	public void dynamicPasswordIsSixDigitsAndChangesAfterSixtySeconds() {
		// A phone with a device id, which the code is made from.
		Context app = RuntimeEnvironment.getApplication();
		// The device id is read through TelephonyManager, which needs the phone-state permission,
		// so it is granted first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86-0000000000001");
		// setup takes the screen through create, start and resume and makes it visible.
		ActivityController<DynamicPwdActivity> controller = Robolectric.buildActivity(DynamicPwdActivity.class).setup();
		DynamicPwdActivity screen = controller.get();
		TextView code = screen.findViewById(R.id.txtHmacCode);
		TextView tip = screen.findViewById(R.id.tvTip);
		// Code and tip are filled after setup, so the test waits through AppDriver.idleUntil, for
		// up to 5000 ms, until both have text.
		assertTrue(AppDriver.idleUntil(() -> code.length() > 0 && tip.length() > 0, 5000));
		String first = code.getText().toString();
		assertTrue(first, first.matches("\\d{6}"));
		// Accepting 60, 59 or 58 allows up to two seconds of wall-clock time between making the
		// code and this check.
		assertTrue(tip.getText().toString(), tip.getText().toString().matches("动态密码将在(60|59|58)秒后失效"));

		// The screen times its code by the wall clock (TimeUtil reads Calendar), which Robolectric
		// does not move: once the clock's second has turned, the code's creation time is set 60 s back.
		AppDriver.idleUntil(() -> TimeUtil.getNowTimestampSec() > screen.createPwdLastTime, 3000);
		assertEquals(first, code.getText().toString());
		// Moving the creation time 60 s back makes the code count as 60 s old at once, without
		// waiting a real minute.
		screen.createPwdLastTime -= 60;
		assertTrue(AppDriver.idleUntil(() -> !first.equals(code.getText().toString()), 3000));
		assertTrue(code.getText().toString().matches("\\d{6}"));
		// Ends the screen's lifecycle in Android's order: pause, stop, destroy.
		controller.pause().stop().destroy();
	}

	/** The network settings as the login screen's button opens them. */
	private Activity netSettings() {
		// Each call builds and sets up a new LoginActivity, so every group list starts from what
		// is stored and not from an earlier screen.
		return open(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.btnNetSetting);
	}

	/** Presses a button that starts a screen for a result, and starts that screen with its extras. */
	private Activity open(Activity parent, int button) {
		parent.findViewById(button).performClick();
		// Robolectric hands out each intent started for a result once; null here means the button
		// started nothing for a result.
		ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
		assertNotNull(next);
		// The child is built with that very intent, so it sees the extras its parent put in.
		Activity child = Robolectric.buildActivity(
				activityClass(next.intent), next.intent).setup().get();
		started.put(child, next.intent);
		return child;
	}

	/** Hands the finished child's result back to the screen that started it. */
	private void back(Activity parent, Activity child) {
		// back is only for a child that has finished, that is, after its own save or cancel ended
		// it.
		assertTrue(child.isFinishing());
		// The intent kept in started is passed so the parent can match the result to its request.
		shadowOf(parent).receiveResult(started.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Loads the class named in the intent's component; an unknown name fails the test as
			// an AssertionError instead of a checked exception.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the first settings row shows its check-box as on. */
	private static boolean checked(ListView rows) {
		// A row view is made with no view to reuse, so it shows the current adapter data and not a
		// row drawn earlier.
		View row = rows.getAdapter().getView(0, null, rows);
		ImageView box = row.findViewById(R.id.list_item_checkbox);
		// Robolectric records which drawable resource the image was made from, and that id decides
		// on or off.
		int res = shadowOf(box.getDrawable()).getCreatedFromResId();
		// Any other image fails the test instead of reading as off.
		assertTrue(res == R.drawable.btn_check_on || res == R.drawable.btn_check_off);
		return res == R.drawable.btn_check_on;
	}

	private static void click(Activity a, int list, int row) {
		((ListView) a.findViewById(list)).performItemClick(null, row, row);
	}

	@SuppressWarnings("unchecked")
	private static List<String> column(Activity a, int list, String key) {
		ListAdapter adapter = ((ListView) a.findViewById(list)).getAdapter();
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			values.add(String.valueOf(((Map<String, Object>) adapter.getItem(i)).get(key)));
		}
		return values;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		// The toast's text is read from the message TextView in its view; the result is null when
		// no toast has been shown since the last reset.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
	}
}
