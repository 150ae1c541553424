/*
 * Builds the encrypted request to close an existing position at a limit price. The position is
 * identified by the long holdPositionId. The order also carries closePrice, tpPrice, slPrice,
 * expireType and quantity, along with the user, login, member and commodity ids. packet() copies
 * these into IProto.LimitClosePositionReq, logs toString(), encrypts with des3EncodeCBC and frames
 * under SocketService.Limit_ClosePosition_Req. It returns null if either encryption or framing
 * throws.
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
 * 限价平仓请求包
 */
public class PacketLimitClosePositionReq extends IOHandler implements ReqPacket {
    private String sid;
    private int userId;
    private int loginId;
    private int memberId;
    private int commodityId;
    private int orderType;
    /**
     * Unlike the int ids, this is a long and is passed unchanged to setHoldPositionID.
     */
    private long holdPositionId;
    private double closePrice;
    private double tpPrice;
    private double slPrice;
    private int expireType;
    private int quantity;

    /**
     * 限价平仓请求包.
     * @param sid
     * @param userid
     * @param loginid
     * @param memberid
     * @param commodityid
     * @param ordertype
     * @param holdpositionid
     * @param closeprice
     * @param tpprice
     * @param slprice
     * @param exprieTyep
     * @param quantity
     */
    public PacketLimitClosePositionReq(String sid, int userid, int loginid,int memberid,
                                       int commodityid,int ordertype,long holdpositionid,
                                       double closeprice,double tpprice,double slprice,
                                       int exprieTyep,int quantity){
        // Values are stored as given; no range or sign checks are made on prices or quantity.
        this.sid = sid;
        this.userId = userid;
        this.loginId = loginid;
        this.memberId = memberid;
        this.commodityId = commodityid;
        this.orderType = ordertype;
        this.holdPositionId = holdpositionid;
        this.closePrice = closeprice;
        this.tpPrice = tpprice;
        this.slPrice = slprice;
        // The parameter exprieTyep is what fills expireType.
        this.expireType = exprieTyep;
        this.quantity = quantity;
    }
    @Override
    public byte[] packet() throws IOException {
        //组包并获得数据
        IProto.LimitClosePositionReq.Builder builder = IProto.LimitClosePositionReq.newBuilder();
        builder.setSID(sid);
        builder.setUserID(userId);
        builder.setLoginId(loginId);
        builder.setMemberID(memberId);
        builder.setCommodityID(commodityId);
        builder.setOrderType(orderType);
        // The protobuf setters here use ID-style names (setUserID, setMemberID), except
        // setLoginId.
        builder.setHoldPositionID(holdPositionId);
        builder.setClosePrice(closePrice);
        builder.setTPPrice(tpPrice);
        builder.setSLPrice(slPrice);
        builder.setExpireType(expireType);
        builder.setQuantity(quantity);
        
        // Logging happens before encryption, so it records the request even when packet() later
        // returns null.
        Log.d("PacketLimitClosePositionReq", toString());
        
        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
            // On encryption failure, null is returned and nothing is sent.
            return null;
        }
        //构造数据包
        byte[] header = buildHeader(SocketService.Limit_ClosePosition_Req, enbody.length).array();
        ByteBuffer sendData = null;
        try {
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
            // The same null result is returned if framing fails.
            return null;
        }
        return sendData.array();
    }
    
    @Override
    public String toString(){
        // Every field except quantity is listed, so these log lines do not show the closing
        // quantity.
        return "PacketLimitClosePositionReq: sid:" + sid + " loginid:" + loginId 
        		+ " userid:" + userId
        		+ " memberId:" + memberId + " commodityId:" + commodityId + " orderType:" + orderType 
        		+ " holdPositionId:" + holdPositionId
        		+ " closePrice:" +closePrice
        		+" slPrice:"+slPrice
        		+" tpPrice:"+ tpPrice
        		+" expireType:"+expireType;        		
        		
    }
    
}
