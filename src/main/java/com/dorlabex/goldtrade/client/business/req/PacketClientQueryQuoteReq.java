/*
 * Builds the encrypted packet that asks the server for quotes, carrying only the session id and
 * login id in an IProto.ClientQueryQuoteReq. The serialized message is 3DES-CBC encrypted and
 * placed after a header with the Client_QueryQuote_Req op and the ciphertext length.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketClientQueryQuoteReq extends IOHandler implements ReqPacket{

	private int loginId;
	private String sid;
	
	/**
	 * This constructor sets sid and loginId, the only two values packet() sends.
	 */
	public PacketClientQueryQuoteReq(String sid, int loginid){
		this.sid = sid;
		this.loginId = loginid;
	}
	
	public PacketClientQueryQuoteReq(String sid, int loginid, int memberId,int commodityId){
	}
	
	@Override
	public byte[] packet() throws IOException {
	      IProto.ClientQueryQuoteReq.Builder builder = IProto.ClientQueryQuoteReq.newBuilder();

	      builder.setLoginId(loginId);
	      builder.setSID(sid);
	      Log.d("PacketClientQueryQuoteReq" , this.toString());
	      byte[] body = builder.build().toByteArray();
	      byte[] enbody = null;
		  try {
				enbody = EncryptHelper.des3EncodeCBC(body);
		  } catch (Exception e1) {
				e1.printStackTrace();
		  }
	      // Encryption comes before header building because the header needs the encrypted length.
	      byte[] header = buildHeader(SocketService.Client_QueryQuote_Req, enbody.length).array();

	      ByteBuffer sendData = null;
	      try{
		    	 sendData = write(header, enbody);
		      }catch(Exception e){
		    	  e.printStackTrace();
		      }
	      
	      return sendData.array();
	}
	
	
	public String toString(){
		return "PacketClientQueryQuoteReq: sid:"+sid+" loginid:"+loginId;
	}

}
