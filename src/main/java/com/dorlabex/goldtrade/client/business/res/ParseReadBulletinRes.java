/*
 * Decodes a read-bulletin response and passes it to the Android Handler registered in handlerMap
 * under the response SID. The Message is tagged Read_Bulletin_Res, carries the parsed object, and
 * the SID is returned once it has been dispatched.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SocketService;

public class ParseReadBulletinRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return Read_Bulletin_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		IProto.ReadBulletinRes res = null;
		String rtnSid = null;
		try {
			res = IProto.ReadBulletinRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}
		rtnSid = res.getSID();
		Log.d(TAG,"handler res is ReadBulletin sid:" + res.getSID()+ " retcode:"+res.getRetCode());
		Handler handler = handlerMap.get(res.getSID());
		// With no handler for the SID, the response is only logged and dropped, but its SID is
		// still returned to the caller.
		if (null == handler) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = Read_Bulletin_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}

		return rtnSid;
	}
}
