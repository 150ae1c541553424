/*
 * Builds the encrypted packet that sends the client's public key together with its digest under a
 * session id, so the server can check the key. packet() fills an IProto.ExChangeCheckKeyReq, logs
 * the values through toString, encrypts with des3EncodeCBC and frames the result under
 * SocketService.ExChange_CheckKey_Req. If either step throws, it returns null.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketExChangeCheckKeyReq extends IOHandler implements ReqPacket {
    /**
     * The tag is used both for Log.d and as the prefix of toString().
     */
    private String TAG = "DebugInfo";
    private String sid;
    private String pubKey;
    private String keyDigest;

    public PacketExChangeCheckKeyReq(String sid, String pubKey, String keyDigest){
        this.sid = sid;
        this.pubKey = pubKey;
        this.keyDigest = keyDigest;
    }

	@Override
	public byte[] packet() throws IOException {
		//组包并获得数据
        IProto.ExChangeCheckKeyReq.Builder builder = IProto.ExChangeCheckKeyReq.newBuilder();
        builder.setSID(sid);
        builder.setPubKey(pubKey);
        builder.setKeyDigest(keyDigest);

        // Logs sid, pubKey and keyDigest through the overridden toString below.
        Log.d(TAG, toString());

        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
            // When encryption fails, packet() returns null instead of throwing, so callers must
            // test for null before sending.
            return null;
        }

        //构造数据包
        byte[] header = buildHeader(SocketService.ExChange_CheckKey_Req, enbody.length).array();

        ByteBuffer sendData = null;
        try {
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
            // The same null result is returned when framing fails.
            return null;
        }

        return sendData.array();
	}

    /**
     * The output starts with the tag text and lists all three fields in order.
     */
    @Override
    public String toString(){
        return TAG + " sid:" + sid + " pubKey:" + pubKey + " keyDigest:" + keyDigest;
    }

}
