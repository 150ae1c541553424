/*
 * Base class for per-operation network handlers, together with the shared static state of the
 * client's socket layer. A subclass reports its operation code through getOp, turns a raw response
 * body into a String through run, and can obtain a session id through getSid. Around these sit the
 * message-id constants and several groups of codes, plus timing intervals, timestamps of the last
 * events and flags for active screens. The class also holds two concurrent string-keyed queues,
 * reqQ of Packets and resQ of Parse objects. All of this is public and static, so every subclass
 * and caller shares one copy.
 */
package com.dorlabex.goldtrade.client.network.core;

import android.content.Context;
import android.os.Handler;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.util.SIDGenerator;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SocketService {  

	/**
	 * Public and non-final, and null until some code assigns it.
	 */
	public static String CLIENT_KET_PASSWORD;

	/**
	 * Auto-login states 1 to 3 and connection states 1 to 6 reuse the same small ints;
	 * AUTOLOGIN_WAIT and STATE_OPEN are both 1, for example. A stored value therefore has meaning
	 * only together with the group it came from.
	 */
	public static final int  AUTOLOGIN_WAIT          =         1;
	public static final int  AUTOLOGIN_FALSE         =         2;
	public static final int  AUTOLOGIN_TRUE          =         3;

	public static final String INFOTAG      =   "DebugInfo";		

	public static final int  STATE_OPEN 	=         1;
	public static final int  STATE_CLOSE  =         2;
	public static final int  STATE_CONNECT_START  =  3;
	public static final int  STATE_CONNECT_SUCCESS  =  4;
	public static final int  STATE_CONNECT_FAILED   =  5;
	public static final int  STATE_CONNECT_WAIT     =  6;
	/**
	 * getPacket returns null when nothing is stored under the given sid, and a null sid makes
	 * ConcurrentHashMap.get throw NullPointerException.
	 */
	public static ConcurrentHashMap<String,Packet> reqQ = new ConcurrentHashMap<String,Packet>();
	public static Packet getPacket(String sid) {
		return reqQ.get(sid);
	}
	public static ConcurrentHashMap<String,Packet> getReqQ() {
		return reqQ;
	}
	
	/**
	 * Each response id is its request id plus one; Login_Req is 67567617 and Login_Res is
	 * 67567618, for example. The same pairing runs through the hex ids further down.
	 */
	public static final int Login_Req  		=        	67567617;
	public static final int Login_Res  		=       	67567618;


	public static final int Client_Quit_Req  =           268500993;
	public static final int Client_Quit_Res  =           268500994;


	public static final int ExChange_Key_Req  =	268500995;
	public static final int ExChange_Key_Res  =	268500996;
	public static final int ExChange_CheckKey_Req  =	268500997;
	public static final int ExChange_CheckKey_Res  =	268500998;


	public static final int HEART_BEAT_REQ  =           65537;
	public static final int HEART_BEAT_RES   =          65538;


	public static final int HoldOrder_Query_Req  =       486670337;
	public static final int HoldOrder_Query_Res  =       486670338;
	public static final int LimitOrder_Query_Req  =       486670339;
	public static final int LimitOrder_Query_Res  =       486670340;

	/**
	 * These push ids have no request partner, and they step by two: 33619969, 33619971, 33619973.
	 */
	public static final int Silver_Quote_Push  =       33619969;
	public static final int Gold_Quote_Push  =       33619971;
	public static final int Forex_Quote_Push  =       	33619973;

	/**
	 * No matching response constant is declared for this request.
	 */
	public static final int Client_QueryQuote_Req  =       	33685513;


	/**
	 * The result codes are sparse rather than consecutive: 0, 2, 11, 12, 4006 and 99999.
	 */
	public static final int RET_POSITIVE = 0;
	public static final int RET_UNKNOWN_ERR = 2;
	public static final int RET_NEGATIVE= 11;
	public static final int RET_INVALID_USR = 12;
	public static final int Ret_Force_Offline = 4006;
	public static final int Ret_Success = 99999; 


	public static final int FIRST_PWD_UPD_FLAG = 1;
	public static final int TradeMode = 10;

	/**
	 * These event codes sit in separate ranges (10000s, 20000s and 90000s), so no two are equal.
	 */
	public static final int What_Login_Ok  =             	    10000;
	public static final int What_TIMEOUT_LOGIN  =               10001;
	public static final int What_TIMEOUT_REQ = 					90000;
	public static final int What_Quote_Push = 					90001;
	public static final int What_Net_Ok = 						20000;
	public static final int What_Net_Fail = 					20001;
	/**
	 * Non-final, so any code may change the client type at run time. The same holds for the fields
	 * below, which start at false, null or -1.
	 */
	public static int ClientType  = 1002;
	public static boolean netInitOk =               false;
	public static boolean isNeedCheckNetStatus =     false;
	public static boolean loginOk =                 false;
	public static boolean loginReqOk =              false;
	public static Handler mainHandler =             null;
	public static Context context =                 null;
	public static int using_svr_id =                -1; 

	/**
	 * These intervals and timeouts are plain ints with no unit attached. The timestamps below come
	 * from TimeUtil.getNowTimestampSec, so comparing the two treats these values as second counts,
	 * 20 for heartInterval for example.
	 */
	public static final int heartInterval = 			20;

	public static final int quoteInterval = 			1;

	public static final int reConnInterval = 			5;

	public static final int reloginInterval = 			5;

	public static final int reqInterval = 				5;

	public static final int resTimeout = 				10;


	public static final int loginTimeout = 				40;

	public static final int initNetTimeout = 			20;

	/**
	 * Set when the class loads, not at login, so it holds the load time until something updates
	 * it.
	 */
	public static int loginOkTime =                 TimeUtil.getNowTimestampSec();
	public static int NoDo =                        -100;
	public static int Done =                        100;

	/**
	 * Unlike reqQ and resQ this is a plain HashMap, which has no synchronization of its own, so
	 * any access from several threads depends on the callers.
	 */
	public static Map<String,Handler> handlerMap = new HashMap<String,Handler>();

	/**
	 * Holds Parse objects keyed by string, matching the shape of reqQ's Packet entries.
	 */
	public static ConcurrentHashMap<String, Parse> resQ = new ConcurrentHashMap<String, Parse>();

	public static int lastRecvHeartbeatTime =       TimeUtil.getNowTimestampSec();
	public static int lastSendHeartbeatTime =       TimeUtil.getNowTimestampSec();
	public static int lastReLoginTime =             TimeUtil.getNowTimestampSec();
	/**
	 * Every timestamp here starts at class-load time except this one, which starts five seconds
	 * earlier and so already looks five seconds old at startup.
	 */
	public static int lastExchangeKeyTime =         TimeUtil.getNowTimestampSec()-5;
	public static int lastReConnTime =              TimeUtil.getNowTimestampSec();   
	public static int lastReqTime =                 TimeUtil.getNowTimestampSec();
	public static int lastReqClientConfigTime =                 TimeUtil.getNowTimestampSec();
	public static int lastRecvQuoteTime =           TimeUtil.getNowTimestampSec();
	public static int lastSendLoginCmdTime =        TimeUtil.getNowTimestampSec();
	public static boolean isNeedAutoLogin =         false;
	public static boolean AutoLoginFlag =           false;


	/**
	 * Declares InvalidProtocolBufferException next to Exception, which already covers it, so
	 * callers of run must catch or declare Exception.
	 */
	public abstract String run(byte[] response) throws InvalidProtocolBufferException,Exception;

	public abstract int getOp();

	/**
	 * Passes spid straight to SIDGenerator.GenerateSID; the method reads no instance state even
	 * though it is not static.
	 */
	public String getSid(int spid){
		return SIDGenerator.GenerateSID(spid);
	}	
	/**
	 * All of these screen flags start false, and because each is public and static, any code that
	 * sets one changes what every reader sees.
	 */
	public static boolean QuoteActity_Active = false;
	public static boolean Market_Create_OrderActity_Active = false;
	public static boolean Market_Close_OrderActity_Active = false;
	public static boolean Limit_Create_OrderActity_Active = false;
	public static boolean Limit_Close_OrderActity_Active = false;
	public static boolean HoldActity_Active = false;
	public static boolean AccountActity_Active = false;
	public static boolean isNeedCheckLogin = false;
	public static final int Customer_BankInfo_Req = 0x1D060001;
	public static final int Customer_BankInfo_Res = 0x1D060002;
	
	public static final int Bulletin_Query_Req = 0x1D0B000B;
	public static final int Bulletin_Query_Res = 0x1D0B000C;
	
	public static final int Account_Query_Req = 0x1D010003;
	public static final int Account_Query_Res = 0x1D010004;
	
	public static final int ClientConfig_Query_Req = 0x1D050001;
	public static final int ClientConfig_Query_Res = 0x1D050002;
	
	public static final int CustomerClose_Many_Req = 0x01010005;
	public static final int CustomerClose_Many_Res = 0x01010006;

	public static final int Limit_OpenPosition_Req = 0x01020001;
	public static final int Limit_OpenPosition_Res = 0x01020002;

	public static final int Limit_ClosePosition_Req = 0x01020003;
	public static final int Limit_ClosePosition_Res = 0x01020004;

	public static final int ClosePosition_Req = 0x01010003;
	public static final int ClosePosition_Res = 0x01010004;

	public static final int OpenPosition_Req = 0x01010001;
	public static final int OpenPosition_Res = 0x01010002;

	public static final int ClosePosition_Query_Req = 0x1D020005;
	public static final int ClosePosition_Query_Res = 0x1D020006;

	public static final int Limit_Revoke_Req = 0x01020005;
	public static final int Limit_Revoke_Res = 0x01020006;

	public static final int Read_Bulletin_Req = 0x03010029;
	public static final int Read_Bulletin_Res = 0x0301002A;
	
	public final static int UserInfoQuery_Req = 0x0408002B;
	public final static int UserInfoQuery_Res = 0x0408002C;
	
	public static final int CUSTOMER_OPEN_AND_DELIVER_REQ = 0x01010021;
	public static final int CUSTOMER_OPEN_AND_DELIVER_RES = 0x01010022;

	public static final int Sys_Bulletin = 0x03010023;
	public static final int Sys_Broadcast = 0x03010024;
	public final static int BankInfo_Query_Req  = 0x1D060003;
	public final static int BankInfo_Query_Res  = 0x1D060004;
	public final static int UserCommodityInfo_Req  = 0x1D040003;
	public final static int UserCommodityInfo_Res  = 0x1D040004;
	public final static int Customer_Deliver_Req = 0x01010015;
	public final static int Customer_Deliver_Res = 0x01010016;
	public final static int UserCommodityFeeGroup_Req = 0x1D040011;
	public final static int UserCommodityFeeGroup_Res = 0x1D040012;

	/**
	 * These two are decimal values, not a request and response pair.
	 */
	public final static int BulletinType_LIQUITATION_DEAL_NONE = 1230000;		
	public final static int BulletinType_BT_LIMIT_DEAL_REFRESH = 1130010;
	
	public final static int EnergyPwdCertificate_Req = 0x04070067;
	public final static int EnergyPwdCertificate_Res = 0x04070068;
	
	/**
	 * The E2E responses use the suffix Rsp instead of Res but keep the request-plus-one pairing,
	 * as in 0x0F010009 and 0x0F01000a.
	 */
	public final static int E2EInOutMoney_Req = 0x0F010001;
	public final static int E2EInOutMoney_Rsp = 0x0F010002;
	public final static int E2EAttachAcct_Req = 0x0F010003;
	public final static int E2EAttachAcct_Rsp = 0x0F010004;
	public final static int E2EDetachAcct_Req = 0x0F010005;
	public final static int E2EDetachAcct_Rsp = 0x0F010006;
	public final static int E2EQueryMoney_Req = 0x0F010009;
	public final static int E2EQueryMoney_Rsp = 0x0F01000a;
			
}
