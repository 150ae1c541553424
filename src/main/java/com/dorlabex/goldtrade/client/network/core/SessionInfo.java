/*
 * Holds the client's session data in static fields, including the user, commodities, quotes,
 * orders, broadcasts, lookup tables, login sid and two resign statuses, so every caller reads and
 * writes one shared copy. Getters return the stored object itself, and setters replace the
 * reference rather than merging into it. The commodity, quote and customer-bank accessors are
 * instance methods, so they need getInstance() first, but they still reach the same static fields.
 */
package com.dorlabex.goldtrade.client.network.core;

import com.dorlabex.goldtrade.client.info.Broadcast;
import com.dorlabex.goldtrade.client.info.ClientConfig;
import com.dorlabex.goldtrade.client.info.ClosePositionDetail;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.CustomerBankInfo;
import com.dorlabex.goldtrade.client.info.HoldOrderInfo;
import com.dorlabex.goldtrade.client.info.LimitOrderInfo;
import com.dorlabex.goldtrade.client.info.Quote;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.util.DatabaseUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionInfo {

	/**
	 * Same value as SocketService.TradeMode, but the two constants are declared separately, so
	 * changing one leaves the other at 10.
	 */
	public static final int TradeMode = 10;

	private static UserInfo user = new UserInfo();
	/**
	 * A LinkedHashMap iterates commodities in insertion order, but setCommodityMap accepts any
	 * Map, so that order holds only while this default map is in place.
	 */
	private static Map<Integer, Commodity> commodityMap = new LinkedHashMap<Integer, Commodity>();
	/**
	 * The setter's parameter type requires a ConcurrentHashMap, so the quote table stays
	 * concurrent when replaced, unlike the plain HashMaps around it.
	 */
	private static ConcurrentHashMap<Integer, Quote> quoteMap = new ConcurrentHashMap<Integer, Quote>();
	private static ClientConfig clientConfig=new ClientConfig();
	private static Map<Long, HoldOrderInfo> holdOrderInfoMap = new HashMap<Long, HoldOrderInfo>();
	private static Map<Long, LimitOrderInfo> limitOrderInfoMap = new HashMap<Long, LimitOrderInfo>();
	private static Map<Long, ClosePositionDetail> closePositionMap = new HashMap<Long, ClosePositionDetail>();
	/**
	 * Two-level lookup from an outer Integer key to an inner map of HoldOrderInfo keyed by
	 * Integer, whereas holdOrderInfoMap keys the same type by Long.
	 */
	private static Map<Integer,Map<Integer, HoldOrderInfo>> holdGroups = new HashMap<Integer, Map<Integer, HoldOrderInfo>>();
	private static Map<Long, Broadcast> broadcastMap = new HashMap<Long, Broadcast>();
	private static Map<String, Integer> bankInfoMap = new HashMap<String, Integer>();
	/**
	 * Null until setDbHelper runs, so getDbHelper returns null before then.
	 */
	private static DatabaseUtil dbHelper;
	private static Map<String, Integer> paperTypeMap = new HashMap<String, Integer>();
	static {
		// Runs after the paperTypeMap initializer because static initializers execute in textual
		// order; the seven labels map to codes 1 through 8 with no entry for 7, and
		// setPaperTypeMap discards them all.
		paperTypeMap.put("外国护照", 8);
		paperTypeMap.put("台胞证", 6);
		paperTypeMap.put("港澳回乡证", 5);
		paperTypeMap.put("对公营业执照号码", 4);
		paperTypeMap.put("营业执照", 3);
		paperTypeMap.put("护照", 2);
		paperTypeMap.put("身份证", 1);
	}

    private static String loginSid;
    private static SessionInfo instance;
    private static CustomerBankInfo customerBankInfo = new CustomerBankInfo();
    /**
     * A caller that kept the returned map keeps the old one after a setter swaps in a new map, and
     * its puts no longer reach the session.
     */
    public static Map<String, Integer> getPaperTypeMap() {
		return paperTypeMap;
	}

	public static void setPaperTypeMap(Map<String, Integer> paperTypeMap) {
		SessionInfo.paperTypeMap = paperTypeMap;
	}

	public static Map<String, Integer> getBankInfoMap() {
		return bankInfoMap;
	}

	public static void setBankInfoMap(Map<String, Integer> bankInfoMap) {
		SessionInfo.bankInfoMap = bankInfoMap;
	}

	public static DatabaseUtil getDbHelper() {
		return dbHelper;
	}

	public static void setDbHelper(DatabaseUtil dbHelper) {
		SessionInfo.dbHelper = dbHelper;
	}

	public static Map<Long, Broadcast> getBroadcastMap() {
		return broadcastMap;
	}

	public static void setBroadcastMap(Map<Long, Broadcast> broadcastMap) {
		SessionInfo.broadcastMap = broadcastMap;
	}

	public static Map<Long, ClosePositionDetail> getClosePositionMap() {
		return closePositionMap;
	}

	public static void setClosePositionMap(
			Map<Long, ClosePositionDetail> closePositionMap) {
		SessionInfo.closePositionMap = closePositionMap;
	}

	public static Map<Integer,Map<Integer, HoldOrderInfo>> getHoldGroups() {
		return holdGroups;
	}

	public static void setHoldGroups(Map<Integer,Map<Integer, HoldOrderInfo>> holdGroups) {
		SessionInfo.holdGroups = holdGroups;
	}

	public static Map<Long, HoldOrderInfo> getHoldOrderInfoMap() {
		return holdOrderInfoMap;
	}

	public static void setHoldOrderInfoMap(
			Map<Long, HoldOrderInfo> holdOrderInfoMap) {
		SessionInfo.holdOrderInfoMap = holdOrderInfoMap;
	}

	public static ClientConfig getClientConfig() {
		return clientConfig;
	}

	public static void setClientConfig(ClientConfig clientConfig) {
		SessionInfo.clientConfig = clientConfig;
	}
	
	/**
	 * Instance method over a static field, while setCommodityMap is static, so reading needs
	 * getInstance() but replacing does not.
	 */
	public Map<Integer, Commodity> getCommodityMap() {
		return commodityMap;
	}
	
	public static void setCommodityMap(Map<Integer, Commodity> commodityMap) {
		SessionInfo.commodityMap = commodityMap;
	}
	
	public ConcurrentHashMap<Integer, Quote> getQuoteMap() {
		return quoteMap;
	}
	
	public static void setQuoteMap(ConcurrentHashMap<Integer, Quote> quoteMap) {
		SessionInfo.quoteMap = quoteMap;
	}
	
	public static String getLoginSid() {
		return loginSid;
	}
	
	public static void setLoginSid(String loginSid) {
		SessionInfo.loginSid = loginSid;
	}
	
	public static UserInfo getUser() {
		return user;
	}
	
	public static void setUser(UserInfo user) {
		SessionInfo.user = user;
	}
	
	/**
	 * The constructor leaves the static user alone, so a UserInfo stored earlier through setUser
	 * stays after the first getInstance call.
	 */
	private SessionInfo() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static SessionInfo getInstance() {
		if (instance == null) {
			instance = new SessionInfo();
		}
		return instance;
	}

	public static Map<Long, LimitOrderInfo> getLimitOrderInfoMap() {
		return limitOrderInfoMap;
	}

	public static void setLimitOrderInfoMap(
			Map<Long, LimitOrderInfo> limitOrderInfoMap) {
		SessionInfo.limitOrderInfoMap = limitOrderInfoMap;
	}

	public CustomerBankInfo getCustomerBankInfo() {
		return customerBankInfo;
	}

	/**
	 * Writes the static field, so the new value is seen through getCustomerBankInfo on any
	 * instance.
	 */
	public void setCustomerBankInfo(CustomerBankInfo customerBankInfo) {
		SessionInfo.customerBankInfo = customerBankInfo;
	}
	/**
	 * Both status fields start at 0, which is Resign_Waiting, and their setters store any int
	 * without checking it against these three codes.
	 */
	public static final int Resign_Waiting = 0;
	public static final int Resign_Ok = 1;
	public static final int Resign_WaitingForCheck = 2;
	private static int ResignStatus = 0;
	private static int OilResignStatus = 0;
	public static int getResignStatus() {
		return ResignStatus;
	}

	public static void setResignStatus(int resignStatus) {
		ResignStatus = resignStatus;
	}

	public static int getOilResignStatus() {
		return OilResignStatus;
	}

	public static void setOilResignStatus(int oilResignStatus) {
		OilResignStatus = oilResignStatus;
	}
}
