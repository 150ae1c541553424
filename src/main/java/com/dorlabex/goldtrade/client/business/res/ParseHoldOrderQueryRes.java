/*
 * Handles the position query response. When the return code equals Ret_Success, it collects each
 * position detail into a map keyed by hold position id, stores that map in SessionInfo and
 * rebuilds totals grouped by commodity and direction. A response split over several packets is
 * gathered in the Parse kept in resQ under its SID; each partial packet also refreshes the request
 * Packet's last send time. Only the packet flagged Parse.isLastPackage goes on to publish. addData
 * builds or extends a map from one packet, refSessioninfo derives the grouped totals from the
 * finished map, and run hands the result to the Handler registered for the SID.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.HoldOrderInfo;
import com.dorlabex.goldtrade.client.network.core.BroadcastUtil;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.Packet;
import com.dorlabex.goldtrade.client.network.core.Parse;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * getOp tells the caller which response op code this parser answers; run receives the raw protobuf
 * body of one packet.
 */
public class ParseHoldOrderQueryRes extends SocketService {
    private String TAG = "DebugInfo";

    @Override
    public int getOp() {
        return HoldOrder_Query_Res;
    }


    @SuppressWarnings("unchecked")
    @Override
    public String run(byte[] bodyData) throws InvalidProtocolBufferException,
            Exception {
        // Stays null when the body cannot be parsed, so the caller gets null in that case.
        String rtnSid = null;

        // 创建一个新的HashMap
        Map<Long, HoldOrderInfo> rtnMap = new HashMap<Long, HoldOrderInfo>();

        IProto.HoldOrderQueryRes res = null;
        try {
            res = IProto.HoldOrderQueryRes.parseFrom(bodyData);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            // A body that is not a valid HoldOrderQueryRes ends here, with no state change and no
            // handler message.
            return rtnSid;
        }

        // 获取响应包的SID
        rtnSid = res.getSID();

        Log.d(TAG, "handler res is HoldOrderQuery sid:" + rtnSid + " retcode:"
                + res.getRetCode());

        // Only retcode 99999 touches the flag, the queues, the request status and the stored
        // positions. Any other retcode leaves the stored positions and totals as they are, and
        // the handler gets the stored positions.
        if (res.getRetCode() == Ret_Success) {
            // 提升界面显示
            LocalMessage.QUERY_HOLDORDERINFO_FLAG = 1;

            // 根据SID拿到Packet
            Packet packet = getPacket(rtnSid);
            // 判断是否需要判断包数
            boolean isNeedJudgePacketCount = packet.isNeedJudgePacketCount();

            // 根据响应包是否需要组包
            int packageFlag = res.getPackageFlag();
            // 找到当前parse
            Parse parse = resQ.get(rtnSid);

            // 需要组包时，先将包数据合并
            if (isNeedJudgePacketCount) {
                // Last packet: its details are added to the map gathered from earlier packets, or
                // to the fresh empty map if none was stored, and the complete set falls through to
                // be published.
                if (packageFlag == Parse.isLastPackage) {
                    // 最后一个包
                    if (parse != null) {
                        // 拿到上一个map
                        rtnMap = (Map<Long, HoldOrderInfo>) parse.getData();
                    }
                    // addData returns the same map it was given, so on the last packet the Parse's
                    // map itself is the one stored in SessionInfo.
                    rtnMap = addData(res, rtnMap);
                } else {
                    // 未收完包，将此包中的数据增加到已有数据中
                    if (parse != null) {
                        // 有原始数据，增加数据
                        Map<Long, HoldOrderInfo> oldHoldOrderInfoMap = (Map<Long, HoldOrderInfo>) parse
                                .getData();
                        // The stored map is mutated in place, so the Parse's data grows with every
                        // partial packet.
                        oldHoldOrderInfoMap = addData(res, oldHoldOrderInfoMap);
                        // Each partial packet sets the request's last send time to now, and the
                        // updated Packet is written back under the same SID.
                        packet.setLastSendTime(TimeUtil.getNowTimestampSec());
                        // 将更新后的PACKET放入REQPACKETLIST中
                        SocketService.getReqQ().replace(rtnSid, packet);
                        parse.setData(oldHoldOrderInfoMap);
                        resQ.replace(rtnSid, parse);
                        // Returning null skips the session update, the grouping and the handler
                        // message until the last packet arrives.
                        return null;

                    } else {
                        // 未收完包，并且原始数据不存在，这时要新建一个包来放数据并放入包队列中
                        packet.setLastSendTime(TimeUtil.getNowTimestampSec());
                        // 将更新后的PACKET放入REQPACKETLIST中
                        SocketService.getReqQ().replace(rtnSid, packet);
                        // First partial packet: a new Parse keyed by the SID and tagged with
                        // HoldOrder_Query_Req holds the details until the later packets come.
                        Parse parse1 = new Parse(rtnSid,
                                HoldOrder_Query_Req);
                        rtnMap = addData(res, rtnMap);
                        parse1.setData(rtnMap);
                        resQ.put(rtnSid, parse1);
                        return null;
                    }
                }
            } else {
                // Single-packet response: all details go into the fresh empty map, so the stored
                // positions are replaced outright rather than merged.
                rtnMap = addData(res, rtnMap);
            }

            Log.d(TAG, "isNeedJudgePacketCount:" + isNeedJudgePacketCount);
            // 更新当前的请求列表
            CliNetMgr
                    .updStatusLoginReqList(HoldOrder_Query_Req);


            // 放入全局SessionInfo中
            SessionInfo.setHoldOrderInfoMap(rtnMap);
            // The grouping is built from the same map that was just stored, so the totals match
            // the stored positions.
            refSessioninfo(rtnMap);
        } else {
            // 查询失败时，界面仍显示已有的持仓
            rtnMap = SessionInfo.getHoldOrderInfoMap();
        }

        // 根据SID,取出对应的handler
        Handler handler = handlerMap.get(res.getSID());
        // Without a handler for this SID nothing is sent, but any session updates above have
        // already been made.
        if (handler == null) {
            Log.d(TAG, "handler is null");
        } else {
            // 生成消息，并发送给客户端
            Message msg = new Message();
            msg.what = HoldOrder_Query_Res;
            // On success this is the newly stored map; on any other return code it is whatever
            // SessionInfo already held.
            msg.obj = rtnMap;
            handler.sendMessage(msg);
        }

        // Partial packets returned null earlier; a finished or failed response returns its SID.
        return rtnSid;
    }

    /**
     * 将成交的订单信息转化为持仓信息
     * @param rtnMap 原始的信息组
     */
    private void refSessioninfo(Map<Long, HoldOrderInfo> rtnMap) {
        // 按商品和方向汇总的持仓组
        Map<Integer, Map<Integer, HoldOrderInfo>> hois = new HashMap<Integer, Map<Integer, HoldOrderInfo>>();

        // An empty map skips the loop, so setHoldGroups receives an empty map and the earlier
        // groups are cleared.
        if (rtnMap.size() > 0) {
            for (Long holdPositionId : rtnMap.keySet()) {
                // The outer map is keyed by commodity id and the inner map by open direction; each
                // position is visited once.
                HoldOrderInfo hoi = rtnMap.get(holdPositionId);

                int commodityId = hoi.getCommodityId();
                int openDirector = hoi.getOpenDirector();
                int qty = hoi.getOpenQuantity();
                double charge = hoi.getCommissionAmount();
                double oprice = hoi.getOpenPrice();
                double margin = hoi.getMargin();
                double overdueFindFund = hoi.getOverdueFindFund();
                double holdPrice = hoi.getHoldPositionPrice();
                if (hois.containsKey(commodityId)) {
                    // Open price is overwritten by each later position in the same group. HashMap
                    // key order decides which position is last, not open time.
                    if (hois.get(commodityId).containsKey(openDirector)) {
                        // 已经有相同的商品和方向
                        int oldOpenQuantity = hois.get(commodityId)
                                .get(openDirector).getOpenQuantity();
                        // oldOpenQuantity was read before setOpenQuantity, so the weighted average
                        // below still uses the quantity from before the merge. For example, 2 held
                        // at 100 plus 3 at 110 gives (2*100 + 3*110) / 5 = 106. If both quantities
                        // are 0, the division is 0.0 / 0 and yields NaN.
                        int addOpenQuantity = qty;
                        // Quantity, commission, margin and overdue fund are summed over all
                        // positions that share a commodity and direction.
                        hois.get(commodityId).get(openDirector)
                                .setOpenQuantity(
                                        (oldOpenQuantity + addOpenQuantity));
                        // 开仓价格统一为最新一条的价格
                        hois.get(commodityId).get(openDirector)
                                .setOpenPrice(oprice);
                        double oldCharge = hois.get(commodityId)
                                .get(openDirector).getCommissionAmount();
                        hois.get(commodityId).get(openDirector)
                                .setCommissionAmount(oldCharge + charge);

                        double oldMargin = hois.get(commodityId)
                                .get(openDirector).getMargin();
                        hois.get(commodityId).get(openDirector)
                                .setMargin(margin + oldMargin);

                        double oldOverdueFindFund = hois.get(commodityId)
                                .get(openDirector).getOverdueFindFund();
                        hois.get(commodityId)
                                .get(openDirector)
                                .setOverdueFindFund(
                                        oldOverdueFindFund + overdueFindFund);

                        // 成交加权平均价格进行计算
                        // 获取成交均价
                        double oldHPrice = hois.get(commodityId)
                                .get(openDirector).getHoldPositionPrice();
                        // 计算新的成交均价
                        double newHPrice = (oldOpenQuantity * oldHPrice + addOpenQuantity
                                * holdPrice)
                                / (oldOpenQuantity + addOpenQuantity);
                        // 更新成交均价
                        hois.get(commodityId).get(openDirector)
                                .setHoldPositionPrice(newHPrice);

                    } else {
                        // commodityId对应没有direction
                        HoldOrderInfo tmpHOI = new HoldOrderInfo();
                        // A new direction under a known commodity gets a fresh HoldOrderInfo
                        // holding only the aggregated fields. The totals are therefore kept in
                        // copies, and the positions in rtnMap are never changed by the summing.
                        tmpHOI.setCommodityId(commodityId);
                        tmpHOI.setOpenDirector(openDirector);
                        tmpHOI.setOpenQuantity(qty);
                        tmpHOI.setOpenPrice(oprice);
                        tmpHOI.setCommissionAmount(charge);
                        tmpHOI.setMargin(margin);
                        tmpHOI.setOverdueFindFund(overdueFindFund);
                        tmpHOI.setHoldPositionPrice(holdPrice);
                        // 将tmpHOI增加到该商品的map中
                        hois.get(commodityId).put(openDirector, tmpHOI);
                    }
                } else {
                    // hois中没有commondityid
                    Map<Integer, HoldOrderInfo> tmpMap = new HashMap<Integer, HoldOrderInfo>();
                    // First position seen for a commodity: a new inner map is created with one
                    // copied entry.
                    HoldOrderInfo tmpHoi = new HoldOrderInfo();
                    tmpHoi.setCommodityId(commodityId);
                    tmpHoi.setOpenDirector(openDirector);
                    tmpHoi.setOpenQuantity(qty);
                    tmpHoi.setOpenPrice(oprice);
                    tmpHoi.setCommissionAmount(charge);
                    tmpHoi.setMargin(margin);
                    tmpHoi.setOverdueFindFund(overdueFindFund);
                    tmpHoi.setHoldPositionPrice(holdPrice);
                    tmpMap.put(openDirector, tmpHoi);
                    hois.put(commodityId,tmpMap);
                }
            }
        }

        // The grouped totals are replaced as a whole on each complete, successful response.
        SessionInfo.setHoldGroups(hois);

        return;
    }

    /**
     * Turns every OrderDetail of one packet into a HoldOrderInfo and puts it in the given map
     * under its hold position id. An entry with the same id is overwritten, and the same map
     * object is returned.
     */
    private Map<Long, HoldOrderInfo> addData(IProto.HoldOrderQueryRes res,
                                             Map<Long, HoldOrderInfo> oldHoldOrderInfoMap) {
        // 循环将HoldOrderQueryRes中的OrderDetail放入pb拼成的HashMap中
        for (int i = 0; i < res.getOrderDetailCount(); i++) {
            // Open quantity is filled from the detail's Holdquantity field, and that value is what
            // refSessioninfo sums; margin comes from AgreeMargin.
            HoldOrderInfo hoi = new HoldOrderInfo();
            // 持仓Id

            long holdPositionId = res.getOrderDetail(i)
                    .getHoldPositionId();

            // Commission is set before the commodity check, so an object that fails the check is
            // simply discarded.
            hoi.setCommissionAmount(res.getOrderDetail(i).getCommissionAmount());

            // A detail whose commodity id is missing from the session's commodity map stops the
            // loop. A warningNotify(11) broadcast is sent, that detail and all later ones in the
            // packet are dropped, and earlier ones stay in the map.
            if (!SessionInfo.getInstance().getCommodityMap()
                    .containsKey(res.getOrderDetail(i).getCommodityId())) {

                BroadcastUtil.getInstance(null).warningNotify(11);
                break;
            }

            // 商品ID
            hoi.setCommodityId(res
                    .getOrderDetail(i).getCommodityId());
            // 持仓Id
            hoi.setHoldPositionId(holdPositionId);
            // 持仓均价
            hoi.setHoldPositionPrice(res.getOrderDetail(i)
                    .getHoldPositionPrice());
            // 成交日期
            hoi.setOpenDate(res.getOrderDetail(i).getOpenDate());
            // 开平仓方向
            hoi.setOpenDirector(res
                    .getOrderDetail(i).getOpenDirector());
            // 成交价格
            hoi.setOpenPrice(res.getOrderDetail(i).getOpenPrice());
            // 成交数量
            hoi.setOpenQuantity(res.getOrderDetail(i)
                    .getHoldquantity());
            // 开仓类型
            hoi.setOpenType(res.getOrderDetail(i).getOpenType());
            // 委托订单状态
            hoi.setOrderStatus(res.getOrderDetail(i).getOrderStatus());
            // 止损限价单ID
            hoi.setSlLimitOrderId(res.getOrderDetail(i)
                    .getSLLimitOrderId());
            // 止损触发价格
            hoi.setSlPrice(res
                    .getOrderDetail(i).getSLPrice());
            // 转仓原持仓号
            hoi.setSwitchHoldPositionId(res
                    .getOrderDetail(i).getSwitchHoldPositionId());
            // 止盈限价单Id
            hoi.setTpLimitOrderId(res.getOrderDetail(i)
                    .getTPLimitOrderId());
            // 止盈触发价格
            hoi.setTpPrice(res.getOrderDetail(i).getTPPrice());
            // 合约保证金
            hoi.setMargin(res.getOrderDetail(i).getAgreeMargin());
            // 逾期寻金费
            hoi.setOverdueFindFund(res.getOrderDetail(i).getOverdueFindFund());
            // 放入MAP中
            oldHoldOrderInfoMap.put(holdPositionId, hoi);
        }

        // Callers reassign the returned map, but it is the same object that was passed in.
        return oldHoldOrderInfoMap;
    }

}
