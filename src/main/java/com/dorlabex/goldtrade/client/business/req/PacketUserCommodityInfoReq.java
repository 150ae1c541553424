/*
 * Builds a request for the user's commodity information. It carries the same four identifiers as
 * the fee-group request plus userType, packed into IProto.UserCommodityInfoReq. The message is
 * logged, encrypted through EncryptHelper, and framed with a SocketService.UserCommodityInfo_Req
 * header. A null result signals that encryption or write failed.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketUserCommodityInfoReq extends IOHandler implements ReqPacket {

	private String sid;
	private int loginId;
	private int memberId;
	private int userId;
	private int userType;
	
	/**
	 * The order is the same as PacketUserCommodityFeeGroupReq with usertype appended, so the two
	 * constructors can share a call pattern.
	 */
	public PacketUserCommodityInfoReq(String sid, int loginid, int userid,
			int memberid, int usertype){
		this.sid = sid;
		this.loginId = loginid;
		this.userId = userid;
		this.memberId = memberid;
		this.userType = usertype;
	}
	@Override
	public byte[] packet() throws IOException {
		IProto.UserCommodityInfoReq.Builder builder = IProto.UserCommodityInfoReq.newBuilder();
		builder.setSID(sid);
		builder.setLoginId(loginId);
		builder.setMemberId(memberId);
		builder.setUserId(userId);
		// userType is the one field this request adds over the fee-group request.
		builder.setUserType(userType);
		
        Log.d("PacketUserCommodityInfoReq", this.toString());
		byte[] body = builder.build().toByteArray();
		try {
			body = EncryptHelper.des3EncodeCBC(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// body.length here is the encrypted size, which the header must carry.
		byte[] header = buildHeader(SocketService.UserCommodityInfo_Req, body.length).array();
		ByteBuffer buffer;
		try {
			buffer = write(header, body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return buffer.array();
	}
	
	@Override
	public String toString() {
		return "PacketUserCommodityInfoReq: sid:" + sid + " loginid:" + loginId + " memberid:" + memberId + " userid:" + userId
				+ " usertype:" + userType;
	}

}
