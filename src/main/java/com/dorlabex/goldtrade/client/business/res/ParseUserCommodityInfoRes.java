/*
 * Decodes the user commodity list response, which can arrive split over several packages. On
 * success, each entry whose CommodityRight has its lowest bit set becomes a Commodity in
 * SessionInfo's commodity map, keyed by commodity ID. Only the package flagged Parse.isLastPackage
 * marks UserCommodityInfo_Req done through CliNetMgr.updStatusLoginReqList and goes on to the
 * Handler registered under its SID. Earlier packages return null after filling the map.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.Parse;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;

public class ParseUserCommodityInfoRes extends SocketService {

	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return UserCommodityInfo_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		IProto.UserCommodityInfoRes res = null;
		String rtnSid = null;
		try {
			res = IProto.UserCommodityInfoRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			Log.d(TAG, "parse from svr data error:" + e.getMessage());
			return rtnSid;
		}

		rtnSid = res.getSID();
		Log.d(TAG, "handler res is UserCommodityInfo_Res sid:" + res.getSID()+ " retcode:" + res.getRetCode());
		// A non-success return code stores nothing and goes straight to the handler dispatch
		// below, so the listener receives failures too.
		if (res.getRetCode() == Ret_Success) {
			for (int i = 0; i < res.getCommoditygroupCount(); i++) {
				// A Commodity is built for every entry, but it reaches the map only if the entry
				// passes the right check below.
				Commodity commodity = new Commodity();
				commodity.setAgreeUnit(res.getCommoditygroup(i).getAgreeUnit());
				commodity.setCommodityCode(res.getCommoditygroup(i).getCommodityCode());
				commodity.setCommodityId(res.getCommoditygroup(i).getCommodityId());
				commodity.setCommodityName(res.getCommoditygroup(i).getCommodityName());
				long bit = 0x01;
				// Only the lowest bit of CommodityRight is tested. A right of 5 (binary 101) gives
				// 1, so the entry is stored. A right of 4 (binary 100) gives 0, so the entry is
				// skipped.
				if ((res.getCommoditygroup(i).getCommodityRight() & bit) == 0x01) {
					commodity.setCommodityRight(res.getCommoditygroup(i)
							.getCommodityRight());
					commodity.setTradeRight(res.getCommoditygroup(i)
							.getTradeRight());
					commodity.setCommoditySName(res.getCommoditygroup(i)
							.getCommoditySName());
					commodity.setCommodityType(res.getCommoditygroup(i)
							.getCommodityType());
					commodity.setCurrency(res.getCommoditygroup(i)
							.getCurrency());
					commodity.setMinQuoteChangeUnit(res.getCommoditygroup(i)
							.getMinQuoteChangeUnit());
					commodity.setTradeMode(res.getCommoditygroup(i)
							.getTradeMode());
					commodity.setWeightRate(res.getCommoditygroup(i)
							.getWeightRate());
					commodity.setWeightUnit(res.getCommoditygroup(i)
							.getWeightUnit());
					commodity.setFixedSpread(res.getCommoditygroup(i)
							.getFixedSpread());
					commodity.setMinPriceUnit(res.getCommoditygroup(i)
							.getMinPriceUnit());
					commodity.setCommoditySequence(res.getCommoditygroup(i)
							.getCommoditySequence());
					commodity.setCommodityClass(res.getCommoditygroup(i)
							.getCommodityClass());
					commodity.setCommodityClassName(res.getCommoditygroup(i)
							.getCommodityClassName());
					commodity.setCommodityMode(res.getCommoditygroup(i)
							.getCommodityMode());
					commodity.setIsDisplay(res.getCommoditygroup(i)
							.getIsDisplay());
					commodity.setCommodityGroupId(res.getCommoditygroup(i)
							.getCommodityGroupId());
					commodity.setCommodityGroupName(res.getCommoditygroup(i)
							.getCommodityGroupName());
					commodity.setWeightStep(res.getCommoditygroup(i)
							.getWeightstep());
					commodity.setBuyPrice(res.getCommoditygroup(i)
							.getBuyPrice());
					commodity.setSellPrice(res.getCommoditygroup(i)
							.getSellPrice());
					commodity.setDisplayUnit(res.getCommoditygroup(i)
							.getDisplayUnit());
					commodity.setEnterMarketType(res.getCommoditygroup(i)
							.getEnterMarketType());
					commodity.setTransferRate(res.getCommoditygroup(i)
							.getTransferRate());
					commodity.setTradeType(res.getCommoditygroup(i)
							.getTradeType());
					commodity.setSpecificationrate(res.getCommoditygroup(i)
							.getSpecificationrate());
					commodity.setSpecificationunit(res.getCommoditygroup(i)
							.getSpecificationunit());
					// A later entry or package with the same commodity ID replaces the earlier
					// Commodity.
					SessionInfo.getInstance().getCommodityMap()
							.put(res.getCommoditygroup(i).getCommodityId(),
									commodity);
				}
			}
			
            // Non-final packages return before the dispatch, so for a successful response the
            // handler is notified only for the final package.
            if(res.getPackageFlag() == Parse.isLastPackage){
              CliNetMgr.updStatusLoginReqList(UserCommodityInfo_Req);
              }else{
                return null;
            }
			
		}

		// The message carries only the final package's parsed response. Entries from earlier
		// packages are reachable only through the commodity map.
		Handler handler = handlerMap.get(res.getSID());
		if (null == handler) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = UserCommodityInfo_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}

		return rtnSid;
	}
}
