/*
 * Builds an open-and-deliver request. It reuses IProto.OpenPositionReq with the same ten fields as
 * PacketOpenPositionReq. Only the header message id, SocketService.CUSTOMER_OPEN_AND_DELIVER_REQ,
 * tells the two requests apart on the wire. The body is logged under the generic tag "DebugInfo",
 * encrypted, and then joined to its header.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketOpenDeliveryReq extends IOHandler implements ReqPacket {

	private String sid;
	private int userId;
	private int loginId;
	private int memberId;
	private int commodityId;
	private int openPositionType;
	private double price;
	private int quantity;
	private double tradeRange;
	private int openDirector;

	/**
	 * All ten values are positional. price and tradeRange are both doubles, and most of the rest
	 * are ints, so the compiler cannot catch swapped arguments.
	 */
	public PacketOpenDeliveryReq(String sid, int userId, int loginId,
			int memberId, int commodityId, int openPositionType, double price,
			int quantity, double tradeRange, int openDirector) {
		this.sid = sid;
		this.userId = userId;
		this.loginId = loginId;
		this.memberId = memberId;
		this.commodityId = commodityId;
		this.openPositionType = openPositionType;
		this.price = price;
		this.quantity = quantity;
		this.tradeRange = tradeRange;
		this.openDirector = openDirector;
	}

	@Override
	public byte[] packet() throws IOException {
		// The message type is shared with the open-position request. Changing its fields here
		// without matching PacketOpenPositionReq makes the two bodies diverge.
		IProto.OpenPositionReq.Builder builder = IProto.OpenPositionReq.newBuilder();
		builder.setSID(sid);
		builder.setUserID(userId);
		builder.setLoginId(loginId);
		builder.setMemberID(memberId);
		builder.setCommodityID(commodityId);
		builder.setOpenPositionType(openPositionType);
		builder.setPrice(price);
		builder.setQuantity(quantity);
		builder.setTradeRange(tradeRange);
		builder.setOpenDirector(openDirector);
		Log.d("DebugInfo", this.toString());
		byte[] body = builder.build().toByteArray();
		try {
			body = EncryptHelper.des3EncodeCBC(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// This header id is the only thing that makes the server treat the body as
		// open-and-deliver rather than a plain open.
		byte[] header = buildHeader(SocketService.CUSTOMER_OPEN_AND_DELIVER_REQ, body.length)
				.array();

		ByteBuffer buffer;
		try {
			buffer = write(header, body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Returns null if encryption or write threw; otherwise it returns the backing array of the
		// framed buffer.
		return buffer.array();
	}

	@Override
	public String toString() {
		return "PacketOpenDeliveryReq: sid:" + sid + " loginid:" + loginId
				+ " userid:" + userId + " memberId:" + memberId
				+ " commodityId:" + commodityId + " openPositionType:"
				+ openPositionType + " price:" + price + " quantity:"
				+ quantity + " tradeRange:" + tradeRange + " openDirector:"
				+ openDirector;
	}

}
