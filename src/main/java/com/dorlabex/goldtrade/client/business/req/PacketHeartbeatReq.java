/*
 * Builds the encrypted heartbeat packet. Its body is an IProto.HeartReq holding only the session
 * id, encrypted with des3EncodeCBC and framed under SocketService.HEART_BEAT_REQ. Each call builds
 * a fresh message from the stored sid.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 心跳包
 */
public class PacketHeartbeatReq extends IOHandler implements ReqPacket {
    private String sid;
    public PacketHeartbeatReq(String sid){
        this.sid = sid;
    }
	@Override
	public byte[] packet() throws IOException {
		//组包并获得数据
        IProto.HeartReq.Builder builder = IProto.HeartReq.newBuilder();
        // The session id is the only payload, so a heartbeat is tied to one session.
        builder.setSID(sid);
        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Logging happens after encryption and logs only the sid.
        Log.d("PacketHeartbeatReq", " sid:" + sid);
        //构造数据包
        byte[] header = buildHeader(SocketService.HEART_BEAT_REQ, enbody.length).array();
        ByteBuffer sendData = null;
        try {
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole backing array from write is returned.
        return sendData.array();
	}

}
