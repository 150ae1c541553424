/*
 * Handles the server's verdict on the client's key check. A result of 1 takes the first 20
 * characters of the shared client key as the encryption key string and flags the exchange and the
 * network as ready. It then notifies the pending login handler once. Any other result clears
 * ExChangeKeyOk. In both cases the decoded response also goes to the Handler registered for its
 * SID.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.DHHelper;
import com.dorlabex.goldtrade.util.EncryptHelper;

/**
 * @ClassName: ParseExChangeCheckKeyRes
 * @Description:校验秘钥响应结果
 * 
 */
public class ParseExChangeCheckKeyRes extends SocketService  {

	private String TAG = "DebugInfo";

	public int getOp() {
		return ExChange_CheckKey_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException, Exception {
		String rtnSid = null;

		IProto.ExChangeCheckKeyRes res = null;
        try {
		res = IProto.ExChangeCheckKeyRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}
        rtnSid = res.getSID();

        Log.d(TAG,"handler res is ExChangeCheckKeyReq sid:"+rtnSid+" retcode:"+ res.getCheckResult());

        // Only a result of exactly 1 passes; it is compared as a number, not against Ret_Success.
        if (res.getCheckResult() == 1) {
			// substring(0, 20) throws if client_key has fewer than 20 characters, so the shared
			// key must already be derived.
			EncryptHelper.keystr = DHHelper.client_key.substring(0, 20);
			DHHelper.ExChangeCheckKeyOk = true;
			netInitOk = true;
			isNeedCheckNetStatus = false;

			if (CliNetMgr.getLoginHandler() != null) {
				Message msg = new Message();
				msg.what = What_Net_Ok;
				msg.obj = res;
				CliNetMgr.getLoginHandler().sendMessage(msg);
				// The login handler is cleared after one notification, so a later successful check
				// sends no second What_Net_Ok.
				CliNetMgr.setLoginHandler(null);
				Log.d(TAG,"ParseExChangeCheckKeyRes What_Net_Ok");
			}else{
				Log.d(TAG,"ParseExChangeCheckKeyRes CliNetMgr.getLoginHandler() is rtn null.");
			}
		} else {
			// A failed check clears only ExChangeKeyOk; ExChangeCheckKeyOk and netInitOk keep
			// their values.
			DHHelper.ExChangeKeyOk=false;
		}

        Handler handler = handlerMap.get(rtnSid);
        
        if (handler == null) {
        	Log.d(TAG,"handler is null");
        } else {
			Message msg = new Message();
			msg.what = ExChange_CheckKey_Res;
			msg.obj = res;
			handler.sendMessage(msg);
        }
        
        return rtnSid;
	}
	
	

}
