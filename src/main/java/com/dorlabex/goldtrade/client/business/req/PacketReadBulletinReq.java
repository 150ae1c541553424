/*
 * Builds a request that marks one bulletin as read. sid, loginId and bulletinId go into
 * IProto.ReadBulletinReq, which is logged and encrypted. The body is then framed with a
 * SocketService.Read_Bulletin_Req header through the IOHandler helpers.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketReadBulletinReq extends IOHandler implements ReqPacket {

	private String sid;
	private int loginId;
	private long bulletinId;

	public PacketReadBulletinReq(String sid, int loginId, long bulletinId) {
		this.sid = sid;
		this.loginId = loginId;
		this.bulletinId = bulletinId;
	}

	@Override
	public byte[] packet() throws IOException {
		IProto.ReadBulletinReq.Builder builder = IProto.ReadBulletinReq
				.newBuilder();

		builder.setLoginId(loginId);
		builder.setSID(sid);
		// The cast keeps only the low 32 bits of the long id. For example, 4294967297 is sent as
		// 1, and 2147483648 becomes -2147483648.
		builder.setBulletinId((int) bulletinId);

		Log.d("PacketReadBulletinReq", this.toString());
		byte[] body = builder.build().toByteArray();
		byte[] enbody = null;
		try {
			enbody = EncryptHelper.des3EncodeCBC(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The header length comes from the encrypted body, not from the protobuf bytes.
		byte[] header = buildHeader(SocketService.Read_Bulletin_Req, enbody.length).array();
		ByteBuffer sendData = null;
		try {
			sendData = write(header, enbody);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendData.array();
	}
	
	@Override
	public String toString() {
		return "PacketReadBulletinReq: sid:" + sid + " loginid:" + loginId + " bulletinId:" + bulletinId;
	}
}
