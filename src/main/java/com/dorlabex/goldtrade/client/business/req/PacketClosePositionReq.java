/*
 * Builds the encrypted order packet that closes a held position. The ten constructor values, from
 * session and user ids to the position id, price, quantity and trade range, are copied into an
 * IProto.ClosePositionReq. That message is serialized, encrypted with 3DES-CBC, and prefixed with
 * a header carrying the ClosePosition_Req op and the encrypted length. A failure at either step
 * returns null instead of a packet.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketClosePositionReq extends IOHandler implements ReqPacket {

	private int commodityId;
	private String sid;
	private int memberId;
	private int loginId;
	private int closePositionType;
	/**
	 * Price is a double and goes into the message exactly as passed, with no rounding here.
	 */
	private double price;
	private int quantity;
	private int tradeRange;
	private int userId;
	/**
	 * Identifies the held position to close; it is a long, unlike the int ids.
	 */
	private long holdPositionId;
	 
	/**
	 * Parameter order differs from field order. Callers must pass sid, userId, loginId, memberId,
	 * commodityId, holdPositionId, closePositionType, price, quantity, tradeRange exactly so,
	 * because several are adjacent ints that the compiler cannot tell apart.
	 */
	public PacketClosePositionReq(String sid,int userId,int loginId,int memberId,int commodityId,long holdPositionId,int closePositionType,double price,int quantity,int tradeRange){
		this.sid = sid;
		this.userId = userId;
		this.loginId = loginId;
		this.memberId = memberId;
		this.commodityId = commodityId;
		this.holdPositionId = holdPositionId;
		this.closePositionType = closePositionType;
		this.price = price;
		this.quantity = quantity;
		this.tradeRange = tradeRange;
	}
	
	@Override
	public byte[] packet() throws IOException {
		IProto.ClosePositionReq.Builder builder = IProto.ClosePositionReq.newBuilder();

	      builder.setSID(sid);
	      builder.setUserID(userId);
	      builder.setLoginId(loginId);
	      builder.setMemberID(memberId);
	      builder.setCommodityID(commodityId);
	      builder.setHoldPositionID(holdPositionId);
	      builder.setClosePositionType(closePositionType);
	      builder.setPrice(price);
	      builder.setQuantity(quantity);
	      builder.setTradeRange(tradeRange);
	      // toString includes price, quantity and trade range, so the full order details reach the
	      // debug log.
	      Log.d("PacketClosePositionReq" , this.toString());
	      byte[] body = builder.build().toByteArray();
	      byte[] enbody = null;
		  try {
				enbody = EncryptHelper.des3EncodeCBC(body);
		  } catch (Exception e1) {
				e1.printStackTrace();
				return null;
		  }
	      byte[] header = buildHeader(SocketService.ClosePosition_Req, enbody.length).array();

	      ByteBuffer sendData = null;
	      try{
		    	 sendData = write(header, enbody);
		      }catch(Exception e){
		    	  e.printStackTrace();
		    	  return null;
		      }
	      
	      return sendData.array();
	}
	
	
	public String toString(){
		return "PacketClosePositionReq: sid:" + sid + " loginid:" + loginId +" userid:" + userId + " memberId:" + memberId
				+" commodityId:" + commodityId +" holdPositionId:" + holdPositionId
				+" closePositionType:" + closePositionType
				+" price:" + price +" quantity:" + quantity +" tradeRange:" + tradeRange;
	}

}
