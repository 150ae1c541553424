/*
 * Builds the encrypted request to open a new position with a limit order. No position id is
 * involved; instead orderPrice, tpPrice, slPrice, quantity, openDirector and expireType describe
 * the order, alongside the user, login, member and commodity ids. packet() copies them into
 * IProto.LimitOpenPositionReq, logs toString(), encrypts with des3EncodeCBC and frames under
 * SocketService.Limit_OpenPosition_Req. If encryption or framing throws, it returns null.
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
 *开仓请求包
 */
public class PacketLimitOpenPositionReq extends IOHandler implements ReqPacket {
    private String sid;
    private int userId;
    private int loginId;
    private int memberId;
    private int commodityId;
    private int orderType;
    private double orderPrice;
    private double tpPrice;
    private double  slPrice;
    private int quantity;
    /**
     * Sent as OpenDirector. Its values come from the caller and are not checked here.
     */
    private int openDirector;
    private int expireType;

    /**
     * The parameter order differs from the close request: quantity follows the three prices and
     * comes before openDirector and expireType. Since several adjacent parameters are ints or
     * doubles, a wrong order still compiles.
     */
    public PacketLimitOpenPositionReq(String sid, int userid, int loginid,int memberid,
                                       int commodityid,int ordertype,double orderprice,
                                       double tpprice,double slprice, int quantity,
                                       int openDirector,int expireType){
        this.sid = sid;
        this.userId = userid;
        this.loginId = loginid;
        this.memberId = memberid;
        this.commodityId = commodityid;
        this.orderType = ordertype;
        this.orderPrice = orderprice;
        this.tpPrice = tpprice;
        this.slPrice = slprice;
        this.quantity = quantity;
        // Values are stored unchanged; prices and quantity are not checked for sign or range.
        this.openDirector = openDirector;
        this.expireType = expireType;

    }
    @Override
    public byte[] packet() throws IOException {
        //组包并获得数据
        IProto.LimitOpenPositionReq.Builder builder = IProto.LimitOpenPositionReq.newBuilder();
        builder.setSID(sid);
        builder.setUserID(userId);
        builder.setLoginId(loginId);
        builder.setMemberID(memberId);
        builder.setCommodityID(commodityId);
        builder.setOrderType(orderType);
        // orderPrice is the limit price at which the position is to be opened.
        builder.setOrderPrice(orderPrice);
        builder.setTPPrice(tpPrice);
        builder.setSLPrice(slPrice);
        builder.setQuantity(quantity);
        builder.setOpenDirector(openDirector);
        builder.setExpireType(expireType);

        Log.d("PacketLimitOpenPositionReq", toString());

        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
            // Returns null on encryption failure, so the caller must check the result before
            // sending.
            return null;
        }
        //构造数据包
        byte[] header = buildHeader(SocketService.Limit_OpenPosition_Req, enbody.length).array();
        ByteBuffer sendData = null;
        try {
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
            // Framing failure also yields null.
            return null;
        }
        return sendData.array();
    }
    @Override
    public String toString(){
        // Unlike the close request's toString, this one includes quantity, so every stored field
        // appears in the log.
        return "PacketLimitOpenPositionReq: sid:" + sid + " loginid:" + loginId
                + " userid:" + userId
                + " memberId:" + memberId + " commodityId:" + commodityId + " orderType:" + orderType
                + " orderPrice:" + orderPrice
                +" tpPrice:" +tpPrice
                +" slPrice:"+slPrice
                +" quantity:"+ quantity
               +" openDirector:"+openDirector
                +" expireType:"+expireType;

    }
}
