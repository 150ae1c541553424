package com.dorlabex.goldtrade.client.network.core;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class helps create the header of a request and extract the response header.
 *
 */
public abstract class IOHandler {

    /**
     * This must match Client.HEADER_LEN, which the receiver uses to split packets.
     */
    protected static final int LEN = 32;

    private static final int VER = 108;
    private static final int VENDOR = 99;
    private static final int MARKET = 10;
    /**
     * Sequence counter; values wrap around when cast to a short.
     */
    private static AtomicInteger seq = new AtomicInteger(0);

    short lastWriteSeq;

    /**
     * One static counter is shared by all handlers. The short cast wraps: the 32768th call returns
     * -32768.
     */
    protected short getNewSeq() {
        return (short) seq.incrementAndGet();
    }

    public ByteBuffer buildHeader(int op, int body_len) {
        lastWriteSeq = getNewSeq();
        return buildHeader(lastWriteSeq, op, body_len);
    }

    /**
     * Five ints fill bytes 0-19; bytes 20-31 stay zero. flip() sets the limit to 20, so only those
     * 20 bytes are readable, while array() still holds all 32.
     */
    public ByteBuffer buildHeader(int seq, int op, int body_len) {
        ByteBuffer headBuf = ByteBuffer.allocate(LEN);
        headBuf.putInt(VER);
        // The length field includes the header: a 100-byte body is written as 132.
        headBuf.putInt(body_len + LEN);
        headBuf.putInt(op);
        headBuf.putInt(VENDOR);
        headBuf.putInt(MARKET);
        headBuf.flip();
        Log.d("DebugInfo", "ver:" + VER + " vendorid:" + VENDOR + " market:" + MARKET);
        return headBuf;
    }

    /**
     * Extracts the response header.
     *
     * @param data the data got from the response.
     * @return the response header extracted from data.
     */
    protected Header getHeader(byte[] data) {
        // If data is shorter than 32 bytes, the copy is zero-padded to 32.
        return new Header(Arrays.copyOfRange(data, 0, LEN));
    }

    /**
     * Extracts the response body.
     *
     * @param data the data got from the response.
     * @return the response body extracted from response.
     */
    protected byte[] getBody(byte[] data) {
        // Exactly 32 bytes gives an empty body. Fewer than 32 makes copyOfRange throw
        // IllegalArgumentException.
        return Arrays.copyOfRange(data, LEN, data.length);
    }

    public ByteBuffer write(byte[] header, byte[] body) throws IOException {
        // A null body yields a header-only buffer.
        ByteBuffer data = ByteBuffer.allocate(header.length + (body != null ? body.length : 0));
        data.put(header);
        if (body != null) {
            data.put(body);
        }
        // The buffer is returned unflipped, with its position at the end of the data.
        return data;
    }

    /**
     * The response header.
     */
    protected static class Header {

        /**
         * The length (capacity) of the version field in the header of a response.
         */
        public static final int LENGTH_VER = 4;

        /**
         * The length (capacity) of the length field in the header of a response.
         */
        public static final int LENGTH_LENGTH_FIELD = LENGTH_VER;

        /**
         * The length (capacity) of the operation code field in the header of a response.
         */
        public static final int LENGTH_OP = 4;

        public static final int LENGTH_EXTEND = 4;

        public static final int LENGTH_CHECK_SUM = 4;

        public static final int LENGTH_IS_CKSUM = 4;

        public static final int LENGTH_VENDOR = 4;

        public static final int LENGTH_MARKET = 4;

        /**
         * version
         */
        private int ver;
        /**
         * sequence number
         */
        private int seq;
        /**
         * length of the response (including header length)
         */
        private int len;
        /**
         * operation code
         */
        private int op;

        public int getLen() {
            return len;
        }

        public void setLen(int len) {
            this.len = len;
        }

        /**
         * Create a Header instance by a specified byte array.
         *
         * @param data the byte array to extract field values.
         */
        public Header(byte[] data) {
            // Only ver, len and op are read from data; seq stays 0 unless set. More than 32 bytes
            // of input overflows this buffer.
            ByteBuffer headerBuffer = ByteBuffer.allocate(LEN);
            headerBuffer.put(data);
            headerBuffer.flip();
            this.ver = headerBuffer.getInt();
            this.len = headerBuffer.getInt();
            this.op = headerBuffer.getInt();
        }

        public int getVer() {
            return ver;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public int getOp() {
            return op;
        }

        public void setOp(int op) {
            this.op = op;
        }
    }
}
