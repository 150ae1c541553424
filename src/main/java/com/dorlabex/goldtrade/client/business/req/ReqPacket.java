/*
 * The request classes here implement this contract: packet() returns the complete framed bytes
 * ready to send.
 */
package com.dorlabex.goldtrade.client.business.req;

import java.io.IOException;

/**
 * @function:请求包基本组成
 *
 */
public interface ReqPacket {
	byte[] packet() throws IOException;
}
