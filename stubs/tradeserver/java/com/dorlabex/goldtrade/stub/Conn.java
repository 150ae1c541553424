// Stand-in for the trading server, for local runs and tests: one client connection and its requests.
package com.dorlabex.goldtrade.stub;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.IProto.HoldOrderQueryRes.HoldOrderDetail;
import com.dorlabex.goldtrade.stub.TradeServer.Account;
import com.dorlabex.goldtrade.stub.TradeServer.Commodity;
import com.dorlabex.goldtrade.util.CRC32Helper;
import com.dorlabex.goldtrade.util.CaesarCipher;
import com.dorlabex.goldtrade.util.DHHelper;
import com.dorlabex.goldtrade.util.EncryptHelper;
import com.dorlabex.goldtrade.util.ShaEncrypt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

/**
 * One client. Frames are a 32-byte header (ver 108, total length, op, vendor 99, market 10, zeros)
 * and a 3DES body; the answer's op is the request's + 1 and it carries the request's SID. The body
 * key is EncryptHelper.oldKeystr until the DH key check, then the first 20 characters of the shared
 * key, as the client switches in ParseExChangeCheckKeyRes.
 */
class Conn extends Thread {
	/** Success and the return codes of cfg/ResCode.properties. */
	static final int OK = 99999, NOT_LOGGED_IN = 12, NO_USER = 4001, BAD_PWD = 4004, KICKED = 4006,
			NO_MONEY = 4101, BAD_QTY = 4102, NO_ORDER = 4103, BAD_FUND_PWD = 4201, NOT_SIGNED = 4202, FAILED = 99000;
	/** List answers go out in packets of this many items. */
	static final int PAGE = 2;

	/** Request op -> {request, answer} prototypes. ClientQueryQuoteReq (0x02020009) has no answer. */
	private static final Map<Integer, Message[]> OPS = new HashMap<>();
	static {
		op(0x00010001, IProto.HeartReq.getDefaultInstance(), IProto.HeartRes.getDefaultInstance());
		op(0x10010003, IProto.ExChangeKeyReq.getDefaultInstance(), IProto.ExChangeKeyRes.getDefaultInstance());
		op(0x10010005, IProto.ExChangeCheckKeyReq.getDefaultInstance(), IProto.ExChangeCheckKeyRes.getDefaultInstance());
		op(0x04070001, IProto.LoginReq.getDefaultInstance(), IProto.LoginRes.getDefaultInstance());
		op(0x0408002B, IProto.UserInfoQueryReq.getDefaultInstance(), IProto.UserInfoQueryRes.getDefaultInstance());
		op(0x04070067, IProto.EnergyPwdCertificateReq.getDefaultInstance(), IProto.EnergyPwdCertificateRes.getDefaultInstance());
		op(0x1D040003, IProto.UserCommodityInfoReq.getDefaultInstance(), IProto.UserCommodityInfoRes.getDefaultInstance());
		op(0x1D040011, IProto.UserCommodityFeeGroupReq.getDefaultInstance(), IProto.UserCommodityFeeGroupRes.getDefaultInstance());
		op(0x1D050001, IProto.ClientConfigQueryReq.getDefaultInstance(), IProto.ClientConfigQueryRes.getDefaultInstance());
		op(0x1D010003, IProto.AccountQueryReq.getDefaultInstance(), IProto.AccountQueryRes.getDefaultInstance());
		op(0x1D020001, IProto.HoldOrderQueryReq.getDefaultInstance(), IProto.HoldOrderQueryRes.getDefaultInstance());
		op(0x1D020003, IProto.LimitOrderQueryReq.getDefaultInstance(), IProto.LimitOrderQueryRes.getDefaultInstance());
		op(0x1D020005, IProto.ClosePositionQueryReq.getDefaultInstance(), IProto.ClosePositionQueryRes.getDefaultInstance());
		op(0x01010001, IProto.OpenPositionReq.getDefaultInstance(), IProto.OpenPositionRes.getDefaultInstance());
		op(0x01010021, IProto.OpenPositionReq.getDefaultInstance(), IProto.OpenPositionRes.getDefaultInstance());
		op(0x01010003, IProto.ClosePositionReq.getDefaultInstance(), IProto.ClosePositionRes.getDefaultInstance());
		op(0x01020001, IProto.LimitOpenPositionReq.getDefaultInstance(), IProto.LimitOpenPositionRes.getDefaultInstance());
		op(0x01020003, IProto.LimitClosePositionReq.getDefaultInstance(), IProto.LimitClosePositionRes.getDefaultInstance());
		op(0x01020005, IProto.LimitRevokeReq.getDefaultInstance(), IProto.LimitRevokeRes.getDefaultInstance());
		op(0x1D0B000B, IProto.BulletinQueryReq.getDefaultInstance(), IProto.BulletinQueryRes.getDefaultInstance());
		op(0x03010029, IProto.ReadBulletinReq.getDefaultInstance(), IProto.ReadBulletinRes.getDefaultInstance());
		op(0x1D060001, IProto.CustomerBankInfoReq.getDefaultInstance(), IProto.CustomerBankInfoRes.getDefaultInstance());
		op(0x1D060003, IProto.BankInfoQueryReq.getDefaultInstance(), IProto.BankInfoQueryRes.getDefaultInstance());
		op(0x0F010003, IProto.E2EAttachAcctReq.getDefaultInstance(), IProto.E2EAttachAcctRsp.getDefaultInstance());
		op(0x0F010005, IProto.E2EDetachAcctReq.getDefaultInstance(), IProto.E2EDetachAcctRsp.getDefaultInstance());
		op(0x0F010001, IProto.E2EInOutMoneyReq.getDefaultInstance(), IProto.E2EInOutMoneyRsp.getDefaultInstance());
		op(0x0F010009, IProto.E2EQueryMoneyReq.getDefaultInstance(), IProto.E2EQueryMoneyRsp.getDefaultInstance());
	}

	private static void op(int op, Message req, Message res) {
		OPS.put(op, new Message[] {req, res});
	}

	private final TradeServer srv;
	private final SSLSocket sock;
	private final OutputStream out;
	private String key = EncryptHelper.oldKeystr, newKey, dhPri;
	/** The logged-in account; guarded by srv like all state. */
	private Account acc;

	Conn(TradeServer srv, SSLSocket sock) throws IOException {
		super("tradeserver-conn");
		setDaemon(true);
		this.srv = srv;
		this.sock = sock;
		this.out = sock.getOutputStream();
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			byte[] head = new byte[32];
			while (true) {
				in.readFully(head);
				ByteBuffer h = ByteBuffer.wrap(head);
				byte[] body = new byte[h.getInt(4) - 32];
				in.readFully(body);
				handle(h.getInt(8), body);
			}
		} catch (SSLHandshakeException e) {
			System.err.println("TradeServer: TLS handshake failed: " + e.getMessage());
		} catch (IOException e) {
			// the client has gone or close() was called
		} finally {
			close();
		}
	}

	void close() {
		try {
			sock.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		srv.conns.remove(this);
		logout();
	}

	private void logout() {
		synchronized (srv) {
			if (acc != null && acc.conn == this) {
				acc.conn = null;
			}
			acc = null;
		}
	}

	/** Sends a message nobody asked for; a client that has gone is closed. */
	void push(int op, Message m) {
		try {
			send(op, m);
		} catch (IOException e) {
			close();
		}
	}

	private synchronized void send(int op, Message m) throws IOException {
		byte[] body;
		try {
			body = EncryptHelper.des3(Cipher.ENCRYPT_MODE, key, m.toByteArray());
		} catch (Exception e) {
			throw new IOException(e);
		}
		ByteBuffer b = ByteBuffer.allocate(32 + body.length);
		b.putInt(108).putInt(32 + body.length).putInt(op).putInt(99).putInt(10).position(32);
		b.put(body);
		out.write(b.array());
		out.flush();
	}

	private void handle(int op, byte[] body) throws IOException {
		Message[] t = OPS.get(op);
		if (t == null) {
			return;
		}
		List<Message> res = new ArrayList<>();
		try {
			Message req;
			try {
				req = t[0].getParserForType().parseFrom(EncryptHelper.des3(Cipher.DECRYPT_MODE, key, body));
			} catch (Exception e) {
				// sent under the pre-shared key just before the client took the new one
				req = t[0].getParserForType().parseFrom(EncryptHelper.des3(Cipher.DECRYPT_MODE, EncryptHelper.oldKeystr, body));
				if (op == 0x10010003) {
					// a new exchange on a connection kept open (CliNetMgr.setInstanceNull restores the
					// pre-shared key but Client.close() leaves a connected socket): start the session over
					synchronized (this) {
						key = EncryptHelper.oldKeystr;
						newKey = null;
					}
					logout();
				}
			}
			String sid = (String) req.getField(t[0].getDescriptorForType().findFieldByName("SID"));
			synchronized (srv) {
				if (acc == null && op != 0x00010001 && op != 0x10010003 && op != 0x10010005 && op != 0x04070001) {
					res.add(code(t[1], sid, NOT_LOGGED_IN));
				} else {
					answer(op, req, sid, t[1], res);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		for (Message m : res) {
			send(op + 1, m);
		}
		synchronized (this) {
			if (newKey != null) {
				key = newKey;
				newKey = null;
			}
		}
	}

	private void answer(int op, Message req, String sid, Message proto, List<Message> res) throws Exception {
		Account a = acc;
		switch (op) {
		case 0x00010001 -> res.add(IProto.HeartRes.newBuilder().setSID(sid).build());
		case 0x10010003 -> {
			// a key pair in the server's DH group; a new exchange on a live connection (the client
			// keeps it across logins) is answered under the pre-shared key the client went back to
			synchronized (this) {
				key = EncryptHelper.oldKeystr;
			}
			Map<String, String> k = DHHelper.init_B_key(srv.dhP, srv.dhG);
			dhPri = DHHelper.dh_get_private_key(k);
			res.add(IProto.ExChangeKeyRes.newBuilder().setSID(sid).setRetCode(OK).setG(srv.dhG).setP(srv.dhP)
					.setSvrpubkey(DHHelper.dh_get_public_key(k)).build());
		}
		case 0x10010005 -> {
			// the client's digest of the shared key, made as in ParseExChangeKeyRes.resToIosvr
			IProto.ExChangeCheckKeyReq q = (IProto.ExChangeCheckKeyReq) req;
			String shared = dhPri == null ? "" : DHHelper.get_dh_key(dhPri, q.getPubKey(), srv.dhP).toUpperCase();
			boolean ok = shared.length() >= 20
					&& ShaEncrypt.Encrypt(shared + CRC32Helper.getCRC32(shared), "").equals(q.getKeyDigest());
			if (ok) {
				newKey = shared.substring(0, 20);
			}
			res.add(IProto.ExChangeCheckKeyRes.newBuilder().setSID(sid).setCheckResult(ok ? 1 : 0).build());
		}
		case 0x04070001 -> res.add(login((IProto.LoginReq) req, sid));
		case 0x0408002B -> res.add(a.info.clone().setSID(sid).setRetCode(OK).build());
		case 0x04070067 -> {
			boolean ok = ((IProto.EnergyPwdCertificateReq) req).getPwd().equals(pwd(a.row.get("EnergyPwd"), a.row.get("Account")));
			res.add(IProto.EnergyPwdCertificateRes.newBuilder().setSID(sid).setRetCode(ok ? OK : BAD_PWD)
					.setLoginEnergyFlag(1).build());
		}
		case 0x1D040003 -> paged(res, IProto.UserCommodityInfoRes.newBuilder().setSID(sid).setRetCode(OK), "Commoditygroup",
				srv.commodities.values().stream().map(c -> c.item.build()).toList());
		case 0x1D040011 -> paged(res, IProto.UserCommodityFeeGroupRes.newBuilder().setSID(sid).setRetCode(OK), "FeeItemgroup", srv.fees);
		case 0x1D050001 -> paged(res, IProto.ClientConfigQueryRes.newBuilder().setSID(sid).setRetCode(OK)
				.setLoginId(a.login.getLoginId()), "GroupConfig", srv.config);
		case 0x1D010003 -> res.add(IProto.AccountQueryRes.newBuilder().setSID(sid).setRetCode(OK).setAmount(a.balance).build());
		case 0x1D020001 -> paged(res, IProto.HoldOrderQueryRes.newBuilder().setSID(sid).setRetCode(OK), "OrderDetail", a.holds);
		case 0x1D020003 -> paged(res, IProto.LimitOrderQueryRes.newBuilder().setSID(sid).setRetCode(OK), "OrderDetail", a.limits);
		case 0x1D020005 -> paged(res, IProto.ClosePositionQueryRes.newBuilder().setSID(sid).setRetCode(OK), "OrderDetail", a.closed);
		case 0x01010001, 0x01010021 -> res.add(code(proto, sid, open(a, (IProto.OpenPositionReq) req, op == 0x01010021)));
		case 0x01010003 -> res.add(code(proto, sid, close(a, (IProto.ClosePositionReq) req)));
		case 0x01020001 -> res.add(code(proto, sid, limitOpen(a, (IProto.LimitOpenPositionReq) req)));
		case 0x01020003 -> res.add(code(proto, sid, limitClose(a, (IProto.LimitClosePositionReq) req)));
		case 0x01020005 -> res.add(code(proto, sid, revoke(a, (IProto.LimitRevokeReq) req)));
		case 0x1D0B000B -> paged(res, IProto.BulletinQueryRes.newBuilder().setSID(sid).setRetCode(OK)
				.setLoginId(a.login.getLoginId()), "BulletinInfo", srv.bulletins.stream()
				.map(b -> b.toBuilder().setIsRead(a.read.contains(b.getBulletinId()) ? 1 : 0).build()).toList());
		case 0x03010029 -> {
			long id = ((IProto.ReadBulletinReq) req).getBulletinId();
			boolean known = srv.bulletins.stream().anyMatch(b -> b.getBulletinId() == id);
			if (known) {
				a.read.add(id);
			}
			res.add(code(proto, sid, known ? OK : NO_ORDER));
		}
		case 0x1D060001 -> res.add(a.bank.clone().setSID(sid).setRetCode(OK).setBankName(srv.banks.stream()
				.filter(b -> b.getBankId() == a.bank.getBankId()).map(b -> b.getBankName()).findFirst().orElse("")).build());
		case 0x1D060003 -> res.add(IProto.BankInfoQueryRes.newBuilder().setSID(sid).setRetCode(OK).addAllGroupBank(srv.banks).build());
		case 0x0F010003 -> {
			// sign: the passwords travel as typed
			IProto.E2EAttachAcctReq q = (IProto.E2EAttachAcctReq) req;
			boolean ok = q.getFundPsw().equals(a.row.get("FundPwd"));
			if (ok) {
				a.bank.setSignStatus(1).setBankId(q.getBankId()).setBankAccount(q.getBankAcct())
						.setCertificateType(q.getIdType()).setCertificateNum(q.getIdNumber());
			}
			res.add(code(proto, sid, ok ? OK : BAD_FUND_PWD));
		}
		case 0x0F010005 -> {
			int rc = a.bank.getSignStatus() == 0 ? NOT_SIGNED
					: ((IProto.E2EDetachAcctReq) req).getFundPsw().equals(a.row.get("FundPwd")) ? OK : BAD_FUND_PWD;
			if (rc == OK) {
				a.bank.setSignStatus(0);
			}
			res.add(code(proto, sid, rc));
		}
		case 0x0F010001 -> res.add(code(proto, sid, transfer(a, (IProto.E2EInOutMoneyReq) req)));
		case 0x0F010009 -> res.add(IProto.E2EQueryMoneyRsp.newBuilder().setSID(sid)
				.setRetCode(a.bank.getSignStatus() == 0 ? NOT_SIGNED : OK).setAmountFetchable(Math.max(0, a.available())).build());
		default -> throw new IllegalStateException("op " + op);
		}
	}

	/** A second login of the account puts the first connection out with LoginRes 4006 (ParseLoginRes). */
	private Message login(IProto.LoginReq q, String sid) {
		Account a = srv.accounts.get(q.getLoginAccount());
		int rc = a == null ? NO_USER : q.getLoginPwd().equals(pwd(a.row.get("Password"), q.getLoginAccount())) ? OK : BAD_PWD;
		if (rc != OK) {
			return code(IProto.LoginRes.getDefaultInstance(), sid, rc);
		}
		if (a.conn != null && a.conn != this) {
			Conn old = a.conn;
			old.push(0x04070002, IProto.LoginRes.newBuilder().setSID("").setRetCode(KICKED).build());
			old.close();
		}
		if (acc != null && acc.conn == this) {
			acc.conn = null;
		}
		acc = a;
		a.conn = this;
		return a.login.clone().setSID(sid).setRetCode(OK).setFirstPwdUpdFlag(0).build();
	}

	/** Market open, with delivery too, at the current quote; margin and fee per lot, the fee leaves the balance. */
	private int open(Account a, IProto.OpenPositionReq q, boolean delivery) {
		Commodity c = srv.commodities.get(q.getCommodityID());
		if (c == null || q.getOpenDirector() < 1 || q.getOpenDirector() > 2) {
			return FAILED;
		}
		int id = q.getCommodityID(), n = q.getQuantity();
		if (!lotsOk(id, n)) {
			return BAD_QTY;
		}
		double price = q.getOpenDirector() == 1 ? c.item.getBuyPrice() : c.item.getSellPrice();
		double margin = srv.fee(id, 15, 10) * n;
		double fee = (srv.fee(id, 11, 10) + (delivery ? srv.fee(id, 12, 10) : 0)) * n;
		if (a.available() < margin + fee) {
			return NO_MONEY;
		}
		a.balance = TradeServer.round(a.balance - fee);
		a.holds.add(HoldOrderDetail.newBuilder().setHoldPositionId(srv.nextId()).setCommodityId(id)
				.setOpenDirector(q.getOpenDirector()).setHoldquantity(n).setOpenPrice(price).setHoldPositionPrice(price)
				.setOpenDate(TradeServer.now()).setOpenType(delivery ? 2 : 1).setOrderStatus(1)
				.setCommissionAmount(fee).setAgreeMargin(margin).build());
		return OK;
	}

	/** Market close of all or part of a position at the current quote; P/L less the fee goes to the balance. */
	private int close(Account a, IProto.ClosePositionReq q) {
		HoldOrderDetail h = hold(a, q.getHoldPositionID());
		if (h == null) {
			return NO_ORDER;
		}
		int n = q.getQuantity(), left = h.getHoldquantity() - n;
		if (n <= 0 || left < 0) {
			return BAD_QTY;
		}
		Commodity c = srv.commodities.get(h.getCommodityId());
		boolean buy = h.getOpenDirector() == 1;
		double price = buy ? c.item.getSellPrice() : c.item.getBuyPrice();
		double pl = (price - h.getHoldPositionPrice()) * n * c.item.getAgreeUnit() * (buy ? 1 : -1);
		double fee = srv.fee(h.getCommodityId(), 11, 10) * n;
		a.balance = TradeServer.round(a.balance + pl - fee);
		a.closed.add(IProto.ClosePositionQueryRes.CloseOrderDetail.newBuilder().setClosePositionId(srv.nextId())
				.setOpenPositionId(h.getHoldPositionId()).setCloseDate(TradeServer.now()).setClosePrice(price)
				.setCloseType(1).setCommissionAmount(fee).setCommodityId(h.getCommodityId())
				.setHoldPrice(h.getHoldPositionPrice()).setMemberId(q.getMemberID()).setOpenDate(h.getOpenDate())
				.setCloseDirector(buy ? 2 : 1).setOpenPrice(h.getOpenPrice()).setOpenType(h.getOpenType())
				.setQuantity(n).build());
		int i = a.holds.indexOf(h);
		if (left == 0) {
			a.holds.remove(i);
		} else {
			a.holds.set(i, h.toBuilder().setHoldquantity(left)
					.setAgreeMargin(h.getAgreeMargin() * left / h.getHoldquantity()).build());
		}
		return OK;
	}

	/** A limit open order: it freezes its margin and rests until revoked. */
	private int limitOpen(Account a, IProto.LimitOpenPositionReq q) {
		int id = q.getCommodityID(), n = q.getQuantity();
		if (!srv.commodities.containsKey(id) || q.getOpenDirector() < 1 || q.getOpenDirector() > 2 || q.getOrderPrice() <= 0) {
			return FAILED;
		}
		if (!lotsOk(id, n)) {
			return BAD_QTY;
		}
		double freeze = srv.fee(id, 15, 10) * n;
		if (a.available() < freeze) {
			return NO_MONEY;
		}
		long now = TradeServer.now();
		a.limits.add(IProto.LimitOrderQueryRes.LimitOrderDetail.newBuilder().setLimitOrderId(srv.nextId())
				.setCommodityId(id).setCreateDate(now).setUpdateDate(now).setExpireType(q.getExpireType())
				.setLimitType(1).setOpenDirector(q.getOpenDirector()).setOpenQuantity(n)
				.setOrderPrice(q.getOrderPrice()).setOrderType(q.getOrderType()).setSLPrice(q.getSLPrice())
				.setTPPrice(q.getTPPrice()).setFreezeMargin(freeze).build());
		return OK;
	}

	/** Limit close: sets the stop-loss and/or take-profit (prices above 0) on a position, each with its own order id. */
	private int limitClose(Account a, IProto.LimitClosePositionReq q) {
		HoldOrderDetail h = hold(a, q.getHoldPositionID());
		if (h == null) {
			return NO_ORDER;
		}
		if (q.getSLPrice() <= 0 && q.getTPPrice() <= 0) {
			return FAILED;
		}
		HoldOrderDetail.Builder b = h.toBuilder();
		if (q.getSLPrice() > 0) {
			b.setSLPrice(q.getSLPrice()).setSLLimitOrderId(srv.nextId());
		}
		if (q.getTPPrice() > 0) {
			b.setTPPrice(q.getTPPrice()).setTPLimitOrderId(srv.nextId());
		}
		a.holds.set(a.holds.indexOf(h), b.build());
		return OK;
	}

	/** LimitType 2 revokes a position's take-profit, 3 its stop-loss, any other a limit open order. */
	private int revoke(Account a, IProto.LimitRevokeReq q) {
		long id = q.getLimitOrderId();
		boolean tp = q.getLimitType() == 2;
		if (tp || q.getLimitType() == 3) {
			for (int i = 0; i < a.holds.size(); i++) {
				HoldOrderDetail h = a.holds.get(i);
				if (id != 0 && id == (tp ? h.getTPLimitOrderId() : h.getSLLimitOrderId())) {
					a.holds.set(i, tp ? h.toBuilder().clearTPLimitOrderId().clearTPPrice().build()
							: h.toBuilder().clearSLLimitOrderId().clearSLPrice().build());
					return OK;
				}
			}
			return NO_ORDER;
		}
		return a.limits.removeIf(l -> l.getLimitOrderId() == id) ? OK : NO_ORDER;
	}

	/** OperateType 1 moves money out to the bank, 2 in; FundPsw comes as PacketE2EInOutMoneyReq sends it. */
	private int transfer(Account a, IProto.E2EInOutMoneyReq q) {
		if (a.bank.getSignStatus() == 0) {
			return NOT_SIGNED;
		}
		String fundPsw = CaesarCipher.encrypt(Base64.getEncoder().encodeToString(a.row.get("FundPwd").getBytes(StandardCharsets.UTF_8)));
		if (!q.getFundPsw().equals(fundPsw)) {
			return BAD_FUND_PWD;
		}
		double m = q.getAmount();
		boolean toBank = q.getOperateType() == 1;
		if (m <= 0 || q.getOperateType() < 1 || q.getOperateType() > 2) {
			return FAILED;
		}
		if (m > (toBank ? a.available() : a.bankBalance)) {
			return NO_MONEY;
		}
		a.balance = TradeServer.round(a.balance + (toBank ? -m : m));
		a.bankBalance = TradeServer.round(a.bankBalance + (toBank ? m : -m));
		return OK;
	}

	private boolean lotsOk(int commodityId, int n) {
		double max = srv.fee(commodityId, 16, 10);
		return n > 0 && n >= srv.fee(commodityId, 16, 11) && (max <= 0 || n <= max);
	}

	private static HoldOrderDetail hold(Account a, long id) {
		return a.holds.stream().filter(h -> h.getHoldPositionId() == id).findFirst().orElse(null);
	}

	/** The login and energy-market password as PacketLoginReq sends it: Caesar(SHA(pwd + account) + its CRC32). */
	private static String pwd(String pwd, String account) {
		String sha = ShaEncrypt.Encrypt(pwd + account, "");
		return CaesarCipher.encrypt(sha + CRC32Helper.getCRC32(sha));
	}

	/** An answer with only SID and RetCode. */
	private static Message code(Message proto, String sid, int rc) {
		Message.Builder b = proto.newBuilderForType();
		TradeServer.set(b, "SID", sid);
		TradeServer.set(b, "RetCode", rc);
		return b.build();
	}

	/** A list answer in packets of PAGE items: PackageFlag 1 marks the last, PackageNum is the count. */
	private static void paged(List<Message> res, Message.Builder head, String field, List<? extends Message> items) {
		Descriptors.FieldDescriptor f = head.getDescriptorForType().findFieldByName(field);
		int n = Math.max(1, (items.size() + PAGE - 1) / PAGE);
		for (int i = 0; i < n; i++) {
			Message.Builder b = head.clone();
			for (Message m : items.subList(i * PAGE, Math.min(items.size(), (i + 1) * PAGE))) {
				b.addRepeatedField(f, m);
			}
			TradeServer.set(b, "PackageFlag", i == n - 1 ? 1 : 0);
			TradeServer.set(b, "PackageNum", n);
			res.add(b.build());
		}
	}
}
