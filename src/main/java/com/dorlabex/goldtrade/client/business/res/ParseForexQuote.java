/*
 * Decodes a pushed forex quote and stores it as a new Quote in the session quote map under its
 * commodity id. It then passes the same prices to Utility.updBuyAndSellPrice. It always returns
 * null.
 */
package com.dorlabex.goldtrade.client.business.res;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.Quote;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.Utility;

/**
 * @ClassName: ParseForexQuote
 * @Description: forex行情返回
 * 
 */
public class ParseForexQuote extends SocketService {

	private String TAG = "DebugInfo";

	public int getOp() {
		return Forex_Quote_Push;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		IProto.ForexQuotePush res = null;

		try {
			// A body that fails to decode is dropped, and the stored quote and prices stay
			// unchanged.
			res = IProto.ForexQuotePush.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return null;
		}
		Quote quote = new Quote();
		quote.setBuyprice(res.getBuyPrice());
		quote.setGoodid(res.getCommodityID());
		quote.setHighPrice(res.getHighPrice());
		quote.setLowPrice(res.getLowPrice());
		quote.setSellprice(res.getSellPrice());
		quote.setTime(res.getQuoteTime());

		// Keyed by commodity id, so each push replaces the earlier quote and only the latest one
		// per commodity is kept.
		SessionInfo.getInstance().getQuoteMap()
				.put(res.getCommodityID(), quote);

		Utility.updBuyAndSellPrice(res.getCommodityID(), res.getBuyPrice(),
				res.getSellPrice(), res.getHighPrice(), res.getLowPrice(),
				res.getQuoteTime());

		return null;
	}

}
