/*
 * Builds the encrypted packet that opens the key exchange. The body holds only the session id and
 * a fixed content string, and it is encrypted with des3EncodeCBC and framed under
 * SocketService.ExChange_Key_Req. If encryption or framing throws, null is returned.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketExChangeKeyReq extends IOHandler implements ReqPacket {
	private String TAG = "DebugInfo";
	/**
	 * A static, non-final value copied into each instance when it is constructed. Changing it
	 * affects only objects created afterwards.
	 */
	static String CONTENT = "PMECDH";
	private String sid;
	private String content;

	public PacketExChangeKeyReq(String sid) {
		this.sid = sid;
		// Content comes only from CONTENT; no constructor argument can set it.
		this.content = CONTENT;
	}

	@Override
	public byte[] packet() throws IOException {
		// 组包并获得数据
		IProto.ExChangeKeyReq.Builder builder = IProto.ExChangeKeyReq
				.newBuilder();

		builder.setSID(sid);
		builder.setContent(content);

		Log.d(TAG, toString());

		// 加密获得加密数据
		byte[] body = builder.build().toByteArray();
		byte[] enbody = null;
		try {
			enbody = EncryptHelper.des3EncodeCBC(body);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Callers must handle the null result, as with the check-key request.
			return null;
		}

		// 构造数据包
		byte[] header = buildHeader(SocketService.ExChange_Key_Req,
				enbody.length).array();

		ByteBuffer sendData = null;
		try {
			sendData = write(header, enbody);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return sendData.array();
	}

	@Override
	public String toString() {
		// The log text shows both the sid and the content sent.
		return TAG + " sid:" + sid + " content:" + content;
	}

}
