/*
 * Keeps one TLS socket to the trading server and moves framed packets over it on background
 * threads. open and reconn call close and then start a Conn thread, which loads a client key store
 * and a trust store from assets and does the handshake. On success it starts an InReader thread
 * that hands each whole frame to Receiver.handleReceived, and a Send thread that writes the
 * Packets queued in SocketService.reqQ. The state, socket and streams are static, so all Client
 * instances share them, and the threads coordinate only through that state field. When either
 * worker ends, it marks the link failed, calls close and reports through onReceiveDown or
 * onSendDown, and reconnecting is left to the caller.
 */
package com.dorlabex.goldtrade.client.network.core;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorlabex.goldtrade.util.StrUtil;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * TCP客户端，内部主要有两个子线程，一个子线程conn,作业是连接服务器，由外类调用。
 *	连接好以后启动两个子线程，一个是接收线程，循环接收服务器端发来的报文用接口outer.receiver回调，在外部处理；
 *	另一个是发送线程，循环检测外部是否传入了数据，有的话第一时间发到服务器。两个线程连接断开，任何一个出错，
 *	另一个都会停止，变成初始状态，再由外类调用重新连接。
 */
public class Client {
    private final static String TAG = "DebugInfo";
    /**
     * 此客户端是否运行
     */
    private static boolean running = false;
    /**
     * 发送超时重发的间隔时间,5秒
     */
    private final static int reSendInterval = 5;// 客户端数据包超时重发时间为5秒
    /**
     * 最多发送多少次,1次
     */
    private final static int packSendMaxTimes = 1;
    /**
     * 表示客户端状态，3表示正在连接, 4表示连接成功,2已断开,5出错
     */
    private static int state = SocketService.STATE_CONNECT_START;
    /**
     * Static, like the two streams, so a second Client closes and replaces this same socket.
     */
    private static SSLSocket Client_sslSocket;//网络连接TCP类,主连接
    private static OutputStream outStream = null;// 写出数据流
    private static InputStream inStream = null;// 读取输入数据流
    /**
     * 包头长度定义为32字节
     */
    private static final int HEADER_LEN = 32;
    private static final String KEYSTORE = "keyStore.bks";//客户端keyStore文件名
    private static final String TRUSTSTORE = "ca.bks";// 客户端 信任CA文件CA
    private static final String CLIENT_TRUST_KEYSTORE = "BKS";
    private static final String CLIENT_KEY_KEYSTORE = "BKS";
    private static final String CLIENT_AGREEMENT = "TLS";
    /**
     * 信任管理器算法
     */
    private static final String CLIENT_TRUST_MANAGER = "X509";
    /**
     * 密钥管理器算法
     */
    private static final String CLIENT_KEY_MANAGER = "X509";
    public static final Object lock = new Object();
    Receiver receiver;//报文处理类，
    Sender sender;//报文发送类
    private Context context;// 调用该类的Service
    private int server_port = 9002;// 服务器端口
    private String server_ip = "10.200.1.37";// 服务器IP地址
    private Thread conn = null;// 连接线程
    private InReader recv = null;// 主要负责接收的类，内部是个线程类
    private Send send = null;// 主要负责发送的类，内部是个线程类

    /**
     * A null ip or a port of zero or less keeps the default address above. The constructor ends by
     * calling open, so connecting starts as soon as the object is built.
     */
    public Client(Context ctx, Receiver rec, Sender sen, String ip, int port) {
        this.context = ctx;
        this.receiver = rec;
        this.sender = sen;
        if (ip != null)
            this.server_ip = ip;
        if (port > 0)
            this.server_port = port;
        open();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 设置TCP客户端为启动状态
     *
     * @param mRunning 是否运行
     */
    public void setRunning(boolean mRunning) {
        running = mRunning;
    }

    /**
     * 发送数据时，在请求map里增加数据
     *
     * @param in 要发送的数据包
     * @return 数据包的sid，数据包无效时为null
     */
    public String send(Packet in) {
        String key = null;

        // A null packet, or one with no sid, is not queued, and null is returned.
        if ((in == null) || (in.getSid() == null)) {
            Log.d(TAG, "client sendpacket warn :in is null.");
            return key;
        }

        key = in.getSid();
        // Only queues the packet; the Send thread writes it on its next pass. A packet whose sid
        // is already queued replaces the old entry, so at most one packet per sid waits.
        if (SocketService.reqQ.containsKey(key)) {
            SocketService.reqQ.replace(key, in);
        } else
            SocketService.reqQ.put(key, in);

        return key;
    }


    /**
     * 取消指定请求
     *
     * @param req_id 请求的sid
     */
    public void cancel(String req_id) {
        // Removing a sid before the Send thread reaches it keeps that packet from being written.
        SocketService.reqQ.remove(req_id);//删除指定请求
    }

    /**
     * 查询此客户端是否需要重新连接（既不在连接中也未连接成功）
     *
     * @return 是否需要连接
     */
    public boolean isNeedConn() {
        // Returns false only while the state is connecting or connected. Every other state,
        // including STATE_CLOSE and STATE_CONNECT_FAILED, counts as needing a connection.
        boolean result = true;

        if ((state == SocketService.STATE_CONNECT_START) || (state == SocketService.STATE_CONNECT_SUCCESS)) {
            result = false;
        }
        return result;
    }

    /**
     * 获取此tcp客户端状态
     *
     * @return 客户端状态
     */
    public int getState() {
        return state;
    }

    /**
     * 设置此tcp客户端状态
     */
    public void setState(int stat) {
        state = stat;
    }

    /**
     * 打开TCP连接，方法结束后，包括自发线程在内可以认为TCP连接建立完成
     */
    public void open() {
        reconn();
    }

    /**
     * 打开更新ip和端口后的TCP连接，方法结束后，包括自发线程在内可以认为TCP连接建立完成
     *
     * @param newhost 重新连接服务器IP
     * @param newport 重新连接服务器端口
     */
    public void open(String newhost, int newport) {

        server_ip = newhost;//服务器IP地址
        server_port = newport;//服务端口

        // 标记旧连接为出错，使close()真正断开旧连接，新的Conn线程连接新的服务器
        state = SocketService.STATE_CONNECT_FAILED;
        reconn();
    }

    /**
     * 关闭TCP连接，在关闭后又会重新自动连接
     */
    public synchronized void reconn() {
        // close only tears down when isNeedConn is true. In the connected state it leaves
        // everything in place, and the new Conn thread then returns at once without connecting.
        this.close();

        conn = new Thread(new Conn());
        conn.start();
    }

    /**
     * 关闭TCP连接 子线程收报和发报函数都是while(state == 4),
     * 因此只要把几个close掉，while循环及阻塞read方法都会throw一个
     * 异常，线程就退出了。
     */
    public synchronized void close() {
        // Guarded by isNeedConn, so a caller must first move the state out of connecting or
        // connected, as open(newhost, newport) and both worker threads do; otherwise nothing is
        // closed.
        if (isNeedConn()) {
            try {
                if (Client_sslSocket != null) {
                    // Closing the socket first makes a read blocked in InReader throw, which ends
                    // that thread.
                    Client_sslSocket.close();
                    Client_sslSocket = null;
                    Log.d(TAG, "Client close() :Client_sslSocket.close()");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (outStream != null) {
                    outStream.close();
                    outStream = null;
                    Log.d(TAG, "Client close :outStream.close()");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (inStream != null) {
                    inStream.close();
                    inStream = null;
                    Log.d(TAG, "Client close :inStream.close()");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null && conn.isAlive()) {
                    conn.interrupt();
                    conn = null;
                    Log.d(TAG, "Client close :conn.interrupt()");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (send != null && send.isAlive()) {
                    send.interrupt();
                    send = null;
                    Log.d(TAG, "Client close :send.interrupt()");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // When InReader itself calls close, this interrupts the current thread, which only
                // sets its flag because it is already leaving its loop.
                if (recv != null && recv.isAlive()) {
                    recv.interrupt();
                    recv = null;
                    Log.d(TAG, "Client close :recv.interrupt()");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // STATE_CLOSE still makes isNeedConn true, so a later close runs again over the nulled
            // fields without effect.
            state = SocketService.STATE_CLOSE;
        }
    }

    /**
     * 启动tcp连接的子线程
     */
    private class Conn implements Runnable {

        public Conn() {
        }

        @Override
        public void run() {

            // Reads the shared state once. If another thread has already connected, this thread
            // exits without opening a second socket.
            int logState = state;

            try {
                //已连接成功则不再连接
                if (logState == SocketService.STATE_CONNECT_SUCCESS)
                    return;
                Log.d(TAG, "Conn begin.");

                //连接前判断是否有网络连接，没网络就不再连
                if (!NetworkProber.isNetworkAvailable(context)) {//工具类判断
                    // Returning inside the try leaves run before the failure branch at the end, so
                    // no onReceiveDown callback is made when there is no network or no password.
                    state = SocketService.STATE_CONNECT_FAILED;//网络故障，进入5
                    return;
                }

                state = SocketService.STATE_CONNECT_START;//连接中

                SSLContext sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
                //验证tcp证书
                KeyManagerFactory kmf = KeyManagerFactory
                        .getInstance(CLIENT_KEY_MANAGER);
                TrustManagerFactory tmf = TrustManagerFactory
                        .getInstance(CLIENT_TRUST_MANAGER);

                KeyStore kks = KeyStore.getInstance(CLIENT_KEY_KEYSTORE);
                KeyStore tks = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE);

                char[] passwd = null;
                if (SocketService.CLIENT_KET_PASSWORD != null)
                    passwd = SocketService.CLIENT_KET_PASSWORD.toCharArray();

                // One password serves both stores and the key manager. Without it the connection
                // fails before any asset is opened.
                if (SocketService.CLIENT_KET_PASSWORD == null) {
                    state = SocketService.STATE_CONNECT_FAILED;
                    return;
                }
                // The client key store and the trust store are both loaded from app assets with
                // the same password; the asset streams are closed once loaded.
                try (InputStream keyIn = context.getResources().getAssets().open(KEYSTORE);
                     InputStream trustIn = context.getResources().getAssets().open(TRUSTSTORE)) {
                    kks.load(keyIn, passwd);
                    tks.load(trustIn, passwd);
                }

                // The key manager gives the client's own certificate to the server during the
                // handshake; the trust manager checks the server's chain against the loaded CA
                // store.
                kmf.init(kks, passwd);
                tmf.init(tks);

                // Passing null for the SecureRandom makes SSLContext use its default source.
                sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);


                Log.d(TAG, "Conn ip:" + server_ip + " port:" + server_port);

                Client_sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(server_ip, server_port);
                // Running the handshake now makes certificate or protocol errors show up here as
                // an IOException and mark the connection failed, rather than on the first read or
                // write.
                Client_sslSocket.startHandshake();
                Log.d(TAG, "Conn handshake end.");

                try {
                    // So each small request goes out as soon as it is flushed, instead of waiting
                    // to be combined with later bytes.
                    Client_sslSocket.setTcpNoDelay(true);//禁用Nagle算法
                    state = SocketService.STATE_CONNECT_SUCCESS;//连接成功
                } catch (SocketException e) {
                    state = SocketService.STATE_CONNECT_FAILED;//连接后套接字故障，进入5
                    e.printStackTrace();
                }

            } catch (UnknownHostException e) {
                state = SocketService.STATE_CONNECT_FAILED;//未知主机
                e.printStackTrace();
            } catch (IOException e) {
                state = SocketService.STATE_CONNECT_FAILED;//连接故障
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                state = SocketService.STATE_CONNECT_FAILED;
                e.printStackTrace();
            } catch (KeyStoreException e) {
                state = SocketService.STATE_CONNECT_FAILED;
                e.printStackTrace();
            } catch (CertificateException e) {
                state = SocketService.STATE_CONNECT_FAILED;
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                state = SocketService.STATE_CONNECT_FAILED;//证书错误
                e.printStackTrace();
            } catch (KeyManagementException e) {
                state = SocketService.STATE_CONNECT_FAILED;
                e.printStackTrace();
            }
            Log.d(TAG, "Conn: state " + state);

            // Both workers start only after both streams are fetched. If fetching a stream fails,
            // that stream stays null and the worker using it exits on its first check, which also
            // ends the other through the failed state.
            if ((state == SocketService.STATE_CONNECT_SUCCESS) && (Client_sslSocket != null)) {//连接成功
                try {
                    outStream = Client_sslSocket.getOutputStream();
                    inStream = Client_sslSocket.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recv = new InReader(receiver);//初始化收
                recv.start();//启动收线程
                send = new Send(sender);//初始化发线程
                send.start();//启动发线程
            } else {//连接失败，直接回调给外部类Service中
                // Reached on every failure that does not return early. The Receiver is the only
                // callback told about a failed connect.
                state = SocketService.STATE_CONNECT_FAILED;//连接失败，进入5
                receiver.onReceiveDown();
            }
        }
    }

    /**
     * It is an inner class of Client, which runs backstage.
     */
    class InReader extends Thread {

        private final Receiver receiver;//handleReceived来自外类SocketService

        public InReader(Receiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public void run() {
            try {
                int tmp;
                byte[] readHeaderBuf;
                ByteBuffer headBuf, data;
                byte[] readBodyData;

                // Runs only while the state is STATE_CONNECT_SUCCESS. Another thread changing the
                // state ends the loop after the current frame, or at once if close also shuts the
                // socket.
                while ((state != SocketService.STATE_CLOSE) && (state == SocketService.STATE_CONNECT_SUCCESS)) {
                    // Read through one reference: close() on the send thread may null the field.
                    InputStream in = inStream;
                    if (in == null) break;

                    int len, hadRead = 0;

                    readHeaderBuf = new byte[HEADER_LEN];

                    // Reads the 32-byte header one byte at a time. End of stream before byte 32
                    // ends the loop and the thread.
                    while (true) {
                        tmp = in.read();
                        if (tmp != -1) {
                            readHeaderBuf[hadRead] = (byte) tmp;
                            hadRead++;
                        } else {
                            break;
                        }

                        if (hadRead >= HEADER_LEN) break;

                    }
                    if (hadRead < HEADER_LEN) {
                        Log.d(TAG, "Client Recv:数据不完整，头不完整");
                        break;
                    }

                    //解析包头
                    headBuf = ByteBuffer.allocate(HEADER_LEN);
                    headBuf.put(readHeaderBuf);
                    headBuf.flip();

                    // Header as read here: bytes 0-3 are the version and bytes 4-7 the total frame
                    // length including the header, both big-endian. The other 24 bytes are passed
                    // on unparsed.
                    headBuf.getInt();//version
                    len = headBuf.getInt();//len

                    // For example, a total of 132 gives a 100-byte body. A body of 0 bytes or
                    // less, or of 32768 bytes or more, ends the thread as a framing error, so a
                    // header-only frame is never delivered.
                    len = len - HEADER_LEN;
                    if ((len >= 32 * 1024) || (len <= 0)) {
                        break;//出错
                    }

                    readBodyData = new byte[len];
                    hadRead = 0;
                    while (true) {
                        tmp = in.read();
                        if (tmp != -1) {
                            readBodyData[hadRead] = (byte) tmp;
                            hadRead++;
                        } else {
                            break;
                        }
                        if (hadRead >= len) break;
                    }

                    if (hadRead < len) {
                        Log.d(TAG, "Client Recv:数据不完整，数据体不完整");
                        break;
                    }

                    //头和数据体合一
                    data = ByteBuffer.allocate(len + HEADER_LEN);
                    data.put(readHeaderBuf);
                    data.put(readBodyData);

                    //报文交给处理类去解析
                    if (data.hasArray()) {
                        // InvalidProtocolBufferException is an IOException, so a frame the handler
                        // cannot parse ends this thread and the connection just like a read error.
                        receiver.handleReceived(data.array());//解析报文
                    } else {
                        Log.d(TAG, "Client Recv:data 非数组.");
                    }

                    // The 10 ms pause after each frame is also where an interrupt from close shows
                    // up, as InterruptedException.
                    Thread.sleep(10);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Every exit, including a normal end of the loop, marks the link failed, closes it and
            // tells the Receiver. The failed state also makes the Send thread leave its loop.
            state = SocketService.STATE_CONNECT_FAILED;
            close();
            receiver.onReceiveDown();
        }
    }

    /**
     * It is an inner class of Client, which runs backstage.
     */
    private class Send extends Thread {
        private final Sender sender;

        public Send(Sender sender) {
            this.sender = sender;
        }

        @Override
        public void run() {
            Iterator<String> it;
            Packet item;
            String key;
            int hadSend;
            long cur;

            try {
                // Each pass walks every queued sid and sleeps 10 ms per entry. For example, 50
                // queued entries take at least half a second per pass.
                while ((state == SocketService.STATE_CONNECT_SUCCESS) && (outStream != null)) {
                    it = SocketService.reqQ.keySet().iterator();

                    while (it.hasNext()) {
                        key = it.next();

                        item = SocketService.reqQ.get(key);
                        if (item == null) continue;

                        // 发送次数未达上限且距上次发送已超过重发间隔时才发送
                        hadSend = item.getSendTimes();

                        cur = TimeUtil.getNowTimestampSec();
                        // With at most 1 send and a 5-second interval, each packet is written
                        // once. A freshly packed Packet has sendTimes 0 and lastSendTime 0, so
                        // with cur 1000 the check is 1000 - 0 >= 5 and 0 < 1, and it is sent.
                        // Afterwards sendTimes is 1, so it is never resent.
                        if ((hadSend < packSendMaxTimes) &&
                                (cur - item.getLastSendTime() >= reSendInterval)) {

                            Log.d(TAG, "Client Send:will send pack :op:" + StrUtil.intToHStr(item.getOp()) + " sid: " + item.getSid() +
                                    " key:" + key + " times:" + hadSend + " LastSendTime:" +
                                    item.getLastSendTime() + " now time:" + cur);

                            // outStream becomes null if close runs on the receive thread. The
                            // break only ends this pass; the outer loop then sees the null and
                            // exits.
                            if (outStream == null) {
                                break;
                            }
                            outStream.write(item.getPacket());
                            outStream.flush();

                            item.setSendFlag(Packet.SENDED);
                            item.setLastSendTime(cur);
                            item.setSendTimes(hadSend + 1);//发送次数加1
                            // Sent packets other than quote queries stay in reqQ with sendTimes 1
                            // and are skipped on later passes until cancel removes them.
                            SocketService.reqQ.replace(key, item);

                            // 此op的包发送后即从请求队列中移除
                            if (item.getOp() == SocketService.Client_QueryQuote_Req) {
                                Log.d(TAG, "Client Send:delete pack :op:" + StrUtil.intToHStr(item.getOp()) + " sid: " + item.getSid());
                                it.remove();//移除
                            }
                        }
                        Thread.sleep(10);
                    }

                }
            } catch (SocketException e1) {
                e1.printStackTrace();
                Log.d(TAG, "Send:error e1: " + e1);
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.d(TAG, "Send:error e1: " + e1);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Send:error e: " + e);
            }

            // As in InReader, every exit ends with a failed state, close and a callback, here to
            // the Sender. A dropped link therefore normally produces both onReceiveDown and
            // onSendDown.
            state = SocketService.STATE_CONNECT_FAILED;//发送错误，置为错误初始状态
            close();
            sender.onSendDown();
        }
    }

    /**
     * handleReceived runs on the InReader thread, once per complete frame. onReceiveDown runs
     * after a failed connect or when reading stops.
     */
    public interface Receiver {
        void handleReceived(byte[] data) throws InvalidProtocolBufferException;

        void onReceiveDown();
    }

    /**
     * onSendDown runs on the Send thread after its loop ends.
     */
    public interface Sender {
        void onSendDown();
    }
}
