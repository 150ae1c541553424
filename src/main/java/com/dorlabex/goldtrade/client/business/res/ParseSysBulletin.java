/*
 * Handles system bulletin pushes the same way as system broadcasts. The body is parsed as
 * IProto.SysBulletin, an unseen bulletin ID is stored in SessionInfo's broadcast map as an unread
 * Broadcast, and the header is passed to BroadcastUtil. Bulletins of the two deal-refresh types
 * also set the hold-order and limit-order query flags in LocalMessage to 0.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.info.Broadcast;
import com.dorlabex.goldtrade.client.network.core.BroadcastUtil;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;

public class ParseSysBulletin extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return Sys_Bulletin;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		IProto.SysBulletin res = null;
		String rtnSid = null;
		try {
			res = IProto.SysBulletin.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			// A body that fails to parse returns null and changes no shared state.
			return rtnSid;
		}

		rtnSid = res.getSID();

		long id = res.getBulletinID();

		// If the ID is already in the map, the earlier entry, including its read flag, is kept
		// unchanged.
		if (!SessionInfo.getBroadcastMap().containsKey(id)) {
			Broadcast bc = new Broadcast();
			bc.setRead(false);
			bc.setBulletinContent(res.getBulletinContent());
			bc.setBulletinHeader(res.getBulletinHeader());
			bc.setBulletinID(id);
			bc.setBulletinPriorty(res.getBulletinPriorty());
			bc.setBulletinType(res.getBulletinType());
			bc.setLoginID(res.getLoginID());
			bc.setPublisherName(res.getPublisherName());
			bc.setSid(rtnSid);
			bc.setTradeMode(res.getTradeMode());
			SessionInfo.getBroadcastMap().put(id, bc);
		}
		Log.d(TAG,"handler data is SysBulletin. res.getBulletinType():"+res.getBulletinType());
		if(res.getBulletinType() == BulletinType_BT_LIMIT_DEAL_REFRESH || res.getBulletinType() == BulletinType_LIQUITATION_DEAL_NONE){
			LocalMessage.QUERY_HOLDORDERINFO_FLAG = 0;
	        LocalMessage.QUERY_LIMITORDERINFO_FLAG = 0;
		}
		
		
		// This runs for every parsed bulletin, duplicates included.
		BroadcastUtil.getInstance(null).bcBroadcast(res.getBulletinHeader());
		
		Log.d(TAG,"handler data is SysBulletin. sid:"+res.getSID());
		rtnSid = res.getSID();

		return rtnSid;
	}
}
