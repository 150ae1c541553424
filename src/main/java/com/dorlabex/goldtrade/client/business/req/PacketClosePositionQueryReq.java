/*
 * Builds the encrypted packet for a close-position query from a login id, session id and user id.
 * The IProto message is serialized, 3DES-CBC encrypted, and prefixed with a header holding the
 * ClosePosition_Query_Req op and the ciphertext length.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketClosePositionQueryReq extends IOHandler implements ReqPacket{

	private int loginId;
	private String sid;
	private int userId;
	
	public PacketClosePositionQueryReq(int loginid,String sid,int userid){
		this.loginId = loginid;
		this.sid = sid;
		this.userId = userid;
	}
	
	@Override
	public byte[] packet() throws IOException {
	      IProto.ClosePositionQueryReq.Builder builder = IProto.ClosePositionQueryReq.newBuilder();

	      builder.setLoginId(loginId);
	      builder.setSID(sid);
	      builder.setUserId(userId);
	      Log.d("PacketClosePositionQueryReq" , this.toString());
	      byte[] body = builder.build().toByteArray();
	      byte[] enbody = null;
		  // Unlike the account and bank queries, an encryption failure here returns null from
		  // packet(), so callers must handle a null packet.
		  try {
				enbody = EncryptHelper.des3EncodeCBC(body);
		  } catch (Exception e1) {
				e1.printStackTrace();
				return null;
		  } 
	      byte[] header = buildHeader(SocketService.ClosePosition_Query_Req, enbody.length).array();

	      ByteBuffer sendData = null;
	      // A failure while joining header and body likewise returns null rather than a partial
	      // packet.
	      try{
		    	 sendData = write(header, enbody);
		      }catch(Exception e){
		    	  e.printStackTrace();
		    	  return null;
		      }
	      
	      return sendData.array();
	}
	
	
	public String toString(){
		return "PacketClosePositionQueryReq: sid:" + sid + " loginid:" + loginId + " userid:" + userId;
	}

}
