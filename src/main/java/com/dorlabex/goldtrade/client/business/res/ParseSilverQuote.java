/*
 * Handles silver quote pushes, which have no reply handler. run decodes the body, replaces the
 * cached Quote for the commodity in SessionInfo's quote map, stamps
 * SocketService.lastRecvQuoteTime with the current time in seconds, and passes the prices on to
 * Utility.updBuyAndSellPrice. addToLocalDB writes a push as a row through the session database
 * helper.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.content.ContentValues;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.Quote;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.DatabaseUtil;
import com.dorlabex.goldtrade.util.TimeUtil;
import com.dorlabex.goldtrade.util.Utility;

public class ParseSilverQuote extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return Silver_Quote_Push;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		IProto.SilverQuotePush res = null;

		try {
			res = IProto.SilverQuotePush.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return null;
		}

		// update quote cache of SessionInfo
		Quote quote = new Quote();
		quote.setBuyprice(res.getBuyPrice());
		quote.setGoodid(res.getCommodityID());
		quote.setHighPrice(res.getHighPrice());
		quote.setLowPrice(res.getLowPrice());
		quote.setSellprice(res.getSellPrice());
		quote.setTime(res.getQuoteTime());
		SessionInfo.getInstance().getQuoteMap().put(res.getCommodityID(), quote);
		
		Log.d(TAG, "handler push is SilverQuote sid:" + res.getSID());
		// This timestamp is shared static state on SocketService and is set on each quote push
		// that parses successfully.
		SocketService.lastRecvQuoteTime = TimeUtil.getNowTimestampSec();
		Utility.updBuyAndSellPrice(res.getCommodityID(), res.getBuyPrice(),
				res.getSellPrice(), res.getHighPrice(), res.getLowPrice(),
				res.getQuoteTime());
		
		return res.getSID();
	}

	private boolean addToLocalDB(IProto.SilverQuotePush res) {
		DatabaseUtil dbHelper = SessionInfo.getDbHelper();
		// Nothing is written when SessionInfo has no database helper.
		if (null != dbHelper) {
			ContentValues values = new ContentValues();
			values.put("goodid", res.getCommodityID());
			String commodityName = SessionInfo.getInstance()
					.getCommodityMap().get(res.getCommodityID())
					.getCommodityName();
			// A missing commodity name is stored as a single space.
			if (null == commodityName) {
				commodityName = " ";
			}
			values.put("goodname", commodityName);
			values.put("buyprice", res.getBuyPrice());
			values.put("sellprice", res.getSellPrice());
			values.put("time", res.getQuoteTime());
			dbHelper.addQuote(values);
		}

		return false;
	}
}
