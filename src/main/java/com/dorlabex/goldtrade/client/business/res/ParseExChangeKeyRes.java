/*
 * Handles the server's reply in a Diffie-Hellman key exchange. The reply is acted on only if the
 * code is success and no key check has passed yet. The parser then stores the server's p, g and
 * public key and derives the client key pair and the shared key through DHHelper. Next it sends a
 * check request carrying the client public key and a SHA digest of the shared key plus its CRC32.
 * Whatever happens, the decoded response goes to the Handler registered for its SID.
 */
package com.dorlabex.goldtrade.client.business.res;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketExChangeCheckKeyReq;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.CRC32Helper;
import com.dorlabex.goldtrade.util.DHHelper;
import com.dorlabex.goldtrade.util.SIDGenerator;
import com.dorlabex.goldtrade.util.ShaEncrypt;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * @ClassName: ParseExChangeKeyRes
 * @Description:交换秘钥响应结果
 * 
 */
public class ParseExChangeKeyRes extends SocketService {

	private String TAG = "DebugInfo";

	public int getOp() {
		return ExChange_Key_Res;
	}

	@Override
	public String run(byte[] bodyData) throws InvalidProtocolBufferException,
			Exception {
		String rtnSid = null;
		IProto.ExChangeKeyRes res = null;
		try {
			res = IProto.ExChangeKeyRes.parseFrom(bodyData);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			// rtnSid is still null at this point, so the log always shows sid:null.
			Log.d(TAG,
					"handler res is ExChangeKeyReq sid:" + rtnSid + " error:"
							+ e.getMessage());
			return rtnSid;
		}
		rtnSid = res.getSID();

		Log.d(TAG, "handler res is ExChangeKeyReq sid:" + rtnSid + " retcode:"
				+ res.getRetCode());

		// After a successful key check, later key replies do not redo the exchange, so the
		// established key is kept.
		if (!DHHelper.ExChangeCheckKeyOk && res.getRetCode() == Ret_Success) {
			// pKey must run first, because resToIosvr reads the client public key and the shared
			// key that it sets.
			pKey(res);
			
			// ExChangeKeyOk only records that the check request was sent, not that the server
			// accepted it.
			if (resToIosvr()) {
                DHHelper.ExChangeKeyOk = true;
			}
		}

		Handler handler = handlerMap.get(res.getSID());
        if (null == handler) {
			Log.d(TAG, "handler is null");
		} else {
			Message msg = new Message();
			msg.what = ExChange_Key_Res;
			msg.obj = res;
			handler.sendMessage(msg);
		}

		return rtnSid;
	}

	/**
	 * Builds the key-check request under a fresh SID and sends it. Returns whether CliNetMgr.send
	 * accepted it; network exceptions are logged and give false.
	 */
	private boolean resToIosvr() {
		boolean bret = false;
		String sid = SIDGenerator.GenerateSID(0);
		String client_pubkey = DHHelper.client_pubkey;
		String client_key = DHHelper.client_key;
		String crc32 = CRC32Helper.getCRC32(client_key);
		// The packet carries a digest of the shared key followed by its CRC32 string, not the raw
		// key; the digest is kept in client_key_Abstract.
		client_key = ShaEncrypt.Encrypt(client_key + crc32, "");
		DHHelper.client_key_Abstract = client_key;
		PacketExChangeCheckKeyReq exchangeCheckKeyPacket = new PacketExChangeCheckKeyReq(
				sid, client_pubkey, client_key);

		try {
			if (CliNetMgr.send(exchangeCheckKeyPacket.packet(), sid, null,
					ExChange_CheckKey_Req))
				bret = true;
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			Log.d(TAG, "resToIosvr() in error:" + e1.getMessage());
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.d(TAG, "resToIosvr() out error:" + e1.getMessage());
		}
		return bret;
	}

	/**
	 * Generates the client key pair from the server's p and g. It then derives the shared key from
	 * the client private key, the server public key and p. All keys are upper-cased, and any
	 * exception propagates out of run.
	 */
	private void pKey(IProto.ExChangeKeyRes res) throws Exception {
		DHHelper.dh_g = res.getG();
		DHHelper.dh_p = res.getP();
		DHHelper.server_pubkey = res.getSvrpubkey();
		
		// 客户端加密处理key
		DHHelper.client_keymap = DHHelper.init_B_key(DHHelper.dh_p,DHHelper.dh_g);
		DHHelper.client_prikey = DHHelper.client_keymap.get("DH_PRIVATE_KEY").toUpperCase();
		DHHelper.client_pubkey = DHHelper.client_keymap.get("DH_PUBLIC_KEY").toUpperCase();
		DHHelper.client_key = DHHelper.get_dh_key(DHHelper.client_prikey,DHHelper.server_pubkey, DHHelper.dh_p).toUpperCase();
	}
}
