/*
 * Holds one outgoing request: its op, its sid, the encoded bytes, and the send bookkeeping that
 * Client's Send thread reads and updates. The op constructor marks a fixed set of query ops as
 * needing a multi-packet response. The other constructor sets that flag directly and leaves op at
 * 0. pack stores the bytes and zeroes the send time and count, which lets the Send loop write the
 * packet on its next pass.
 */
package com.dorlabex.goldtrade.client.network.core;

import com.dorlabex.goldtrade.util.TimeUtil;

/**
 * 用于描述发送给服务器的数据
 */
public class Packet {
    /**
     * sendFlag values: pack sets UNSEND, and Client sets SENDED after writing.
     */
    public static final int UNSEND = 10;
    public static final int SENDED = 11;
    /**
     * 是否需要根据服务器返回信息来判断传输过程，如果不需要判断，则返回一次即认为成功
     */
    private boolean isNeedJudgePacketCount = false;

    /**
     * 操作，如查询、报盘、服务、推送的业务标示符。
     */
    private int op;
    /**
     * 唯一标示，此数据包的唯一标识，与Parse中保持一致，由Packet传输给服务器由服务器返回。
     */
    private String sid;
    /**
     * 以字节数组的形式
     */
    private byte[] data;
    /**
     * 上一次发送的时间
     */
    private long lastSendTime;
    /**
     * 发送次数
     */
    private int sendTimes;// 发了几次
    /**
     * Time pack was called, in the seconds TimeUtil returns; sending does not change it.
     */
    private long inPacketTime;// 打包的时间
    private int sendFlag;


    @SuppressWarnings("unchecked")
    public Packet(String uuid, int opCode) {
        this.sid = uuid;
        op = opCode;

        // These ops expect a multi-packet response. Parse keeps a parallel list that does not
        // include Bulletin_Query_Req.
        switch (op) {
            case SocketService.Account_Query_Req:
            case SocketService.HoldOrder_Query_Req:
            case SocketService.LimitOrder_Query_Req:
            case SocketService.ClosePosition_Query_Req:
            case SocketService.UserCommodityInfo_Req:
            case SocketService.UserCommodityFeeGroup_Req:
            case SocketService.ClientConfig_Query_Req:
            case SocketService.Bulletin_Query_Req:

                isNeedJudgePacketCount = true;
                break;
            default:
                isNeedJudgePacketCount = false;
                break;
        }


    }

    /**
     * op stays 0 here unless setOp is called.
     */
    public Packet(String sid, boolean isNeedJudgePacketCount) {
        this.sid = sid;
        this.isNeedJudgePacketCount = isNeedJudgePacketCount;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public boolean isNeedJudgePacketCount() {
        return isNeedJudgePacketCount;
    }

    public void setNeedJudgePacketCount(boolean isNeedJudgePacketCount) {
        this.isNeedJudgePacketCount = isNeedJudgePacketCount;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSend) {
        this.lastSendTime = lastSend;
    }

    public int getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(int sendTimes) {
        this.sendTimes = sendTimes;
    }

    /**
     * Packes the data as a packet.
     *
     * @param packet the packet raw data.
     */
    public void pack(byte[] packet) {
        // Zeroing lastSendTime makes the resend check pass at once, since now minus 0 is far above
        // the 5-second interval. Zeroing sendTimes keeps the packet under the one-send limit.
        this.data = packet;
        this.lastSendTime = 0;// 上次发送时间
        this.sendTimes = 0;// 发送次数
        this.inPacketTime = TimeUtil.getNowTimestampSec();
        setSendFlag(Packet.UNSEND);
    }

    /**
     * Returns the stored array itself, the exact bytes Client writes to the socket.
     */
    public byte[] getPacket() {
        return data;
    }


    public int getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
    }

    public long getInPacketTime() {
        return inPacketTime;
    }

    public void setInPacketTime(long inPacketTime) {
        this.inPacketTime = inPacketTime;
    }
}
