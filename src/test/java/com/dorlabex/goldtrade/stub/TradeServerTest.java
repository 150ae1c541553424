package com.dorlabex.goldtrade.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.cfg.ConfigurationManager;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketAccountQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketClosePositionQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketClosePositionReq;
import com.dorlabex.goldtrade.client.business.req.PacketHoldOrderQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketLoginReq;
import com.dorlabex.goldtrade.client.business.req.PacketOpenPositionReq;
import com.dorlabex.goldtrade.client.info.ClosePositionDetail;
import com.dorlabex.goldtrade.client.info.HoldOrderInfo;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.DataUtility;
import com.dorlabex.goldtrade.util.SIDGenerator;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The client's network classes (CliNetMgr, Client, Packet*Req, Parse*Res) against the stand-in, without the screens. */
@RunWith(RobolectricTestRunner.class)
public class TradeServerTest {
	/** Last message of each kind that reached the handler (on the main looper). */
	private final Map<Integer, Object> got = new HashMap<>();
	/**
	 * Bound to the main looper, so every message is handled on that thread, one at a time.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A later message of the same kind replaces the earlier one, which is why request
			// clears its key before sending.
			got.put(msg.what, msg.obj);
		}
	};

	@After
	public void tearDown() {
		AppDriver.exit();
	}

	@Test
	public void keyExchangeThenWrongAndGoodPassword() throws Exception {
		connect("demo1");
		// A wrong password is tried first on the same session, so its code and loginOk can be
		// checked before the good login.
		IProto.LoginRes bad = (IProto.LoginRes) request(new PacketLoginReq("demo1", "000000", SessionInfo.getLoginSid()).packet(),
				SessionInfo.getLoginSid(), SocketService.Login_Req);
		// 4004 is the code this test expects for the wrong password.
		assertEquals(4004, bad.getRetCode());
		assertFalse(SocketService.loginOk);

		login("demo1", "111111");
		assertTrue(SocketService.loginOk);
		// These ids come from the answer to the good login and are passed in every later request.
		assertEquals(1001, SessionInfo.getUser().getLoginid());
		assertEquals(3001, SessionInfo.getUser().getUserid());
		assertEquals(1, SessionInfo.getUser().getMemberid());
		assertEquals("张三", SessionInfo.getUser().getCustomerName());
	}

	@Test
	public void openAndCloseMoveBalanceByFeesAndProfit() throws Exception {
		connect("demo1");
		login("demo1", "111111");
		// Trading waits until SocketService.loginReqOk is set, for up to 30000 ms.
		assertTrue(AppDriver.idleUntil(() -> SocketService.loginReqOk, 30000));
		UserInfo u = SessionInfo.getUser();
		double before = amount();
		// The ids held before opening are copied, so the new position is the one id not among
		// them.
		Set<Long> held = new HashSet<>(holds().keySet());

		// Every request gets a new SID made from the login id.
		String sid = SIDGenerator.GenerateSID(u.getLoginid());
		IProto.OpenPositionRes open = (IProto.OpenPositionRes) request(new PacketOpenPositionReq(sid, u.getUserid(),
				u.getLoginid(), u.getMemberid(), 1, 1, 380.5, 2, 5, 1).packet(), sid, SocketService.OpenPosition_Req);
		// 99999 is the success code that every answer here is checked for.
		assertEquals(99999, open.getRetCode());
		Map<Long, HoldOrderInfo> after = holds();
		// keySet().removeAll drops those entries from the copy that holds returned, leaving only
		// new positions.
		after.keySet().removeAll(held);
		assertEquals(1, after.size());
		HoldOrderInfo h = after.values().iterator().next();

		sid = SIDGenerator.GenerateSID(u.getLoginid());
		IProto.ClosePositionRes close = (IProto.ClosePositionRes) request(new PacketClosePositionReq(sid, u.getUserid(),
				u.getLoginid(), u.getMemberid(), 1, h.getHoldPositionId(), 1, 380, 2, 5).packet(), sid, SocketService.ClosePosition_Req);
		assertEquals(99999, close.getRetCode());
		sid = SIDGenerator.GenerateSID(u.getLoginid());
		@SuppressWarnings("unchecked")
		Map<Long, ClosePositionDetail> closed = (Map<Long, ClosePositionDetail>) request(
				new PacketClosePositionQueryReq(u.getLoginid(), sid, u.getUserid()).packet(), sid, SocketService.ClosePosition_Query_Req);
		// The closed order is found by its open-position id, which must equal the hold id; if none
		// matches, the result is null and the next check fails.
		ClosePositionDetail c = closed.values().stream().filter(d -> d.getOpenPositionId() == h.getHoldPositionId())
				.findFirst().orElse(null);
		assertNotNull(c);

		// Profit or loss is worked out with DataUtility.CountRealLoss, using the agree unit of
		// commodity 1.
		double pl = DataUtility.CountRealLoss(c.getClosePrice(), c.getHoldPrice(), c.getQuantity(), c.getCloseDirector(),
				SessionInfo.getInstance().getCommodityMap().get(1).getAgreeUnit());
		// The balance must move by both commissions and the profit, to within 1e-6; for example
		// 10000 − 5 + (−2) − 5 gives 9988.
		assertEquals(before - h.getCommissionAmount() + pl - c.getCommissionAmount(), amount(), 1e-6);
	}

	/** What LoginActivity.login() does before the keys are exchanged; waits for 20000. */
	private void connect(String account) throws Exception {
		AppDriver.server();
		// A plain Activity supplies the context for SocketService and CliNetMgr.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The new UserInfo carries only the account, and the ids are filled from the login answer.
		SessionInfo.setUser(new UserInfo());
		SessionInfo.getUser().setAccount(account);
		SocketService.context = a.getApplicationContext();
		// The certificate password is read from the configuration into the static field.
		SocketService.CLIENT_KET_PASSWORD = ConfigurationManager.getInstance(a).getPersonality().getClientSetting().getCertPwd();
		CliNetMgr.setLoginHandler(handler);
		// These static flags outlive a test, so each one is set again here.
		SocketService.loginReqOk = false;
		SocketService.isNeedAutoLogin = false;
		SocketService.AutoLoginFlag = false;
		SocketService.isNeedCheckNetStatus = true;
		SocketService.lastSendLoginCmdTime = TimeUtil.getNowTimestampSec();
		CliNetMgr.getInstance(a, "127.0.0.1", TradeServer.DEFAULT_PORT, 0);
		// got holds 20000 once the handler has had that message; the wait is capped at 20000 ms.
		assertTrue("keys not exchanged", AppDriver.idleUntil(() -> got.containsKey(20000), 20000));
		// The login SID is made from 0, since no login id exists yet.
		SessionInfo.setLoginSid(SIDGenerator.GenerateSID(0));
	}

	/** Sends the login as LoginActivity does on 20000 and waits for its answer. */
	private void login(String account, String pwd) throws Exception {
		// The password is kept on the session's user as well as sent.
		SessionInfo.getUser().setPwd(pwd);
		IProto.LoginRes res = (IProto.LoginRes) request(new PacketLoginReq(account, pwd, SessionInfo.getLoginSid()).packet(),
				SessionInfo.getLoginSid(), SocketService.Login_Req);
		// A login whose answer is not 99999 fails here.
		assertEquals(99999, res.getRetCode());
	}

	/** Sends through CliNetMgr and returns what reaches the handler under the answer's op (request op + 1). */
	private Object request(byte[] packet, String sid, int op) {
		// Any older answer of this kind is dropped first, so the wait below sees only the answer
		// to this send.
		got.remove(op + 1);
		// send must accept the packet, or the test fails.
		assertTrue(CliNetMgr.send(packet, sid, handler, op));
		// Waits up to 15000 ms for the answer.
		assertTrue("no answer to " + op, AppDriver.idleUntil(() -> got.containsKey(op + 1), 15000));
		return got.get(op + 1);
	}

	private double amount() throws Exception {
		String sid = SIDGenerator.GenerateSID(SessionInfo.getUser().getLoginid());
		IProto.AccountQueryRes res = (IProto.AccountQueryRes) request(new PacketAccountQueryReq(SessionInfo.getUser().getLoginid(),
				sid, SessionInfo.getUser().getUserid()).packet(), sid, SocketService.Account_Query_Req);
		assertEquals(99999, res.getRetCode());
		// The account amount from a fresh AccountQueryReq, after its code is checked.
		return res.getAmount();
	}

	@SuppressWarnings("unchecked")
	private Map<Long, HoldOrderInfo> holds() throws Exception {
		String sid = SIDGenerator.GenerateSID(SessionInfo.getUser().getLoginid());
		// Copied into a new HashMap, so the caller can change it without touching the handler's
		// stored answer.
		return new HashMap<>((Map<Long, HoldOrderInfo>) request(new PacketHoldOrderQueryReq(SessionInfo.getUser().getLoginid(),
				sid, SessionInfo.getUser().getUserid()).packet(), sid, SocketService.HoldOrder_Query_Req));
	}
}
