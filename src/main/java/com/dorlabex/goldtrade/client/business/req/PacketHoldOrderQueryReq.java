/*
 * Builds the encrypted request that lists a user's held orders. The login id, session id and user
 * id go into IProto.HoldOrderQueryReq, which is logged, serialized, encrypted with des3EncodeCBC
 * and framed under SocketService.HoldOrder_Query_Req.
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
 * 持仓订单查询请求包
 */
public class PacketHoldOrderQueryReq extends IOHandler implements ReqPacket {
    /**
     * The three fields are set once by the constructor and read by both packet() and toString().
     */
    private int loginId;
    private String sid;
    private int userId;
    /**
     * 持仓订单查询请求包.
     * @param loginid
     * @param sid
     * @param userid
     */
    public PacketHoldOrderQueryReq(int loginid, String sid,int userid){
        // The parameter order is loginid, sid, userid, unlike the sid-first order of most other
        // requests. Call sites must match this order, and swapping the two ints would compile
        // without error.
        this.loginId = loginid;
        this.sid = sid;
        this.userId = userid;
    }
    @Override
    public byte[] packet() throws IOException {
        //组包并获得数据
        IProto.HoldOrderQueryReq.Builder builder = IProto.HoldOrderQueryReq.newBuilder();
        builder.setLoginId(loginId);
        builder.setSID(sid);
        builder.setUserId(userId);
        // Logs the overridden toString, which shows all three fields.
        Log.d("PacketHoldOrderQueryReq", toString());
        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        //构造数据包
        byte[] header = buildHeader(SocketService.HoldOrder_Query_Req, enbody.length).array();
        ByteBuffer sendData = null;
        try {
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendData.array();
    }

    @Override
    public String toString(){
        // The field order here (sid, loginid, userid) differs from the constructor's parameter
        // order.
        return "PacketHoldOrderQueryReq: sid:" + sid + " loginid:" + loginId + " userid:" + userId;
    }

}
