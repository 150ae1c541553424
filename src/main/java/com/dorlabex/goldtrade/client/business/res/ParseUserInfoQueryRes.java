/*
 * Decodes the user info query response and, when the return code is Ret_Success, stores the resign
 * and energy resign statuses in SessionInfo. It then forwards the response to the Handler
 * registered under its SID as a UserInfoQuery_Res message.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;

public class ParseUserInfoQueryRes extends SocketService {

	String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return UserInfoQuery_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		IProto.UserInfoQueryRes res = null;
		String rtnSid = null;

		try {
			res = IProto.UserInfoQueryRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}

		rtnSid = res.getSID();
		Log.d(TAG, "handler res is UserInfoQueryRes sid:" + res.getSID()+ " retcode:" + res.getRetCode());
		// update static data
		if (res.getRetCode() == Ret_Success) {
			SessionInfo.setResignStatus(res.getResignStatus());
			SessionInfo.setOilResignStatus(res.getEnergyResignStatus());
		}
		// The handler is notified whatever the return code. On failure it still receives the
		// response, while the stored statuses keep their previous values.
		Handler handler = handlerMap.get(res.getSID());
		if (null == handler) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = UserInfoQuery_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}

		return rtnSid;
	}
}
