/*
 * Parses a LimitOpenPositionRes body and logs its SID and return code. It passes the whole parsed
 * response to the Handler registered under that SID as a Limit_OpenPosition_Res message and
 * returns the SID. Nothing is stored in the session, so the return code is interpreted only by the
 * handler.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SocketService;

public class ParseLimitOpenPositionRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return Limit_OpenPosition_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		String rtnSid = null;
		IProto.LimitOpenPositionRes res = null;
		try {
			res = IProto.LimitOpenPositionRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			// An unparsable body returns null and sends nothing; a missing handler only logs.
			return rtnSid;
		}

		rtnSid = res.getSID();

		Log.d(TAG, "handler res is LimitOpenPosition sid:" + rtnSid + " retcode:"
				+ res.getRetCode());

		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = Limit_OpenPosition_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}

		return rtnSid;
	}

}
