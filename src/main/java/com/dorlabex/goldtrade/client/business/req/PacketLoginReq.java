/*
 * Builds the login packet. The password is not sent as typed: clientPwdCreate turns it into a
 * derived string using SHA, CRC32 and a Caesar step. One GroupTradeMode entry, taken from
 * SocketService.ClientType and TradeMode, is attached. The whole message is then encrypted and
 * framed with SocketService.Login_Req. Unlike most sibling requests, packet() writes no debug log.
 */
package com.dorlabex.goldtrade.client.business.req;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.CRC32Helper;
import com.dorlabex.goldtrade.util.CaesarCipher;
import com.dorlabex.goldtrade.util.EncryptHelper;
import com.dorlabex.goldtrade.util.ShaEncrypt;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketLoginReq extends IOHandler implements ReqPacket
{
	private String account;
	private String pwd;
	private String sid;

	public PacketLoginReq(String account, String pwd,String sid)
	{
		this.account = account;
		this.pwd = pwd;
		this.sid = sid;
	}

	@Override
	public byte[] packet() throws IOException
	{
		IProto.LoginReq.Builder builder = IProto.LoginReq.newBuilder();
		builder.setLoginAccount(account);
		// The account is part of the derivation input, so the same password gives different login
		// strings for different accounts.
		String encryptPwd = clientPwdCreate(account, pwd);
		builder.setLoginPwd(encryptPwd);
		builder.setSID(sid);

		IProto.LoginReq.GroupTradeMode.Builder gtm = IProto.LoginReq.GroupTradeMode.newBuilder();
		gtm.setClientType(SocketService.ClientType);
		gtm.setTradeMode(SocketService.TradeMode);
		// Each packet() call adds exactly one trade-mode group, built fresh from the SocketService
		// constants.
		builder.addTradeModeGroup(gtm);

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
		byte[] header = buildHeader(SocketService.Login_Req, enbody.length).array();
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

	/**
	 * The input is a plain pwd + userName concatenation with no separator. For example, pwd "c"
	 * with account "ab" and pwd "ca" with account "b" both hash "cab", so they produce the same
	 * result.
	 */
	private String clientPwdCreate(String userName, String pwd) {
		// 第一步：登陆密码(明文) + 登陆用户帐号,以此为参数进行SHA计算,得到一个密文。
		String encryPwd = ShaEncrypt.Encrypt(pwd + userName, "");
		// 第二步：以第1步的计算结果进行CRC32运算,获得一个校验码
		String crc32 = CRC32Helper.getCRC32(encryPwd);
		// 第三步：以上两步的结果相互连接后进行凯撒加密。
		String result = CaesarCipher.encrypt(encryPwd + crc32);
		// 计算结果就是发送给登陆服务器的登陆密码。
		return result;
	}
	
	@Override
	public String toString() {
		return "PacketLoginReq: sid:" + sid + " account:" + account + " pwd:" + pwd;
	}
}
