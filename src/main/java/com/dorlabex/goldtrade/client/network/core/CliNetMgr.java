/*
 * Keeps one socket connection to the server alive and drives the steps that follow login from a
 * timer. A single CliNetMgr, held in a static field, owns the Client transport, and a runnable on
 * the main looper calls doTask every runnableInterval ms. Each tick checks for login and network
 * timeouts, exchanges keys, sends the five post-login queries tracked in loginReqList, sends
 * heartbeats, reconnects and logs in again. All outgoing packets pass through send, which
 * registers a reply handler under the packet's sid; handleReceived clears that entry when the
 * controller dispatches a reply, and the Monitor thread fails entries that wait too long. Most
 * state lives in static fields here and in SocketService, DHHelper and SessionInfo, and
 * setInstanceNull resets it so the next connection repeats key exchange and login.
 */
package com.dorlabex.goldtrade.client.network.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.client.business.ServiceController;
import com.dorlabex.goldtrade.client.business.SocketServiceController;
import com.dorlabex.goldtrade.client.business.req.PacketClientConfigQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketExChangeKeyReq;
import com.dorlabex.goldtrade.client.business.req.PacketHeartbeatReq;
import com.dorlabex.goldtrade.client.business.req.PacketHoldOrderQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketLimitOrderQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketLoginReq;
import com.dorlabex.goldtrade.client.business.req.PacketUserCommodityFeeGroupReq;
import com.dorlabex.goldtrade.client.business.req.PacketUserCommodityInfoReq;
import com.dorlabex.goldtrade.client.info.LoginReqItem;
import com.dorlabex.goldtrade.util.DHHelper;
import com.dorlabex.goldtrade.util.EncryptHelper;
import com.dorlabex.goldtrade.util.SIDGenerator;
import com.dorlabex.goldtrade.util.StrUtil;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: CliNetMgr
 * @Description: 网络层操作类， 提供网络的连接、断开等操作,提供对服务器发送消息的接口
 *               并且提供和服务器建立连接的中转线程
 */
public class CliNetMgr extends IOHandler implements Client.Receiver, Client.Sender {
    private static final String TAG = "DebugInfo";
    /**
     * One dispatcher shared by every instance; handleReceived hands it each inbound frame and gets
     * back the sid of the request that frame answers.
     */
    private static final ServiceController controller = new SocketServiceController();
    /**
     * The current manager. setInstanceNull clears it and getInstance rebuilds it, and a tick loop
     * whose instance has been replaced stops itself by comparing against this field.
     */
    private static CliNetMgr instance = null;
    /**
     * Transport of the current connection. Null means disconnected, which is the condition
     * doConnect waits for before it builds a new instance.
     */
    private static Client netWorker = null;
    private static Context context = null;
    /**
     * Receives What_Net_Fail from doCheckNetStatus, which clears this field after sending so the
     * message goes out once.
     */
    private static Handler loginHandler = null;
    /**
     * Endpoint used by the constructor when it builds the Client; the four-argument getInstance
     * overwrites it beforehand.
     */
    public static String ip = "10.200.1.38";
    public static int port = 9002;
    /**
     * Set by the four-argument getInstance whenever grpid is zero or more.
     */
    public static int svr_id = 0;
    /**
     * Read by the Monitor thread and by every tick loop. Only the constructor sets it and only
     * stopWork clears it, so it governs all of them at once.
     */
    private static boolean keepMonitor = false;
    /**
     * Post-login queries in the order parseLoginMap walks them. Each entry holds a command id, a
     * NoDo or Done status and the second it was last stamped.
     */
    public static List<LoginReqItem> loginReqList = new ArrayList<LoginReqItem>();
    /**
     * Only the instance that turns keepMonitor on starts a Monitor; later instances leave this
     * null and rely on the running thread.
     */
    private Monitor monitor;
    /**
     * Tick period of the main-looper loop, in milliseconds.
     */
    int runnableInterval = 100;

    /**
     * Resets the query list, builds the Client and starts this instance's tick loop, plus the
     * Monitor thread on the first construction after start or after stopWork.
     */
    private CliNetMgr(Context context) throws UnknownHostException, IOException {
        Log.d(TAG, "init CliNetMgr.");
        // Each new connection starts the post-login queries over, with all five entries NoDo and
        // time 0.
        initReq();
        CliNetMgr.context = SocketService.context;
        BroadcastUtil.getInstance(SocketService.context);
        // The Client connects to whatever ip and port hold at this moment, which is why
        // getInstance assigns them before calling the constructor.
        netWorker = new Client(SocketService.context, this, this, ip, port);
        // Each new instance posts its own runnable on the main looper. That runnable reposts
        // itself every runnableInterval ms until a newer instance replaces this one.
        selfHandler.postDelayed(runnable, runnableInterval);
        if (!keepMonitor) {
            keepMonitor = true;
            monitor = new Monitor();
            monitor.start();
        }

        // Stamping these times with now makes the heartbeat, re-login, reconnect and request
        // timers count from this connection instead of from an earlier one.
        SocketService.lastRecvHeartbeatTime = TimeUtil.getNowTimestampSec();
        SocketService.lastReLoginTime = TimeUtil.getNowTimestampSec();
        SocketService.lastReConnTime = TimeUtil.getNowTimestampSec();
        SocketService.lastReqTime = TimeUtil.getNowTimestampSec();
    }

    /**
     * Time 0 makes the span measured on the first tick equal to the whole current timestamp, so
     * each query goes out as soon as its turn comes.
     */
    private static void initReq() {
        loginReqList.clear();
        LoginReqItem reqItem = new LoginReqItem();
        reqItem.setFunId(SocketService.UserCommodityInfo_Req);
        reqItem.setStatus(SocketService.NoDo);
        reqItem.setTime(0);
        loginReqList.add(reqItem);
        reqItem = new LoginReqItem();
        reqItem.setFunId(SocketService.UserCommodityFeeGroup_Req);
        reqItem.setStatus(SocketService.NoDo);
        reqItem.setTime(0);
        loginReqList.add(reqItem);
        reqItem = new LoginReqItem();
        reqItem.setFunId(SocketService.ClientConfig_Query_Req);
        reqItem.setStatus(SocketService.NoDo);
        reqItem.setTime(0);
        loginReqList.add(reqItem);
        reqItem = new LoginReqItem();
        reqItem.setFunId(SocketService.HoldOrder_Query_Req);
        reqItem.setStatus(SocketService.NoDo);
        reqItem.setTime(0);
        loginReqList.add(reqItem);
        reqItem = new LoginReqItem();
        reqItem.setFunId(SocketService.LimitOrder_Query_Req);
        reqItem.setStatus(SocketService.NoDo);
        reqItem.setTime(0);
        loginReqList.add(reqItem);

    }

    public static Handler getLoginHandler() {
        return loginHandler;
    }

    public static void setLoginHandler(Handler loginHandler) {
        CliNetMgr.loginHandler = loginHandler;
    }

    /**
     * Marks the first entry with this funId as Done, which stops parseLoginMap from sending it
     * again. An unknown funId changes nothing.
     */
    public static void updStatusLoginReqList(int funId) {
        int position = -1;
        LoginReqItem reqItem = new LoginReqItem();
        for (int i = 0; i < loginReqList.size(); i++) {
            reqItem = loginReqList.get(i);
            int itemFunId = reqItem.getFunId();
            if (itemFunId == funId) {
                position = i;
                break;
            }
        }
        // The position check covers a loop that ran to the end with no match, where reqItem holds
        // the last entry rather than a matching one.
        if (position != -1) {
            reqItem.setStatus(SocketService.Done);
            loginReqList.set(position, reqItem);
        }
    }

    /**
     * Stamps the matching entry with the current second, which restarts its resend interval in
     * parseLoginMap.
     */
    public static void updTimeLoginReqList(int funId) {
        int position = -1;
        LoginReqItem reqItem = new LoginReqItem();
        for (int i = 0; i < loginReqList.size(); i++) {
            reqItem = loginReqList.get(i);
            int itemFunId = reqItem.getFunId();
            if (itemFunId == funId) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            reqItem.setTime(TimeUtil.getNowTimestampSec());
            loginReqList.set(position, reqItem);
        }
    }

    // 每隔runnableInterval毫秒在主线程的Looper上执行一次doTask
    private Handler selfHandler = new Handler(SocketService.context
            .getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // stopWork clears keepMonitor, which ends this loop as well as the Monitor. A newer
            // instance runs its own loop, so this one ends once it has been replaced.
            if (!keepMonitor || (instance != null && instance != CliNetMgr.this)) {
                return;
            }
            doTask();

            // Reposting from inside run keeps the loop alive. Once the check above returns early,
            // nothing reposts and this loop ends for good.
            selfHandler.postDelayed(this, runnableInterval);
        }
    };

    /**
     * Sends the post-login queries over several ticks. It does nothing once loginReqOk is set,
     * before login succeeds, or when more than loginTimeout seconds have passed since loginOkTime.
     * When a tick finds no NoDo entry among the last four and the commodity entry is Done, setup
     * is complete.
     */
    public void parseLoginMap() {
        if (SocketService.loginReqOk
                || (SocketService.loginOk == false)
                || (SocketService.loginOk == true && TimeUtil
                .getNowTimestampSec() - SocketService.loginOkTime > SocketService.loginTimeout)) {
            return;
        }
        // Records whether any of the last four queries is still NoDo on this tick, and so whether
        // setup must keep going.
        boolean flag = false;
        for (int i = 0; i < loginReqList.size(); i++){
            LoginReqItem reqItem = loginReqList.get(i);
            int itemFunId= reqItem.getFunId();
            int itemStatus = reqItem.getStatus();
            int itemTime = reqItem.getTime();
            // The commodity list goes out on its own and the method returns. The other four
            // queries are only sent on a later tick, after that entry is marked Done. An entry's
            // time is stamped only on the tick that sends it, so an unanswered query goes out
            // again more than 5 seconds later.
            if (itemFunId == SocketService.UserCommodityInfo_Req && itemStatus == SocketService.NoDo) {
                doGetCommodityList(itemTime);
                if (TimeUtil.getNowTimestampSec() - itemTime > SocketService.reqInterval) {
                    updTimeLoginReqList(itemFunId);
                }
                return;
            }
            if (itemFunId == SocketService.UserCommodityFeeGroup_Req && itemStatus == SocketService.NoDo) {
                flag = true;
                doGetFeeGroupItem(itemTime);
            }
            if (itemFunId == SocketService.ClientConfig_Query_Req && itemStatus == SocketService.NoDo) {
                flag = true;
                doGetClientConfig(itemTime);
            }
            if (itemFunId == SocketService.HoldOrder_Query_Req && itemStatus == SocketService.NoDo) {
                flag = true;
                doGetHoldInfo(itemTime);
            }
            if (itemFunId == SocketService.LimitOrder_Query_Req && itemStatus == SocketService.NoDo) {
                flag = true;
                doGetLimitInfo(itemTime);
            }
            // Runs for every entry, Done or not. For a NoDo entry it uses the same test as the
            // doGet methods, so the stamp lands on the tick that sent the query.
            if (TimeUtil.getNowTimestampSec() - itemTime > SocketService.reqInterval) {
                updTimeLoginReqList(itemFunId);
            }
        }
        // With nothing left NoDo, auto-login is armed for later reconnects. mainHandler is nulled
        // after posting What_Login_Ok, so the result is reported only once.
        if (flag == false) {
            SocketService.loginReqOk = true;
            SocketService.isNeedAutoLogin = true;
            if (SocketService.mainHandler != null) {
                Message msg = new Message();
                msg.what = SocketService.What_Login_Ok;
                SocketService.mainHandler.sendMessage(msg);
                SocketService.mainHandler = null;
                Log.d(TAG, " 通知loginHandler what_login_ok!");
            }
        }
    }

    /**
     * Order within a tick: timeouts are checked before anything is sent, and the key exchange runs
     * before heartbeat and auto-login, both of which wait for ExChangeCheckKeyOk. doConnect comes
     * after the senders, so a connection rebuilt on this tick sends nothing until later ticks.
     */
    protected void doTask() {
        doCheckNetStatus();
        doCheckLogin(); //如果超过登录时间没有应答就判定为网络故障
        doExchangeKey(); // 交换密钥
        parseLoginMap();

        // 1.主动心跳
        doHeartBeat();
        doConnect();
        doAutoLogin(); // 登录

    }

    /**
     * Once more than loginTimeout seconds pass after lastSendLoginCmdTime, mainHandler gets
     * What_TIMEOUT_LOGIN and both flags are cleared. Without a mainHandler nothing is cleared, so
     * the check repeats on every tick.
     */
    private void doCheckLogin() {
        if (SocketService.isNeedCheckLogin) {
            long nowTime = TimeUtil.getNowTimestampSec();
            long loginReqSpan = nowTime - SocketService.lastSendLoginCmdTime;
            if (loginReqSpan > SocketService.loginTimeout) {
                if (SocketService.mainHandler != null) {
                    Message msg = new Message();
                    msg.what = SocketService.What_TIMEOUT_LOGIN;
                    Log.d(TAG, " doCheckLogin() send What_TIMEOUT_LOGIN.");
                    SocketService.mainHandler.sendMessage(msg);
                    SocketService.isNeedCheckLogin = false;
                    SocketService.loginOk = false;
                }
            }
        }
    }

    /**
     * Until netInitOk is set, this reports What_Net_Fail once more than initNetTimeout seconds
     * have passed since the last login command. Clearing the flag and the handler stops it from
     * reporting again.
     */
    private void doCheckNetStatus() {
        long nowTime = TimeUtil.getNowTimestampSec();
        if (SocketService.isNeedCheckNetStatus && !SocketService.netInitOk) {
            long loginReqSpan = nowTime - SocketService.lastSendLoginCmdTime;
            if (loginReqSpan > SocketService.initNetTimeout) {
                if (loginHandler != null) {
                    Message msg = new Message();
                    msg.what = SocketService.What_Net_Fail;
                    loginHandler.sendMessage(msg);
                    SocketService.isNeedCheckNetStatus = false;
                    Log.d(TAG, " doCheckNetStatus() send What_Net_Fail.");
                    loginHandler = null;
                }
            }
        }

    }

    /**
     * While connected and until ExChangeKeyOk turns true, the request is repeated every time more
     * than 5 seconds have passed. For example, a request sent at second 100 goes out again at
     * second 106, since at 105 the span is exactly 5.
     */
    private void doExchangeKey() {
        if (getTransportWorker() != null && !DHHelper.ExChangeKeyOk) {
            if (getTransportWorker().getState() == SocketService.STATE_CONNECT_SUCCESS) {
                long nowTime = TimeUtil.getNowTimestampSec();
                long exChageReqSpan = nowTime - SocketService.lastExchangeKeyTime;
                if (exChageReqSpan > 5) {
                    SocketService.lastExchangeKeyTime = TimeUtil.getNowTimestampSec();
                    // Reseeds the generator with the device id and process id before each exchange
                    // sid is made.
                    initSIDGenerator();
                    String sid = SIDGenerator.GenerateSID(0);
                    PacketExChangeKeyReq pExChangeKeyReq = new PacketExChangeKeyReq(sid);
                    byte[] sendData = null;
                    try {
                        sendData = pExChangeKeyReq.packet();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // No reply handler is registered. send accepts this command before login
                    // because it is on the pre-login list.
                    boolean ret = send(sendData, sid, null, SocketService.ExChange_Key_Req);
                    if (!ret) {
                        Log.d(TAG, " 交换密钥请求出现异常:网络异常!");
                    }
                }
            }
        }

    }

    /**
     * Sends the commodity list query when login has succeeded, setup is unfinished and more than
     * reqInterval seconds have passed since itemTime. The sid is derived from the user's login id.
     */
    private void doGetCommodityList(int itemTime) {
        if (SocketService.loginOk && !SocketService.loginReqOk) {
            long nowTime = TimeUtil.getNowTimestampSec();
            long getCommodityListSpan = nowTime - itemTime;
            if (getCommodityListSpan > SocketService.reqInterval) {
                Log.d(TAG, " doGetCommodityList()");
                String sid = SIDGenerator
                        .GenerateSID(SessionInfo.getUser().getLoginid());
                PacketUserCommodityInfoReq pUserCommodityInfoReq = new PacketUserCommodityInfoReq(
                        sid, SessionInfo.getUser().getLoginid(),
                        SessionInfo.getUser().getUserid(),
                        SessionInfo.getUser().getMemberid(),
                        SessionInfo.getUser().getUserType()
                );
                byte[] sendData = null;
                try {
                    sendData = pUserCommodityInfoReq.packet();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                boolean ret = send(sendData, sid, null,
                        SocketService.UserCommodityInfo_Req);
                if (!ret) {
                    Log.d(TAG, " 查询商品列表出现异常:网络异常!");
                }
            }
        }
    }

    /**
     * Resends the session's account and password once keys are checked and AutoLoginFlag is set,
     * at most once every reloginInterval seconds. The flag is not cleared here, so attempts keep
     * repeating at that pace.
     */
    private void doAutoLogin() {
        if (DHHelper.ExChangeCheckKeyOk && SocketService.AutoLoginFlag) {
            if (getTransportWorker() != null) {
                if (getTransportWorker().getState() == SocketService.STATE_CONNECT_SUCCESS) {
                    long nowTime = TimeUtil.getNowTimestampSec();
                    long reloginReqSpan = nowTime - SocketService.lastReLoginTime;
                    if (reloginReqSpan > SocketService.reloginInterval) {
                        // The time is stamped before the credential check, so a session without an
                        // account or password also waits a full interval before the next try.
                        SocketService.lastReLoginTime = TimeUtil.getNowTimestampSec();
                        if (SessionInfo.getUser().getAccount() != null
                                && SessionInfo.getUser().getPwd() != null) {
                            // The login uses the session's stored login sid rather than a new one,
                            // and the same sid is passed to send below.
                            String sid = SessionInfo.getLoginSid();
                            PacketLoginReq pLoginReq = new PacketLoginReq(
                                    SessionInfo.getUser().getAccount(), SessionInfo
                                    .getUser().getPwd(), sid);
                            byte[] sendData = null;
                            try {
                                sendData = pLoginReq.packet();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            boolean ret = send(sendData,
                                    SessionInfo.getLoginSid(), null,
                                    SocketService.Login_Req);
                            if (!ret) {
                                Log.d(TAG, " 自动登录出现异常:网络异常!");
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Rebuilds the connection after a teardown, but only when the network is up, there is no
     * Client and more than reConnInterval seconds have passed since lastReConnTime. The new
     * manager starts its own tick loop, and this one stops on its next run because instance no
     * longer matches it.
     */
    private void doConnect() {
        boolean isNetStatus = NetworkProber.isNetworkAvailable(context);
        if (isNetStatus) {
            if (getTransportWorker() == null) {
                long nowTime = TimeUtil.getNowTimestampSec();
                if (nowTime - SocketService.lastReConnTime > SocketService.reConnInterval) {
                    setInstanceNull();
                    try {
                        getInstance(context);
                        SocketService.lastReConnTime = TimeUtil.getNowTimestampSec();
                        SocketService.lastReLoginTime = TimeUtil.getNowTimestampSec();
                        // isNeedAutoLogin is set by parseLoginMap when setup finishes, so after
                        // such a session a reconnect logs in again on its own.
                        if (SocketService.isNeedAutoLogin) {
                            SocketService.AutoLoginFlag = true;
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * lastSendHeartbeatTime advances only when a send succeeds, so a failed heartbeat is tried
     * again on the next tick instead of after heartInterval.
     */
    private void doHeartBeat() {
        if (getTransportWorker() != null && DHHelper.ExChangeCheckKeyOk) {
            if (getTransportWorker().getState() == SocketService.STATE_CONNECT_SUCCESS) {
                long nowTime = TimeUtil.getNowTimestampSec();
                long heartSendSpan = nowTime - SocketService.lastSendHeartbeatTime;
                if (heartSendSpan >= SocketService.heartInterval) {

                    Log.d("DebugInfo doTask", "heartbeat begin");
                    String sid = SIDGenerator.GenerateSID(0);
                    PacketHeartbeatReq pHeartbeatreq = new PacketHeartbeatReq(sid);
                    byte[] sendData = null;
                    try {
                        sendData = pHeartbeatreq.packet();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    boolean ret = send(sendData, sid, null,
                            SocketService.HEART_BEAT_REQ);
                    if (ret) {
                        SocketService.lastSendHeartbeatTime = TimeUtil.getNowTimestampSec();
                    }
                    if (!ret) {
                        Log.d(TAG, " 主动心跳出现异常:网络异常!");
                    }
                }
            }
        }
    }

    /**
     * Same gating and interval as doGetCommodityList; the fee group packet carries the login id,
     * user id and member id.
     */
    private void doGetFeeGroupItem(int itemTime) {
        if (SocketService.loginOk && !SocketService.loginReqOk) {
            long nowTime = TimeUtil.getNowTimestampSec();
            long getFeeGroupReqSpan = nowTime - itemTime;
            if (getFeeGroupReqSpan > SocketService.reqInterval) {
                String sid = SIDGenerator
                        .GenerateSID(SessionInfo.getUser().getLoginid());
                PacketUserCommodityFeeGroupReq pUserCommodityFeeGroupReq = new PacketUserCommodityFeeGroupReq(
                        sid, SessionInfo.getUser().getLoginid(),
                        SessionInfo.getUser().getUserid(),
                        SessionInfo.getUser().getMemberid());
                byte[] sendData = null;
                try {
                    sendData = pUserCommodityFeeGroupReq
                            .packet();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                boolean ret = send(sendData, sid, null,
                        SocketService.UserCommodityFeeGroup_Req);
                if (!ret) {
                    Log.d(TAG, "查询费用项出现异常:网络异常!");
                }
            }
        }
    }

    /**
     * Same gating as the other queries. Note that this packet takes the login id before the sid,
     * unlike the commodity and fee group packets.
     */
    private void doGetClientConfig(int itemTime) {
        if (SocketService.loginOk && !SocketService.loginReqOk) {
            long nowTime = TimeUtil.getNowTimestampSec();
            long getClientConfigSpan = nowTime - itemTime;
            if (getClientConfigSpan > SocketService.reqInterval) {
                String sid = SIDGenerator
                        .GenerateSID(SessionInfo.getUser().getLoginid());
                PacketClientConfigQueryReq pClientConfigQueryReq = new PacketClientConfigQueryReq(
                        SessionInfo.getUser().getLoginid(),
                        sid, SessionInfo.getUser()
                        .getUserid(), SessionInfo.getUser()
                        .getMemberid());
                byte[] sendData = null;
                try {
                    sendData = pClientConfigQueryReq.packet();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                boolean ret = send(sendData, sid, null,
                        SocketService.ClientConfig_Query_Req);
                if (!ret) {
                    Log.d(TAG, "查询客户端配置出现异常:网络异常!");
                }
            }
        }
    }

    /**
     * Same gating as the other queries; the hold order packet takes the login id, then the sid,
     * then the user id.
     */
    public void doGetHoldInfo(int itemTime) {
        if (SocketService.loginOk && !SocketService.loginReqOk) {
            long nowTime = TimeUtil.getNowTimestampSec();
            long getHoldInfoSpan = nowTime - itemTime;
            if (getHoldInfoSpan > SocketService.reqInterval) {
                String sid = SIDGenerator
                        .GenerateSID(SessionInfo.getUser().getLoginid());
                PacketHoldOrderQueryReq pHoldOrderQueryReq = new PacketHoldOrderQueryReq(
                        SessionInfo.getUser().getLoginid(), sid,
                        SessionInfo.getUser().getUserid());
                byte[] sendData = null;
                try {
                    sendData = pHoldOrderQueryReq.packet();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                boolean ret = send(sendData, sid, null,
                        SocketService.HoldOrder_Query_Req);
                if (!ret) {
                    Log.d(TAG, "持仓单查询出现异常:网络异常!");
                }
            }
        }

    }

    /**
     * Same gating as the other queries; the limit order packet takes the same arguments as the
     * hold order query.
     */
    public void doGetLimitInfo(int itemTime) {
        if (SocketService.loginOk && !SocketService.loginReqOk) {
            long nowTime = TimeUtil.getNowTimestampSec();
            long getLimitInfoSpan = nowTime - itemTime;
            if (getLimitInfoSpan > SocketService.reqInterval) {
                String sid = SIDGenerator
                        .GenerateSID(SessionInfo.getUser().getLoginid());
                PacketLimitOrderQueryReq pLimitOrderQueryReq = new PacketLimitOrderQueryReq(
                        SessionInfo.getUser().getLoginid(), sid,
                        SessionInfo.getUser().getUserid());
                byte[] sendData = null;
                try {
                    sendData = pLimitOrderQueryReq
                            .packet();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                boolean ret = send(sendData, sid, null,
                        SocketService.LimitOrder_Query_Req);
                if (!ret) {
                    Log.d(TAG, "限价单查询出现异常:网络异常!");
                }
            }
        }

    }

    /**
     * Returns null when the network is down. Otherwise it takes the new endpoint, applying ip only
     * if it is non-null, port only if positive and grpid only if zero or more, and then builds a
     * new manager.
     */
    public static CliNetMgr getInstance(Context context, String svrIp,
                                        int svrPort, int grpid) throws UnknownHostException, IOException {
        Log.d(TAG, "getInstance() instance:" + instance);
        boolean isNetStatus = NetworkProber.isNetworkAvailable(context);
        if (!isNetStatus) {
            Log.d(TAG, "getInstance() instance:" + instance);
            return null;
        } else {
            if (svrIp != null) {
                ip = svrIp;
            }
            if (svrPort > 0) {
                port = svrPort;
            }
            if (grpid >= 0) {
                svr_id = grpid;
            }
            // Tearing down first means the null check below always passes, so every call made with
            // the network up closes the old connection and builds a fresh one.
            setInstanceNull();
            if (instance == null) {
                instance = new CliNetMgr(context);
            }

            return instance;
        }

    }

    /**
     * Builds a manager only when none exists; unlike the four-argument form, it keeps an existing
     * connection.
     */
    public static CliNetMgr getInstance(Context context)
            throws UnknownHostException, IOException {
        Log.d(TAG, "getInstance()  Context:" + context + " instance:" + instance);
        if (instance == null) {
            instance = new CliNetMgr(context);
        }
        return instance;
    }

    /**
     * Writes static fields of SIDGenerator. The device id is kept only when one is found, while
     * the process id is always replaced.
     */
    private void initSIDGenerator() {
        String macAddress = GetSystemMacAddress();
        if (macAddress != null) {
            SIDGenerator.m_Mac = macAddress;
        }
        int pid = android.os.Process.myPid();
        SIDGenerator.m_Pid = pid;

    }

    /**
     * Returns the Wi-Fi MAC address without colons when there is one. Only when it is missing does
     * it fall back to the device id from getImei, then to the fixed text NOMACINFO.
     */
    private String GetSystemMacAddress() {
        String getMacAddress = null;
        String getImeiorImei = null;
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
                .getConnectionInfo());
        if (null != wifiInfo) {
            getMacAddress = wifiInfo.getMacAddress();
        }
        if (getMacAddress == null) {
            getImeiorImei = getImei();
        }

        if (getImeiorImei != null) {
            return getImeiorImei.replace(":", "");
        }
        if (getMacAddress != null) {
            return getMacAddress.replace(":", "");
        } else {
            return "NOMACINFO";
        }

    }

    /**
     * Returns the telephony device id with dashes removed, or null when no TelephonyManager or
     * device id is available.
     */
    private String getImei() {
        String ret = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getDeviceId() != null) {
            ret = tm.getDeviceId();
            ret = ret.replace("-", "");
            return ret;
        }
        return null;
    }

    /**
     * Tears down the connection state. It closes the Client (Client.close leaves a live connection
     * open for the next Client to take over), clears the login and key flags, and restores the old
     * key, so the next connection must exchange keys and log in again.
     */
    public static void setInstanceNull() {
        Log.d(TAG, "setInstanceNull() ");
        // Cleared first, so doCheckNetStatus treats the next connection as not yet initialised.
        SocketService.netInitOk = false;
        if (instance != null) {
            instance = null;
        }

        if (netWorker != null) {
            netWorker.close();
            netWorker = null;
        }
        SocketService.loginOk = false;
        DHHelper.ExChangeCheckKeyOk = false;
        DHHelper.ExChangeKeyOk = false;
        EncryptHelper.keystr = EncryptHelper.oldKeystr;

    }

    /**
     * Fails every pending request. Each handler found for a non-login entry gets What_Net_Fail,
     * and every entry is removed from the queue through the iterator. handlerMap entries stay in
     * place, and any exception is logged and swallowed.
     */
    private static void clearReqQ() {
        Iterator<String> it;
        try {
            it = SocketService.getReqQ().keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Packet timeoutObj = SocketService.getReqQ().get(key);
                if (timeoutObj != null) {
                    Handler handler;
                    handler = SocketService.handlerMap.get(timeoutObj.getSid());
                    Log.d(TAG, "pHandlerMap: handler is:" + handler + "timeout req:command " + StrUtil.intToHStr(timeoutObj.getOp()) + " sid: " + timeoutObj.getSid() + " send time:" + timeoutObj.getLastSendTime() + " send flag:" + timeoutObj.getSendFlag() + "send times:" + timeoutObj.getSendTimes());
                    // Login requests are dropped without a message to their handler.
                    if (handler != null && timeoutObj.getOp() != SocketService.Login_Req) {
                        Message msg = new Message();
                        msg.what = SocketService.What_Net_Fail;
                        handler.sendMessage(msg);
                        Log.d(TAG, "pHandlerMap: SocketService.What_Net_Fail");
                    }
                    it.remove();
                }

            }
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background sweep of the pending request queue, repeated every 10 ms for as long as
     * keepMonitor stays true. keepMonitor is set in the constructor and cleared only by stopWork,
     * so a single Monitor serves every later instance until then.
     */
    private class Monitor extends Thread {

        @Override
        public void run() {
            // Each pass walks the whole request queue, checks both time-out cases, then sleeps
            // before the next pass.
            while (CliNetMgr.keepMonitor) {
                Handler handler = null;

                try {

                    Iterator<String> it;
                    it = SocketService.getReqQ().keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        Packet timeoutObj = SocketService.getReqQ().get(key);
                        if (timeoutObj != null) {

                            // A send flag of SENDED is timed from the last send time and UNSEND
                            // from the time the packet was queued. Both time out after more than
                            // 10 seconds, and entries with any other flag are left alone.
                            if (timeoutObj.getSendFlag() == Packet.SENDED
                                    && (TimeUtil.getNowTimestampSec()
                                    - timeoutObj.getLastSendTime()) > SocketService.resTimeout) {
                                handler = SocketService.handlerMap.get(timeoutObj
                                        .getSid());
                                Log.d(TAG, "Monitor: handler is:" + handler
                                        + "timeout req:command "
                                        + StrUtil.intToHStr(timeoutObj.getOp())
                                        + " sid: " + timeoutObj.getSid()
                                        + " send time:"
                                        + timeoutObj.getLastSendTime()
                                        + " send flag:"
                                        + timeoutObj.getSendFlag()
                                        + "send times:"
                                        + timeoutObj.getSendTimes());
                                if (handler != null) {

                                    // A login that times out while auto-login is on is removed
                                    // without notifying its handler. Every other timed-out request
                                    // gets What_TIMEOUT_REQ with its sid in obj.
                                    if (timeoutObj.getOp() == SocketService.Login_Req && SocketService.isNeedAutoLogin == true) {

                                    } else {
                                        Message msg = new Message();
                                        msg.what = SocketService.What_TIMEOUT_REQ;

                                        msg.obj = timeoutObj.getSid();
                                        handler.sendMessage(msg);
                                        Log.d("Monitor",
                                                "Monitor: SocketService.What_TIMEOUT_REQ");

                                    }

                                }
                                // The entry is removed even when no handler is registered, and its
                                // handlerMap entry is not removed here.
                                it.remove();
                            } else if (timeoutObj.getSendFlag() == Packet.UNSEND
                                    && (TimeUtil.getNowTimestampSec() - timeoutObj.getInPacketTime()) > SocketService.resTimeout) {
                                handler = SocketService.handlerMap.get(timeoutObj
                                        .getSid());
                                Log.d("Monitor", "Monitor: handler is:" + handler + "timeout req:command " + StrUtil.intToHStr(timeoutObj.getOp()) + " sid: " + timeoutObj.getSid());
                                // Unsent login requests are also dropped silently, whether or not
                                // auto-login is on.
                                if (handler != null && timeoutObj.getOp() != SocketService.Login_Req) {

                                    Message msg = new Message();
                                    msg.what = SocketService.What_TIMEOUT_REQ;
                                    msg.obj = timeoutObj.getSid();
                                    handler.sendMessage(msg);
                                    Log.d("Monitor",
                                            "Monitor: SocketService.What_TIMEOUT_SEND");
                                }
                                it.remove();
                            }

                        }
                    }
                    // The sleep sits inside the try, so after an exception the next pass starts
                    // without the 10 ms pause.
                    Thread.sleep(10);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG + " Monitor", "error e: " + e);
                }

            }

        }

    }

    /**
     * Null whenever no connection is up; every sender checks it and its state before use.
     */
    public static Client getTransportWorker() {
        return netWorker;
    }

    /**
     * Pending requests are failed before the teardown, and no reconnect follows. The transport is
     * marked down first, since Client.close leaves a live connection (state 4) open.
     */
    public static void stopWork() {
        // Ends the Monitor and every tick loop, so nothing reconnects or resends after this call.
        keepMonitor = false;
        if (netWorker != null) {
            // Marking the transport failed first makes send refuse new packets while clearReqQ
            // empties the queue.
            netWorker.setState(SocketService.STATE_CONNECT_FAILED);
        }
        clearReqQ();
        setInstanceNull();

    }

    /**
     * Replaces any handler already stored under this key. The early return happens only when both
     * arguments are null.
     */
    public static void putHandler(String methodnName, Handler handler) {
        if (methodnName == null && handler == null) {
            return;
        }
        removeHandler(methodnName);
        SocketService.handlerMap.put(methodnName, handler);
    }

    public static void removeHandler(String methodnName) {
        if (SocketService.handlerMap.containsKey(methodnName)) {
            SocketService.handlerMap.remove(methodnName);
        }
    }


    /**
     * Returns false when the network is down, when there is no connected transport, when a command
     * outside the pre-login list comes before login, or when Client.send returns null. Otherwise
     * the data goes out wrapped in a Packet and the method returns true.
     */
    public static boolean send(byte[] data, String sid, Handler handler,
                               int command) {
        boolean ret = true;
        boolean rtn = false;
        if (!NetworkProber.isNetworkAvailable(context)) {
            Log.d(TAG, "add send data:" + sid + " error. ph's network is down.");
            return rtn;
        }

        if (CliNetMgr.getTransportWorker() == null
                || CliNetMgr.getTransportWorker().getState() != SocketService.STATE_CONNECT_SUCCESS) {
            ret = false;
            Log.d(TAG, "add sid to send map error socket down. sid:" + sid);
            return rtn;
        } else {
            Log.d(TAG, "add sid to send map:" + sid + "command:"
                    + Integer.toHexString(command));
            // 未登录时只允许发送密钥交换、密钥校验、心跳和登录请求
            if (command == SocketService.ExChange_Key_Req
                    || command == SocketService.ExChange_CheckKey_Req
                    || command == SocketService.HEART_BEAT_REQ
                    || command == SocketService.Login_Req
                    || SocketService.loginOk) {
            } else {
                // Any other command sent before login is refused here, before a Packet is built.
                return rtn;
            }
            // handlerMap, the Monitor's lookups and the reply removal in handleReceived all match
            // this request by the sid given here.
            Packet packet = new Packet(sid, command);
            packet.pack(data);
            Client TransportWorker = CliNetMgr.getTransportWorker();
            // Read again because netWorker is a static field that setInstanceNull may clear after
            // the check above.
            if (TransportWorker == null) {
                return rtn;
            }
            String rtnSid = TransportWorker.send(packet);
            if (rtnSid == null) {
                Log.d(TAG, "add sid to send map error ,networker.send rtn null. sid:"
                        + sid);
                return rtn;
            } else {
                if (rtnSid != null && handler != null) {
                    // Registered only after Client.send accepts the packet, so a refused send
                    // leaves no handler behind for the Monitor or clearReqQ to fire.
                    putHandler(sid, handler);
                }

            }
        }
        // ret is still true on this path, so a packet that was accepted returns true.
        rtn = ret;
        return rtn;
    }

    @Override
    public void handleReceived(byte[] data) throws InvalidProtocolBufferException {
        Header header;
        String rtnSid = null;
        try {

            header = getHeader(data);
            Log.d(TAG, "recv command:" + Integer.toHexString(header.getOp()));
            rtnSid = controller.dispatch(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Removing the answered request from both maps keeps the Monitor from timing it out later.
        if (rtnSid != null) {
            SocketService.reqQ.remove(rtnSid);
            SocketService.handlerMap.remove(rtnSid);
        }

    }

    @Override
    public void onReceiveDown() {
        Client netWorker = getTransportWorker();
        if (netWorker != null && netWorker.isNeedConn()) {
            setInstanceNull();
        }

    }

    @Override
    public void onSendDown() {
        Client netWorker = getTransportWorker();
        if (netWorker != null && netWorker.isNeedConn()) {
            setInstanceNull();
        }
    }
}
