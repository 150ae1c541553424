/*
 * Handles a quit notice pushed by the server. It decodes the notice, fires the logout broadcast
 * that matches its quit type, and clears both auto-login flags in SocketService.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.BroadcastUtil;
import com.dorlabex.goldtrade.client.network.core.SocketService;

/**
 * 强制登出通知
 * 
 */
public class ParseClientQuitReq extends SocketService {

	private String TAG = "DebugInfo";
	/**
	 * These hold 1 and 2, the same quit type values that run compares against as literals.
	 */
	final int SETTLE_CLOSE_TYPE;
	final int REPORT_CLOSE_TYPE;

	public ParseClientQuitReq() {
		SETTLE_CLOSE_TYPE = 1;
		REPORT_CLOSE_TYPE = 2;
	}

	@Override
	public int getOp() {
		return Client_Quit_Req;
	}

	/**
	 * 收到强制登出时 取消自动重新登录的请求
	 */
	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		String rtnSid = null;
		IProto.ClientQuitReq res = null;
		try {
			res = IProto.ClientQuitReq.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}
		rtnSid = res.getSID();
		Log.d(TAG, "handler res is ClientQuitReq sid:" + rtnSid);
		
		// Type 1 and type 2 each get their own broadcast; every other value, including 0, falls
		// back to a plain logout.
		if(res.getQuittype()==1)//强制收盘
		{
			BroadcastUtil.getInstance(null).closeLogout();
		}
		else if(res.getQuittype()==2)//结算提示
		{
			BroadcastUtil.getInstance(null).ReportFinishLogout();
		}
		else
		{
			BroadcastUtil.getInstance(null).logout();
		}
		// Both flags are cleared after any quit type, but a body that fails to decode returns
		// before reaching here.
		SocketService.isNeedAutoLogin = false;
		SocketService.AutoLoginFlag = false;
		return rtnSid;
	}
}
