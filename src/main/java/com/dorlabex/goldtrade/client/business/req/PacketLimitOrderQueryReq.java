/*
 * Builds the bytes for a limit-order query. loginId, sid and userId fill an
 * IProto.LimitOrderQueryReq, which is logged, serialized and 3DES-CBC encrypted through
 * EncryptHelper. A header tagged SocketService.LimitOrder_Query_Req is then built from the
 * inherited IOHandler helpers and joined to the body.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketLimitOrderQueryReq extends IOHandler implements ReqPacket {

	private int loginId;
	private String sid;
	private int userId;
	public PacketLimitOrderQueryReq(int loginid ,String sid,int userid){
		this.loginId = loginid;
		this.sid = sid;
		this.userId = userid;
	}
	
	@Override
	public byte[] packet() throws IOException {
		IProto.LimitOrderQueryReq.Builder builder = IProto.LimitOrderQueryReq.newBuilder();
		builder.setLoginId(loginId);
		builder.setSID(sid);
		builder.setUserId(userId);
		
        Log.d("DebugInfoPacketLimitOrderQueryReq", this.toString());
		byte[] body = builder.build().toByteArray();
		try {
			// Encryption has to come before the header because the header carries the encrypted
			// length, not the protobuf length; if encryption throws, packet() returns null instead
			// of a partial frame.
			body = EncryptHelper.des3EncodeCBC(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] header = buildHeader(SocketService.LimitOrder_Query_Req, body.length).array();
		ByteBuffer buffer;
		try {
			buffer = write(header, body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return buffer.array();
	}
	
	@Override
	public String toString() {
		return "PacketLimitOrderQueryReq: sid:" + sid + " loginid:" + loginId + " userid:" + userId;
	}

}
