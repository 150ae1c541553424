/*
 * Serializes a request to revoke one limit order. The eight constructor values go into an
 * IProto.LimitRevokeReq, which is logged and then encrypted. The encrypted body is framed with a
 * SocketService.Limit_Revoke_Req header through the inherited IOHandler buildHeader and write. The
 * steps run in the same order as in the other request classes.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketLimitRevokeReq extends IOHandler implements ReqPacket {

	private String sid;
	private int userId;
	private int loginId;
	private int memberId;
	private int commodityId;
	private int orderType;
	private long limitOrderId;
	private int limitType;

	/**
	 * Arguments go sid, userId, loginId. Some sibling classes take loginId before userId, and the
	 * compiler cannot catch swapped int arguments.
	 */
	public PacketLimitRevokeReq(String sid, int userId, int loginId,
			int memberId, int commodityId, int orderType, long limitOrderId,
			int limitType) {
		this.sid = sid;
		this.userId = userId;
		this.loginId = loginId;
		this.memberId = memberId;
		this.commodityId = commodityId;
		this.orderType = orderType;
		this.limitOrderId = limitOrderId;
		this.limitType = limitType;
	}

	@Override
	public byte[] packet() throws IOException {
		IProto.LimitRevokeReq.Builder builder = IProto.LimitRevokeReq.newBuilder();
		builder.setSID(sid);
		builder.setUserID(userId);
		builder.setLoginId(loginId);
		builder.setMemberID(memberId);
		builder.setCommodityID(commodityId);
		builder.setOrderType(orderType);
		// limitOrderId is a long and is passed through unchanged, so ids above the int range
		// survive here.
		builder.setLimitOrderId(limitOrderId);
		builder.setLimitType(limitType);

		Log.d("PacketLimitRevokeReq", this.toString());
		byte[] body = builder.build().toByteArray();
		try {
			body = EncryptHelper.des3EncodeCBC(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// body.length is measured after encryption, so it is the padded ciphertext size that the
		// header announces.
		byte[] header = buildHeader(SocketService.Limit_Revoke_Req, body.length).array();
		ByteBuffer buffer;
		try {
			buffer = write(header, body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// A null return means encryption or write failed, and the stack trace has already been
		// printed.
		return buffer.array();
	}

	@Override
	public String toString() {
		return "PacketLimitRevokeReq: sid:" + sid + " loginid:" + loginId
				+ " userid:" + userId + " memberId:" + memberId
				+ " commodityId:" + commodityId + " orderType:" + orderType
				+ " limitOrderId:" + limitOrderId + " limitType:" + limitType;
	}
}
