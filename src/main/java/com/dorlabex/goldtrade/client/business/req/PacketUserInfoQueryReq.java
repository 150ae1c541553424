/*
 * Builds a user-information query from SID, LoginId and LoginAccount packed into
 * IProto.UserInfoQueryReq. The body is encrypted and framed with a SocketService.UserInfoQuery_Req
 * header. Unlike most siblings, it writes no debug log and has no toString override.
 */
package com.dorlabex.goldtrade.client.business.req;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketUserInfoQueryReq extends IOHandler implements ReqPacket
{

	private String SID;
	private int LoginId;
	private String LoginAccount;


	public PacketUserInfoQueryReq(String SID, int LoginId, String LoginAccount)
	{
		this.SID = SID;
		this.LoginId = LoginId;
		this.LoginAccount = LoginAccount;
	}

	@Override
	public byte[] packet() throws IOException
	{
		IProto.UserInfoQueryReq.Builder builder = IProto.UserInfoQueryReq.newBuilder();
		builder.setSID(SID);
		builder.setLoginId(LoginId);
		builder.setLoginAccount(LoginAccount);
		byte[] body = builder.build().toByteArray();
		byte[] enbody = null;
		try
		{
			enbody = EncryptHelper.des3EncodeCBC(body);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The header length is taken from the encrypted bytes, so encryption must finish before
		// this line.
		byte[] header = buildHeader(SocketService.UserInfoQuery_Req, enbody.length).array();
		ByteBuffer sendData = null;
		try
		{
			sendData = write(header, enbody);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sendData.array();
	}
}
