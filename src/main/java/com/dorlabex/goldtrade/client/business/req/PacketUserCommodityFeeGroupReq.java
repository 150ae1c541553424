/*
 * Builds a request for the user's commodity fee group. sid, loginId, memberId and userId go into
 * IProto.UserCommodityFeeGroupReq. The message is logged, encrypted, and prefixed with a
 * SocketService.UserCommodityFeeGroup_Req header. Any failure in encryption or framing makes
 * packet() return null.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketUserCommodityFeeGroupReq extends IOHandler implements ReqPacket{

	private String sid;
	private int loginId;
	private int memberId;
	private int userId;
	
	/**
	 * Arguments go sid, loginid, userid, memberid. The sibling info request adds a trailing
	 * usertype but keeps this same order.
	 */
	public PacketUserCommodityFeeGroupReq(String sid, int loginid, int userid,
			int memberid){
		this.sid = sid;
		this.loginId = loginid;
		this.userId = userid;
		this.memberId = memberid;
	}
	@Override
	public byte[] packet() throws IOException {
		IProto.UserCommodityFeeGroupReq.Builder builder = IProto.UserCommodityFeeGroupReq.newBuilder();
		builder.setSID(sid);
		builder.setLoginId(loginId);
		builder.setMemberId(memberId);
		builder.setUserId(userId);
		
        // The log runs before serialization, so it appears even when encryption later fails.
        Log.d("PacketUserCommodityFeeGroupReq", this.toString());
		byte[] body = builder.build().toByteArray();
		try {
			body = EncryptHelper.des3EncodeCBC(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The header id selects the fee-group handler on the other side, and the length comes from
		// the encrypted body.
		byte[] header = buildHeader(SocketService.UserCommodityFeeGroup_Req, body.length).array();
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
		return "PacketUserCommodityFeeGroupReq: sid:" + sid + " memberid:" + memberId + " userid:" + userId;
	}

}
