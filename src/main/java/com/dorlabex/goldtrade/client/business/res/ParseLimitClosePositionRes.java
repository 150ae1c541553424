/*
 * Parses a LimitClosePositionRes body and logs its SID and return code. It forwards the whole
 * parsed response to the Handler registered under that SID as a Limit_ClosePosition_Res message
 * and returns the SID. No session state is touched, so the return code is left for the handler to
 * interpret.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SocketService;

public class ParseLimitClosePositionRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return Limit_ClosePosition_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		String rtnSid = null;
		IProto.LimitClosePositionRes res = null;
		try {
			res = IProto.LimitClosePositionRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			// An unparsable body returns null with no message sent; a missing handler only logs.
			return rtnSid;
		}

		rtnSid = res.getSID();

		Log.d(TAG, "handler res is LimitClosePosition sid:" + rtnSid + " retcode:"
				+ res.getRetCode());

		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = Limit_ClosePosition_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}

		return rtnSid;
	}


}
