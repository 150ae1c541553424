// Stand-in for the trading server, for local runs and tests: listener, data, quotes and test hooks.
package com.dorlabex.goldtrade.stub;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.util.DHHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS listener on 127.0.0.1 (client certificate required) with the state read from the data file
 * and kept in memory. Every Conn handles its requests while holding this object's lock.
 */
public class TradeServer {
	public static final int DEFAULT_PORT = 19443;

	/** Push ops: quotes by the commodity's Quote key, bulletins. */
	static final Map<String, Integer> QUOTE_OPS = Map.of("silver", 0x02010001, "gold", 0x02010003, "forex", 0x02010005);
	static final int SYS_BULLETIN = 0x03010023;

	/** One customer: its data row, the answers built from it, balances, positions and orders. */
	static class Account {
		final Map<String, String> row;
		final IProto.LoginRes.Builder login = IProto.LoginRes.newBuilder();
		final IProto.UserInfoQueryRes.Builder info = IProto.UserInfoQueryRes.newBuilder();
		final IProto.CustomerBankInfoRes.Builder bank = IProto.CustomerBankInfoRes.newBuilder();
		double balance, bankBalance;
		final List<IProto.HoldOrderQueryRes.HoldOrderDetail> holds = new ArrayList<>();
		final List<IProto.LimitOrderQueryRes.LimitOrderDetail> limits = new ArrayList<>();
		final List<IProto.ClosePositionQueryRes.CloseOrderDetail> closed = new ArrayList<>();
		final Set<Long> read = new HashSet<>();
		Conn conn;

		Account(Map<String, String> row) {
			this.row = row;
			fill(login, row);
			fill(info, row);
			fill(bank, row);
			balance = Double.parseDouble(row.get("Balance"));
			bankBalance = Double.parseDouble(row.get("BankBalance"));
		}

		/** Fund balance less the margin held by positions and frozen by limit orders. */
		double available() {
			double a = balance;
			for (IProto.HoldOrderQueryRes.HoldOrderDetail h : holds) {
				a -= h.getAgreeMargin();
			}
			for (IProto.LimitOrderQueryRes.LimitOrderDetail l : limits) {
				a -= l.getFreezeMargin();
			}
			return a;
		}
	}

	/** A commodity with its current quote (in item), the day's high/low and its push op. */
	static class Commodity {
		final IProto.UserCommodityInfoRes.CommodityItem.Builder item = IProto.UserCommodityInfoRes.CommodityItem.newBuilder();
		final int quoteOp;
		final double spread;
		double high, low;

		Commodity(Map<String, String> row) {
			fill(item, row);
			quoteOp = QUOTE_OPS.get(row.get("Quote"));
			spread = item.getBuyPrice() - item.getSellPrice();
			high = low = item.getSellPrice();
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<Integer, Commodity> commodities = new LinkedHashMap<>();
	final List<IProto.UserCommodityFeeGroupRes.FeeItem> fees = new ArrayList<>();
	final List<IProto.ClientConfigQueryRes.GroupConfigItem> config = new ArrayList<>();
	final List<IProto.BulletinQueryRes.BulletinInfoItem> bulletins = new ArrayList<>();
	final List<IProto.BankInfoQueryRes.BankItem> banks = new ArrayList<>();
	/** The DH group every connection's key pair is made in (hex, as DHHelper writes it). */
	final String dhP, dhG;
	final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	private long lastId = 1000;
	private final Random random = new Random();
	private final SSLServerSocket server;
	private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "tradeserver-quotes");
		t.setDaemon(true);
		return t;
	});
	private final Thread acceptor;

	/** Usage: TradeServer [port [data file]]; defaults 19443 and stubs/tradeserver/data.txt. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = new File(args.length > 1 ? args[1] : "stubs/tradeserver/data.txt");
		TradeServer s = start(port, data);
		System.out.println("TradeServer listening on 127.0.0.1:" + port);
		s.acceptor.join();
	}

	/** Loads data (key stores server.p12 and ca.p12 beside it) and starts listening on 127.0.0.1:port. */
	public static TradeServer start(int port, File data) throws Exception {
		return new TradeServer(port, data);
	}

	private TradeServer(int port, File data) throws Exception {
		Map<String, List<Map<String, String>>> rows = new HashMap<>();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < f.length; i++) {
				int eq = f[i].indexOf('=');
				row.put(f[i].substring(0, eq).trim(), f[i].substring(eq + 1).trim());
			}
			rows.computeIfAbsent(f[0].trim(), k -> new ArrayList<>()).add(row);
		}
		for (Map<String, String> r : rows.get("account")) {
			accounts.put(r.get("Account"), new Account(r));
		}
		for (Map<String, String> r : rows.get("group")) {
			accounts.get(r.get("Account")).login.addUserGroup(fill(IProto.LoginRes.UserGroupItem.newBuilder(), r));
		}
		for (Map<String, String> r : rows.get("commodity")) {
			Commodity c = new Commodity(r);
			commodities.put(c.item.getCommodityId(), c);
		}
		for (Map<String, String> r : rows.get("fee")) {
			fees.add(fill(IProto.UserCommodityFeeGroupRes.FeeItem.newBuilder(), r).build());
		}
		for (Map<String, String> r : rows.get("config")) {
			config.add(fill(IProto.ClientConfigQueryRes.GroupConfigItem.newBuilder(), r).build());
		}
		for (Map<String, String> r : rows.getOrDefault("bulletin", Collections.emptyList())) {
			bulletins.add(fill(IProto.BulletinQueryRes.BulletinInfoItem.newBuilder(), r).setPublishDate(now()).build());
			lastId = Math.max(lastId, bulletins.get(bulletins.size() - 1).getBulletinId());
		}
		for (Map<String, String> r : rows.get("bank")) {
			banks.add(fill(IProto.BankInfoQueryRes.BankItem.newBuilder(), r).build());
		}

		// DHHelper writes the new group into its statics; it is read back at once.
		DHHelper.init_A_key(1024, "2");
		dhP = DHHelper.dh_p;
		dhG = DHHelper.dh_g;

		char[] pass = rows.get("server").get(0).get("StorePass").toCharArray();
		File dir = data.getAbsoluteFile().getParentFile();
		KeyStore keys = load(new File(dir, "server.p12"), pass);
		KeyStore ca = load(new File(dir, "ca.p12"), pass);
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		for (String alias : Collections.list(ca.aliases())) {
			trust.setCertificateEntry(alias, ca.getCertificate(alias));
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		server.setNeedClientAuth(true);

		acceptor = new Thread(this::accept, "tradeserver-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	private static KeyStore load(File f, char[] pass) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, pass);
		}
		return ks;
	}

	private void accept() {
		try {
			while (true) {
				Conn c = new Conn(this, (SSLSocket) server.accept());
				conns.add(c);
				c.start();
			}
		} catch (SocketException e) {
			// closed by stop()
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		ticker.shutdownNow();
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		dropClients();
	}

	/** Test hook: closes every client socket (the clients see a lost connection). */
	public void dropClients() {
		for (Conn c : conns) {
			c.close();
		}
	}

	/** Test hook: adds a bulletin and pushes it as a SysBulletin to every logged-in client; returns its id. */
	public long addBulletin(String header, String content) {
		Map<Conn, Message> out = new HashMap<>();
		long id;
		synchronized (this) {
			id = nextId();
			bulletins.add(IProto.BulletinQueryRes.BulletinInfoItem.newBuilder().setBulletinId(id)
					.setBulletinHeader(header).setBulletinContent(content).setBulletinPriority(1)
					.setBulletinType(1).setPublisherName("交易中心").setPublishDate(now()).build());
			for (Account a : accounts.values()) {
				if (a.conn != null) {
					out.put(a.conn, IProto.SysBulletin.newBuilder().setSID("").setBulletinID(id)
							.setBulletinHeader(header).setBulletinContent(content).setBulletinPriorty(1)
							.setBulletinType(1).setLoginID(a.login.getLoginId()).setPublisherName("交易中心")
							.setTradeMode(10).build());
				}
			}
		}
		out.forEach((c, m) -> c.push(SYS_BULLETIN, m));
		return id;
	}

	/** Every second each quote moves by -2..+2 price units and goes to every logged-in client. */
	private void tick() {
		List<Conn> to = new ArrayList<>();
		Map<Integer, Message> quotes = new LinkedHashMap<>();
		synchronized (this) {
			for (Account a : accounts.values()) {
				if (a.conn != null) {
					to.add(a.conn);
				}
			}
			for (Commodity c : commodities.values()) {
				double unit = c.item.getMinPriceUnit() > 0 ? c.item.getMinPriceUnit() : 0.01;
				double sell = round(Math.max(unit, c.item.getSellPrice() + unit * (random.nextInt(5) - 2)));
				c.item.setSellPrice(sell).setBuyPrice(round(sell + c.spread));
				c.high = Math.max(c.high, sell);
				c.low = Math.min(c.low, sell);
				Message.Builder q = switch (c.quoteOp) {
					case 0x02010001 -> IProto.SilverQuotePush.newBuilder();
					case 0x02010003 -> IProto.GoldQuotePush.newBuilder();
					default -> IProto.ForexQuotePush.newBuilder();
				};
				set(q, "SID", "");
				set(q, "CommodityID", c.item.getCommodityId());
				set(q, "BuyPrice", c.item.getBuyPrice());
				set(q, "SellPrice", sell);
				set(q, "HighPrice", c.high);
				set(q, "LowPrice", c.low);
				set(q, "QuoteTime", now());
				quotes.put(c.item.getCommodityId(), q.build());
			}
		}
		for (Conn conn : to) {
			for (Map.Entry<Integer, Message> e : quotes.entrySet()) {
				conn.push(commodities.get(e.getKey()).quoteOp, e.getValue());
			}
		}
	}

	synchronized long nextId() {
		return ++lastId;
	}

	/** Fee item value of a commodity, 0 when it has none. */
	double fee(int commodityId, int type, int subType) {
		for (IProto.UserCommodityFeeGroupRes.FeeItem f : fees) {
			if (f.getCommodityId() == commodityId && f.getFeeType() == type && f.getFeeSubType() == subType) {
				return f.getValue();
			}
		}
		return 0;
	}

	/** Dates as the client reads them (TimeUtil.longTooDateStr): microseconds since 1900-01-01 UTC. */
	static long now() {
		return (System.currentTimeMillis() + 2208988800000L) * 1000;
	}

	static double round(double v) {
		return Math.round(v * 10000) / 10000.0;
	}

	/** Sets the fields of b named by the keys of row (other keys are skipped), parsed by field type. */
	static <B extends Message.Builder> B fill(B b, Map<String, String> row) {
		for (Map.Entry<String, String> e : row.entrySet()) {
			Descriptors.FieldDescriptor f = b.getDescriptorForType().findFieldByName(e.getKey());
			if (f != null && !f.isRepeated()) {
				String v = e.getValue();
				b.setField(f, switch (f.getJavaType()) {
					case INT -> Integer.valueOf(v);
					case LONG -> Long.valueOf(v);
					case DOUBLE -> Double.valueOf(v);
					default -> v;
				});
			}
		}
		return b;
	}

	/** Sets one field by its name. */
	static void set(Message.Builder b, String name, Object value) {
		b.setField(b.getDescriptorForType().findFieldByName(name), value);
	}
}
