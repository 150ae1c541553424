/*
 * Lists the user's closed positions. onCreate shows a progress dialog, sends one close-position
 * query and starts the timer. The first server reply (ClosePosition_Query_Res) carries the
 * position map: init turns it into sorted row maps in closes, showList binds them to the list, and
 * rtnData is set. From then on each timer tick reloads the map from SessionInfo and posts a
 * refresh, which rebuilds the rows in place and notifies the existing adapter. A failed send posts
 * a failure message that closes the dialog and shows the timeout toast.
 */
package com.dorlabex.goldtrade.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.client.business.req.PacketClosePositionQueryReq;
import com.dorlabex.goldtrade.client.info.ClosePositionDetail;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.sdk.MIBaseAdapter;
import com.dorlabex.goldtrade.util.DataUtility;
import com.dorlabex.goldtrade.util.TimeUtil;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 平仓类
 */
public class CloseActivity extends BaseActivity {

	/**
	 * loginid, userid and sid are filled from the session user each time reqClosePosition runs,
	 * and all three go into the query packet.
	 */
	private int loginid;

	private int userid;

	private String sid;

	/**
	 * Rows shown by the list, one map per closed position. init clears and refills this same list
	 * instance rather than replacing it.
	 */
	private List<HashMap<String, Object>> closes = new ArrayList<HashMap<String, Object>>();

	private MIBaseAdapter specialAdapter;

	/**
	 * False until showList has bound an adapter. handlerTimerTask uses it to choose between a
	 * first-time build and an in-place refresh.
	 */
	private boolean initType;

	/**
	 * Stays false until the first server reply, so timer ticks before then post nothing.
	 */
	private boolean rtnData = false;

	/**
	 * Closed positions keyed by a Long id. It is replaced by the reply payload and then by
	 * SessionInfo.getClosePositionMap() on each refresh tick.
	 */
	Map<Long, ClosePositionDetail> rtnMap = new HashMap<Long, ClosePositionDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, otherwise it
		// throws, so both feature requests come first.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON); // 标题栏左侧图标

		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_PROGRESS); // 开启进度显示
		setContentView(R.layout.main_close);
		
		// 底部菜单
		setFootView(CloseActivity.this, 5);
		// The left-icon drawable can only be set after FEATURE_LEFT_ICON was requested above.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.logo_stdl);
		// Setting the primary progress to PROGRESS_END in handlerMessage hides the bar once any reply
		// arrives.
		this.setSecondaryProgress(Window.PROGRESS_END);

		// The dialog is closed by every handlerMessage branch and by onPause or onDestroy.
		showProcessDialog();
		
		// 获取平仓查询数据
		this.reqClosePosition();
		
		// 开启定时器
		this.startRequestTimer();
	}

	/**
	 * 查询平仓情况
	 */
	boolean reqClosePosition() {
		UserInfo user = SessionInfo.getUser();
		loginid = user.getLoginid();
		userid = user.getUserid();
		initType = false;
		// getSid derives the session id from loginid. The same sid goes into the packet and into
		// CliNetMgr.send.
		sid = getSid(loginid);
		PacketClosePositionQueryReq closeQueryReq = new PacketClosePositionQueryReq(
				loginid, sid, userid);
		try {
			byte[] queryPak = closeQueryReq.packet();
			// If the session is not logged in or the send fails, -5 is posted so the dialog closes
			// and the timeout toast shows. The reply arrives as ClosePosition_Query_Res.
			if (!SocketService.loginOk
					|| !CliNetMgr.send(queryPak, sid, MIHandler,
							SocketService.ClosePosition_Query_Req)) {
				Message message = new Message();
				message.what = LocalMessage.ClosePosition_Query_FAIL;
				MIHandler.sendMessage(message);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The result is true whatever happened to the send.
		return true;
	}

	@Override
	protected void handlerTimerTask() {
		if (rtnData) {
			Message message = new Message();
			// Once showList has run, each tick picks up the latest session map and asks for an
			// in-place refresh. Before that, it asks for a full build.
			if (initType) {
				this.rtnMap = SessionInfo.getClosePositionMap();
				message.what = LocalMessage.ClosePosition_Query_Ref_Success;
			} else
				message.what = LocalMessage.ClosePosition_Query_Success;
			// Only the what code is posted. The Message object itself is not sent.
			MIHandler.sendEmptyMessage(message.what);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.cancelRequestTimer();
		this.closeProcessDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.cancelRequestTimer();
		this.closeProcessDialog();
	}

	@Override
	protected void handlerMessage(Message message) {
		this.setProgress(Window.PROGRESS_END);
		switch (message.what) {
		case SocketService.ClosePosition_Query_Res:
			// The reply payload must be a Map<Long, ClosePositionDetail>. A null payload makes
			// rtnMap.size() throw inside init, where the exception is caught and the list is left
			// empty.
			this.rtnMap = (Map<Long, ClosePositionDetail>) message.obj;
			init();
			showList();
			closeProcessDialog();
			// This is set after showList, so the first timer refresh only starts once the adapter
			// exists.
			rtnData = true;
			break;
		case LocalMessage.ClosePosition_Query_Success:
			this.init();
			showList();
			closeProcessDialog();
			break;
		case LocalMessage.ClosePosition_Query_Ref_Success:
			this.init();
			// The refresh reuses the adapter bound to closes. The null check covers a refresh
			// arriving before any adapter was created.
			if (specialAdapter != null)
				specialAdapter.notifyDataSetChanged();
			closeProcessDialog();
			break;
		case LocalMessage.ClosePosition_Query_FAIL:
			closeProcessDialog();
			super.showToast(R.string.STATUS_REQ_TIME_OUT);
			break;
		// Any other message code is treated as a timeout.
		default:
			this.setProgress(Window.PROGRESS_END);
			this.closeProcessDialog();
			super.showToast(R.string.STATUS_REQ_TIME_OUT);
			break;
		}

	}

	/**
	 * 显示列表
	 */
	private void showList() {
		// from and to are parallel arrays: the key at index i fills the view id at index i. The
		// "object" row entry is not displayed.
		String[] from = { "gname", "bs", "qty", "weight", "oprice", "cprice",
				"pl", "charge", "relationNo", "openTime", "no", "closetime" };
		int[] to = { R.id.txtGoodsName, R.id.txtBuyorSell, R.id.txtQty,
				R.id.txtWeight, R.id.txtOpenPrice, R.id.txtClosePrice,
				R.id.txtPL, R.id.txtCharge, R.id.txtOpenOrderNO,
				R.id.txtOpenDate, R.id.txtOrderNo, R.id.txtCloseDate };
		specialAdapter = new MIBaseAdapter(this, closes,
				R.layout.close_store_item, from, to);

		ListView listView = (ListView) findViewById(R.id.listDataView); // 列表化
		listView.setAdapter(specialAdapter);
		specialAdapter.notifyDataSetChanged();

		initType = true;
	}

	/**
	 * 初始化平仓内容
	 */
	private void init() {
		try {
			if (closes != null)
				this.closes.clear();
			// Rows whose conversion returns null are skipped, so closes can hold fewer rows than
			// rtnMap has entries.
			if (this.rtnMap.size() > 0) {
				Iterator<Long> iterator = this.rtnMap.keySet().iterator();
				while (iterator.hasNext()) {
					long key = iterator.next();
					ClosePositionDetail item = this.rtnMap.get(key);
					HashMap<String, Object> hashMap = this.setHashMapVal(item);
					if (hashMap != null)
						closes.add(hashMap);
				}
			}
			// Sorting compares the formatted close-time strings, so the order is lexicographic on
			// that text.
			if (closes.size() > 0) {
				ComparatorCloseOrder comparator = new ComparatorCloseOrder(); // 根据时间排序
				Collections.sort(closes, comparator);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置HashMap的值
	 */
	private HashMap<String, Object> setHashMapVal(ClosePositionDetail item) {
		HashMap<String, Object> hashMap;
		try {
			Integer commodityid = item.getCommodityId();
			// If the commodity id is not in the commodity map, this lookup throws. The catch then
			// returns null and the position is dropped from the list.
			double agreeUnit = SessionInfo
					.getInstance().getCommodityMap().get(
							item.getCommodityId()).getAgreeUnit();

			hashMap = new HashMap<String, Object>();
			hashMap.put("object", item);
			hashMap.put("no", item.getClosePositionId());
			hashMap.put("gname",
					SessionInfo
							.getInstance().getCommodityMap().get(
									item.getCommodityId())
							.getCommodityClassName());

			// Modes 0 and 2 show the quantity with 0 decimals, and mode 1 shows "-". All three
			// show the weight with 1 decimal. For any other mode, the row has no qty or weight
			// key.
			if ( SessionInfo.getInstance().getCommodityMap().get(
					item.getCommodityId()).getCommodityMode() == 0) {
				hashMap.put("qty", Utility.formatNumber(item.getQuantity(), 0));
				hashMap.put("weight", Utility.formatNumber(Utility.weight(item.getQuantity(),SessionInfo
						.getInstance().getCommodityMap().get(
								item.getCommodityId())),1));
			} 
			if (SessionInfo.getInstance().getCommodityMap().get(
					item.getCommodityId()).getCommodityMode() == 1) {
				hashMap.put("qty", "-");
				hashMap.put("weight", Utility.formatNumber(Utility.weight(item.getQuantity(),SessionInfo
						.getInstance().getCommodityMap().get(
								item.getCommodityId())),1));
			} 
			if (SessionInfo.getInstance().getCommodityMap().get(
					item.getCommodityId()).getCommodityMode() == 2) {
				hashMap.put("qty", Utility.formatNumber(item.getQuantity(), 0));
				hashMap.put("weight", Utility.formatNumber(Utility.weight(item.getQuantity(),SessionInfo
						.getInstance().getCommodityMap().get(
								item.getCommodityId())),1));
			} 
			hashMap.put("bs",
					DataUtility.formatToBuyOrSell(item.getCloseDirector()));
			hashMap.put("oprice",
					Utility.formatNumber(item.getHoldPrice(), commodityid));
			hashMap.put("cprice",
					Utility.formatNumber(item.getClosePrice(), commodityid));
			// Profit/loss comes from DataUtility.CountRealLoss using the close price, hold price,
			// quantity, close direction and the commodity's agreeUnit, shown with 2 decimals.
			hashMap.put("pl",
					Utility.formatNumber(
							DataUtility.CountRealLoss(item.getClosePrice(),
									item.getHoldPrice(), item.getQuantity(),
									item.getCloseDirector(), agreeUnit), 2));
			// The commission is negated for display: a commission of 3.5 is formatted as -3.5.
			hashMap.put("charge", Utility.formatNumber(item
					.getCommissionAmount() * -1.0, 2));
			hashMap.put("relationNo", item.getOpenPositionId());
			hashMap.put("openTime",
					TimeUtil.longTooDateStr(item.getOpenDate()));
			hashMap.put("closetime",
					TimeUtil.longTooDateStr(item.getCloseDate()));
		} catch (Exception e) {
			hashMap = null;
		}

		return hashMap;
	}

	/**
	 * 时间排序
	 */
	public class ComparatorCloseOrder implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			HashMap<String, Object> person1 = (HashMap<String, Object>) o1;
			HashMap<String, Object> person2 = (HashMap<String, Object>) o2;
			String field1 = ((String) person1.get("closetime"));
			String field2 = ((String) person2.get("closetime"));
			int flag = field1.compareTo(field2);
			return flag;
		}
	}

}
