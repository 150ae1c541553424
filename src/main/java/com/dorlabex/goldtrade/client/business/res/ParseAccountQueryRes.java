/*
 * Decodes an account query response and hands it, unchanged, to the handler registered under the
 * response's session ID. Nothing is cached, and the returned SID tells the caller which request
 * was answered.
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
public class ParseAccountQueryRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return Account_Query_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException, Exception {
		String rtnSid = null;
		IProto.AccountQueryRes res = null;
		try {
			// A body that fails to decode is logged and yields null, so no handler is notified.
			res = IProto.AccountQueryRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}
		rtnSid = res.getSID();
		Log.d(TAG, "handler res is AccountQuery sid:" + rtnSid + " retcode:" + res.getRetCode());

		// If no handler is registered for this SID, the response is only logged and then dropped.
		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = Account_Query_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}
		return rtnSid;
	}
}
