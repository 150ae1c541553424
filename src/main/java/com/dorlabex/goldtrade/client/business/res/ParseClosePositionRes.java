/*
 * Decodes the server's answer to a close position request and hands the parsed response, return
 * code untouched, to the handler registered under its SID. No shared state is changed.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SocketService;

/**
 * @function: 解析服务器返回信息头生成类
 */
public class ParseClosePositionRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return ClosePosition_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException, Exception {

		String rtnSid = null;
		IProto.ClosePositionRes res = null;
		try {
			res = IProto.ClosePositionRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			// A body that does not decode returns null and notifies no handler.
			e.printStackTrace();
			return rtnSid;
		}
		rtnSid = res.getSID();
		Log.d(TAG, "handler res is ClosePosition sid:" + rtnSid + " retcode:" + res.getRetCode());
		// If no handler is registered for the SID, the response is only logged and then dropped.
		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = ClosePosition_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}
		return rtnSid;
	}
}
