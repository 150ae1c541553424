/*
 * Places a limit close (stop-loss and/or take-profit) on an existing held position and revokes
 * such limit orders. onCreate reads the position id and any existing SL/TP order ids from the
 * intent extras, and initData looks the position up in the session hold map, fills commodity,
 * quantity and open price, then calls startRequestTimer. handlerTimerTask copies the latest quote
 * into buyPrice/sellPrice and posts to MIHandler, whose handlerMessage redraws prices and the
 * SL/TP reference prices according to the position's direction. The OK button runs checkBuySell
 * then requestOrder, whose reply or failure arrives on MyHandler, while revoke replies arrive on
 * MIHandler.
 */
package com.dorlabex.goldtrade.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.LimitActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.cfg.SystemConfig;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketLimitClosePositionReq;
import com.dorlabex.goldtrade.client.business.req.PacketLimitRevokeReq;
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

public class LimitCloseActivity extends LimitActivity {
	private HoldOrderInfo holdInfo;
	private Commodity commondity;
	private long holdPositionId;
	/**
	 * Receives the close-position reply registered in requestOrder, plus the local send-failure
	 * and receive-timeout messages; any other message just re-enables the OK button.
	 */
	Handler MyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				btnOk.setEnabled(true);
				break;
			case SocketService.Limit_ClosePosition_Res: // 平仓委托
				final IProto.LimitClosePositionRes closeRes = (IProto.LimitClosePositionRes) msg.obj;
				int retCode = closeRes.getRetCode();
				// On success the return code becomes the activity result and the screen closes;
				// otherwise the OK button, disabled by requestOrder, is re-enabled so the user can
				// retry. The toast is shown in both cases.
				if(retCode==SocketService.Ret_Success){
					setResult(retCode);
					finish();
				}else{
					btnOk.setEnabled(true);
				}
				// The return code is mapped to text through ResCode; any exception falls back to
				// the generic unknown-error toast.
				try {
					String msgid = String.valueOf(retCode);
					
					showToast(ResCode.getValue(msgid));
				} catch (Exception e) {
					showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}
				break;
			case LocalMessage.Limit_ClosePosition_Req_FAIL: // 网络发送超时
			case SocketService.What_TIMEOUT_REQ: // 网络接收超时
				showToast(R.string.TIP_SYSTEM_REQ_TIME_OUT);
				btnOk.setEnabled(true);
				break;
			}
		}
	};
	private Button btnOk;
	/**
	 * Latest quote, written by handlerTimerTask and read when MIHandler processes message 1.
	 */
	private double buyPrice,sellPrice;
	/**
	 * Carried from the intent extras and forwarded unchanged when switching to
	 * MarketCloseActivity.
	 */
	private String slprice , tpprice , slorder ,tporder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set true while this screen exists and cleared in onDestroy.
		SocketService.Limit_Close_OrderActity_Active=true;
		ExitApplication.getInstance().addActivity(this);
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		// 标题栏进度条
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.limit_close_order);
		btnOk = (Button) findViewById(R.id.btnBuyOrSell);
		// 初始化底部按钮条
		setFootView(this, 10);
		// 设定导航栏左侧图标样式
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
		Bundle b = getIntent().getExtras();
		// Stays 0 when there are no extras or no ORDERID key; initData only runs for a positive
		// id, so without one no position is shown and no quote timer is started.
		long orderid=0;
		if (b != null) {
			// 从holdOrder列表中点击平仓进来时直接传递最新订单号
			orderid = b.getLong("ORDERID", 0);
			// 修改和删除的时候用到
			slprice = b.getString("slprice");
			tpprice  = b.getString("tpprice");
			slorder = b.getString("slorder");
			tporder = b.getString("tporder");
			// Stores the existing SL/TP order ids so requestCancleLimitOrder can parse them later.
			setLimtslorder(slorder);
			setLimttporder(tporder);
		}
		// 初始化工具栏
		initToolBar(R.id.TBView);
		// 初始化页面内容：LIMIT_CLOSE 限价平仓
		initView("LIMIT_CLOSE");
		// 设定定点差价
		setIncPtvalue();
		
		if(orderid>0){
			initData(orderid);
		}
		setButtonTitle(R.string.BUTTON_MARKET_CLOSE,R.string.BUTTON_LIMIT_CLOSE,R.string.BUTTON_MARKET_CREATE_DELIVERY);
	}

	/**
	 * 初始化传递过来的持仓订单信息
	 */
	private void initData(long holdpostionid) {
		
		// The long id is boxed to match the map key; if it is absent holdInfo stays null and none
		// of the fields below are filled.
		Map<Long, HoldOrderInfo> holdmap = SessionInfo.getHoldOrderInfoMap();
		Map<Integer,Commodity> commodityMap = SessionInfo.getInstance().getCommodityMap();
		
		Long key = holdpostionid;
		if(holdmap!=null){
			if(holdmap.containsKey(key)){
				holdInfo=holdmap.get(key);
			}
			if(holdInfo!=null){
				holdPositionId = holdInfo.getHoldPositionId();
				// 商品信息
				int commodityid = holdInfo.getCommodityId();
				setGoodsCode(String.valueOf(commodityid));
				// 判断是否有商品报价
				dealCommodity(commodityMap);
				commondity = commodityMap.get(commodityid);
				setGoodsCode(String.valueOf(commodityid));
				getTxtGoodsName().setText(
						(commondity.getCommodityClassName())); // 商品名称
				getTxtQty().setText(DataUtility.fromatString("%s",new Object[]{(double) holdInfo.getOpenQuantity()}));
				TextView txtHaveOrderInfo =(TextView)findViewById(R.id.txtHaveOrderInfo);
				TextView txtHavePrice= (TextView)findViewById(R.id.txtHavePrice); 
				// Direction 1 is a held buy, closed by selling, so the label shows the buy (open)
				// price; direction 2 is a held sell, closed by buying. Any other value leaves the
				// radio and labels untouched.
				if(holdInfo.getOpenDirector()==1){ // 持有买单,订单方向为平仓卖，显示买入价
					// 单选卖选项
					setRadioCheck(2);
					if(txtHaveOrderInfo!=null){
						txtHaveOrderInfo.setText(getText(R.string.buy_price));
					}
					if(txtHavePrice!=null){
						txtHavePrice.setText(Utility.formatNumber(holdInfo.getHoldPositionPrice(), Integer.valueOf(getGoodsCode())));
					}
				}else if(holdInfo.getOpenDirector()==2){ // 持有卖单,订单方向为平仓买，显示卖出价
					// 单选买选项
					setRadioCheck(1);
					if(txtHaveOrderInfo!=null){
						txtHaveOrderInfo.setText(getText(R.string.sell_price));
					}
					if(txtHavePrice!=null){
						txtHavePrice.setText(Utility.formatNumber(holdInfo.getHoldPositionPrice(), Integer.valueOf(getGoodsCode())));
					}
				}
				// 启动计时器刷新报价
				startRequestTimer();
			}
			
		}
		
	}
	/**
	 * 查询报价定时器相关方法，子类需要实现
	 */
	@Override
	protected void handlerTimerTask() {
		Map<Integer, Quote> quoteMap=SessionInfo.getInstance().getQuoteMap();
		// A null or empty quote map posts nothing, so the screen keeps whatever prices it last
		// showed.
		if(quoteMap!=null&& quoteMap.size()>0){
			// A null goods code becomes key -1, which fails containsKey and leads to the
			// Refresh_Quote_Null branch.
			Integer key = Integer.valueOf(getGoodsCode()==null?"-1":getGoodsCode());
			if(quoteMap.containsKey(key)){
				Quote q = quoteMap.get(key);
				buyPrice = q.getBuyprice();
				sellPrice = q.getSellprice();
				// 更新当前页面报价
				Message change = new Message();
				// Handled as case 1 in handlerMessage.
				change.what =1;
				MIHandler.sendMessage(change);
			}else{
				Message change = new Message();
				change.what =LocalMessage.Refresh_Quote_Null;
				MIHandler.sendMessage(change);
			}
		}
	}
	
	/**
	 * 更新报价线程方法，子类需要实现
	 */
	@Override
	protected void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case 1:
			// 更新当前报价
			if (getGoodsCode() != null) {
				getTxtAskPrice().setText(Utility.formatNumber(buyPrice,Integer.valueOf(getGoodsCode())));
				getTxtBidPrice().setText(Utility.formatNumber(sellPrice, Integer.valueOf(getGoodsCode())));
				setBuyPrice(buyPrice);
				setSellPrice(sellPrice);
				// Example: a held sell with buyPrice 1200.0, stop-loss spread 5, take-profit
				// spread 3 and fixed spread 0.5 shows stop-loss reference 1205.0 and take-profit
				// reference 1200 - 3 - 0.5 = 1196.5. A held buy with sellPrice 1200.0 gives 1195.0
				// and 1203.5.
				if(holdInfo.getOpenDirector()==2){ // 持有卖单
					// 订单方向为平仓买
					setBuyOrSell(2);
					getTxtSunPrice().setText(Utility.formatNumber(buyPrice + getLimitSpreadStopLoss(),Integer.valueOf(getGoodsCode())));
					getTxtYingPrice().setText(Utility.formatNumber(buyPrice - getLimitSpreadStopProfit() - getFixedSpread(),Integer.valueOf(getGoodsCode())));
				}else if(holdInfo.getOpenDirector()==1){ // 持有买单
					// 订单方向为平仓卖
					setBuyOrSell(1);
					getTxtSunPrice().setText(Utility.formatNumber(sellPrice - getLimitSpreadStopLoss(),Integer.valueOf(getGoodsCode())));
					getTxtYingPrice().setText(Utility.formatNumber(sellPrice + getLimitSpreadStopProfit() + getFixedSpread(),Integer.valueOf(getGoodsCode())));
				}
				setSLPrice();
				setTPPrice();
			} else {
				// 给出提示
				showToast(R.string.TIP_GOODSCODE_INVALID);
			}
			break;
		// Clearing both price texts makes checkBuySell reject submission until a quote arrives
		// again.
		case LocalMessage.Refresh_Quote_Null:
			getTxtAskPrice().setText("");
			getTxtBidPrice().setText("");
			setBuyPrice(0.0D);
			setSellPrice(0.0D);
			break;
		case SocketService.Limit_Revoke_Res:
			IProto.LimitRevokeRes litRevRes=(IProto.LimitRevokeRes)msg.obj;
			int retCode = litRevRes.getRetCode();
			Log.i("LimitRevokeRes",String.valueOf(retCode));
			// Success closes the screen with the return code as result; a failure only shows the
			// toast and keeps the screen open.
			if(retCode==SocketService.Ret_Success){
				setResult(retCode);
				finish();
			}
			try {
				String msgid = String.valueOf(retCode);
				showToast(ResCode.getValue(msgid));
			} catch (Exception e) {
				showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
			}
			break;
		}
	}

	/**
	 * 事件监听器
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBuyOrSell: // 限价平仓 买   
			buyOrSell();
			break;
		case R.id.btnReset: // Reset
			reset();
			break;
		case R.id.btnMarket: // 市价
			// Reuses the inherited intent object when present, changing only its target class, so
			// any extras it already holds go along with the four SL/TP strings.
			if (this.intent != null) {
				this.intent.setClass(LimitCloseActivity.this, MarketCloseActivity.class);
			} else {
				this.intent = new Intent(LimitCloseActivity.this, MarketCloseActivity.class);
			}
			this.intent.putExtra("slprice", slprice);
			this.intent.putExtra("tpprice", tpprice);
			this.intent.putExtra("slorder", slorder);
			this.intent.putExtra("tporder", tporder);
			startActivity(this.intent);
			// Finishing makes the market screen replace this one rather than stack on it.
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 买入点击事件
	 */
	private void buyOrSell() {
		if(checkBuySell()){
			// At least one of stop-loss or take-profit must be checked; the confirmation dialog
			// appears only when the SystemConfig tip setting is on, and only its positive button
			// sends the order.
			if(getChkTP().isChecked()||getChkSL().isChecked()){
				
				if (SystemConfig.isLimitCloseOrderTip()) {
					showYesNoMessageDialog(R.string.TIP_LIMIT_CLOSE_ORDER_DEFINE, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								requestOrder();
							}
						}
					}).show();
				}else{
					requestOrder();
				}
			}else{
				showToast(R.string.TIP_SUBMIT_ORDER_SL_TP);
			}
		}
	
	}
	
	/**
	 * 校验买入卖出
	 */
	private boolean checkBuySell(){
		boolean flag=false;
		// Empty ask or bid text, as left by Refresh_Quote_Null, blocks the order.
		if(getTxtAskPrice().getText()==null||"".equals(getTxtAskPrice().getText().toString())||getTxtBidPrice().getText()==null||"".equals(getTxtBidPrice().getText().toString())){
			showToast(R.string.LIB_TIP_OMEX_ERROR_GET_QUOTE_FAIL);
			return flag;
		}
		// 若止损条件有效
		if (getChkSL().isChecked() && getTxtSunPrice() != null
				&& getTxtSunPrice().getText().toString() != null&& !"".equals(getTxtSunPrice().getText()
										.toString())) 
		{
			// 止损 
			if (holdInfo.getOpenDirector() == 1) // 订单方向为平仓卖 
			{
					double sun = Double.parseDouble(getTxtSunPrice().getText()
							.toString());	//止损价格
				if (getNumericDownUpSL().getValue() > sun|| getNumericDownUpSL().getValue() < 0) {
					showToast(R.string.TIP_SLPRICE_ERROR);
					return flag;
				}
			} else if (holdInfo.getOpenDirector() == 2)  // 订单方向为平仓买 
			{ 
				double sun = Double.parseDouble(getTxtSunPrice().getText().toString());
				if (getNumericDownUpSL().getValue() < sun) {
					showToast(R.string.TIP_SLPRICE_ERROR);
					return flag;
				}
			}
		}
		// 若止盈条件有效
		if (getChkTP().isChecked() && getTxtYingPrice() != null&& getTxtYingPrice().getText().toString() != null&& !"".equals(getTxtYingPrice().getText().toString())) {
			// 止盈 
			if (holdInfo.getOpenDirector() == 1) { // 订单方向为平仓卖
				double ying = Double.parseDouble(getTxtYingPrice().getText().toString());
				if (getNumericDownUpTP().getValue() < ying) {
					showToast(R.string.TIP_TPPRICE_ERROR);
					return flag;
				}
			} else if (holdInfo.getOpenDirector() == 2) // 订单方向为平仓买 
			{
					double ying = Double.parseDouble(getTxtYingPrice().getText().toString());
				if (getNumericDownUpTP().getValue() > ying
						|| getNumericDownUpTP().getValue() < 0) {
					showToast(R.string.TIP_TPPRICE_ERROR);
					return flag;
				}
			}
		}
		flag = true;
		return flag;
	}
	
	/**
	 * 发送限价平仓请求
	 */
	private void requestOrder(){
		UserInfo user = SessionInfo.getUser();
		int userid = user.getUserid();
		int loginid = user.getLoginid();
		String sid = getSid(loginid);// 上下文获取sid
		int memberid = user.getMemberid();
		int commodityId = Integer.parseInt(getGoodsCode());
		// Type 1 marks a limit order in the protocol; the revoke request uses 4.
		int orderType = 1;// 协议使用限价 1 -限价挂单 协议
		double closePrice = 0;
		// The close price is the displayed bid for a held buy and the displayed ask for a held
		// sell; any other direction sends 0.
		if (holdInfo.getOpenDirector() == 1) // 订单方向为平仓卖
		{ 
			closePrice = Double.parseDouble(getTxtBidPrice().getText().toString());
		} else if (holdInfo.getOpenDirector() == 2)  // 订单方向为平仓买
		{
			closePrice = Double.parseDouble(getTxtAskPrice().getText().toString());
		}
		double slPrice = (getNumericDownUpSL().getValue());
		double tpPrice = (getNumericDownUpTP().getValue());
		int quantity = holdInfo.getOpenQuantity();
		int expireType = getDeadLineVar();
		PacketLimitClosePositionReq limitCloseReq = new PacketLimitClosePositionReq(
				sid, userid, loginid, memberid, commodityId, orderType,
				holdPositionId, closePrice, tpPrice, slPrice, expireType,
				quantity);
		
		try {
			byte[] data = limitCloseReq.packet();
			// When send returns false a local failure message is queued; it is processed after
			// this method returns, so its re-enable runs after the disable below and the button
			// ends enabled.
			if (!CliNetMgr.send(data, sid, MyHandler, SocketService.Limit_ClosePosition_Req)){
				Message msg = new Message();
				msg.what = LocalMessage.Limit_ClosePosition_Req_FAIL;
				MyHandler.sendMessage(msg);
			}
			btnOk.setEnabled(false);
		} catch (IOException e) {
			e.printStackTrace();
			MyHandler.sendEmptyMessage(LocalMessage.Limit_ClosePosition_Req_FAIL);
		}
	}
	/**
	 * 撤单请求
	 */
	@Override
	protected void requestCancleLimitOrder(int type){
		try {
			SessionInfo instance = SessionInfo.getInstance();
			UserInfo user = instance.getUser();
			int userid = user.getUserid();
			int loginid = user.getLoginid();
			String sid = getSid(loginid);// 上下文获取sid
			int memberid = user.getMemberid();
			int commodityId = Integer.parseInt(getGoodsCode());
			int orderType = 4;// 协议使用限价 4 -撤销限价挂单 协议
			long limitOrderid=0;
			int limitType=0;
			// Type 1 revokes the stop-loss order with limit type 3 and type 2 the take-profit
			// order with limit type 2; any other type sends id 0 and type 0. A missing id makes
			// parseLong throw, which is caught below and nothing is sent.
			if(type==1){
				limitOrderid = Long.parseLong(getLimtslorder());
				limitType=3;
			}else if(type==2){
				limitOrderid = Long.parseLong(getLimttporder());
				limitType=2;
			}
			PacketLimitRevokeReq pkgLimitRevokeReq = new PacketLimitRevokeReq(sid,userid,  loginid,  memberid,  commodityId,  orderType,  limitOrderid,limitType);
			byte[] pkgdata = pkgLimitRevokeReq.packet();
			// The reply is routed to MIHandler and handled as Limit_Revoke_Res in handlerMessage;
			// a failed send queues Limit_Revoke_Req_FAIL on the same handler.
			if(!CliNetMgr.send(pkgdata, sid, MIHandler, SocketService.Limit_Revoke_Req)){//发送失败给出提示
				Message msg = new Message ();
				msg.what=LocalMessage.Limit_Revoke_Req_FAIL;
				MIHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 重置
	 */
	private void reset() {
		// Zeroes both limit values, unchecks both boxes, calls initBtnReset and re-enables OK so a
		// new order can be entered.
		getNumericDownUpSL().setVal(0);
		getNumericDownUpTP().setVal(0);
		((CheckBox) findViewById(R.id.chkSL)).setChecked(false);
		((CheckBox) findViewById(R.id.chkTP)).setChecked(false);
		initBtnReset();
		btnOk.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag set in onCreate.
		SocketService.Limit_Close_OrderActity_Active=false;
	}
}
