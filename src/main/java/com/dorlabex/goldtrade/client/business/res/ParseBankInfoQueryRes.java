/*
 * Decodes a bank list response. On success it caches a bank name to bank ID lookup in the shared
 * SessionInfo, then forwards the raw response to the handler registered under its SID.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;

import java.util.HashMap;
import java.util.Map;

public class ParseBankInfoQueryRes extends SocketService {

	String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return BankInfo_Query_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		String rtnSid = null;
		IProto.BankInfoQueryRes res = null;
		try {
			res = IProto.BankInfoQueryRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}
		rtnSid = res.getSID();
		Log.d(TAG, "handler res is BankInfoQueryRes sid:" + rtnSid
				+ " retcode:" + res.getRetCode());
		
		// The cache is replaced only on success with at least one bank. An empty or failed reply
		// keeps whatever map SessionInfo already holds.
		if (res.getRetCode() == Ret_Success) {
			// 保存银行数据
			if (res.getGroupBankCount() > 0) {
				Map<String, Integer> bankInfoMap = new HashMap<String, Integer>();
				for (int i=0; i < res.getGroupBankCount(); i++) {
					String key = res.getGroupBank(i).getBankName();
					int value = res.getGroupBank(i).getBankId();
					// Bank names are the keys, so two entries with the same name keep the ID of
					// the later one.
					bankInfoMap.put(key, value);
				}
				SessionInfo.setBankInfoMap(bankInfoMap);
			}
		}

		// The handler receives the response whatever its return code, so it must check the code
		// itself.
		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = BankInfo_Query_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}
		return rtnSid;
	}
}
