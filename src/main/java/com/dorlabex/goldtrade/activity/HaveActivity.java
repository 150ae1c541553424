/*
 * Shows the user's open positions in two tabs: a detail list with one row per position, and a
 * group list built from the session's hold groups. Both lists are filtered to the home page's
 * current market. onCreate sends a hold-order query and starts a timer. The reply arrives in
 * handlerMessage, which stores the positions in rtnMap, rebuilds both row lists and binds the
 * adapters. After the first reply each timer tick rebuilds the rows so prices refresh, and
 * clicking a detail row opens a close screen, after a password check for market type 2 while
 * isGDSHLogin is false.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketEnergyPwdCertificateReq;
import com.dorlabex.goldtrade.client.business.req.PacketHoldOrderQueryReq;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.HoldOrderInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.ctrls.SpecialAdapter;
import com.dorlabex.goldtrade.sdk.MIBaseAdapter;
import com.dorlabex.goldtrade.util.DHHelper;
import com.dorlabex.goldtrade.util.DataUtility;
import com.dorlabex.goldtrade.util.TimeUtil;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 持仓Activity
 */
public class HaveActivity extends MIBaseTabActivity {

	static final int CANCLE_SLORDR = 11;
	static final int CANCLE_TPORDR = 12;
	static final int CANCLE = 13;

	/**
	 * False until showDetail first binds the adapters; until then the timer's refresh message is
	 * 1000, which builds adapters, and afterwards 2000, which only notifies them.
	 */
	private boolean initType;
	ListView detailListView;
	SpecialAdapter specialAdapter;
	MIBaseAdapter specialAdapterGroup;
	HashMap<String, String> haveGoodsCodes = new HashMap<String, String>();
	/**
	 * Rows of the group tab; the group adapter is built over this same list object, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	List<HashMap<String, Object>> haveGroups = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows of the detail tab, shared with specialAdapter the same way, and indexed by click
	 * position in the item click handler.
	 */
	List<HashMap<String, Object>> haveLists = new ArrayList<HashMap<String, Object>>();

	/**
	 * Latest positions from the query reply, keyed by position id; only a new reply replaces it,
	 * while timer refreshes reuse it.
	 */
	Map<Long, HoldOrderInfo> rtnMap = new HashMap<Long, HoldOrderInfo>();
	List list = new ArrayList();
	int noId = 0;
	/**
	 * Position of the last clicked or long-pressed detail row; -1 before any.
	 */
	int selectPosition = -1;
	long runnableInterval = 1000;
	/**
	 * Set by the first query reply; before that the timer only retries the query and posts no
	 * refresh.
	 */
	boolean rtnData = false;

	/**
	 * Holds the no, sl, tp, slorder and tporder values of the last clicked row, so tranToClose can
	 * open the close screen for that row after the password reply arrives.
	 */
	private long no;
	private String slorder;
	private String tporder;
	private String tp;
	private String sl;
	/**
	 * Text typed in the password dialog, read by reqEnergyPwdCertificate.
	 */
	private String energyPwd;

	private static final String TAG = "HaveActivity";

	@Override
	protected void handlerTimerTask() {
		Log.d(TAG, "handlerTimerTask");
		// reqHoldOrderInfo sets this flag to 1 once the query is sent, so a tick issues a new query
		// only after the flag is back at 0.
		if (LocalMessage.QUERY_HOLDORDERINFO_FLAG == 0) {
			reqHoldOrderInfo();
		}
		// Each tick after the first reply rebuilds the rows from the unchanged rtnMap, so current
		// quotes and floating profit/loss from the commodity map are picked up without a new
		// query.
		if (rtnData) {
			Log.d(TAG, "getdata ok");
			Message msg = new Message();
			if (initType) {
				msg.what = 2000;
			} else {
				msg.what = 1000;
			}
			MIHandler.sendEmptyMessage(msg.what);

		}
	}

	/**
	 * Dispatches replies and local events; the progress dialog opened in onCreate or by the
	 * password dialog is closed on every path except the timeout alert.
	 */
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		// -1 is posted when a hold-order query or a certificate request cannot be sent.
		case -1:
			closeProcessDialog();
			showToast(R.string.TIP_NOT_NETWORK);
			break;
		// A timed-out request ends this screen: OK returns to MobileTraderWindow and finishes this
		// activity.
		case SocketService.What_TIMEOUT_REQ:
			new AlertDialog.Builder(HaveActivity.this).setIcon(R.drawable.logo_stdl)
					.setTitle(R.string.TITLE_SYSTEM).setMessage(R.string.STATUS_REQ_TIME_OUT)
					.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							rtnToMobileTraderWindow();
							finish();
						}
					}).show();
			break;
		case SocketService.EnergyPwdCertificate_Res:
			closeProcessDialog();
			final IProto.EnergyPwdCertificateRes response = (IProto.EnergyPwdCertificateRes) msg.obj;
			// On success, loginEnergyFlag 0 only shows a first-login notice and opens nothing; any
			// other value goes on to the close screen for the row saved by the click.
			if (response.getRetCode() == SocketService.Ret_Success) {
				if (response.getLoginEnergyFlag() == 0) {
					AlertDialog dialogFirst = new AlertDialog.Builder(HaveActivity.this)
							.setIcon(R.drawable.logo_stdl).setTitle(R.string.TITLE_SYSTEM)
							.setMessage(R.string.TIP_FIRST_LOGIN_GDSH)
							.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					dialogFirst.setCanceledOnTouchOutside(false);
					dialogFirst.show();
				} else {
					tranToClose();
				}
			} else {
				// The return code is looked up as a string in ResCode; if the lookup throws, a
				// generic unknown-error toast is shown instead.
				try {
					showToast(ResCode.getValue(response.getRetCode() + ""));
				} catch (Exception e) {
					showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}
			}
			break;
		case 1000:
			initDetail();
			initGroup();
			showDetail();
			showGroup();
			setProgress(Window.PROGRESS_END);
			closeProcessDialog();
			break;
		case 2000:
			initDetail();
			initGroup();
			if (specialAdapter != null)
				specialAdapter.notifyDataSetChanged();
			if (specialAdapterGroup != null)
				specialAdapterGroup.notifyDataSetChanged();

			setProgress(Window.PROGRESS_END);
			closeProcessDialog();
			break;
		// Replaces rtnMap with the reply and rebuilds both lists with fresh adapters; setting
		// rtnData lets later timer ticks post refreshes.
		case SocketService.HoldOrder_Query_Res:
			rtnMap = (Map<Long, HoldOrderInfo>) msg.obj;
			initDetail();
			initGroup();
			showDetail();
			showGroup();

			setProgress(Window.PROGRESS_END);
			closeProcessDialog();
			rtnData = true;
			break;
		default:
			;

		}

	}

	void rtnToMobileTraderWindow() {
		Intent intent = new Intent(HaveActivity.this, MobileTraderWindow.class);
		startActivity(intent);
	}

	/**
	 * This marks the energy login as done, so later clicks skip the password dialog. It reuses the
	 * position fields saved by the click handler and, as a click does, opens TypeMarketCloseActivity
	 * for commodity modes 1 and 2 and MarketCloseActivity otherwise.
	 */
	protected void tranToClose() {
		HomePageBaseActivity.isGDSHLogin = true;
		Commodity commodity = getCommodityOnOrderId(Long.valueOf(no));
		if (commodity != null && (commodity.getCommodityMode() == 1 || commodity.getCommodityMode() == 2)) {
			toCloseOrder(Long.valueOf(no), sl, tp, slorder, tporder);
		} else {
			toCloseOldOrder(Long.valueOf(no), sl, tp, slorder, tporder);
		}
	}

	/**
	 * Refills haveLists from rtnMap, keeping only commodities whose enter market type equals the
	 * home page market when that market is 1 or 2; any other market value keeps no rows. The kept
	 * rows are then sorted by ComparatorOrderInfo.
	 */
	void initDetail() {

		try {
			if (haveLists != null)
				haveLists.clear();
			if (rtnMap.size() > 0) {
				Iterator<Long> keys = rtnMap.keySet().iterator();
				while (keys.hasNext()) {
					long key = keys.next();
					HoldOrderInfo item = rtnMap.get(key);
					Commodity c = SessionInfo.getInstance().getCommodityMap()
							.get(item.getCommodityId());
					if ((HomePageBaseActivity.iHomePageMarket == 1 && c.getEnterMarketType() == 1)
							|| (HomePageBaseActivity.iHomePageMarket == 2 && c.getEnterMarketType() == 2)) {
						HashMap<String, Object> tmpMap = setHashMapVal(item);
						if (tmpMap != null) {
							haveLists.add(tmpMap);
						}
					}
				}
				if (haveLists.size() > 0) {
					ComparatorOrderInfo mComparator = new ComparatorOrderInfo();
					Collections.sort(haveLists, mComparator);
				}
			}
		} catch (Exception e) {

			// An exception, for instance from a commodity id missing from the commodity map, is
			// printed and haveLists keeps the rows added before it, unsorted.
			e.printStackTrace();
		}

	}

	/**
	 * Refills haveGroups from the session's hold groups, a map from commodity id to entries keyed
	 * by an integer. It adds one row per non-null entry whose commodity passes the same market
	 * filter as initDetail. The rows are not sorted, so their order follows the maps' iteration
	 * order.
	 */
	void initGroup() {

		if (haveGroups != null)
			haveGroups.clear();
		HashMap<Integer, HashMap<Integer, HoldOrderInfo>> s = new HashMap<Integer, HashMap<Integer, HoldOrderInfo>>();
		Map<Integer, Map<Integer, HoldOrderInfo>> hois = SessionInfo.getHoldGroups();
		Iterator<Integer> iterator = hois.keySet().iterator();
		while (iterator.hasNext()) {
			Integer commodId = iterator.next();
			Commodity c = SessionInfo.getInstance().getCommodityMap().get(commodId);
			if ((HomePageBaseActivity.iHomePageMarket == 1 && c.getEnterMarketType() == 1)
					|| (HomePageBaseActivity.iHomePageMarket == 2 && c.getEnterMarketType() == 2)) {
				HashMap<Integer, HoldOrderInfo> tmpMap = new HashMap<Integer, HoldOrderInfo>();
				Map<Integer, HoldOrderInfo> hoiMap = hois.get(commodId);
				if (hoiMap.size() > 0) {
					Iterator<Integer> it = hoiMap.keySet().iterator();
					while (it.hasNext()) {
						Integer bs = it.next();
						HoldOrderInfo hoi = hoiMap.get(bs);
						if (hoi != null) {
							HashMap<String, Object> tmpMap1 = setHashMapVal(hoi);
							haveGroups.add(tmpMap1);
						}
					}
				}
			}

		}
	}

	/**
	 * Turns one position into a row keyed by the column names that showDetail and showGroup bind.
	 * Numbers become formatted strings, while the ids and the two limit order ids stay raw objects
	 * for the click handler.
	 */
	private HashMap<String, Object> setHashMapVal(HoldOrderInfo hoi) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		Commodity commodity = getCommodityOnCommodityId(hoi.getCommodityId());
		hashMap.put("object", "持仓单");
		hashMap.put("commodityId", hoi.getCommodityId());
		double agreeUnit = SessionInfo.getInstance().getCommodityMap().get(hoi.getCommodityId())
				.getAgreeUnit();
		hashMap.put("margin", hoi.getMargin());
		hashMap.put("openDirector", hoi.getOpenDirector());
		hashMap.put("no", hoi.getHoldPositionId());
		if (commodity != null) {
			hashMap.put("gname", commodity.getCommodityClassName());
			// Commodity mode decides the quantity cell: modes 0 and 2 show the open quantity with
			// no decimals and mode 1 shows "-". All three modes show the weight to one decimal,
			// and any other mode, or a null commodity, leaves qty and weight unset.
			if (commodity.getCommodityMode() == 0) {
				hashMap.put("qty",
						Utility.formatNumber(hoi.getOpenQuantity(), 0));
				hashMap.put("weight",
						Utility.formatNumber(Utility.weight(hoi.getOpenQuantity(), commodity), 1));
			}
			if (commodity.getCommodityMode() == 1) {
				hashMap.put("qty", "-");
				hashMap.put("weight",
						Utility.formatNumber(Utility.weight(hoi.getOpenQuantity(), commodity), 1));
			}
			if (commodity.getCommodityMode() == 2) {
				hashMap.put("qty",
						Utility.formatNumber(hoi.getOpenQuantity(), 0));
				hashMap.put("weight",
						Utility.formatNumber(Utility.weight(hoi.getOpenQuantity(), commodity), 1));
			}
		}
		hashMap.put("bs", DataUtility.formatToBuyOrSell(hoi.getOpenDirector()));
		hashMap.put("oprice",
				Utility.formatNumber(hoi.getOpenPrice(), new Integer(hoi.getCommodityId())));
		// The current price is taken from the side opposite the opening: direction 1 uses the
		// commodity's sell price and any other direction its buy price. It stays 0 when the
		// commodity id is not in the map.
		double cprice = 0;
		if (SessionInfo.getInstance().getCommodityMap().containsKey(hoi.getCommodityId())) {
			if (hoi.getOpenDirector() == 1) {
				cprice = SessionInfo.getInstance().getCommodityMap().get(hoi.getCommodityId())
						.getSellPrice();
			} else {
				cprice = SessionInfo.getInstance().getCommodityMap().get(hoi.getCommodityId())
						.getBuyPrice();
			}

		}
		hashMap.put("holdprice",
				Utility.formatNumber(hoi.getHoldPositionPrice(), Integer.valueOf(hoi.getCommodityId())));

		hashMap.put("slorder", hoi.getSlLimitOrderId());
		hashMap.put("tporder", hoi.getTpLimitOrderId());
		hashMap.put("sl", Utility.formatNumber(hoi.getSlPrice(), Integer.valueOf(hoi.getCommodityId())));
		hashMap.put("tp", Utility.formatNumber(hoi.getTpPrice(), Integer.valueOf(hoi.getCommodityId())));

		// A price of 0 or below counts as no quote, so both cells show "-". Otherwise floating
		// profit/loss is computed from that price, the hold price, quantity, direction and
		// agreeUnit, and formatted to two decimals.
		if (cprice > 0) {
			hashMap.put("cprice", Utility.formatNumber(cprice, Integer.valueOf(hoi.getCommodityId())));
			hashMap.put("fPL", Utility.formatNumber(DataUtility.CountFloatProfitLoss(
					cprice, hoi.getHoldPositionPrice(), hoi.getOpenQuantity(),
					hoi.getOpenDirector(), agreeUnit), 2));
		} else {
			hashMap.put("cprice", "-");
			hashMap.put("fPL", "-");
		}

		// Commission is negated for display, so a commission of 12.5 is formatted from -12.5.
		hashMap.put("charge", Utility.formatNumber(hoi.getCommissionAmount() * -1, 2));
		hashMap.put("accrual", Utility.formatNumber(hoi.getOverdueFindFund(), 2));
		// This formatted string is the sort key used by ComparatorOrderInfo.
		hashMap.put("openTime",
				TimeUtil.longTooDateStr(hoi.getOpenDate()));

		return hashMap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays true until onDestroy clears it.
		SocketService.HoldActity_Active = true;
		ExitApplication.getInstance().addActivity(HaveActivity.this);
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// Both flags start false, so the first query reply builds the adapters and the timer posts
		// no refresh before it.
		initType = false;
		rtnData = false;
		setContentView(R.layout.main_have);

		View detailTab = LayoutInflater.from(this).inflate(R.layout.tabmin, null);
		TextView detailText = (TextView) detailTab.findViewById(R.id.tab_label);
		detailText.setText(getText(R.string.TITLE_HAVE_DETAIL));

		View groupTab = LayoutInflater.from(this).inflate(R.layout.tabmin, null);
		TextView groupText = (TextView) groupTab.findViewById(R.id.tab_label);
		groupText.setText(getText(R.string.TITLE_HAVE_GROUP));

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("detailTab").setIndicator(detailTab)
				.setContent(R.id.Have_Detail_Tab));
		tabHost.addTab(tabHost.newTabSpec("groupTab").setIndicator(groupTab)
				.setContent(R.id.Have_Group_Tab));

		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.logo_stdl);

		// The dialog stays up until a query reply, a refresh message, a -1 failure or onPause
		// closes it.
		showProcessDialog();
		setFootView(HaveActivity.this, 5);
		detailListView = (ListView) findViewById(R.id.listDataView);
		setSecondaryProgress(Window.PROGRESS_END);

		// A query that cannot be sent is reported at once through -1; the timer still retries it
		// because reqHoldOrderInfo leaves the flag at 0.
		if (!reqHoldOrderInfo()) {
			Message msg = new Message();
			msg.what = -1;
			MIHandler.sendMessage(msg);
		}
		startTimer();
	}

	/**
	 * This returns false when not logged in, when packing fails, or when the send is refused. The
	 * flag is set to 1 only once the query is sent; otherwise it is 0, so the next tick tries again.
	 */
	private boolean reqHoldOrderInfo() {
		boolean ret = false;
		LocalMessage.QUERY_HOLDORDERINFO_FLAG = 0;
		if (SocketService.loginOk) {
			String sid = getSid(SessionInfo.getUser().getLoginid());
			PacketHoldOrderQueryReq pHoldOrderQueryReq = new PacketHoldOrderQueryReq(
					SessionInfo.getUser().getLoginid(), sid, SessionInfo.getUser()
							.getUserid());
			byte[] sendData;
			try {
				sendData = pHoldOrderQueryReq.packet();
			} catch (IOException e) {
				e.printStackTrace();
				return ret;
			}
			if (!CliNetMgr
					.send(sendData, sid, MIHandler, SocketService.HoldOrder_Query_Req)) {
				return ret;
			}
			LocalMessage.QUERY_HOLDORDERINFO_FLAG = 1;
			ret = true;
		}
		return ret;
	}

	/**
	 * Binds a new SpecialAdapter over haveLists, pairing each key in ListColumns with the view id
	 * at the same index in ListRowID, so the two arrays must keep the same length and order.
	 */
	private void showDetail() {
		String[] ListColumns = { "gname", "bs", "qty", "weight", "holdprice",
				"oprice", "cprice", "fPL", "sl", "tp", "charge", "accrual",
				"no", "openTime" };
		int[] ListRowID = { R.id.txtGoodsName, R.id.txtBuyorSell, R.id.txtQty,
				R.id.txtWeight, R.id.txtHoldprice, R.id.txtOpenPrice,
				R.id.txtClosePrice, R.id.txtFloatPL, R.id.txtSLPrice,
				R.id.txtTPPrice, R.id.txtCharge, R.id.txtAccrual,
				R.id.txtOrderNo, R.id.txtOpenDate };
		specialAdapter = new SpecialAdapter(HaveActivity.this,
				haveLists, R.layout.have_store_item_view, ListColumns,
				ListRowID);
		Drawable drawable = getResources().getDrawable(R.drawable.item_select_bg);
		detailListView.setSelector(drawable);
		detailListView.setAdapter(specialAdapter);
		detailListView.setFocusable(true);
		detailListView.setFocusableInTouchMode(true);
		// From here on the timer's refresh message only notifies the existing adapters.
		initType = true;
		detailListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPosition = position;
				// The clicked position indexes haveLists directly, which matches the list the
				// adapter shows because both refer to the same object.
				if (selectPosition >= 0 && haveLists.size() > 0) {
					HashMap rtnmap = haveLists.get(selectPosition);
					if (rtnmap.containsKey("no")) {
						try {
							Long key = Long.valueOf(rtnmap.get("no").toString());
							Commodity commodity = getCommodityOnOrderId(key);
							no = Long.parseLong(rtnmap.get("no").toString());
							sl = rtnmap.get("sl").toString();
							tp = rtnmap.get("tp").toString();
							slorder = rtnmap.get("slorder").toString();
							tporder = rtnmap.get("tporder").toString();
							if (commodity != null) {
								// Market type 2 rows need the password certificate first, and the
								// close screen is then opened from the reply handler through
								// tranToClose. All other rows open it here.
								if (commodity.getEnterMarketType() == 2 && !HomePageBaseActivity.isGDSHLogin) {
									energyPwdCertificateDialog();
								} else {
									// Mode 0 goes to MarketCloseActivity and modes 1 and 2 to
									// TypeMarketCloseActivity; any other mode, or a null
									// commodity, opens nothing.
									if (commodity.getCommodityMode() == 0) {
										toCloseOldOrder(
												Long.parseLong(rtnmap.get("no").toString()),
												rtnmap.get("sl").toString(),
												rtnmap.get("tp").toString(),
												rtnmap.get("slorder").toString(),
												rtnmap.get("tporder").toString());
									}
									if (commodity.getCommodityMode() == 1) {
										toCloseOrder(Long.parseLong(rtnmap.get("no").toString()),
												rtnmap.get("sl").toString(),
												rtnmap.get("tp").toString(),
												rtnmap.get("slorder").toString(),
												rtnmap.get("tporder").toString());
									}
									if (commodity.getCommodityMode() == 2) {
										toCloseOrder(Long.parseLong(rtnmap.get("no").toString()),
												rtnmap.get("sl").toString(),
												rtnmap.get("tp").toString(),
												rtnmap.get("slorder").toString(),
												rtnmap.get("tporder").toString());
									}
								}
							}
						} catch (Exception e) {
							// Any failure while reading the row or starting the screen is logged
							// and the click does nothing further.
							e.printStackTrace();
							Log.d(TAG, e.getMessage());
						}
					}

				}
			}
		});

		detailListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Returning false leaves the long press unconsumed, so the list goes on to its
				// context-menu handling.
				selectPosition = position;
				return false;
			}
		});
		detailListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
					}
				});

		specialAdapter.notifyDataSetChanged();
	}

	/**
	 * Finds a position's commodity through the session's hold-order map, not rtnMap. It returns
	 * null when that map is null, when the id is not in it, or when the commodity id has no entry.
	 */
	Commodity getCommodityOnOrderId(Long orderId) {
		Map<Long, HoldOrderInfo> holdmap = SessionInfo.getHoldOrderInfoMap();
		Map<Integer, Commodity> commodityMap = SessionInfo.getInstance()
				.getCommodityMap();
		Long key = orderId;
		Commodity commondity = null;
		if (holdmap != null) {
			HoldOrderInfo holdInfo = null;
			if (holdmap.containsKey(key)) {
				holdInfo = holdmap.get(key);
			}
			if (holdInfo != null) {
				int commodityid = holdInfo.getCommodityId();
				commondity = commodityMap.get(commodityid);
			}
		}
		return commondity;
	}

	/**
	 * Returns null when the id is not in the commodity map, which setHashMapVal checks before
	 * using the commodity.
	 */
	Commodity getCommodityOnCommodityId(int commodityId) {
		Map<Integer, Commodity> commodityMap = SessionInfo.getInstance()
				.getCommodityMap();
		Commodity commodity = null;
		if (commodityMap.containsKey(commodityId)) {
			commodity = commodityMap.get(commodityId);
		}
		return commodity;
	}

	/**
	 * Binds the group tab, where keys and view ids also pair by index. For example, the row's
	 * holdprice fills the view txtOpenPrice because both sit fifth in their arrays.
	 */
	private void showGroup() {
		String[] ListColumns = { "gname", "bs", "qty", "weight",
				"holdprice", "cprice", "fPL", "charge" };
		int[] ListRowID = { R.id.txtGoodsName, R.id.txtBuyorSell, R.id.txtQty,
				R.id.txtWeight, R.id.txtOpenPrice, R.id.txtClosePrice,
				R.id.txtFloatPL, R.id.txtCharge };
		specialAdapterGroup = new MIBaseAdapter(HaveActivity.this,
				haveGroups, R.layout.have_store_group_item_view,
				ListColumns, ListRowID);
		ListView listViewGroup = (ListView) findViewById(R.id.listDataViewGroup);
		listViewGroup.setAdapter(specialAdapterGroup);
		specialAdapterGroup.notifyDataSetChanged();
	}

	/**
	 * Both close launchers send the same five extras and request code 3003, which onActivityResult
	 * handles.
	 */
	void toCloseOldOrder(Long orderId, String slPrice, String tpPrice, String slOrder, String tpOrder) {
		Intent intent = new Intent(HaveActivity.this, MarketCloseActivity.class);
		intent.putExtra("ORDERID", orderId);
		intent.putExtra("slprice", slPrice);
		intent.putExtra("tpprice", tpPrice);
		intent.putExtra("slorder", slOrder);
		intent.putExtra("tporder", tpOrder);
		startActivityForResult(intent, 3003);
	}

	void toCloseOrder(Long orderId, String slPrice, String tpPrice, String slOrder, String tpOrder) {
		Intent intent = new Intent(HaveActivity.this, TypeMarketCloseActivity.class);
		intent.putExtra("ORDERID", orderId);
		intent.putExtra("slprice", slPrice);
		intent.putExtra("tpprice", tpPrice);
		intent.putExtra("slorder", slOrder);
		intent.putExtra("tporder", tpOrder);
		startActivityForResult(intent, 3003);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.e("", "getItemId=" + item.getItemId());
		int itemId = item.getItemId();
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocketService.HoldActity_Active = false;
		super.cancelTimer();
		closeProcessDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume starts the timer again.
		super.cancelTimer();
		closeProcessDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3003:
			// The positions are queried again only for results other than OK, such as a cancel.
			if (resultCode != RESULT_OK) {
				refresh();
			}
			break;
		default:
			;
		}
	}

	/**
	 * Sends the hold-order query and restarts the timer. Unlike reqHoldOrderInfo it does not check
	 * loginOk, changes no query flag and posts no -1 on a failed send.
	 */
	void refresh() {
		String sid = getSid(SessionInfo.getUser().getLoginid());

		PacketHoldOrderQueryReq pHoldOrderQueryReq = new PacketHoldOrderQueryReq(
				SessionInfo.getUser().getLoginid(), sid, SessionInfo.getUser()
						.getUserid());
		byte[] sendData = null;
		try {
			sendData = pHoldOrderQueryReq.packet();
		} catch (IOException e) {
			e.printStackTrace();
		}
		CliNetMgr.send(sendData, sid, MIHandler, SocketService.HoldOrder_Query_Req);
		startTimer();
	}

	/**
	 * The dialog can be left only by its buttons. OK reads the password, sends the certificate
	 * request and shows the progress dialog that the reply handler closes, while Cancel leaves the
	 * row unopened.
	 */
	void energyPwdCertificateDialog() {
		final View layout = LayoutInflater.from(this).inflate(R.layout.energy_pwd_certificate_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(HaveActivity.this)
				.setIcon(R.drawable.logo_stdl)
				.setTitle("请输入示例能源市场登录密码").setView(layout)
				.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText etPwd = (EditText) layout.findViewById(R.id.etPwd);
						energyPwd = etPwd.getText().toString();
						reqEnergyPwdCertificate();
						showProcessDialog();
					}
				}).setNegativeButton(R.string.BUTTON_CANCLE, null).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	void reqEnergyPwdCertificate() {
		String sid = getSid(SessionInfo.getUser().getLoginid());
		PacketEnergyPwdCertificateReq packet = new PacketEnergyPwdCertificateReq(sid
				, SessionInfo.getUser().getLoginid(), SessionInfo.getUser().getAccount(), energyPwd);
		try {
			byte[] sendData = packet.packet();
			// The send happens first; a -1 message follows if the send was refused, or if login or
			// the key exchange is not complete.
			boolean ret = CliNetMgr.send(sendData, sid, MIHandler, SocketService.EnergyPwdCertificate_Req);
			if (!SocketService.loginOk || !DHHelper.ExChangeCheckKeyOk || !ret) {
				Message msg = new Message();
				msg.what = -1;
				MIHandler.sendMessage(msg);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders row maps by comparing their openTime strings lexicographically, so rows come out in
	 * ascending string order of the formatted open time.
	 */
	public class ComparatorOrderInfo implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {

			HashMap<String, Object> hashMap = (HashMap<String, Object>) arg0;
			HashMap<String, Object> hashMap2 = (HashMap<String, Object>) arg1;

			String openTime = (String) hashMap.get("openTime");
			String openTime1 = (String) hashMap2.get("openTime");
			int flag = openTime.compareTo(openTime1);

			return flag;
		}

	}
}
