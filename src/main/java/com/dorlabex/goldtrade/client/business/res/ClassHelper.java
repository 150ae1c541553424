/*
 * Supplies a fixed list of response parser classes, and hands a copy only to a caller that asks
 * for this class's own package.
 */
package com.dorlabex.goldtrade.client.business.res;

/**
 * Lists the response parsers for SocketServiceController. Android cannot scan a package at run
 * time without a Context, so the parsers of this package are listed here by hand; a new Parse*
 * class must be added below.
 */
public class ClassHelper {
	/**
	 * Every entry must be a class of this package; getClasses returns exactly these, so a parser
	 * left out of the list is never offered.
	 */
	private static final Class<?>[] PARSERS = new Class<?>[] {
		ParseAccountQueryRes.class,
		ParseBankInfoQueryRes.class,
		ParseBulletinQueryRes.class,
		ParseClientConfigQueryRes.class,
		ParseClientQuitReq.class,
		ParseClosePositionQueryRes.class,
		ParseClosePositionRes.class,
		ParseCommodityFeeGroupRes.class,
		ParseCustomerBankInfoRes.class,
		ParseE2EAttachAcctRsp.class,
		ParseE2EDetachAcctRsp.class,
		ParseE2EInOutMoneyRsp.class,
		ParseE2EQueryMoneyRsp.class,
		ParseEnergyPwdCertificateRes.class,
		ParseExChangeCheckKeyRes.class,
		ParseExChangeKeyRes.class,
		ParseForexQuote.class,
		ParseGoldQuote.class,
		ParseHeartbeatRes.class,
		ParseHoldOrderQueryRes.class,
		ParseLimitClosePositionRes.class,
		ParseLimitOpenPositionRes.class,
		ParseLimitOrderQueryRes.class,
		ParseLimitRevokeRes.class,
		ParseLoginRes.class,
		ParseOpenDeliveryRes.class,
		ParseOpenPositionRes.class,
		ParseReadBulletinRes.class,
		ParseSilverQuote.class,
		ParseSysBroadcast.class,
		ParseSysBulletin.class,
		ParseUserCommodityInfoRes.class,
		ParseUserInfoQueryRes.class
	};

	/**
	 * Returns the parser classes of this package, or an empty array for any other package.
	 */
	public static Class<?>[] getClasses(String packageName) {
		// The match is an exact string comparison, so a parent or sub package, such as
		// com.dorlabex.goldtrade.client.business, gets the empty array.
		if (!ClassHelper.class.getPackage().getName().equals(packageName)) {
			return new Class<?>[0];
		}
		// Returns a copy, so a caller that writes into the array cannot change the list for the
		// next caller.
		return PARSERS.clone();
	}
}
