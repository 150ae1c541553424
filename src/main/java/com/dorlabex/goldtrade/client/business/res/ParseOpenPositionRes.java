/*
 * Decodes an open-position response body and forwards it to the Android Handler registered under
 * its session ID. run parses the bytes as IProto.OpenPositionRes, looks up handlerMap by the
 * response SID, and posts a Message whose what is OpenPosition_Res and whose obj is the parsed
 * response.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SocketService;

public class ParseOpenPositionRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return OpenPosition_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		IProto.OpenPositionRes res = null;
		String rtnSid = null;
		try {
			res = IProto.OpenPositionRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			// A malformed body returns null instead of a SID, and no handler is notified.
			return rtnSid;
		}
		rtnSid = res.getSID();
		Log.d(TAG,"handler res is OpenPosition sid:" + res.getSID()+ " retcode:"+res.getRetCode());
		Handler handler = handlerMap.get(res.getSID());
		if (null == handler) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = OpenPosition_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}

		return rtnSid;
	}
}
