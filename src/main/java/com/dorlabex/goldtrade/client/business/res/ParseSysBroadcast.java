/*
 * Decodes system broadcast pushes as IProto.SysBulletin and records each new bulletin in
 * SessionInfo's broadcast map as an unread Broadcast, keyed by bulletin ID. The header is then
 * handed to BroadcastUtil. For the two deal-refresh bulletin types, it also resets the hold-order
 * and limit-order query flags in LocalMessage to 0.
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
import com.dorlabex.goldtrade.util.EncryptHelper;

public class ParseSysBroadcast extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return Sys_Broadcast;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		IProto.SysBulletin res = null;
		String rtnSid = null;
		try {
			// The raw body is logged as hex before parsing, so it shows up in the log even when
			// decoding fails.
			Log.d(TAG, "parse broadcast info:bodyLength :" + bodyData.length+ "bodyData:" + EncryptHelper.bytesToHexString(bodyData));
			res = IProto.SysBulletin.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			Log.d(TAG, "parse broadcast error:" + e.getMessage());
			return rtnSid;
		}
		rtnSid = res.getSID();
		long id = res.getBulletinID();
		// A repeated bulletin ID keeps the Broadcast stored first and does not reset its read
		// state. The header is still broadcast below.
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
		
		// Either BulletinType_BT_LIMIT_DEAL_REFRESH or BulletinType_LIQUITATION_DEAL_NONE triggers
		// the reset. Other types leave both flags unchanged.
		if(res.getBulletinType() == BulletinType_BT_LIMIT_DEAL_REFRESH || res.getBulletinType() == BulletinType_LIQUITATION_DEAL_NONE){
			LocalMessage.QUERY_HOLDORDERINFO_FLAG = 0;
	        LocalMessage.QUERY_LIMITORDERINFO_FLAG = 0;
		}
		BroadcastUtil.getInstance(null).bcBroadcast(res.getBulletinHeader());

		Log.d(TAG, "handler data is SysBroadcast. sid:" + res.getSID());
		rtnSid = res.getSID();

		return rtnSid;
	}
}
