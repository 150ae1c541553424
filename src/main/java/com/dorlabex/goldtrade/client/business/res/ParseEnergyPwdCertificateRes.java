/*
 * Decodes a password check response and hands it to the Handler registered for its SID, as a
 * Message whose what is the response code. The return code is not read here.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SocketService;

/**
 * EnergyPwdCertificateRes   ： 密码验证返回
 *
 */
public class ParseEnergyPwdCertificateRes extends SocketService {
    public int getOp() {
        return EnergyPwdCertificate_Res;
    }
    @Override
    public String run(byte[] bodyData) throws InvalidProtocolBufferException, Exception {
    	String rtnSid = null;

		IProto.EnergyPwdCertificateRes res = null;
        try {
		// A body that fails to decode returns null and reaches no handler.
		res = IProto.EnergyPwdCertificateRes.parseFrom(bodyData);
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
			msg.what = EnergyPwdCertificate_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}
		return rtnSid;
	}
}
