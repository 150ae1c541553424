/*
 * Decodes an account-unbinding response and hands it to the Handler registered for its SID, as a
 * Message whose what is the response code. No local state changes.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SocketService;

/**
 * E2EDetachAcctRsp ：账号关系解除绑定
 *
 */
public class ParseE2EDetachAcctRsp extends SocketService {
    public int getOp() {
        return E2EDetachAcct_Rsp;
    }
    @Override
    public String run(byte[] bodyData) throws InvalidProtocolBufferException, Exception {
    	String rtnSid = null;

		IProto.E2EDetachAcctRsp res = null;
		try {
            // A body that fails to decode returns null and reaches no handler.
            res = IProto.E2EDetachAcctRsp.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}

        rtnSid = res.getSID();

		// With no handler the response is only logged and dropped, but its SID is still returned.
		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d("DebugInfo", "handler is null");
		} else {
			Message msg = new Message();
			msg.what = E2EDetachAcct_Rsp;
			msg.obj = res;
			handler.sendMessage(msg);
		}
		return rtnSid;
	}
}
