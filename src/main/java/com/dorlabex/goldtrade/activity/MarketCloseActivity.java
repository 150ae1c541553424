/*
 * Shows a screen that closes a held position at the market price. onCreate reads the order id and
 * the stop-loss and take-profit values from the intent, and initData uses them to fill the goods
 * name, quantity choices, held price and pt settings from the session's hold and commodity maps. A
 * timer from the base class then calls handlerTimerTask, which copies the current quote for the
 * goods code into buyPrice and sellPrice and posts a message. handlerMessage shows these values.
 * The send button runs check and an optional confirmation, and then requestOrder. requestOrder
 * sends a close request whose response or failure comes back to MyHandler, and a success finishes
 * the screen.
 */
package com.dorlabex.goldtrade.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.MarketActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.cfg.SystemConfig;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketClosePositionReq;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.HoldOrderInfo;
import com.dorlabex.goldtrade.client.info.Quote;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.util.DataUtility;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;
import java.util.Map;

public class MarketCloseActivity extends MarketActivity {


	/**
	 * Filled in requestOrder from the quote on the side opposite the held position; it keeps its
	 * last value, 0.0 at first, when openDirector is neither 1 nor 2.
	 */
	private double price;
	private String slprice;
	private String tpprice;
	private String slorder;
	private String tporder;
	private String buyPrice;
	private String sellPrice;
	private Commodity  commondity;
	/**
	 * Set from the hold record: 1 is a buy position and 2 a sell position.
	 */
	private int openDirector;
	private long holdPositionID;
	private HoldOrderInfo holdInfo;
	private int goodcode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static flag that stays true while this screen exists; onDestroy clears it.
		SocketService.Market_Close_OrderActity_Active = true;
		ExitApplication.getInstance().addActivity(this);
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.market_close_order);

		setFootView(this,10);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
		initToolBar(R.id.TBView);
		

		initView();

		
		Bundle cBundle = getIntent().getExtras();
		if (cBundle != null) {
			long orderId = cBundle.getLong("ORDERID", 0);
			slprice = cBundle.getString("slprice");
			tpprice = cBundle.getString("tpprice");
			slorder = cBundle.getString("slorder");
			tporder = cBundle.getString("tporder");

			// Without a positive id nothing is loaded: no goods code, no quantity list and no
			// quote timer.
			if (orderId > 0) {
				initData(orderId);
				
			}

		}

		setButtonTitle(
				R.string.BUTTON_MARKET_CLOSE, 
				R.string.BUTTON_LIMIT_CLOSE,
				R.string.BUTTON_MARKET_CREATE_DELIVERY);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btnBuyOrSell:
			buyOrSell();
			break;
		case R.id.btnReset:
			reSet();
			break;
		case R.id.btnLimit:
			// Reuses the intent field from the base class when one exists, so only the target
			// class and the four price extras are set here.
			if (intent != null) {
				intent.setClass(this, LimitCloseActivity.class);
			} else {
				intent = new Intent(this, LimitCloseActivity.class);
			}
			intent.putExtra("slprice", slprice);
			intent.putExtra("tpprice", tpprice);
			intent.putExtra("slorder", slorder);
			intent.putExtra("tporder", tporder);
			startActivity(intent);
			finish();
			break;
		}

	}

	/**
	 * 读取持仓的数据信息
	 * 
	 * @param orderId
	 */
	private void initData(long orderId) {
		Map<Long, HoldOrderInfo> holdmap = SessionInfo.getHoldOrderInfoMap();
		Map<Integer, Commodity> commodityMap = SessionInfo.getInstance().getCommodityMap();
		Long key = orderId;
		if (holdmap != null) {
			if (holdmap.containsKey(key)) {
				holdInfo = holdmap.get(key);
			}

			// Stays null when the order id is not in the hold map, and the screen is then left
			// empty.
			if (holdInfo != null) {
				holdPositionID = holdInfo.getHoldPositionId();
				int commodityid = holdInfo.getCommodityId();
				goodcode = commodityid;
				commondity = commodityMap.get(commodityid);

				setGoodsCode(String.valueOf(commodityid));

				setPt(super.getDefaultPtValue());

				getTxtGoodsName().setText(commondity.getCommodityClassName());
				getTxtQty().setText(DataUtility.fromatString("%s", new Object[]{holdInfo.getOpenQuantity()}));

				// 'E' when a positive stop-loss or take-profit price was passed in, otherwise 'A';
				// the value goes to the base class through setCx.
				char cxType = 'A';
				if ((slprice.length() > 0 && Double.parseDouble(slprice) > 0) || (tpprice.length() > 0 && Double.parseDouble(tpprice) > 0)) {
					cxType = 'E';
				}
				super.setCx(cxType);
				openDirector = holdInfo.getOpenDirector();

				TextView txtHaveOrderInfo = (TextView) findViewById(R.id.txtHaveOrderInfo);
				TextView txtHavePrice = (TextView) findViewById(R.id.txtHavePrice);
				if (holdInfo.getOpenDirector() == 1) {
					if (txtHaveOrderInfo != null) {
						txtHaveOrderInfo.setText(getText(R.string.buy_price));

					}
					if (txtHavePrice != null) {
						txtHavePrice.setText(Utility.formatNumber(holdInfo.getHoldPositionPrice(), Integer.valueOf(getGoodsCode())));
					}
				} else if (holdInfo.getOpenDirector() == 2) {
					if (txtHaveOrderInfo != null) {
						txtHaveOrderInfo.setText(getText(R.string.sell_price));
					}
					if (txtHavePrice != null) {
						txtHavePrice.setText(Utility.formatNumber(holdInfo.getHoldPositionPrice(), Integer.valueOf(getGoodsCode())));
					}
				}

				setNumericDownUpViewReverseQty(getMinQty(), getIncPtvalue(), getMaxQty(), getMinQty());
				setNumericDownUpDecimal(1);
				// The only place the quote timer starts, so quotes refresh only for a found
				// position.
				super.startRequestTimer();
				if (holdInfo.getOpenQuantity() >= 1) {
					int min = 1;
					if (getMinQty() >= 1) {
						min = super.getMinQty();
					}

					// Example: open quantity 5 and minimum 2 give the choices {"2","3","4","5"}; a
					// minimum under 1 is raised to 1, and a minimum above the held amount leaves
					// the list unset.
					if (min <= holdInfo.getOpenQuantity()) {
						String[] m = new String[holdInfo.getOpenQuantity() - min + 1];
						int index = 0;
						for (int i = min; i <= holdInfo.getOpenQuantity(); i++) {
							m[index] = String.valueOf(i);
							index++;
						}

						initQty(m);
					}

				}
			}
		}
	}

	/**
	 * 定时器方法
	 */
	@Override
	protected void handlerTimerTask() {
		Map<Integer, Quote> quoteMap = SessionInfo.getInstance().getQuoteMap();

		// With a null or empty map nothing is posted, so the shown prices keep their last values.
		if (quoteMap != null && quoteMap.size() > 0) {
			// A missing goods code becomes key -1, which is not found, so the prices are cleared.
			Integer key = Integer.valueOf(super.getGoodsCode() == null ? "-1" : super.getGoodsCode());

			if (quoteMap.containsKey(key)) {

				Quote q = quoteMap.get(key);
				buyPrice = Utility.formatNumber(q.getBuyprice(), key);
				sellPrice = Utility.formatNumber(q.getSellprice(), key);

				Message msg = new Message();
				msg.what = LocalMessage.Refresh_Quote;
				MIHandler.sendMessage(msg);

			} else {
				Message msg = new Message();
				msg.what = LocalMessage.Refresh_Quote_Null;
				MIHandler.sendMessage(msg);

			}
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		// Every message other than Refresh_Quote that reaches this method, not just
		// Refresh_Quote_Null, clears both price fields.
		switch (msg.what) {
		case LocalMessage.Refresh_Quote:
			if (super.getGoodsCode() != null && !"".equals(super.getGoodsCode())) {

				getTxtAskPrice().setText(buyPrice);
				getTxtBidPrice().setText(sellPrice);
			}
			break;
		default:
			getTxtAskPrice().setText("");
			getTxtBidPrice().setText("");

		}

	}

	/**
	 * 初始化委托数量
	 * 
	 * @param m
	 *            根据最小数量和持仓量 从而展现委托数量
	 */
	private void initQty(String[] m) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.activity_auto_complete_new_style, m);
		// The high threshold keeps typing from opening the list; a touch lowers it to 1 and opens
		// the list.
		super.getTxtQty().setThreshold(1000);
		super.getTxtQty().setAdapter(adapter);
		super.getTxtQty().setText(m[0]);
		super.getTxtQty().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				getTxtQty().setThreshold(1);
				getTxtQty().showDropDown();

				// Returns false so the field still handles the touch normally.
				return false;
			}
		});

		getTxtQty().setAdapter(adapter);
		// The text ends up as the last choice, the whole open quantity, so by default the full
		// position is closed.
		getTxtQty().setText(m[m.length - 1]);

	}

	/**
	 * 买卖操作
	 */
	private void buyOrSell() {
		if(check()){
			if (SystemConfig.isMarketCloseOrderTip()) {
				// Only the positive button sends the order; any other choice does nothing.
				showYesNoMessageDialog(R.string.TIP_MARKET_CLOSE_ORDER_DEFINE, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							requestOrder();
						}
					}
				}).show();
			} else {
				requestOrder();
			}
		}
		
	}

	/**
	 * 对数据进行检查
	 * 
	 * @return
	 */
	private boolean check() {
		// Sending is blocked while either quote field is empty, which happens before the first
		// quote or after code 101, when the checked pt value is negative, and when the quantity
		// is not a whole number that requestOrder can parse.
		boolean is = true;
		if (super.getTxtAskPrice().getText() == null || "".equals(super.getTxtAskPrice().getText().toString()) || getTxtBidPrice().getText() == null
				|| "".equals(super.getTxtBidPrice().getText().toString())) {
			showToast(R.string.LIB_TIP_OMEX_ERROR_GET_QUOTE_FAIL);
			is = false;
		} else if (getChkPt().isChecked() && getNumericDownUpViewPt().getValue() < 0) {
			showToast(R.string.TIP_PT_SCOPE_ERROR);
			is = false;
		} else if (!getTxtQty().getText().toString().matches("[0-9]{1,9}")) {
			showToast(R.string.LIB_TIP_OMEX_ERROR_TRADE_NUM);
			is = false;
		}
		return is;
	}

	/**
	 * 发送请求数据
	 */
	private void requestOrder() {
		UserInfo user = SessionInfo.getUser();

		int userid = user.getUserid();

		int loginid = user.getLoginid();
		int memberid = user.getMemberid();

		int commodityID = goodcode;
		int closePositionType = 1;

		// A buy position closes at the sell quote and a sell position at the buy quote.
		if (openDirector == 1) { // 买
			price = Double.parseDouble(sellPrice);
		} else if (openDirector == 2) { // 卖
			price = Double.parseDouble(buyPrice);
		}

		// check() has made sure the quantity is a whole number.
		int quantity = Integer.parseInt(getTxtQty().getText().toString());
		// The cast drops the fraction, so a pt value of 2.7 is sent as 2.
		int tradeRange = (int) getNumericDownUpViewPt().getValue();

		String sid = super.getSid(loginid);
		PacketClosePositionReq closenReq = new PacketClosePositionReq(sid, userid, loginid, memberid, commodityID, holdPositionID, closePositionType, price, quantity, tradeRange);

		try {
			byte[] requestDatas = closenReq.packet();

			// A false return from send and an IOException while packing both end in the same
			// failure message as a timeout.
			if (!CliNetMgr.send(requestDatas, sid, MyHandler, SocketService.ClosePosition_Req)) {
				Message msg = new Message();
				msg.what = LocalMessage.ClosePosition_Req_FAIL;
				MyHandler.sendMessage(msg);
			}

		} catch (IOException e) {
			e.printStackTrace();
			MyHandler.sendEmptyMessage(LocalMessage.ClosePosition_Req_FAIL);
		}

	}

	/**
	 * 重置按钮
	 */
	private void reSet() {
		// Clears the pt checkbox and restores the default pt; the quantity is left unchanged.
		getChkPt().setChecked(false);
		super.setPt(super.getDefaultPtValue());
	}

	/**
	 * 处理平仓响应及超时
	 */
	Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Receives close-position responses, send failures and request timeouts for requests
			// sent with ClosePosition_Req.
			switch (msg.what) {
			case SocketService.ClosePosition_Res:
				IProto.ClosePositionRes closeRes = (IProto.ClosePositionRes) msg.obj;
				int retcode = closeRes.getRetCode();

				// On success the return code is handed back as the result and the screen finishes.
				// A toast is still shown for every code, success included.
				if (retcode == SocketService.Ret_Success) {
					setResult(retcode);
					finish();
				}
				try {
					// Falls back to the generic unknown-error text when the code has no entry, or
					// the lookup throws.
					showToast(ResCode.getValue(String.valueOf(retcode)));
				} catch (Exception e) {
					showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}
				break;
			case LocalMessage.ClosePosition_Req_FAIL:
			// A send failure shows the same time-out text as a real timeout.
			case SocketService.What_TIMEOUT_REQ:
				showToast(R.string.TIP_SYSTEM_REQ_TIME_OUT);
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocketService.Market_Close_OrderActity_Active = false;
	}
	
}
