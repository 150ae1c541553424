/*
 * Decodes a fee-group response and copies each fee item's value into the CommodityFeeItem of the
 * matching commodity in the session's commodity map. Each item picks one setter by its fee type
 * and fee sub type pair. Items for unknown commodities, or with an unlisted pair, are skipped. The
 * response can come in several packages. Only the last one marks the fee-group request done in the
 * login request list and returns the SID; earlier packages return null.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.CommodityFeeItem;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.Parse;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;

/**
 * @ClassName: ParseCommodityFeeGroupRes
 * @Description: 解析UserCommodityFeeGroupRes并填充Commodity的CommodityFeeItem的相关属性
 * 
 */
public class ParseCommodityFeeGroupRes extends SocketService {

	private String TAG = "DebugInfo";

	/**
	 * Reports the operation code of the message this class decodes.
	 */
	public int getOp() {
		return UserCommodityFeeGroup_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException, Exception {

		IProto.UserCommodityFeeGroupRes res = null;
		try {
			// A body that fails to decode is logged and yields null, so no commodity changes and
			// no SID is returned.
			res = IProto.UserCommodityFeeGroupRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return null;
		}
		String rtnSid = res.getSID();

		Log.d(TAG, "handler res is UserCommodityFeeGroupRes sid:" + rtnSid + " retcode:" + res.getRetCode());

		// A non-success code skips every update, including the request list, but still returns the
		// SID.
		if (res.getRetCode() == Ret_Success) {
			// Items are handled one at a time. Several items for one commodity fill different
			// fields of the same fee object, and a repeated pair lets the later value win.
			for (int i=0; i<res.getFeeItemgroupCount(); i++) {
				int commodityid = res.getFeeItemgroup(i).getCommodityId();
				// Items whose commodity id is not already in the session map are ignored, so
				// commodities must be loaded before this response is processed.
				if (SessionInfo.getInstance().getCommodityMap()
						.containsKey(commodityid)) {
					Commodity c = SessionInfo.getInstance().getCommodityMap()
							.get(commodityid);
					CommodityFeeItem f = c.getFeeGroupItem();
					// fee type / fee sub type pairs select the field to fill
					if (res.getFeeItemgroup(i).getFeeType() == 12 && res.getFeeItemgroup(i).getFeeSubType() == 10) {
						f.setBuyerDeliveryFee(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 13 && res.getFeeItemgroup(i).getFeeSubType() == 10) {
						f.setBuyLateFee(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 15 && res.getFeeItemgroup(i).getFeeSubType() == 10) {
						f.setCashDepositEmploy(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 15 && res.getFeeItemgroup(i).getFeeSubType() == 14) {
						f.setCashDepositFreeze(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 14 && res.getFeeItemgroup(i).getFeeSubType() == 14) {
						f.setLimitOpenSpread(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 14 && res.getFeeItemgroup(i).getFeeSubType() == 11) {
						f.setLimitSpreadStopLoss(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 14 && res.getFeeItemgroup(i).getFeeSubType() == 10) {
						f.setLimitSpreadStopProfit(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 12 && res.getFeeItemgroup(i).getFeeSubType() == 11) {
						f.setSellerDeliveryFee(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 13 && res.getFeeItemgroup(i).getFeeSubType() == 11) {
						f.setSellLateFee(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 11 && res.getFeeItemgroup(i).getFeeSubType() == 10) {
						f.setTradeFee(res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 16 && res.getFeeItemgroup(i).getFeeSubType() == 10) {
						// The trade limits are stored as int, so the value is narrowed by a cast.
						f.setTradeLimitMax((int)res.getFeeItemgroup(i).getValue());
					} else if (res.getFeeItemgroup(i).getFeeType() == 16 && res.getFeeItemgroup(i).getFeeSubType() == 11) {
						f.setTradeLimitMin((int)res.getFeeItemgroup(i).getValue());
					}

					// The fee object and the commodity are written back under the same id,
					// replacing the existing map entry.
					c.setFeeGroupItem(f);
					SessionInfo.getInstance().getCommodityMap()
							.put(commodityid, c);
					
					Commodity commodity = SessionInfo.getInstance().getCommodityMap().get(commodityid);
				}
			}
			
			// Only the package flagged as last completes the fee-group request; earlier packages
			// return null instead of the SID.
			if (res.getPackageFlag() != Parse.isLastPackage) {
				rtnSid = null;
			} else {
				// update req status reqnum
				CliNetMgr.updStatusLoginReqList(UserCommodityFeeGroup_Req);
			}
		}

		return rtnSid;
	}

}
