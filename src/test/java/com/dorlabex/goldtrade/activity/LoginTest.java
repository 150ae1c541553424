/*
 * Checks that a correct login leaves the login screen and fills the session: the user's login id,
 * the commodity map and, once quotes arrive, a quote for commodity 1.
 */
package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
		AppDriver.exit();
	}

	@Test
	public void goodPasswordReachesHomeWithCommoditiesAndQuotes() throws Exception {
		LoginActivity login = AppDriver.login("demo1", "111111").get();
		// Leaving counts whether the screen started the next activity or finished itself.
		assertTrue(AppDriver.idleUntil(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing(), 5000));
		assertEquals(1001, SessionInfo.getUser().getLoginid());
		assertTrue(SessionInfo.getInstance().getCommodityMap().containsKey(1));
		// Commodities are already present when this line runs, but quotes come in later, so only
		// they are waited for.
		assertTrue(AppDriver.idleUntil(() -> SessionInfo.getInstance().getQuoteMap().containsKey(1), 5000));
	}
}
