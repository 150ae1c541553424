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
    private final static Map<Integer, SocketService> svcMap;

    static
    {
    	svcMap = new HashMap<Integer, SocketService>();
        registerServices();
    }

    private static void registerServices()
    {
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

	@Override
	public String dispatch(byte[] recvData) throws Exception {
		String pkt = null;

		IOHandler.Header header = getHeader(recvData);
		Log.d(TAG, "command:"+Integer.toHexString(header.getOp())+" bodyDataLength:"+(header.getLen()-32)+"recvDataLength:"+recvData.length);
		// quotes are ignored until the login request has succeeded
		if(!SocketService.loginReqOk && (header.getOp() == 0x2010001 || header.getOp() == 0x2010003 || header.getOp() == 0x2010005)){
			return null;
		}
		
		byte[] bodydate = getBody(recvData);
		
		Log.d(TAG, " bodydataLength :" + recvData.length);
		byte[] debody = null;
		try {
			debody = EncryptHelper.des3DecodeCBC(bodydate);
			Log.d(TAG, "debody datalength: " + debody.length);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "des3DecodeCBC error:" + e.getMessage());
			return null;
		}
		
		SocketService svc = null;
		switch (header.getOp()) {
			case 0x00010002:
				svc = new ParseHeartbeatRes();
				break;
			case 0x2010001:
				svc = new ParseSilverQuote();
				break;
			case 0x2010003:
				svc = new ParseGoldQuote();
				break;
			case 0x2010005:
				svc = new ParseForexQuote();
				break;
			case android.R.attr.icon:
				svc = new ParseOpenPositionRes();
				break;
			case android.R.attr.manageSpaceActivity:
				svc = new ParseClosePositionRes();
				break;
			case android.R.attr.handleProfiling:
				svc = new ParseOpenDeliveryRes();
				break;
			case android.R.id.content:
				svc = new ParseLimitOpenPositionRes();
				break;
			case android.R.id.empty:
				svc = new ParseLimitClosePositionRes();
				break;
			case android.R.id.icon:
				svc = new ParseLimitRevokeRes();
				break;
			case 0x4070002:
				svc = new ParseLoginRes();
				break;
			case 0x4070068:
				svc = new ParseEnergyPwdCertificateRes();
				break;
			case 0x1D040004:
				svc = new ParseUserCommodityInfoRes();
				break;
			case 0x1D040012:
				svc = new ParseCommodityFeeGroupRes();
				break;
			case 0x1D050002:
				svc = new ParseClientConfigQueryRes();
				break;
			case 0x1D060002:
				svc = new ParseCustomerBankInfoRes();
				break;
			case 0x1D060004:
				svc = new ParseBankInfoQueryRes();
				break;
			case 0x1D0B000C:
				svc = new ParseBulletinQueryRes();
				break;
			case 0x408002C:
				svc = new ParseUserInfoQueryRes();
				break;
			case 0x10010001:
				svc = new ParseClientQuitReq();
				break;
			case 0x10010004:
				svc = new ParseExChangeKeyRes();
				break;
			case 0x10010006:
				svc = new ParseExChangeCheckKeyRes();
				break;
			case 0x3010023:
				svc = new ParseSysBulletin();
				break;
			case 0x3010024:
				svc = new ParseSysBroadcast();
				break;
			case 0x301002A:
				svc = new ParseReadBulletinRes();
				break;
			case 0x1D010004:
				svc = new ParseAccountQueryRes();
				break;
			case 0x1D020002:
				svc = new ParseHoldOrderQueryRes();
				break;
			case 0x1D020006:
				svc = new ParseClosePositionQueryRes();
				break;
			case 0x1D020004:
				svc = new ParseLimitOrderQueryRes();
				break;
				
			case 0xF010004:
				svc = new ParseE2EAttachAcctRsp();
				break;
				
			case 0xF010006:
				svc = new ParseE2EDetachAcctRsp();
				break;

			case 0xF01000A:
				svc = new ParseE2EQueryMoneyRsp();
				break;

			case 0xF010002:
				svc = new ParseE2EInOutMoneyRsp();
				break;
				
			default:
				Log.d(TAG, "command:"+Integer.toHexString(header.getOp())+" no define.");
				break;
		}
		
		if(svc != null){
			try {
				pkt = svc.run(debody);
			} catch (Exception e) {
				Log.d(TAG, "command:"+Integer.toHexString(header.getOp())+" run error:"+e.getMessage());
			}
		}else{
			Log.d(TAG, "command:"+Integer.toHexString(header.getOp())+" not set run.");
		}
		
		return pkt;
	}

}
