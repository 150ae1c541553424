/*
 * Decodes close position query responses, which may arrive split over several packets, into a map
 * from close position ID to ClosePositionDetail. Partial maps are held in resQ under the request's
 * SID while the pending request's send time is refreshed. The map from the last or only packet is
 * saved in SessionInfo and sent to the handler. The return code is logged but never checked, so
 * the map is stored whatever the server reports.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.ClosePositionDetail;
import com.dorlabex.goldtrade.client.network.core.Packet;
import com.dorlabex.goldtrade.client.network.core.Parse;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class ParseClosePositionQueryRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return ClosePosition_Query_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		String rtnSid = null;
		Map<Long, ClosePositionDetail> rtnMap = new HashMap<Long, ClosePositionDetail>();

		IProto.ClosePositionQueryRes res = null;
		try {
			res = IProto.ClosePositionQueryRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}
		rtnSid = res.getSID();
		Log.d(TAG, "handler res is ClosePositionQuery sid:"
				+ res.getSID() + " retcode:" + res.getRetCode());

		// The request packet for this SID decides whether the reply is split, and that flag drives
		// every branch after this point.
		Packet packet = SocketService.getPacket(rtnSid);
		boolean isNeedJudgePacketCount = packet.isNeedJudgePacketCount();
		int packageFlag = res.getPackageFlag();
		res.getPackageNum();
		Parse parse = resQ.get(rtnSid);
		if (isNeedJudgePacketCount) // 已开启分包
		{
			if (packageFlag == Parse.isLastPackage) {
				if (parse != null) {
					// On the last packet, entries from earlier packets are kept and this packet's
					// entries are added on top of them.
					rtnMap = (Map<Long, ClosePositionDetail>) parse.getData();
				}
				rtnMap = addData(res, rtnMap);
				SessionInfo.setClosePositionMap(rtnMap);
			} else {
				if (parse != null) {
					@SuppressWarnings("unchecked")
					Map<Long, ClosePositionDetail> oldCloseOrderInfoMap = (Map<Long, ClosePositionDetail>) parse
							.getData();
					oldCloseOrderInfoMap = addData(res, oldCloseOrderInfoMap);
					// Each partial packet stamps the pending request with the current time in
					// seconds and writes it back to the request queue.
					packet.setLastSendTime(TimeUtil.getNowTimestampSec());
					SocketService.getReqQ().replace(rtnSid, packet);
					parse.setData(oldCloseOrderInfoMap);
					resQ.replace(rtnSid, parse);
					// Null signals an incomplete reply, so the handler is not notified until the
					// last packet arrives.
					return null;
				} else {
					packet.setLastSendTime(TimeUtil.getNowTimestampSec());
					SocketService.getReqQ().replace(rtnSid, packet);
					Parse parse1 = new Parse(rtnSid,
							ClosePosition_Query_Req);
					rtnMap = addData(res, rtnMap);
					parse1.setData(rtnMap);
					// The first partial packet opens the resQ entry, tagged with
					// ClosePosition_Query_Req.
					resQ.put(rtnSid, parse1);
					return null;
				}
			}
		} else {
			// With packet counting off, the single packet is the whole answer.
			rtnMap = addData(res, rtnMap);
			SessionInfo.setClosePositionMap(rtnMap);
		}
		Log.d(TAG, "isNeedJudgePacketCount:" + isNeedJudgePacketCount);

		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = ClosePosition_Query_Res;
			msg.obj = rtnMap;
			handler.sendMessage(msg);
		}
		return rtnSid;
	}

	/**
	 * 解析返回数据
	 * 
	 * @param res
	 * @param rtnMap
	 * @return
	 */
	private Map<Long, ClosePositionDetail> addData(IProto.ClosePositionQueryRes res,
			Map<Long, ClosePositionDetail> rtnMap) {
		// Converts each order detail into a ClosePositionDetail stored under its close position
		// ID. A repeated ID replaces the earlier entry: if packet one and packet two both carry ID
		// 42, packet two's values remain.
		for (int i = 0; i < res.getOrderDetailCount(); i++) {
			ClosePositionDetail cpd = new ClosePositionDetail();
			long closePositionId = res.getOrderDetail(i).getClosePositionId();
			long houldPositionId = res.getOrderDetail(i).getOpenPositionId();
			//CloseDate
			cpd.setCloseDate(res.getOrderDetail(i).getCloseDate());
			//ClosePositionId
			cpd.setClosePositionId(res.getOrderDetail(i).getClosePositionId());
			//ClosePrice
			cpd.setClosePrice(res.getOrderDetail(i).getClosePrice());
			//CloseType
			cpd.setCloseType(res.getOrderDetail(i).getCloseType());
			//CommissionAmount
			cpd.setCommissionAmount(res.getOrderDetail(i).getCommissionAmount());
			//CommodityId
			cpd.setCommodityId(res.getOrderDetail(i).getCommodityId());
			//HoldPrice
			cpd.setHoldPrice(res.getOrderDetail(i).getHoldPrice());
			//MemberId
			cpd.setMemberId(res.getOrderDetail(i).getMemberId());
			//OpenDate
			cpd.setOpenDate(res.getOrderDetail(i).getOpenDate());
			//CloseDirector
			cpd.setCloseDirector(res.getOrderDetail(i).getCloseDirector());
			//OpenPositionId
			cpd.setOpenPositionId(houldPositionId);
			//OpenPrice
			cpd.setOpenPrice(res.getOrderDetail(i).getOpenPrice());
			//OpenType
			cpd.setOpenType(res.getOrderDetail(i).getOpenType());
			//Quantity
			cpd.setQuantity(res.getOrderDetail(i).getQuantity());
			// Entries are keyed by close ID, not open ID, so several closes of one open position
			// stay separate entries.
			rtnMap.put(closePositionId, cpd);
		}
		return rtnMap;
	}
}
