/*
 * Routes each raw packet received from the trade server to a parser chosen by the header's
 * operation code. dispatch reads the header through the inherited IOHandler helpers and drops
 * price-quote pushes until SocketService.loginReqOk is set. It then decrypts the body with
 * 3DES-CBC, hands the plaintext to a fresh parser, and returns that parser's run result.
 * Separately, the static block fills svcMap with one instance of every class found in the sibling
 * res package, keyed by getOp, when the class is first loaded. Every failure after the header is
 * read is logged and yields null rather than an exception.
 */
package com.dorlabex.goldtrade.client.business;

import android.util.Log;

import com.dorlabex.goldtrade.client.business.res.ClassHelper;
import com.dorlabex.goldtrade.client.business.res.ParseAccountQueryRes;
import com.dorlabex.goldtrade.client.business.res.ParseBankInfoQueryRes;
import com.dorlabex.goldtrade.client.business.res.ParseBulletinQueryRes;
import com.dorlabex.goldtrade.client.business.res.ParseClientConfigQueryRes;
import com.dorlabex.goldtrade.client.business.res.ParseClientQuitReq;
import com.dorlabex.goldtrade.client.business.res.ParseClosePositionQueryRes;
import com.dorlabex.goldtrade.client.business.res.ParseClosePositionRes;
import com.dorlabex.goldtrade.client.business.res.ParseCommodityFeeGroupRes;
import com.dorlabex.goldtrade.client.business.res.ParseCustomerBankInfoRes;
import com.dorlabex.goldtrade.client.business.res.ParseE2EAttachAcctRsp;
import com.dorlabex.goldtrade.client.business.res.ParseE2EDetachAcctRsp;
import com.dorlabex.goldtrade.client.business.res.ParseE2EInOutMoneyRsp;
import com.dorlabex.goldtrade.client.business.res.ParseE2EQueryMoneyRsp;
import com.dorlabex.goldtrade.client.business.res.ParseEnergyPwdCertificateRes;
import com.dorlabex.goldtrade.client.business.res.ParseExChangeCheckKeyRes;
import com.dorlabex.goldtrade.client.business.res.ParseExChangeKeyRes;
import com.dorlabex.goldtrade.client.business.res.ParseForexQuote;
import com.dorlabex.goldtrade.client.business.res.ParseGoldQuote;
import com.dorlabex.goldtrade.client.business.res.ParseHeartbeatRes;
import com.dorlabex.goldtrade.client.business.res.ParseHoldOrderQueryRes;
import com.dorlabex.goldtrade.client.business.res.ParseLimitClosePositionRes;
import com.dorlabex.goldtrade.client.business.res.ParseLimitOpenPositionRes;
import com.dorlabex.goldtrade.client.business.res.ParseLimitOrderQueryRes;
import com.dorlabex.goldtrade.client.business.res.ParseLimitRevokeRes;
import com.dorlabex.goldtrade.client.business.res.ParseLoginRes;
import com.dorlabex.goldtrade.client.business.res.ParseOpenDeliveryRes;
import com.dorlabex.goldtrade.client.business.res.ParseOpenPositionRes;
import com.dorlabex.goldtrade.client.business.res.ParseReadBulletinRes;
import com.dorlabex.goldtrade.client.business.res.ParseSilverQuote;
import com.dorlabex.goldtrade.client.business.res.ParseSysBroadcast;
import com.dorlabex.goldtrade.client.business.res.ParseSysBulletin;
import com.dorlabex.goldtrade.client.business.res.ParseUserCommodityInfoRes;
import com.dorlabex.goldtrade.client.business.res.ParseUserInfoQueryRes;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.util.HashMap;
import java.util.Map;

public class SocketServiceController extends IOHandler implements ServiceController
{
	private static String TAG = "DebugInfo";
    /**
     * Registry of service instances keyed by operation code; it is private and only written by
     * registerServices during static initialisation.
     */
    private final static Map<Integer, SocketService> svcMap;

    /**
     * Runs once at class load, so the map is filled before any dispatch call on any instance.
     */
    static
    {
    	svcMap = new HashMap<Integer, SocketService>();
        registerServices();
    }

    /**
     * Scans the res subpackage and creates each class found through its no-argument constructor,
     * storing the instance under the op its getOp returns. Any failure is caught at the bottom,
     * printed, and ends registration, so later classes stay unregistered while class loading still
     * completes. Such failures include a class that is not a SocketService, one with no accessible
     * no-argument constructor, or one that repeats an op already in the map.
     */
    private static void registerServices()
    {
        // The array holds one entry, this class's package name plus ".res", e.g.
        // com.dorlabex.goldtrade.client.business.res; more packages would be scanned in the same
        // loop.
        String[] packages = new String[]{SocketServiceController.class.getPackage().getName() + ".res"};

        try
        {
            for (String pkg : packages)
            {
                Class<?>[] clss = ClassHelper.getClasses(pkg);

                for (Class<?> cls : clss)
                {
                    SocketService svc = (SocketService) cls.newInstance();
                    int offset = svc.getOp();
                    // A second class reporting the same op raises an exception naming both
                    // classes, instead of silently replacing the first entry.
                    if (svcMap.containsKey(offset))
                    {
                        throw new Exception(String.format("Duplicated service! offset=%s`clz=%s,existClz=%s", offset, cls.getName(), svcMap.get(offset).getClass().getName()));
                    }
                    svcMap.put(offset, svc);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * The result is the string returned by the chosen parser's run. It is null when the packet is
	 * a quote before login, fails to decrypt, has an unknown op, or its parser throws. Exceptions
	 * from getHeader or getBody are not caught here and reach the caller.
	 */
	@Override
	public String dispatch(byte[] recvData) throws Exception {
		String rtnSid = null;

		IOHandler.Header header = getHeader(recvData);
		Log.d(TAG, "command:"+Integer.toHexString(header.getOp())+" bodyDataLength:"+(header.getLen()-LEN)+"recvDataLength:"+recvData.length);
		// quotes are ignored until the login request has succeeded
		if(!SocketService.loginReqOk && (header.getOp() == SocketService.Silver_Quote_Push || header.getOp() == SocketService.Gold_Quote_Push || header.getOp() == SocketService.Forex_Quote_Push)){
			// Returning before getBody and decryption means early quote pushes cost no decryption
			// work.
			return null;
		}
		
		byte[] bodydate = getBody(recvData);
		
		Log.d(TAG, " bodydataLength :" + recvData.length);
		byte[] debody = null;
		try {
			// The body arrives 3DES-CBC encrypted, the same scheme the request packets apply with
			// des3EncodeCBC. A decryption failure drops the whole packet with null, so no parser
			// ever sees ciphertext.
			debody = EncryptHelper.des3DecodeCBC(bodydate);
			Log.d(TAG, "debody datalength: " + debody.length);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "des3DecodeCBC error:" + e.getMessage());
			return null;
		}
		
		// A new parser instance is created for every packet, so on this path parsers carry no
		// state from one packet to the next.
		SocketService svc = null;
		switch (header.getOp()) {
			case SocketService.HEART_BEAT_RES:
				svc = new ParseHeartbeatRes();
				break;
			case SocketService.Silver_Quote_Push:
				svc = new ParseSilverQuote();
				break;
			case SocketService.Gold_Quote_Push:
				svc = new ParseGoldQuote();
				break;
			case SocketService.Forex_Quote_Push:
				svc = new ParseForexQuote();
				break;
			case SocketService.OpenPosition_Res:
				svc = new ParseOpenPositionRes();
				break;
			case SocketService.ClosePosition_Res:
				svc = new ParseClosePositionRes();
				break;
			case SocketService.CUSTOMER_OPEN_AND_DELIVER_RES:
				svc = new ParseOpenDeliveryRes();
				break;
			case SocketService.Limit_OpenPosition_Res:
				svc = new ParseLimitOpenPositionRes();
				break;
			case SocketService.Limit_ClosePosition_Res:
				svc = new ParseLimitClosePositionRes();
				break;
			case SocketService.Limit_Revoke_Res:
				svc = new ParseLimitRevokeRes();
				break;
			case SocketService.Login_Res:
				svc = new ParseLoginRes();
				break;
			case SocketService.EnergyPwdCertificate_Res:
				svc = new ParseEnergyPwdCertificateRes();
				break;
			case SocketService.UserCommodityInfo_Res:
				svc = new ParseUserCommodityInfoRes();
				break;
			case SocketService.UserCommodityFeeGroup_Res:
				svc = new ParseCommodityFeeGroupRes();
				break;
			case SocketService.ClientConfig_Query_Res:
				svc = new ParseClientConfigQueryRes();
				break;
			case SocketService.Customer_BankInfo_Res:
				svc = new ParseCustomerBankInfoRes();
				break;
			case SocketService.BankInfo_Query_Res:
				svc = new ParseBankInfoQueryRes();
				break;
			case SocketService.Bulletin_Query_Res:
				svc = new ParseBulletinQueryRes();
				break;
			case SocketService.UserInfoQuery_Res:
				svc = new ParseUserInfoQueryRes();
				break;
			case SocketService.Client_Quit_Req:
				svc = new ParseClientQuitReq();
				break;
			case SocketService.ExChange_Key_Res:
				svc = new ParseExChangeKeyRes();
				break;
			case SocketService.ExChange_CheckKey_Res:
				svc = new ParseExChangeCheckKeyRes();
				break;
			case SocketService.Sys_Bulletin:
				svc = new ParseSysBulletin();
				break;
			case SocketService.Sys_Broadcast:
				svc = new ParseSysBroadcast();
				break;
			case SocketService.Read_Bulletin_Res:
				svc = new ParseReadBulletinRes();
				break;
			case SocketService.Account_Query_Res:
				svc = new ParseAccountQueryRes();
				break;
			case SocketService.HoldOrder_Query_Res:
				svc = new ParseHoldOrderQueryRes();
				break;
			case SocketService.ClosePosition_Query_Res:
				svc = new ParseClosePositionQueryRes();
				break;
			case SocketService.LimitOrder_Query_Res:
				svc = new ParseLimitOrderQueryRes();
				break;
				
			case SocketService.E2EAttachAcct_Rsp:
				svc = new ParseE2EAttachAcctRsp();
				break;
				
			case SocketService.E2EDetachAcct_Rsp:
				svc = new ParseE2EDetachAcctRsp();
				break;

			case SocketService.E2EQueryMoney_Rsp:
				svc = new ParseE2EQueryMoneyRsp();
				break;

			case SocketService.E2EInOutMoney_Rsp:
				svc = new ParseE2EInOutMoneyRsp();
				break;
				
			// An unknown op leaves svc null, which the else branch below logs before null is
			// returned.
			default:
				Log.d(TAG, "command:"+Integer.toHexString(header.getOp())+" no define.");
				break;
		}
		
		if(svc != null){
			// Parser errors are logged with the op in hex and swallowed, so dispatch returns null
			// rather than throwing.
			try {
				rtnSid = svc.run(debody);
			} catch (Exception e) {
				Log.d(TAG, "command:"+Integer.toHexString(header.getOp())+" run error:"+e.getMessage());
			}
		}else{
			Log.d(TAG, "command:"+Integer.toHexString(header.getOp())+" not set run.");
		}
		
		return rtnSid;
	}

}
