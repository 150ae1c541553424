/*
 * Builds the encrypted packet that requests customer bank information. Session id, login id and
 * user id fill an IProto.CustomerBankInfoReq, which is serialized and 3DES-CBC encrypted. The
 * result is prefixed with a header holding the Customer_BankInfo_Req op and the encrypted length.
 */
package com.dorlabex.goldtrade.client.business.req;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketCustomerBankInfoReq extends IOHandler implements ReqPacket {

	String _sid;
	int _loginId;
	int _userId;

	public PacketCustomerBankInfoReq(String sid, int loginId, int userId) {
		_sid = sid;
		_loginId = loginId;
		_userId = userId;
	}

	@Override
	public byte[] packet() throws IOException {
		IProto.CustomerBankInfoReq.Builder builder = IProto.CustomerBankInfoReq.newBuilder();
		builder.setLoginId(_loginId);
		builder.setSID(_sid);
		builder.setUserId(_userId);
		
		
		byte[] body = builder.build().toByteArray();
		byte[] enbody = null;
		try {
			enbody = EncryptHelper.des3EncodeCBC(body);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Same sid, loginId, userId argument order and message shape as the bank info query; only
		// the message type and the op differ.
		byte[] header = buildHeader(SocketService.Customer_BankInfo_Req, enbody.length).array();

		ByteBuffer sendData = null;
		try {
			sendData = write(header, enbody);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sendData.array();
	}

}
