/*
 * Decodes client configuration responses that may arrive in several packets. While packets are
 * still coming, their config items are accumulated in resQ under the request's SID as one combined
 * ClientConfigQueryRes, and the pending request's send time is refreshed. When the last or only
 * packet arrives with a success code, the items from the stored response and from this packet that
 * match TradeMode become a ClientConfig. That ClientConfig is saved in SessionInfo, and the
 * query's entry is updated in CliNetMgr's login request list. The handler then gets this packet's
 * response only, not the combined one.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.ClientConfig;
import com.dorlabex.goldtrade.client.info.ConfigParam;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.Packet;
import com.dorlabex.goldtrade.client.network.core.Parse;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统配置信息
 * 
 */
public class ParseClientConfigQueryRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return ClientConfig_Query_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		String rtnSid = null;
		IProto.ClientConfigQueryRes res = null;
		try {
			res = IProto.ClientConfigQueryRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}
		rtnSid = res.getSID();
		Log.d(TAG, "handler res is ClientConfigQuery sid:" + rtnSid
				+ " retcode:" + res.getRetCode());
		
		// Packet counting is checked before the return code, so partial packets are gathered even
		// when they report a failure.
		Packet packet = SocketService.getPacket(rtnSid);
		boolean isNeedJudgePacketCount = packet.isNeedJudgePacketCount();
		int packageFlag = res.getPackageFlag();
		res.getPackageNum();
		Parse parse = resQ.get(rtnSid);
		if (isNeedJudgePacketCount) 
		{
			if (packageFlag != Parse.isLastPackage)
			{
				if (parse != null) 
				{
					// For the second and later partial packets, a new message is built. Its return
					// code, login ID and SID come from the newest packet, and its items are the
					// stored items followed by this packet's items.
					IProto.ClientConfigQueryRes acr = (IProto.ClientConfigQueryRes) parse.getData();

					IProto.ClientConfigQueryRes.Builder builder = IProto.ClientConfigQueryRes
							.newBuilder();
					builder.setRetCode(res.getRetCode());
					builder.setLoginId(res.getLoginId());
					builder.setSID(rtnSid);
					builder.setPackageFlag(1);
					builder.setPackageNum(1);
					List<IProto.ClientConfigQueryRes.GroupConfigItem> cofigList = buildGroupConfig(acr, res);
					builder.addAllGroupConfig(cofigList);

					packet.setLastSendTime(TimeUtil.getNowTimestampSec());
					SocketService.getReqQ().replace(rtnSid, packet);
					parse.setData(builder.build());
					resQ.replace(rtnSid, parse);
					// Null tells the caller the reply is incomplete, and no handler is notified
					// yet.
					return null;
				}
				else
				{
					packet.setLastSendTime(TimeUtil.getNowTimestampSec());
					SocketService.getReqQ().replace(rtnSid, packet);
					Parse parse1 = new Parse(rtnSid,ClientConfig_Query_Req);
					// The first partial packet is stored as it came, tagged with the request
					// opcode ClientConfig_Query_Req.
					parse1.setData(res);
					resQ.put(rtnSid, parse1);
					return null;
				}
			}
		}
		Log.d(TAG, "isNeedJudgePacketCount:" + isNeedJudgePacketCount);
		if (res.getRetCode() == Ret_Success)
		{			
			ClientConfig clientConfig = new ClientConfig();
			// Stored items are applied first, so a parameter type that also appears in this packet
			// ends with this packet's value. For example, stored type 3 with value 10 and final
			// type 3 with value 20 leave 20 in parmMap.
			if (parse != null) 
			{
				IProto.ClientConfigQueryRes oldCqr = (IProto.ClientConfigQueryRes) parse.getData();

				if (oldCqr != null) 
				{
					for (int i = 0; i < oldCqr.getGroupConfigCount(); i++) 
					{
						// Items for any other trade mode are ignored, and tradeMode is set only
						// when at least one item matches.
						if (oldCqr.getGroupConfig(i).getTradeMode() == TradeMode) 
						{
							clientConfig.tradeMode = TradeMode;
							ConfigParam param = new ConfigParam();
							param.marketParamType = oldCqr.getGroupConfig(i)
									.getMarketParamType();
							param.marketParamValue = oldCqr.getGroupConfig(i)
									.getMarketParamValue();
							param.desc = oldCqr.getGroupConfig(i).getDesc();
							clientConfig.parmMap
									.put(oldCqr.getGroupConfig(i).getMarketParamType(),
											param);
						}
					}
				}
			}
			for (int i = 0; i < res.getGroupConfigCount(); i++) 
			{
				if (res.getGroupConfig(i).getTradeMode() == TradeMode) 
				{
					clientConfig.tradeMode = TradeMode;
					ConfigParam param = new ConfigParam();
					param.marketParamType = res.getGroupConfig(i)
							.getMarketParamType();
					param.marketParamValue = res.getGroupConfig(i)
							.getMarketParamValue();
					param.desc = res.getGroupConfig(i).getDesc();
					clientConfig.parmMap.put(
							res.getGroupConfig(i).getMarketParamType(), param);
				}
			}
			SessionInfo.getInstance();
			SessionInfo.setClientConfig(clientConfig);
			// Updates the status of ClientConfig_Query_Req in CliNetMgr's login request list, and
			// only on success.
			CliNetMgr.updStatusLoginReqList(ClientConfig_Query_Req);
		}
		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d(TAG, "handler is null");
		} else {
			// The handler receives only the final packet, so items merged from earlier packets
			// reach it through SessionInfo rather than through msg.obj.
			Message msg = new Message();
			msg.what = ClientConfig_Query_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}
		return rtnSid;
	}

	/**
	 * 数据整合
	 * 
	 * @param oldData
	 * @param newData
	 * @return
	 */
	private List<IProto.ClientConfigQueryRes.GroupConfigItem> buildGroupConfig(
			IProto.ClientConfigQueryRes oldData, IProto.ClientConfigQueryRes newData) {
		// Copies every item of the stored response, then every item of the new one, field by field
		// into fresh GroupConfigItems. Duplicates are kept, so 3 stored items plus 2 new ones give
		// 5.
		List<IProto.ClientConfigQueryRes.GroupConfigItem> ret = new ArrayList<IProto.ClientConfigQueryRes.GroupConfigItem>();
		int i = 0;
		for (i = 0; i < oldData.getGroupConfigCount(); i++) {
			IProto.ClientConfigQueryRes.GroupConfigItem.Builder builder = IProto.ClientConfigQueryRes.GroupConfigItem.newBuilder();
			builder.setTradeMode(oldData.getGroupConfig(i).getTradeMode());
			builder.setMarketParamType(oldData.getGroupConfig(i)
					.getMarketParamType());
			builder.setMarketParamValue(oldData.getGroupConfig(i)
					.getMarketParamValue());
			builder.setDesc(oldData.getGroupConfig(i).getDesc());

			ret.add(builder.build());
		}
		for (i = 0; i < newData.getGroupConfigCount(); i++) {
			IProto.ClientConfigQueryRes.GroupConfigItem.Builder builder = IProto.ClientConfigQueryRes.GroupConfigItem.newBuilder();
			builder.setTradeMode(newData.getGroupConfig(i).getTradeMode());
			builder.setMarketParamType(newData.getGroupConfig(i)
					.getMarketParamType());
			builder.setMarketParamValue(newData.getGroupConfig(i)
					.getMarketParamValue());
			builder.setDesc(newData.getGroupConfig(i).getDesc());

			ret.add(builder.build());
		}
		return ret;
	}
}
