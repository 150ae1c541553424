/*
 * Shows the logged-in user's account summary as a seven-row title/content list: usable equity,
 * balance, floating P/L, available funds, occupied margin, frozen margin and risk rate. On create
 * and on each timer tick, it sends an account query through CliNetMgr. It also sends hold-order
 * and limit-order queries, but only when their static LocalMessage flags are 0. The
 * Account_Query_Res reply triggers loadData, which combines the reply's balance with hold orders,
 * limit orders and commodity prices held in SessionInfo. reqData blocks a new account query while
 * one is outstanding; a reply, a timeout or a network-error message clears it.
 */
package com.dorlabex.goldtrade.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketAccountQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketHoldOrderQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketLimitOrderQueryReq;
import com.dorlabex.goldtrade.client.info.HoldOrderInfo;
import com.dorlabex.goldtrade.client.info.LimitOrderInfo;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.sdk.MIBaseAdapter;
import com.dorlabex.goldtrade.util.DHHelper;
import com.dorlabex.goldtrade.util.DataUtility;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能：当前账户信息展示
 */
public class AccountActivity extends BaseActivity {
	
	/**
	 * 类标识
	 */
	String TAG = "AccountActivity";
	/**
	 * 登录标识
	 */
	private int loginid;
	/**
	 * 用户的唯一标识
	 */
	private int userid;
	/**
	 * 数据列表
	 */
	private List<HashMap<String, Object>> aisks = new ArrayList<HashMap<String, Object>>();
	/**
	 * 适配器
	 */
	private MIBaseAdapter specialAdapter;
	/**
	 * 初始化标识
	 */
	boolean initType;
	/**
	 * 数据请求标识 避免重复请求
	 */
	boolean reqData;

	/**
	 * 初始化界面。显示加载进度条，判断是第一次加载还是定时刷新
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// This static flag marks the account screen as active while it exists; onDestroy clears
		// it.
		SocketService.AccountActity_Active = true;
		ExitApplication.getInstance().addActivity(this);
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);// 设置进度条
		setContentView(R.layout.main_account);
		setFootView(this, 5);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.logo_stdl);
		setSecondaryProgress(Window.PROGRESS_END);
		showProcessDialog();
		// While initType is false, no adapter exists yet; the first successful reply builds it
		// through showList.
		initType = false;
		// 请求状态记录。
		reqData = false;
		// 查询持仓单信息。
		if (LocalMessage.QUERY_HOLDORDERINFO_FLAG == 0) {
			// A nonzero flag skips the query; within this class, only a failed send resets the
			// flag to 0.
			reqHoldOrderInfo();
		}
		// 查询限价单信息。
		if (LocalMessage.QUERY_LIMITORDERINFO_FLAG == 0) {
			reqLimitOrderInfo();
		}
		// 查询账户信息。
		boolean result = reqAccount();
		// The refresh timer starts only if the first account query was sent; after a failure, no
		// timer runs on this screen.
		if (result) {
			// 定时更新数据
			startRequestTimer();
		}
	}

	/**
	 * 限价单信息申请。
	 */
	private void reqLimitOrderInfo() {
		// The flag is set before sending; a send that fails sets it back to 0, so the timer tries
		// this query again.
		LocalMessage.QUERY_LIMITORDERINFO_FLAG = 1;
		String sid = getSid(SessionInfo.getUser().getLoginid());
		PacketLimitOrderQueryReq pLimitOrderQueryReq = new PacketLimitOrderQueryReq(
				SessionInfo.getUser().getLoginid(), sid, SessionInfo.getUser()
						.getUserid());
		byte[] sendData = null;
		try {
			sendData = pLimitOrderQueryReq.packet();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// The send gets a null handler, unlike the account query, which passes MIHandler.
		boolean ret = CliNetMgr.send(sendData, sid, null,
				SocketService.LimitOrder_Query_Req);
		if (!ret) {
			LocalMessage.QUERY_LIMITORDERINFO_FLAG = 0;
		}
		// A logged-out state, an unfinished key check or a failed send each post what=-1. That
		// message closes the dialog, shows the no-network toast and clears reqData.
		if (!SocketService.loginOk || !DHHelper.ExChangeCheckKeyOk || !ret) {
			Log.d(TAG, "限价单查询出现异常:网络异常!");
			Message message = new Message();
			message.what = -1;
			MIHandler.sendMessage(message);
		}
	}

	/**
	 * 持仓单信息申请。
	 */
	private void reqHoldOrderInfo() {
		// The flag is set before sending, as in reqLimitOrderInfo, so a timer tick does not queue
		// a second hold query.
		LocalMessage.QUERY_HOLDORDERINFO_FLAG = 1;
		String sid = getSid(SessionInfo.getUser().getLoginid());
		PacketHoldOrderQueryReq pHoldOrderQueryReq = new PacketHoldOrderQueryReq(
				SessionInfo.getUser().getLoginid(), sid, SessionInfo.getUser()
						.getUserid());
		byte[] sendData = null;
		try {
			sendData = pHoldOrderQueryReq.packet();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		boolean ret = CliNetMgr.send(sendData, sid, null,
				SocketService.HoldOrder_Query_Req);
		// 发送失败时标志回到0，定时器会再次查询
		if (!ret) {
			LocalMessage.QUERY_HOLDORDERINFO_FLAG = 0;
		}
		if (!SocketService.loginOk || !DHHelper.ExChangeCheckKeyOk || !ret) {
			Log.d(TAG, "持仓单查询出现异常:网络异常!");
			Message message = new Message();
			message.what = -1;
			MIHandler.sendMessage(message);
		}
	}

	/**
	 * 消息机制处理函数。
	 * 
	 * @param msg
	 */
	@Override
	protected void handlerMessage(Message msg) {
		setProgress(Window.PROGRESS_END);
		switch (msg.what) {
		// Clearing reqData lets the next timer tick send a fresh account query.
		case SocketService.What_TIMEOUT_REQ:
			closeProcessDialog();
			showToast(R.string.STATUS_REQ_TIME_OUT);
			reqData = false;
			break;
		case -1:
			closeProcessDialog();
			showToast(R.string.TIP_NOT_NETWORK);
			reqData = false;
			break;
		// A non-success return code leaves the list unchanged but still closes the dialog and
		// clears reqData.
		case SocketService.Account_Query_Res:
			IProto.AccountQueryRes res = (IProto.AccountQueryRes) msg.obj;
			int status = res.getRetCode();
			// 查询成功
			if ((status == SocketService.Ret_Success)) {
				// 列表已显示时只刷新数据
				if (initType) {
					// Once the list is shown, the same aisks list is refilled and the existing
					// adapter is notified instead of being rebuilt.
					loadData(res);
					if (specialAdapter != null) {
						specialAdapter.notifyDataSetChanged();
					}
				} else {
					loadData(res);
					showList();
				}
			}
			closeProcessDialog();
			reqData = false;
			break;
		default:
			// Other message codes close the dialog but leave reqData as it was.
			closeProcessDialog();
			break;
		}
	}

	/**
	 * 定时更新数据。 此函数由定时器自动调用。
	 */
	@Override
	protected void handlerTimerTask() {
		try {
			// Nothing is sent while logged out; any exception is caught and logged so that it does
			// not escape the timer callback.
			if (SocketService.loginOk) {
				reqAccount();
				if (LocalMessage.QUERY_HOLDORDERINFO_FLAG == 0) {
					reqHoldOrderInfo();
				}
				if (LocalMessage.QUERY_LIMITORDERINFO_FLAG == 0) {
					reqLimitOrderInfo();
				}
			}

		} catch (Exception ex) {
			Log.d(TAG, "timer error:" + ex.getMessage());
		}
	}

	/**
	 * 加载需要显示的数据
	 * 
	 * @param res
	 */
	private void loadData(IProto.AccountQueryRes res) {
		// Hold orders are grouped by commodity id, and each group maps an Integer key to a
		// HoldOrderInfo.
		Map<Integer, Map<Integer, HoldOrderInfo>> hois = SessionInfo
				.getHoldGroups();
		double fpl = 0d;
		// 占用保证金--累计，默认为0
		double margin = 0d;
		// 累计map中所有信息
		if (hois != null) {
			Iterator<Integer> iterator = hois.keySet().iterator();
			Integer commodId;
			while (iterator.hasNext()) {
				commodId = iterator.next();
				Map<Integer, HoldOrderInfo> map = new HashMap<Integer, HoldOrderInfo>();
				map = hois.get(commodId);
				if (map.size() > 0) {
					Iterator<Integer> it = map.keySet().iterator();
					Integer bs;
					HoldOrderInfo hoi;
					while (it.hasNext()) {
						bs = it.next();
						// 每一个持仓订单
						hoi = map.get(bs);
						if (hoi != null) {
							// Floating P/L is added only for commodities found in the commodity
							// map, but margin is summed for every non-null hold order.
							if (SessionInfo.getInstance().getCommodityMap()
									.containsKey(hoi.getCommodityId())) {
								double agreeUnit = SessionInfo
										.getInstance().getCommodityMap().get(
												hoi.getCommodityId()).getAgreeUnit();
								double cprice = 0;
								// Open direction 1 is valued at the commodity's sell price; any
								// other direction uses its buy price.
								if (hoi.getOpenDirector() == 1)// 多仓平仓价就是卖出价
									cprice = SessionInfo
											.getInstance().getCommodityMap().get(
													hoi.getCommodityId())
											.getSellPrice();
								else
									cprice = SessionInfo
											.getInstance().getCommodityMap().get(
													hoi.getCommodityId())
											.getBuyPrice();
								fpl = fpl
										+ DataUtility.CountFloatProfitLoss(
												cprice, hoi
														.getHoldPositionPrice(),
												hoi.getOpenQuantity(), hoi
														.getOpenDirector(),
												agreeUnit);
							}
							// 保证金累加
							margin = margin + hoi.getMargin();
						}
					}
				}
			}
		}
		// The list is cleared and refilled in place, so the row order stays fixed at seven
		// entries.
		aisks.clear();
		HashMap<String, Object> hp1, hp2, hp3, hp4, hp5, hp6, hp7;
		// 使用权益=账户余额+浮动盈亏
		double useValue = res.getAmount() + fpl;
		// 占用保证金--持仓
		double engrossMargin = margin;
		// 冻结保证金--限价单
		double freezeMargin = countFreezeMargin();
		hp1 = new HashMap<String, Object>();
		hp1.put("title", getText(R.string.TITLE_USE_VALUE));
		hp1.put("content", Utility.formatNumber(useValue, 2));
		aisks.add(hp1);
		hp2 = new HashMap<String, Object>();
		hp2.put("title", getText(R.string.TITLE_REMAIN));
		hp2.put("content", Utility.formatNumber(res.getAmount(), 2));
		aisks.add(hp2);
		hp3 = new HashMap<String, Object>();
		hp3.put("title", getText(R.string.TITLE_FLOAT_PL));
		// A P/L of exactly zero is shown as "-" rather than as a number.
		if ((fpl > 0) || (fpl < 0)) {
			hp3.put("content", Utility.formatNumber(fpl, 2));
		} else {
			hp3.put("content", "-");
		}
		aisks.add(hp3);
		hp4 = new HashMap<String, Object>();
		// 可用资金=使用权益-占用保证金--持仓-冻结保证金--限价单
		double useMargin = useValue - engrossMargin - freezeMargin;
		hp4.put("title", getText(R.string.TITLE_USE_MARGIN));
		hp4.put("content", Utility.formatNumber(useMargin, 2));
		aisks.add(hp4);
		hp5 = new HashMap<String, Object>();
		hp5.put("title", getText(R.string.TITLE_ENGROSS_MARGIN));
		hp5.put("content", Utility.formatNumber(margin, 2));
		aisks.add(hp5);
		hp6 = new HashMap<String, Object>();
		hp6.put("title", getText(R.string.TITLE_FREEZE_MARGIN));
		// Frozen margin is formatted without rounding, unlike the other money rows.
		hp6.put("content", Utility.formatNumberNoRounding(freezeMargin, 2));
		aisks.add(hp6);
		hp7 = new HashMap<String, Object>();
		// 风险率=使用权益/占用保证金
		if (engrossMargin < 0.01) {
			hp7.put("title", getText(R.string.TITLE_RISK_VALUE));
			hp7.put("content", "99999.00%");
		} else {
			double riskValue = useValue
					/ (engrossMargin) * 100;
			// Ratios above 99999 are shown at the same cap.
			if (riskValue > 99999) {
				hp7.put("title", getText(R.string.TITLE_RISK_VALUE));
				hp7.put("content", "99999.00%");
			} else {
				hp7.put("title", getText(R.string.TITLE_RISK_VALUE));
				hp7.put("content", Utility.formatNumber(riskValue, 2) + "%");
			}
		}
		aisks.add(hp7);
	}

	/**
	 * 计算冻结保证金
	 * 
	 * @return
	 */
	private double countFreezeMargin() {
		// 冻结保证金--限价单
		double freezeMargin = 0d;
		Map<Long, LimitOrderInfo> loiMap = new HashMap<Long, LimitOrderInfo>();
		loiMap = SessionInfo.getLimitOrderInfoMap();
		// Sums getFreezeMargin over every non-null limit order held in SessionInfo; an empty map
		// gives 0.
		if (loiMap.size() > 0) {
			Iterator<Long> it = loiMap.keySet().iterator();
			Long limitOrderId;
			LimitOrderInfo loi;
			while (it.hasNext()) {
				limitOrderId = it.next();
				// 每一个限价单
				loi = loiMap.get(limitOrderId);
				if (loi != null) {
					freezeMargin = freezeMargin + loi.getFreezeMargin();
				}
			}
		}
		return freezeMargin;
	}

	/**
	 * 界面销毁，关闭定时器，标记当前Activity非活动状态
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag and cancelling the timer stop the periodic queries once the screen is
		// gone.
		SocketService.AccountActity_Active = false;
		cancelRequestTimer();
		closeProcessDialog();
	}

	/**
	 * 显示列表信息
	 */
	private void showList() {
		String keyStrArray[] = { "title", "content" };
		int idArray[] = { R.id.txtTitle, R.id.txtContent };
		// Once initType is true, later successful replies only refresh the data.
		initType = true;
		specialAdapter = new MIBaseAdapter(this, aisks,
				R.layout.account_list_item, keyStrArray, idArray);
		((ListView) findViewById(R.id.listDataView)).setAdapter(specialAdapter);
		specialAdapter.notifyDataSetChanged();
	}

	/**
	 * 账户查询时间处理
	 * 
	 * @return
	 */
	private boolean reqAccount() {
		boolean result = true;
		byte[] accountdata = null;
		// While a query is outstanding, no packet is sent and true is returned, so the caller does
		// not treat the call as a failure.
		if (!reqData) {
			UserInfo user = SessionInfo.getUser();
			loginid = user.getLoginid();
			userid = user.getUserid();
			String sid = getSid(loginid);
			PacketAccountQueryReq accountPacket = new PacketAccountQueryReq(
					loginid, sid, userid);
			try {
				accountdata = accountPacket.packet();
				// 仅在已登录且密钥交换成功时发送
				if (!SocketService.loginOk || !DHHelper.ExChangeCheckKeyOk
						|| !CliNetMgr.send(accountdata, sid, MIHandler,
								SocketService.Account_Query_Req)) {
					Message message = new Message();
					message.what = -1;
					MIHandler.sendMessage(message);
					return false;
				}
			} catch (UnknownHostException e) {
				// Packet-building exceptions return false without posting what=-1, so no toast is
				// shown.
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// reqData is set only after a successful send; handlerMessage clears it when the
			// reply, a timeout or an error arrives.
			reqData = true;
		} else {
			result = reqData;
		}
		return result;
	}
}
