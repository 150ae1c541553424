/*
 * Decodes bulletin responses that may arrive split over several packets and collects them into one
 * map from bulletin ID to Broadcast. Partial maps live in resQ under the request's SID, and each
 * non-final packet also refreshes the pending request's last-send time in the request queue. Once
 * the last or only packet arrives with a success code, the merged map is stored in SessionInfo and
 * sent to the handler.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.Broadcast;
import com.dorlabex.goldtrade.client.network.core.Packet;
import com.dorlabex.goldtrade.client.network.core.Parse;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @function: 解析服务器返回信息头生成类
 */
public class ParseBulletinQueryRes extends SocketService {

	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return Bulletin_Query_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		String rtnSid = null;
		Map<Long, Broadcast> rtnMap = new HashMap<Long, Broadcast>();

		IProto.BulletinQueryRes res = null;
		try {
			res = IProto.BulletinQueryRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}
		rtnSid = res.getSID();
		Log.d(TAG, "handler res is BulletinQuery sid:" + rtnSid + " retcode:"
				+ res.getRetCode());

		if (res.getRetCode() == Ret_Success)
		{
			// The pending request packet for this SID decides whether the reply is expected in
			// several packets.
			Packet packet = SocketService.getPacket(rtnSid);
			boolean isNeedJudgePacketCount = packet.isNeedJudgePacketCount();
			int packageFlag = res.getPackageFlag();
			res.getPackageNum();
			Parse parse = resQ.get(rtnSid);
			if (isNeedJudgePacketCount) {
				if (packageFlag == Parse.isLastPackage)// 分包完成
				{
					if (parse != null) {
						// On the last packet, the bulletins gathered from earlier packets are
						// reused and this packet's bulletins are added to them.
						rtnMap = (Map<Long, Broadcast>) parse.getData();
						rtnMap = addData(res, rtnMap);
					} else {
						rtnMap = addData(res, rtnMap);
					}
				} else {
					if (parse != null) {
						@SuppressWarnings("unchecked")
						Map<Long, Broadcast> oldBCInfoMap = (Map<Long, Broadcast>) parse
								.getData();
						oldBCInfoMap = addData(res, oldBCInfoMap);

						// Each partial packet stamps the pending request with the current time in
						// seconds and writes it back to the request queue before the partial map
						// is saved.
						packet.setLastSendTime(TimeUtil.getNowTimestampSec());
						SocketService.getReqQ().replace(rtnSid, packet);
						parse.setData(oldBCInfoMap);
						resQ.replace(rtnSid, parse);
						// Returning null instead of the SID marks the reply as incomplete, so no
						// handler is notified yet.
						return null;
					} else {
						packet.setLastSendTime(TimeUtil.getNowTimestampSec());
						SocketService.getReqQ().replace(rtnSid, packet);
						Parse parse1 = new Parse(rtnSid,
								Bulletin_Query_Req);
						rtnMap = addData(res, rtnMap);
						parse1.setData(rtnMap);
						// The first partial packet creates the resQ entry, tagged with the request
						// opcode Bulletin_Query_Req.
						resQ.put(rtnSid, parse1);
						return null;
					}
				}
			} else {
				rtnMap = addData(res, rtnMap);
			}
			// Only a 99999 response replaces the stored bulletins. Any other return code leaves
			// them as they are, and the handler gets an empty map.
			SessionInfo.setBroadcastMap(rtnMap);
		}

		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = Bulletin_Query_Res;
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
	private Map<Long, Broadcast> addData(IProto.BulletinQueryRes res,
			Map<Long, Broadcast> rtnMap) {
		int loginid = res.getLoginId();
		String rtnSid = res.getSID();

		// A bulletin ID already in the map is skipped, so the first copy wins. For example,
		// packets carrying IDs {5, 7} and then {7, 9} give 5, 7 and 9, with 7 taken from the first
		// packet. Every new entry gets this packet's login ID and SID.
		for (int i = 0; i < res.getBulletinInfoCount(); i++) {
			long bulletinID = res.getBulletinInfo(i).getBulletinId();
			if (!rtnMap.containsKey(bulletinID)) {
				Broadcast bc = new Broadcast();
				// An isRead value of 1 marks the bulletin read; any other value, including 0,
				// marks it unread.
				if (res.getBulletinInfo(i).getIsRead() == 1) {
					bc.setRead(true);
				} else {
					bc.setRead(false);
				}
				bc.setBulletinContent(res.getBulletinInfo(i)
						.getBulletinContent());
				bc.setBulletinHeader(res.getBulletinInfo(i).getBulletinHeader());
				bc.setBulletinID(bulletinID);
				bc.setBulletinPriorty(res.getBulletinInfo(i)
						.getBulletinPriority());
				bc.setBulletinType(res.getBulletinInfo(i).getBulletinType());
				bc.setLoginID(loginid);
				bc.setPublisherName(res.getBulletinInfo(i).getPublisherName());
				bc.setSid(rtnSid);
				bc.setPublishDate(res.getBulletinInfo(i).getPublishDate());
				rtnMap.put(bulletinID, bc);
			}
		}
		return rtnMap;
	}
}
