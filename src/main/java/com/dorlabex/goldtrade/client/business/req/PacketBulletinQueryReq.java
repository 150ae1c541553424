/*
 * Builds the encrypted packet that asks for bulletins using a fixed, catch-all filter; only the
 * session id and login id vary. The message is serialized, encrypted with 3DES-CBC, and placed
 * after a header with the Bulletin_Query_Req op and the ciphertext length.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketBulletinQueryReq extends IOHandler implements ReqPacket{

	private int loginId;
	private String sid;
	/**
	 * Operation type sent with every bulletin query; it is always 0 here.
	 */
	static final int OPTYPE = 0;
	
	public PacketBulletinQueryReq(String sid, int loginId){
		this.sid = sid;
		this.loginId = loginId;
	}
	
	private long startDate;
	private long endDate;
	
	@Override
	public byte[] packet() throws IOException {
	      IProto.BulletinQueryReq.Builder builder = IProto.BulletinQueryReq.newBuilder();

	      builder.setLoginId(loginId);
	      builder.setSID(sid);
	      builder.setOperationType(OPTYPE);
	      // String filters and sort settings are sent as the literal text NULL, and both dates as
	      // -1. The values never come from the startDate and endDate fields.
	      builder.setBulletinHeader("NULL");
	      builder.setEndDate(-1);
	      builder.setPublisher("NULL");
	      builder.setStartDate(-1);
	      // Rows 1 through 5000 are requested in a single packet, with no paging.
	      builder.setBeginRow(1);
	      builder.setEndRow(5000);
	      builder.setSortColumn("NULL");
	      builder.setSortMode("NULL");
	      Log.d("PacketBulletinQueryReq" , this.toString());
	      byte[] body = builder.build().toByteArray();
          byte[] enbody = null;
	      try {
				enbody = EncryptHelper.des3EncodeCBC(body);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	      byte[] header = buildHeader(SocketService.Bulletin_Query_Req, enbody.length).array();

	      ByteBuffer sendData = null;
	      try{
		    	 sendData = write(header, enbody);
		      }catch(Exception e){
		    	  e.printStackTrace();
		      }
	      
	      return sendData.array();
	}
	
	
	public String toString(){
		return "PacketBulletinQueryReq: sid:"+sid+" loginid:"+loginId;
	}

}
