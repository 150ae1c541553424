/*
 * Holds one response as it is assembled: its op, its sid, the decoded object, and counters for how
 * many packets arrived against how many are expected. isOver decides completion. Ops flagged as
 * multi-packet are over only when recvPacketCount equals resPacketCount; all others are over after
 * exactly one packet. resPacketCount starts at -1, so a multi-packet response cannot count as over
 * until the expected total has been set.
 */
package com.dorlabex.goldtrade.client.network.core;

/**
 * 描述从服务器接收并解析后的数据
 */
public class Parse {

    public static final int isSubpackage = 0;
    public static final int isLastPackage = 1;

    /**
     * 操作，如查询、报盘、服务、推送的业务标示符
     */
    private int op;
    /**
     * 唯一标示，此数据包的唯一标识，与Packet中保持一致，由Packet传输给服务器由服务器返回
     */
    private String sid;
    /**
     * 存放数据包解析后的java对象.
     */
    private Object data;

    /**
     * Both counters change only through their setters; nothing in this class increments them.
     */
    private int recvPacketCount = 0;
    private int resPacketCount = -1;
    private boolean isNeedJudgePacketCount = false;
    /**
     * 上一次接收的时间
     */
    private long lastRecvTime;


    @SuppressWarnings("unchecked")
    public Parse(String uuid, int opCode) {
        this.sid = uuid;
        op = opCode;

        // This mirrors Packet's op list, except that Bulletin_Query_Req is absent here.
        switch (op) {
            case SocketService.Account_Query_Req:
            case SocketService.HoldOrder_Query_Req:
            case SocketService.LimitOrder_Query_Req:
            case SocketService.ClosePosition_Query_Req:
            case SocketService.UserCommodityInfo_Req:
            case SocketService.UserCommodityFeeGroup_Req:
            case SocketService.ClientConfig_Query_Req:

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
    public Parse(String sid, boolean isNeedJudgePacketCount) {
        this.sid = sid;
        this.isNeedJudgePacketCount = isNeedJudgePacketCount;
    }

    public Object getData() {
        return this.data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    /**
     * For example, with the flag set and resPacketCount 3, counts 1 and 2 give false and 3 gives
     * true. Without the flag, 1 is over but 2 is not, because the test is equality.
     */
    public boolean isOver() {
        boolean over = true;
        if (isNeedJudgePacketCount) {
            over = (recvPacketCount == resPacketCount);
        } else {
            over = (recvPacketCount == 1);// 收到一次即算
        }
        return over;
    }

    public int getRecvPacketCount() {
        return recvPacketCount;
    }

    public void setRecvPacketCount(int recvPacketCount) {
        this.recvPacketCount = recvPacketCount;
    }

    public int getResPacketCount() {
        return resPacketCount;
    }

    public void setResPacketCount(int resPacketCount) {
        this.resPacketCount = resPacketCount;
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

    public long getlastRecvTime() {
        return lastRecvTime;
    }

    public void setlastRecvTime(long lastRecvTime) {
        this.lastRecvTime = lastRecvTime;
    }

    /**
     * pack and setData write the same field, and getPacket returns the same object as getData.
     */
    @SuppressWarnings("unchecked")
    public void pack(Object data) {
        this.data = data;
    }

    public Object getPacket() {
        return this.data;
    }

}
