/*
 * Serves a ByteBuffer's remaining bytes as an InputStream, each read advancing the buffer's
 * position under the stream's lock.
 */
package com.dorlabex.goldtrade.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferBackedInputStream extends InputStream {

	ByteBuffer buf;

	ByteBufferBackedInputStream(ByteBuffer buf) {
		this.buf = buf;
	}

	@Override
	public synchronized int read() throws IOException {
		if (!buf.hasRemaining()) {
			return -1;
		}
		// Masking keeps bytes in 0..255, e.g. byte -1 reads as 255, so only the end test returns
		// -1.
		return buf.get() & 0xFF;
	}

	@Override
	public synchronized int read(byte[] bytes, int off, int len)
			throws IOException {
		// end of stream once the buffer is drained
		if (len > 0 && !buf.hasRemaining()) {
			return -1;
		}
		len = Math.min(len, buf.remaining());
		buf.get(bytes, off, len);
		return len;
	}
}
