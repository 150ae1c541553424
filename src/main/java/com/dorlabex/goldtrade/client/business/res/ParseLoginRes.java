/*
 * Handles the login response and keeps the login flags inherited from SocketService in step with
 * it. A forced-offline return code broadcasts a request to log in again and turns both auto-login
 * flags off, and a response whose SID is not in the request queue is ignored. On success, unless
 * the first-password flag is set, it copies the user's ids and names into SessionInfo and records
 * the login time. A failed automatic login is broadcast instead of being delivered to the handler.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.BroadcastUtil;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.TimeUtil;

public class ParseLoginRes extends SocketService {
	private String TAG = "DebugInfo";

	@Override
	public int getOp() {
		return Login_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		/* 定义方法返回值 */
		String rtnSid = null;
		IProto.LoginRes res = null;

		try {
			res = IProto.LoginRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			return rtnSid;
		}

		rtnSid = res.getSID();

		Log.d(TAG, "handler res is login sid:" + rtnSid + " retcode:"
				+ res.getRetCode());

		/**
		 * 如果是账号被踢,则需取消自动登录,并通知重新登录
		 */
		if(res.getRetCode() == Ret_Force_Offline) {
			// 通知登出用户
			BroadcastUtil.getInstance(null).loginAgain();
			// The forced-offline case returns the SID without sending any handler message.
			isNeedAutoLogin = false;
			AutoLoginFlag = false;
		} else if (rtnSid != null && !getReqQ().containsKey(rtnSid)) {
			// Responses whose SID has no entry in getReqQ() are returned untouched; a null SID
			// falls through to the branches below.
			return rtnSid;
		} else {
			// When FirstPwdUpdFlag equals FIRST_PWD_UPD_FLAG, no user data or login flags are set,
			// but the handler still gets the response.
			if (res.getRetCode() == Ret_Success) {
				// 登录成功,登录状态再次标志为true
					/* 不需要修改初始密码时保存登录信息 */
					if (res.getFirstPwdUpdFlag() != FIRST_PWD_UPD_FLAG) {
						// 取消自动登录标志
						AutoLoginFlag = false;
						// 将用户信息保存至当前会话用户中
						SessionInfo.getUser()
								.setLoginid(res.getLoginId());
						SessionInfo.getUser().setCustomerName(
								res.getCustomerName());
						SessionInfo.getUser().setCustomerId(
								res.getCustomerId());

						// Only user groups whose trade mode equals TradeMode are copied; if
						// several match, the last one's ids are kept.
						for (int i = 0; i < res.getUserGroupCount(); i++) {
							if (res.getUserGroup(i).getTradeMode() == TradeMode) {
								SessionInfo.getUser().setMemberid(
										res.getUserGroup(i).getMemberID());
								SessionInfo.getUser().setTrademode(
										res.getUserGroup(i).getTradeMode());
								SessionInfo.getUser().setUserid(
										res.getUserGroup(i).getUserId());
								SessionInfo.getUser().setUserType(
										res.getUserGroup(i).getUserType());
							}
						}

						// 记录登录成功
						loginOkTime = TimeUtil.getNowTimestampSec();
						// loginOk and isNeedCheckLogin are set true only after the user fields are
						// filled.
						loginOk = true;
						isNeedCheckLogin = true;
					}
			} else if (AutoLoginFlag && SessionInfo.getLoginSid() != null
					&& !"".equals(SessionInfo.getLoginSid())) {

				/**
				 * 自动登录失败,取消自动登录并通知
				 */
				// 取消回包自动回调
				isNeedCheckLogin = false;
				isNeedAutoLogin = false;
				AutoLoginFlag = false;
				// 通知自动登录失败
				BroadcastUtil.getInstance(null).autoLoginFail(
						res.getRetCode());
				// A failed auto-login returns before the handler, so the handler for this SID
				// receives nothing. Other failures still reach it.
				return rtnSid;
			}

			Handler handler = handlerMap.get(res.getSID());

			if (handler == null) {
				Log.d(TAG, "handler is null");
			} else {
				Message msg = new Message();
				msg.what = Login_Res;
				msg.obj = res;
				handler.sendMessage(msg);
			}
		}

		return rtnSid;
	}

}
