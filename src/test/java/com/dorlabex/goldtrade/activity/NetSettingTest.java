/*
 * Walks the net-setting screens started from the login screen: the group list, a group's server
 * list and a server's edit screen, each started for a result. Robolectric records each start
 * instead of launching it, so startedForResult checks the target class and request code, and the
 * test builds that screen from the recorded intent. returnResult then hands the finished screen's
 * result back to the screen that started it, as Android would. The flow leaves a single new group
 * holding a single server, and the login screen must then show that server.
 */
package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The net-setting screens, from the login screen and back, as Android passes their results. */
@RunWith(RobolectricTestRunner.class)
public class NetSettingTest {

	@Test
	public void aNewGroupWithItsServerBecomesTheLoginScreensServer() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnNetSetting).performClick();
		// The login screen asks for the group list with request code 30; the later screens use 50
		// and 60.
		Intent toGroups = startedForResult(login, NetSettingActivity.class, 30);
		NetSettingActivity groups = Robolectric.buildActivity(NetSettingActivity.class, toGroups).setup().get();
		ListView groupList = (ListView) groups.findViewById(R.id.listNetSetView);
		// The login screen takes the first group's first server, so the seeded group goes.
		groupList.performItemClick(null, 0, 0);
		groups.findViewById(R.id.btnDelete).performClick();
		// With the seeded group deleted, the list is empty, so the group saved later is the first
		// one.
		assertEquals(0, groupList.getAdapter().getCount());

		groups.findViewById(R.id.btnAdd).performClick();
		Intent toServers = startedForResult(groups, NetSettingItemListActivity.class, 50);
		NetSettingItemListActivity servers = Robolectric.buildActivity(NetSettingItemListActivity.class, toServers).setup().get();
		servers.findViewById(R.id.btnAdd).performClick();
		Intent toEdit = startedForResult(servers, NetSettingEditActivity.class, 60);
		NetSettingEditActivity edit = Robolectric.buildActivity(NetSettingEditActivity.class, toEdit).setup().get();
		((TextView) edit.findViewById(R.id.txtIPAddr)).setText("127.0.0.1");
		((TextView) edit.findViewById(R.id.txtPort)).setText("19444");
		edit.findViewById(R.id.btnSave).performClick();
		// The edit screen's result goes to the server list, which must then hold the new address
		// as its only row.
		returnResult(servers, toEdit, edit);
		ListView serverList = (ListView) servers.findViewById(R.id.listNetSetItemView);
		assertEquals(1, serverList.getAdapter().getCount());
		assertEquals("127.0.0.1", ((Map<?, ?>) serverList.getAdapter().getItem(0)).get("txtIP"));

		((TextView) servers.findViewById(R.id.txtGroupName)).setText("测试线路");
		servers.findViewById(R.id.btnSave).performClick();
		returnResult(groups, toServers, servers);
		assertEquals(1, groupList.getAdapter().getCount());
		// The group list stores each group's name under the labelcode key.
		assertEquals("测试线路", ((Map<?, ?>) groupList.getAdapter().getItem(0)).get("labelcode"));

		groups.findViewById(R.id.btnSave).performClick();
		returnResult(login, toGroups, groups);
		// The login screen shows host and port joined with a colon.
		assertEquals("127.0.0.1:19444", ((TextView) login.findViewById(R.id.txtNet)).getText().toString());
	}

	private static Intent startedForResult(Activity from, Class<? extends Activity> screen, int requestCode) {
		// Reading the recorded start removes it, so each call sees the next screen started.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void returnResult(Activity caller, Intent request, Activity finished) {
		// The finished screen must have called finish, and its result code and intent are taken
		// from its shadow.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
