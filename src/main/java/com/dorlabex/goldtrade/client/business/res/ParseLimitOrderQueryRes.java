/*
 * Handles the limit order query response. On Ret_Success, it gathers each order detail into a map
 * keyed by limit order id and stores that map in SessionInfo. Multi-packet responses are merged
 * through the Parse held in resQ under the SID, with the request Packet's last send time refreshed
 * for each partial packet. Only the last packet publishes; run then gives the map to the Handler
 * registered for the SID and returns the SID.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.LimitOrderInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.Packet;
import com.dorlabex.goldtrade.client.network.core.Parse;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class ParseLimitOrderQueryRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return LimitOrder_Query_Res;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		String rtnSid = null;

		// 创建一个新的HashMap
		Map<Long, LimitOrderInfo> rtnMap = new HashMap<Long, LimitOrderInfo>();

		IProto.LimitOrderQueryRes res = null;
		try {

			res = IProto.LimitOrderQueryRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			Log.d(TAG, "parse data from svr error:" + e.getMessage());
			// A body that fails to parse returns null after logging, with no state change and no
			// handler message.
			return rtnSid;
		}

		rtnSid = res.getSID();

		Log.d(TAG, "handler res is LimitOrderQuery sid:" + rtnSid + " retcode:"
				+ res.getRetCode());

		if (res.getRetCode() == Ret_Success) {
			// 提升界面显示
			LocalMessage.QUERY_LIMITORDERINFO_FLAG = 1;

			// 根据SID拿到Packet
			Packet packet = getPacket(rtnSid);
			if (packet == null) {
				Log.d(TAG,
						"CliNetMgr.getInstance(null).getPacket(rtnSid) is null.");
				// A missing request Packet ends processing with null, before any flag beyond
				// QUERY_LIMITORDERINFO_FLAG or any data is stored and before the handler is told.
				return null;
			}
			// 判断是否需要判断包数
			boolean isNeedJudgePacketCount = packet.isNeedJudgePacketCount();

			// 根据响应包是否需要组包
			int packageFlag = res.getPackageFlag();
			// 获取包总数
			res.getPackageNum();
			// 找到当前parse
			Parse parse = resQ.get(rtnSid);

			// 需要组包时，先将包数据合并
			if (isNeedJudgePacketCount) {
				// Last packet: its orders are added to the map stored by earlier packets, or to
				// the fresh map, and the full set goes on to SessionInfo.
				if (packageFlag == Parse.isLastPackage) {
					// 最后一个包
					if (parse != null) {
						// 拿到上一个map
						rtnMap = (Map<Long, LimitOrderInfo>) parse.getData();
					}
					rtnMap = addData(res, rtnMap);
				} else {
					// 未收完包，将此包中的数据增加到已有数据中
					if (parse != null) {
						// 有原始数据，增加数据
						Map<Long, LimitOrderInfo> oldLimitOrderInfoMap = (Map<Long, LimitOrderInfo>) parse
								.getData();
						oldLimitOrderInfoMap = addData(res, oldLimitOrderInfoMap);
						packet.setLastSendTime(TimeUtil.getNowTimestampSec());
						// 将更新后的PACKET放入REQPACKETLIST中
						SocketService.getReqQ().replace(rtnSid, packet);
						parse.setData(oldLimitOrderInfoMap);
						// 更新返回的列表中原有的部分
						resQ.replace(rtnSid, parse);
						// Partial packets return null, so neither SessionInfo nor the handler sees
						// the orders until the last packet.
						return null;

					} else {
						// 未收完包，并且原始数据不存在，这时要新建一个包来放数据并放入包队列中
						packet.setLastSendTime(TimeUtil.getNowTimestampSec());
						// 将更新后的PACKET放入REQPACKETLIST中
						SocketService.getReqQ().replace(rtnSid, packet);
						// First partial packet: a new Parse tagged LimitOrder_Query_Req keeps the
						// orders until the rest arrive.
						Parse parse1 = new Parse(rtnSid,
								LimitOrder_Query_Req);
						rtnMap = addData(res, rtnMap);

						parse1.setData(rtnMap);
						// 将包放入响应队列中
						resQ.put(rtnSid, parse1);
						return null;
					}
				}
			} else {
				// Single-packet response: the stored limit orders are replaced by this packet's
				// orders alone.
				rtnMap = addData(res, rtnMap);
			}

			// 放入全局SessionInfo中
			SessionInfo.setLimitOrderInfoMap(rtnMap);
			// 更新当前的请求列表
			CliNetMgr
					.updStatusLoginReqList(LimitOrder_Query_Req);
		}

		// For any return code other than Ret_Success, rtnMap is still the new empty map. The
		// handler then receives no orders, while SessionInfo keeps its previous limit orders.
		Log.d(TAG, "return over.");
		// 根据SID,取出对应的handler
		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d(TAG, "handler is null");
		} else {
			// 生成消息，并发送给客户端
			Message msg = new Message();
			msg.what = LimitOrder_Query_Res;
			msg.obj = rtnMap;
			handler.sendMessage(msg);
		}

		return rtnSid;
	}

	/**
	 * Copies every OrderDetail into a LimitOrderInfo, with no commodity check, and puts it under
	 * its limit order id. Duplicate ids overwrite earlier entries, and the map passed in is
	 * returned.
	 */
	private Map<Long, LimitOrderInfo> addData(IProto.LimitOrderQueryRes res,
											  Map<Long, LimitOrderInfo> oldLimitOrderInfoMap) {
		// 循环将LimitOrderQueryRes中的OrderDetail放入pb拼成的HashMap中
		for (int i = 0; i < res.getOrderDetailCount(); i++) {
			LimitOrderInfo loi = new LimitOrderInfo();
			// 限价单ID
			long limitOrderId = res.getOrderDetail(i)
					.getLimitOrderId();
			// 商品ID
			loi.setCommodityId(res
					.getOrderDetail(i).getCommodityId());
			// 创建日期
			loi.setCreateDate(res.getOrderDetail(i)
					.getCreateDate());
			// 过期类型
			loi.setExpireType(res.getOrderDetail(i)
					.getExpireType());
			// 限价单ID
			loi.setLimitOrderId(res
					.getOrderDetail(i).getLimitOrderId());
			// 限价类型
			loi.setLimitType(res.getOrderDetail(i)
					.getLimitType());
			// 委托方向
			loi.setOpenDirector(res
					.getOrderDetail(i).getOpenDirector());
			// 交易数量
			loi.setOpenQuantity(res.getOrderDetail(i)
					.getOpenQuantity());
			// 委托价格
			loi.setOrderPrice(res.getOrderDetail(i)
					.getOrderPrice());
			// 委托类型
			loi.setOrderType(res.getOrderDetail(i)
					.getOrderType());
			// 止损价格
			loi.setSlPrice(res.getOrderDetail(i).getSLPrice());
			// 止盈价格
			loi.setTpPrice(res.getOrderDetail(i).getTPPrice());
			// 成交日期
			loi.setUpdateDate(res.getOrderDetail(i)
					.getUpdateDate());
			//设置冻结金额
			loi.setFreezeMargin(res.getOrderDetail(i).getFreezeMargin());

			// 放入MAP中
			oldLimitOrderInfoMap.put(limitOrderId, loi);
		}

		return oldLimitOrderInfoMap;
	}


}
