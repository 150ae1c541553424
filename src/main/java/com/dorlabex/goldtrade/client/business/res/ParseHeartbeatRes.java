/*
 * Decodes a heartbeat reply, records the current time in seconds as the shared last-heartbeat
 * time, and returns the reply's SID.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.TimeUtil;

/**
 * @ClassName: ParseHeartbeatRes
 * @Description: 心跳响应，记录最后收到心跳的时间
 * 
 */
public class ParseHeartbeatRes extends SocketService {

	private String TAG = "DebugInfo";

	public int getOp() {
		return HEART_BEAT_RES;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		// A decode failure is not caught here and propagates out of run, so the timestamp is
		// updated only for a reply that decodes.
		IProto.HeartRes res = IProto.HeartRes.parseFrom(bodyData);
		String rtnSid = res.getSID();

		SocketService.lastRecvHeartbeatTime = TimeUtil.getNowTimestampSec();

		Log.d(TAG, "handler res is heartbeat sid:" + rtnSid);

		return rtnSid;
	}

}
