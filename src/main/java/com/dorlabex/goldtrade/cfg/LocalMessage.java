/*
 * Integer codes, mostly used as message what values. Negative codes mark request failures, and
 * positive ones cover server address lookup and quote or position refreshes. Two non-final static
 * flags also live here and can be changed by any class.
 */
package com.dorlabex.goldtrade.cfg;

/**
 * @description 系统消息
 * */
public class LocalMessage {

	/**
	 * 登陆网络错误
	 * */
	public static final int Login_NET_FAIL = -1;
	
	/**
	 * Has the same value, 100, as Get_Server_Sucess, so a handler that switches on what cannot
	 * give them separate cases.
	 */
	public static final int Refresh_Quote = 100;
	
	public static final int Refresh_Quote_Null = 101;
    /**
     * 账户请求错误
     * */
	public static final int ACCOUNT_REQ_FAIL = -2;
	
	/**
	 * 开仓请求错误
	 * */
	public static final int OPENPosition_Req_FAIL = -3;


	/**
	 * 限价开仓请求错误
	 * */
	public static final int LimitCreate_Req_FAIL = -4;
	
	/**
	 * 持仓信息请求错误
	 * */
	public static final int ClosePosition_Query_FAIL = -5;

	
	/**
	 * 限价持仓信息请求错误
	 * */
	public static final int LimitPosition_Query_FAIL = -6;
	
	/**
	 * 撤单请求错误
	 * */
	public static final int Limit_Revoke_Req_FAIL = -7;
	
	/**
	 * 市价平仓请求错误
	 * */
	public static final int ClosePosition_Req_FAIL = -8;
	
	/**
	 * 限价平仓请求错误
	 * */
	public static final int Limit_ClosePosition_Req_FAIL = -9;
	
	/**
	 * 重置令牌密码
	 * */
	public static final int TOKENID_PWD_CREATE = 5001;
	
	/**
	 * 刷新密码错误
	 * */
	public static final int TOKENID_REFLASH_TIP = 5002;
	
	/**
	 * 获取服务器地址失败
	 * */
	public static final int Get_Server_FAIL = -100;
	
	/**
	 * 获取服务器地址成功
	 * */
	public static final int Get_Server_Sucess = 100;
	
	/**
	 * 持仓信息刷新
	 * */
	public static final int Refresh_Ui = 200;
	
	
	/**
	 * 限价持仓信息请求成功
	 * */
	public static final int LimitPosition_Query_Success = 1000;
	
	/**
	 * Non-final and static, so its starting value of 1 can be changed by any class and the change
	 * is seen process-wide.
	 */
	public static int QUERY_HOLDORDERINFO_FLAG = 1; 
	
	/**
	 * Like QUERY_HOLDORDERINFO_FLAG, this starts at 1 and is shared, writable state.
	 */
	public static int QUERY_LIMITORDERINFO_FLAG = 1;
	/**
	 * 限价持仓信息刷新成功
	 * */
	public static final int LimitPosition_Query_Ref_Success = 2000;
	
	/**
	 * 持仓信息请求成功
	 * */
	public static final int ClosePosition_Query_Success = 3000;
	/**
	 * 持仓信息刷新成功
	 * */
	public static final int ClosePosition_Query_Ref_Success = 4000;
	
}
