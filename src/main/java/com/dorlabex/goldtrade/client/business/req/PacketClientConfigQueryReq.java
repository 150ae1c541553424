/*
 * Builds the encrypted packet that queries client configuration for one member and user. Login id,
 * session id, user id and member id fill an IProto.ClientConfigQueryReq, which is serialized and
 * 3DES-CBC encrypted. The result is prefixed by a header carrying the ClientConfig_Query_Req op
 * and the encrypted length.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketClientConfigQueryReq extends IOHandler implements ReqPacket{

	private int loginId;
	private String sid;
	private int userId;
	private int memberId;
	
	/**
	 * Takes loginId before sid, matching the account and close-position queries but not the bank
	 * info requests.
	 */
	public PacketClientConfigQueryReq(int loginid,String sid,int userid,int memberId){
		this.loginId = loginid;
		this.sid = sid;
		this.userId = userid;
		this.memberId = memberId;
	}
	
	@Override
	public byte[] packet() throws IOException {
	      IProto.ClientConfigQueryReq.Builder builder = IProto.ClientConfigQueryReq.newBuilder();

	      builder.setLoginId(loginId);
	      builder.setSID(sid);
	      builder.setUserId(userId);
	      builder.setMemberId(memberId);
	      Log.d("PacketClientConfigQueryReq" , this.toString());
	      byte[] body = builder.build().toByteArray();
	      byte[] enbody = null;
		  try {
					enbody = EncryptHelper.des3EncodeCBC(body);
		  } catch (Exception e1) {
			e1.printStackTrace();
		  }
	      // Header length is measured after encryption, since the ciphertext is the byte count
	      // actually written after the header.
	      byte[] header = buildHeader(SocketService.ClientConfig_Query_Req, enbody.length).array();

	      ByteBuffer sendData = null;
	      try{
		    	 sendData = write(header, enbody);
		      }catch(Exception e){
		    	  e.printStackTrace();
		      }
	      
	      return sendData.array();
	}
	
	
	public String toString(){
		return "PacketClientConfigQueryReq: sid:" + sid + " loginid:" + loginId +" userid:" + userId + " memberId:" + memberId;
	}

}
