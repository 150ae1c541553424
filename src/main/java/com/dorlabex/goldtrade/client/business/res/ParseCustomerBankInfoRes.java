/*
 * Decodes a customer bank info response. On success it copies the bank and certificate fields into
 * the session's shared CustomerBankInfo, then forwards the decoded response to the Handler
 * registered under its SID. The handler is told whatever the return code, so it must check the
 * code itself.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;

/**
 * CustomerBankInfoRes  ：账户信息
 *
 */
public class ParseCustomerBankInfoRes extends SocketService {
    /**
     * Reports the operation code of the message this class decodes.
     */
    public int getOp() {
        return Customer_BankInfo_Res;
    }
    @Override
    public String run(byte[] bodyData) throws InvalidProtocolBufferException, Exception {
    	String rtnSid = null;

		IProto.CustomerBankInfoRes res = null;
        try {
		// On a decode failure it returns null, leaves the session unchanged and notifies no
		// handler.
		res = IProto.CustomerBankInfoRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}

        rtnSid = res.getSID();

        // On a failure code the stored bank info keeps its previous values.
        if(res.getRetCode() == Ret_Success){
            //修改本地存储的账户信息
            SessionInfo.getInstance().getCustomerBankInfo().setBankAccount(res.getBankAccount());
            SessionInfo.getInstance().getCustomerBankInfo().setBankId(res.getBankId());
            SessionInfo.getInstance().getCustomerBankInfo().setBankName(res.getBankName());
            SessionInfo.getInstance().getCustomerBankInfo().setCertificateNum(res.getCertificateNum());
            SessionInfo.getInstance().getCustomerBankInfo().setCertificateType(res.getCertificateType());
            SessionInfo.getInstance().getCustomerBankInfo().setSignStatus(res.getSignStatus());
            SessionInfo.getInstance().getCustomerBankInfo().setBocFlag(res.getBocFlag());
        }

		// With no handler for the SID the message is only logged and dropped, but the SID is still
		// returned.
		Handler handler = handlerMap.get(res.getSID());
		if (handler == null) {
			Log.d("DebugInfo", "handler is null");
		} else {
			Message msg = new Message();
			msg.what = Customer_BankInfo_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}
		return rtnSid;
	}
}
