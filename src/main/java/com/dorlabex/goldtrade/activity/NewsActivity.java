/*
 * Lists bulletins from the session's broadcast map and lets the user open one and mark it read.
 * With cType 0, onCreate shows a progress dialog and sends a bulletin query through CliNetMgr, and
 * the reply comes back to handleMessage through myRefreshHandler. A query reply, or the local
 * message 1, copies SessionInfo's broadcast map into rtnMap and rebuilds bcdata as rows sorted
 * newest first. The list adapter is built on the first pass and only refreshed after that. Tapping
 * a row opens a dialog whose OK button sends a read request, and that request's sid is kept so the
 * matching reply can flag the broadcast as read and trigger the refresh.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorlabex.goldtrade.activity.base.WindowsManager;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketBulletinQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketReadBulletinReq;
import com.dorlabex.goldtrade.client.info.Broadcast;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.sdk.MIBaseAdapter;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * \* Filename: NewsActivity 公告列表
 * 
 */

public class NewsActivity extends WindowsManager implements Runnable, AbsListView.OnScrollListener {

    // 记录数
    int MaxCount = 0;

    // 页数
    int MaxPages = 0;

    SimpleAdapter adapter = null;
    int selectPosition = -1;

    /**
     * Built once by showList over bcdata. Later refreshes only call notifyDataSetChanged, so
     * bcdata must stay the same list object this adapter was given.
     */
    MIBaseAdapter specialAdapter;
    protected String baseurl = "";
    /**
     * Taken from the cType extra. 0 loads the bulletin list layout and starts the query; any other
     * value only loads news_list_view and sends nothing.
     */
    protected int contentType = 0;
    protected ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows shown in the list, one HashMap per broadcast, keyed by the names that showList binds.
     * setNewsData refills this list in place.
     */
    protected ArrayList<HashMap<String, Object>> bcdata = new ArrayList<HashMap<String, Object>>();
    
    protected String newurl = "";

    int pageIndex = 1;
    /**
     * Snapshot of SessionInfo's broadcast map, taken on each query reply or refresh. readDialog
     * looks up bulletin content here by id.
     */
    Map<Long, Broadcast> rtnMap = new HashMap<Long, Broadcast>();
    /**
     * Maps the sid of each read request that was sent to the bulletin id it marks, so a
     * Read_Bulletin_Res carrying that sid can find its broadcast. Only the first id for a sid is
     * kept.
     */
    Map<String, Long> reqReadBulletinMap = new HashMap<String, Long>();
    /**
     * False until showList has built specialAdapter. Decides whether a reply builds the list or
     * only redraws it.
     */
    boolean initType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity: 加入Activity容器
        ExitApplication.getInstance().addActivity(this);
        contentType = this.getIntent().getIntExtra("cType", 0);
        baseurl = this.getIntent().getStringExtra("url");
        newurl = this.getIntent().getStringExtra("newurl");
        initType = false;
        if (contentType == 0) {
            this.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
            this.setContentView(R.layout.broadcast_list_view);
            this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
            // Must be set before the first query reply, because showList binds the adapter to this
            // view.
            detailListView = (ListView) this.findViewById(R.id.listDataView);
            // handleMessage sets the progress to full on every message.
            this.setSecondaryProgress(Window.PROGRESS_END);
            showProcessDialog();
            reqBulletin();
        } else {
            this.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
            this.setContentView(R.layout.news_list_view);
            this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
        }
        setFootView(NewsActivity.this, 5);
        isRunning = true;
    }

    @Override
    protected void handleMessage(Message msg) {
        this.setProgress(Window.PROGRESS_END);
        switch (msg.what) {
        // 刷新数据 / 公告查询返回
        case 1:
        case SocketService.Bulletin_Query_Res:
            // Reads the session map rather than anything in msg, so the same path serves a query
            // reply and the message 1 sent after a read succeeds.
            rtnMap = SessionInfo.getBroadcastMap();
            initData();
            if (initType) {
                if (specialAdapter != null) {
                    specialAdapter.notifyDataSetChanged();
                }
            } else {
                showList();
            }
            isRunning = true;
            closeProcessDialog();
            break;
        // Only closes the progress dialog and shows a notice whose OK button does nothing; the
        // list is left as it was.
        case SocketService.What_TIMEOUT_REQ:
            closeProcessDialog();
            new AlertDialog.Builder(this).setIcon(R.drawable.logo_stdl).setTitle(R.string.TITLE_SYSTEM)
                    .setMessage(R.string.STATUS_REQ_TIME_OUT)
                    .setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            break;
        // 阅读公告返回
        case SocketService.Read_Bulletin_Res:
            IProto.ReadBulletinRes resRBR = (IProto.ReadBulletinRes) msg.obj;
            // Only a successful reply marks anything read; any other return code is dropped
            // without a message.
            if (resRBR.getRetCode() == SocketService.Ret_Success) {
                this.showToast(ResCode.getValue(String.valueOf(SocketService.Ret_Success)));
                // 阅读设置
                String packetid = resRBR.getSID();
                // Both checks are needed: the sid must belong to a request this activity sent, and
                // the broadcast must still be in the session map, otherwise bc would be null.
                if (reqReadBulletinMap.containsKey(packetid)
                        && SessionInfo.getBroadcastMap().containsKey(reqReadBulletinMap.get(packetid))) {
                    long bcid = reqReadBulletinMap.get(packetid);
                    Broadcast bc = SessionInfo.getBroadcastMap().get(bcid);
                    // The flag is set on the session's own Broadcast, which is put back under the
                    // same key. The list shows the change only after message 1 rebuilds bcdata.
                    bc.setRead(true);
                    SessionInfo.getBroadcastMap().put(bcid, bc);
                    Message message = new Message();
                    message.what = 1;
                    myRefreshHandler.sendEmptyMessage(message.what);
                }
            }
            break;
        // 请求发送失败
        case -1:
            closeProcessDialog();
            showToast(R.string.STATUS_REQ_TIME_OUT);
            break;
        }
    }

    private void showList() {

        // Each from key is read from a bcdata row and shown in the view at the same index in to.
        // For example, "readed" holds the output of readed() and goes to txtNewsReaded.
        String[] from = new String[] { "readed", "id", "title", "content", "author" };
        int[] to = new int[] { R.id.txtNewsReaded, R.id.txtNewsId, R.id.txtNewsTitle, R.id.txtNewsContent,
                R.id.txtNewsAuthor };
        int id = R.layout.news_list;

        specialAdapter = new MIBaseAdapter(this, bcdata, id, from, to);
        detailListView.setAdapter(specialAdapter);
        initType = true;
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                selectPosition = position;
                // position indexes bcdata directly, because the adapter was built on that list in
                // its sorted order.
                if (selectPosition >= 0 && bcdata.size() > 0) {
                    HashMap<?, ?> map = bcdata.get(selectPosition);
                    if (map.containsKey("id")) {
                        try {
                            // The row's id is stored as whatever getBulletinID returns, so it is
                            // passed through toString and parseLong. Any exception here is only
                            // printed.
                            Dialog dialog = (Dialog) readDialog(NewsActivity.this, Long.parseLong(map.get("id")
                                    .toString()));
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        specialAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the dialog without showing it. If the id is missing from rtnMap, the dialog has its
     * title and buttons but no message. OK sends the read request; Cancel does nothing.
     */
    protected Object readDialog(Context context, final long id) {
        String resultMsg = null;
        if (rtnMap.containsKey(id)) {
            Broadcast bc = rtnMap.get(id);
            resultMsg = bc.getBulletinContent();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.logo_stdl);
        builder.setTitle("公告");
        if (resultMsg != null) {
            builder.setMessage(resultMsg);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 发送公告已读请求
                readEnd(id);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        return builder.create();
    }

    /**
     * Called from the dialog's OK button. Returns whether CliNetMgr accepted the read request.
     */
    protected boolean readEnd(long id) {
        return readBulletinReq(id);
    }

    private boolean readBulletinReq(long id) {
        // A new sid is made for each request from the login id. It tags the packet and also keys
        // reqReadBulletinMap.
        String sid = this.getSid(SessionInfo.getUser().getLoginid());
        PacketReadBulletinReq pReadBulletinReq = new PacketReadBulletinReq(sid, SessionInfo.getUser().getLoginid(), id);
        byte[] sendData = null;
        try {
            sendData = pReadBulletinReq.packet();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean ret = CliNetMgr.send(sendData, sid, myRefreshHandler, SocketService.Read_Bulletin_Req);
        // The sid is recorded only when send succeeds, so a failed send leaves no pending entry.
        if (ret) {
            if (!reqReadBulletinMap.containsKey(sid)) {
                reqReadBulletinMap.put(sid, id);
            }
        }
        return ret;
    }

    /**
     * Sends a bulletin query whose reply reaches myRefreshHandler as Bulletin_Query_Res. Unlike
     * readBulletinReq, it sends nothing while SocketService.loginOk is false. In that case, or
     * when send fails, it posts -1 so the progress dialog closes.
     */
    void reqBulletin() {
        String sid = this.getSid(SessionInfo.getUser().getLoginid());
        PacketBulletinQueryReq pBulletinQueryReq = new PacketBulletinQueryReq(sid, SessionInfo.getUser().getLoginid());

        byte[] sendData = null;
        try {
            sendData = pBulletinQueryReq.packet();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean ret = false;
        if (SocketService.loginOk) {
            ret = CliNetMgr.send(sendData, sid, myRefreshHandler, SocketService.Bulletin_Query_Req);
        }
        if (!ret) {
            Message hMsg = new Message();
            hMsg.what = -1;
            myRefreshHandler.sendMessage(hMsg);
        }
    }

    private void initData() {
        // 公告
        setNewsData(rtnMap);

    }

    /**
     * Clears and refills bcdata rather than replacing it, which keeps the list that specialAdapter
     * holds. Each broadcast becomes one row. "titile" repeats "title", and "img" and "publishdate"
     * are not among the keys showList binds; "publishdate" is used for sorting.
     */
    void setNewsData(Map<Long, Broadcast> bcList) {
        if (bcdata == null) {
            bcdata = new ArrayList<HashMap<String, Object>>();
        }
        bcdata.clear();
        Iterator it = bcList.keySet().iterator();
        while (it.hasNext()) {
            long key = Long.parseLong(it.next().toString());
            Broadcast bc = bcList.get(key);
            HashMap<String, Object> hi = new HashMap<String, Object>();
            hi.put("title", bc.getBulletinHeader());
            hi.put("img", R.drawable.into_icon);
            hi.put("readed", readed(bc.isRead()));
            hi.put("id", bc.getBulletinID());
            hi.put("publishdate", TimeUtil.longTooDateStr(bc.getPublishDate()));
            hi.put("content", bc.getBulletinContent());
            hi.put("titile", bc.getBulletinHeader());
            hi.put("author", bc.getPublisherName());
            bcdata.add(hi);

        }
        // The sort runs after every row is added, so list positions match the newest-first order.
        if (bcdata.size() > 0) {
            // 排序
            Comparator cpt = new ComparatorOrderInfo();
            Collections.sort(bcdata, cpt);
        }
    }

    private String readed(boolean readed) {
        if (readed) {
            return "是";
        } else {
            return "否";
        }

    }

    /**
     * Orders rows by their "publishdate" string, descending. The result is newest first only when
     * TimeUtil.longTooDateStr produces text whose character order matches time order. Every row
     * needs a non-null publishdate.
     */
    public class ComparatorOrderInfo implements Comparator {
        public int compare(Object row0, Object row1) {
            HashMap<String, Object> map0 = (HashMap<String, Object>) row0;
            HashMap<String, Object> map1 = (HashMap<String, Object>) row1;
            String publishDate0 = (String) map0.get("publishdate");
            String publishDate1 = (String) map1.get("publishdate");

            // Negating compareTo reverses the order. If publishDate0 sorts before publishDate1 as
            // text, compareTo is negative and flag is positive, so row1 is placed first.
            int flag = publishDate0.compareTo(publishDate1) * -1;// 按发布时间降序
            return flag;
        }
    }

    /**
     * Parses refTime from its first character and formats the result as hour and minute. Input
     * that is null or the empty literal returns an empty string. Any exception, including a failed
     * parse, also ends with an empty string.
     */
    String toTime(String refTime) {
        String time = "";
        try {
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-m-dd H:mm:ss");
            ParsePosition pos1 = new ParsePosition(0);
            if (refTime != "" && refTime != null) {
                Date strtodate1 = formatter1.parse(refTime, pos1);
                SimpleDateFormat formatter2 = new SimpleDateFormat("H:mm");
                time = formatter2.format(strtodate1);
            }
        } catch (Exception e) {

        }
        return time;
    }

    @Override
    public void update() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Assigned only when contentType is 0. showList binds the adapter to it.
     */
    ListView detailListView;

    @Override
    public void run() {

    }

    @Override
    public void clean() {

    }

    /**
     * 收到Destroy时候调用
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProcessDialog();
        isRunning = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onDestroy both close the progress dialog and clear isRunning. handleMessage
        // sets isRunning back to true after a query reply.
        closeProcessDialog();
        isRunning = false;
    }
}
