/*
 * Lets the user place stop-loss and take-profit close orders against one existing holding, and
 * cancel such orders. onCreate reads the order id and any existing stop order ids from the intent.
 * initData loads the holding and its commodity from SessionInfo and starts a timer.
 * handlerTimerTask copies the current quote into buyPrice and sellPrice and posts to MIHandler,
 * whose handlerMessage redraws the quote and the default reference prices. Submitting runs
 * checkBuySell, an optional confirmation and requestOrder, whose reply reaches MyHandler; the
 * SocketService activity flag is raised in onCreate and lowered in onDestroy.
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
import android.widget.AutoCompleteTextView;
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
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;
import java.util.Map;

/**
 * 限价平仓
 */
public class TypeLimitCloseActivity extends LimitActivity {

	/**
	 * Commodity of the holding, looked up by its commodity id in initData.
	 */
	private Commodity commondity;//品种信息
	private HoldOrderInfo holdInfo; //持仓信息
	private Button btnOk;
	/**
	 * Position id of the holding, sent in the close request.
	 */
	private long holdPositionId;//持仓position_id
	/**
	 * Written by the timer task and read when the posted message is handled; zero means no usable
	 * quote, and checkBuySell rejects it.
	 */
	private double buyPrice = 0; //买入价
	private double sellPrice = 0; //卖出价
	/**
	 * Session id for the close request; initSid renews it before the first load, after a failed
	 * reply and on reset.
	 */
	private String sSid ;
	
	//市价平仓传入字段
	private String slprice ;
	/**
	 * These four strings arrive in the intent and are passed unchanged to the market close screen;
	 * the two order ids also go to the base class, where the revoke request reads them back.
	 */
	private String tpprice ;
	private String slorder ;
	private String tporder ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 标记限价平仓页面处于活动状态
		SocketService.Limit_Close_OrderActity_Active = true;
		
		ExitApplication.getInstance().addActivity(this);
		// Window features must be requested before setContentView, so these calls come first.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.type_limit_close_order);
		
		btnOk = (Button) findViewById(R.id.btnBuyOrSell);
		
		setFootView(TypeLimitCloseActivity.this, 10);
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
		
		//从Intent中获取订单号及停损停盈信息
		long orderId = 0;
		// With no extras orderId stays 0, initData is skipped, no holding is loaded and the quote
		// timer never starts.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			orderId = bundle.getLong("ORDERID",0);
			
			slprice = bundle.getString("slprice");
			tpprice = bundle.getString("tpprice");
			slorder = bundle.getString("slorder");
			tporder = bundle.getString("tporder");

			setLimtslorder(slorder);
			setLimttporder(tporder);
			
		}
		
		initToolBar(R.id.TBView); //初始化标题栏
		initView("LIMIT_CLOSE");

		setIncPtvalue();//设置点位加点的显示精度
		
		if(orderId > 0){
			initData(orderId);
		}
		setButtonTitle(R.string.BUTTON_MARKET_CLOSE, R.string.BUTTON_LIMIT_CLOSE,R.string.BUTTON_MARKET_CREATE_DELIVERY);	
	}	
	
	//获取对应的持货数据订单，进行显示，检查是否有持仓
	private void initData(long orderId){
		// sSid is set before anything else so a request can be sent as soon as the form is filled.
		initSid();
		Map<Long, HoldOrderInfo> holdmap = SessionInfo.getHoldOrderInfoMap();
		Map<Integer, Commodity> commodityMap = SessionInfo.getInstance().getCommodityMap();
		Long key = orderId;
		if(holdmap != null){
			// An unknown order id leaves holdInfo null, so none of the form filling below runs and
			// no timer starts.
			if(holdmap.containsKey(key)){
				holdInfo = holdmap.get(key);
			}
			if (holdInfo != null) {
				holdPositionId = holdInfo.getHoldPositionId();
				
				int commodityid = holdInfo.getCommodityId();
				setGoodsCode(String.valueOf(commodityid));
				
				//更新品种信息缓存
				dealCommodity(commodityMap);
			
				commondity = commodityMap.get(commodityid);
				setGoodsCode(String.valueOf(commodityid));
				getTxtGoodsName().setText(commondity.getCommodityClassName());
				AutoCompleteTextView txtQty = getTxtQty();
				double fWeight = Utility.weight(holdInfo.getOpenQuantity(), commondity);
				// Mode 2 commodities show the raw open quantity under the trade-count label; other
				// modes show the quantity converted to weight by Utility.weight.
				if(commondity.getCommodityMode() == 2){
					getTvTradeNum().setText(getString(R.string.TIP_TRADE_NUM));//交易合数
					txtQty.setText(Utility.formatNumber(
							holdInfo.getOpenQuantity(), 1));
				}else{
					txtQty.setText(Utility.formatNumber(fWeight, 1));
				}
				
				TextView txtHaveOrderInfo =(TextView)findViewById(R.id.txtHaveOrderInfo);
				TextView txtHavePrice =(TextView)findViewById(R.id.txtHavePrice);
				// Direction 1 is a bought holding and selects radio 2, direction 2 a sold holding
				// and selects radio 1, so the close side is always the opposite of the open side.
				if (holdInfo.getOpenDirector() == 1) {
					
					// 买进
					setRadioCheck(2);
					if (txtHaveOrderInfo != null) {
						txtHaveOrderInfo.setText(getText(R.string.buy_price));
					}
					if (txtHavePrice !=null) {
						txtHavePrice.setText(Utility.formatNumber(
								holdInfo.getHoldPositionPrice(), Integer.valueOf(getGoodsCode())));
					}
				} else if (holdInfo.getOpenDirector() == 2) {
					
					// 卖出
					setRadioCheck(1);
					if (txtHaveOrderInfo != null) {
						txtHaveOrderInfo.setText(getText(R.string.sell_price));
					}
					if (txtHavePrice !=null) {
						txtHavePrice.setText(Utility.formatNumber(
								holdInfo.getHoldPositionPrice(), Integer.valueOf(getGoodsCode())));
					}
				}
				
				// 启动定时器
				startRequestTimer();
			}		
		}
	}

	@Override
	protected void handlerTimerTask() {
		Map<Integer, Commodity> commodityMap = SessionInfo.getInstance().getCommodityMap();
		// An empty or null map posts nothing, so the last prices and display stay as they were.
		if(commodityMap!=null&&commodityMap.size()>0){
			//进行更新
			Integer key = Integer.valueOf(getGoodsCode()==null?"-1":getGoodsCode());
			if(commodityMap.containsKey(key)){
				Commodity c = commodityMap.get(key);
				// Only a positive buy price counts as a live quote; otherwise both prices are
				// zeroed so checkBuySell blocks submission.
				if (c.getBuyPrice() > 0){
					buyPrice  = c.getBuyPrice();
					sellPrice = c.getSellPrice();
					// The prices travel in fields rather than in the message, so the handler shows
					// whatever values are current when it runs.
					Message message = new Message();
					message.what = 1;
					MIHandler.sendMessage(message);
				} else {
					buyPrice = 0;
					sellPrice = 0;
					
					// 清空报价显示
					Message message = new Message();
					message.what = LocalMessage.Refresh_Quote_Null;
					MIHandler.sendMessage(message);
				}				
			} else {
				buyPrice = 0;
				sellPrice = 0;
				
				// 清空报价显示
				Message message = new Message();
				message.what = LocalMessage.Refresh_Quote_Null;
				MIHandler.sendMessage(message);
			}
		}
	}

	@Override
	protected void handlerMessage(Message message) {
		super.handlerMessage(message);
		switch (message.what) {
		case 1:
			//设置报价
			setBuyPrice(buyPrice);
			setSellPrice(sellPrice);
			if (getGoodsCode() != null) {
				getTxtAskPrice().setText("买入价\n" +Utility.formatNumber(buyPrice, 
									Integer.valueOf(getGoodsCode())));
				getTxtBidPrice().setText("卖出价\n" +Utility.formatNumber(sellPrice,
						Integer.valueOf(getGoodsCode())));
				//进行价格的默认显示
				if(holdInfo.getOpenDirector() == 2){
					setBuyOrSell(2);
					getTxtSunPrice().setText(Utility.formatNumber(buyPrice + getLimitSpreadStopLoss(), 
							Integer.valueOf(getGoodsCode())));
					getTxtYingPrice().setText(Utility.formatNumber(buyPrice - getLimitSpreadStopProfit() - getFixedSpread(), 
							Integer.valueOf(getGoodsCode())));
				}else if(holdInfo.getOpenDirector() == 1){
					// A bought holding closes by selling, so the references mirror the case above
					// around sellPrice: minus the stop-loss spread, plus the profit and fixed
					// spreads.
					setBuyOrSell(1);
					getTxtSunPrice().setText(Utility.formatNumber(sellPrice - getLimitSpreadStopLoss(), 
							Integer.valueOf(getGoodsCode())));
					getTxtYingPrice().setText(Utility.formatNumber(sellPrice + getLimitSpreadStopProfit() + getFixedSpread(), 
							Integer.valueOf(getGoodsCode())));
				}
				
				setSLPrice();
				setTPPrice();				
			}else {
				showToast(R.string.TIP_GOODSCODE_INVALID);
			}
			break;
		// Both prices are already zero here, so the base class also gets zeros and the labels show
		// a dash.
		case LocalMessage.Refresh_Quote_Null:
			getTxtAskPrice().setText("买入价" + "\n" +"-");
			getTxtBidPrice().setText("卖出价" + "\n" +"-");
			setBuyPrice(buyPrice);
			setSellPrice(sellPrice);
			break;			
		case SocketService.Limit_Revoke_Res:
			IProto.LimitRevokeRes litRevRes = (IProto.LimitRevokeRes)message.obj;
			int retCode = litRevRes.getRetCode();
			Log.i("LimitRevokeRes", String.valueOf(retCode));
			// On success the result code is returned and the screen closes; the toast below is
			// shown in every case.
			if (retCode == SocketService.Ret_Success) {
				setResult(retCode);
				finish();
			}
			try {
				// A code that ResCode cannot resolve, or any exception during lookup, falls back
				// to the generic unknown-error text.
				showToast(ResCode.getValue(retCode + ""));
				}catch(Exception e){
					showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}
			break;
			
		default:
			 
			break;
		}
	}
		
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnBuyOrSell:		{	
			//买入或卖出
			buyOrSell();			
		}						
		break;

		case R.id.btnReset:		{		
			//重置				
			reset();
		}
		break;	
		case R.id.btnMarketClose:
		{				
		    //跳转到市价平仓
			if(intent!=null){
				intent.setClass(TypeLimitCloseActivity.this, TypeMarketCloseActivity.class);
			}else{
				intent = new Intent(TypeLimitCloseActivity.this, TypeMarketCloseActivity.class);
			}
			//将停损停盈信息传给下一个activity
			intent.putExtra("slprice",slprice);
			intent.putExtra("tpprice",tpprice);
			intent.putExtra("slorder",slorder);
			intent.putExtra("tporder",tporder);
			
			startActivity(intent);
			// Finishing here replaces this screen with the market close screen instead of stacking
			// them.
			finish();
		}
		break;
		default:
			break;
		}
	}
	
	/**
	 * 买入或卖出
	 */
	private void buyOrSell() {
		// Order of checks: quote and price ranges first, then at least one of stop-loss or
		// take-profit ticked, then the optional confirmation.
		if (checkBuySell()){
			// 停损与停盈都未选
			if(!getChkTP().isChecked() && !getChkSL().isChecked()){				
				showToast(R.string.TIP_SUBMIT_ORDER_SL_TP);
				return;
			}
			
			// The confirmation is shown only when the config flag is on, and only the positive
			// button sends the order.
			if(SystemConfig.isLimitCloseOrderTip())
			{
				//是否显示委托限价平仓提示信息
				showYesNoMessageDialog(R.string.TIP_LIMIT_CLOSE_ORDER_DEFINE,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									requestOrder();
								}
							}
				}).show();
			}
			else
			{
				requestOrder();
			}
		}
	}

	/**
	 * 交易前检查
	 */
	private boolean checkBuySell() {
		if (buyPrice <= 0 || sellPrice <= 0) {
			showToast(R.string.LIB_TIP_OMEX_ERROR_GET_QUOTE_FAIL);
			return false;
		}
		
		// Each range check runs only when its box is ticked and its reference text is non-empty;
		// the reference is the value filled in by handlerMessage.
		if (getChkSL().isChecked() && getTxtSunPrice() != null
				&& getTxtSunPrice().getText().toString() != null
				&& !"".equals(getTxtSunPrice().getText().toString())) {
			// 只有在选中了停损,并且停损价格不为空的情况下才做判断
			if (holdInfo.getOpenDirector() == 1) {
				// Bought holding: the stop-loss must lie between 0 and the reference, e.g. with
				// reference 299.00 a value of 299.50 is rejected.
				if (getNumericDownUpSL().getValue() > Double
						.parseDouble(getTxtSunPrice().getText().toString())
						|| getNumericDownUpSL().getValue() < 0) {
					showToast(R.string.TIP_SLPRICE_ERROR);
					return false;
				}
			} else if (holdInfo.getOpenDirector() == 2) {
				// Sold holding: the stop-loss may not be below the reference, e.g. with reference
				// 301.00 a value of 300.80 is rejected.
				if (getNumericDownUpSL().getValue() < Double
						.parseDouble(getTxtSunPrice().getText().toString())) {
					showToast(R.string.TIP_SLPRICE_ERROR);
					return false;
				}
			}
		}

		if (getChkTP().isChecked() && getTxtYingPrice() != null
				&& getTxtYingPrice().getText().toString() != null
				&& !"".equals(getTxtYingPrice().getText().toString())) {
			// 只有在选中了停盈,并且停盈价格不为空的情况下才做判断
			
			if (holdInfo.getOpenDirector() == 1) {
				// Bought holding: the take-profit may not be below the reference; for a sold
				// holding it must lie between 0 and the reference.
				if (getNumericDownUpTP().getValue() < Double
						.parseDouble(getTxtYingPrice().getText().toString())) {
					showToast(R.string.TIP_TPPRICE_ERROR);
					return false;
				}
			} else if (holdInfo.getOpenDirector() == 2) {
				if (getNumericDownUpTP().getValue() > Double
						.parseDouble(getTxtYingPrice().getText().toString())
						|| getNumericDownUpTP().getValue() < 0) {
					showToast(R.string.TIP_TPPRICE_ERROR);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 交易请求
	 */
	private void requestOrder() {
		UserInfo user = SessionInfo.getUser();
		int userid = user.getUserid(); //用户Id
		int loginid = user.getLoginid(); //登录Id
		int memberid = user.getMemberid(); //交易商代码
		int commodityId = Integer.parseInt(getGoodsCode()); //品种代码
		int orderType = 1;//委托类型（1=止盈止损委托）
		// The close price is the opposite side of the quote; a direction other than 1 or 2 leaves
		// it at 0.
		double closePrice = 0;//平仓价格，买持仓取卖出价，卖持仓取买入价
		if(holdInfo.getOpenDirector() == 1){
			closePrice = sellPrice;
		}else if(holdInfo.getOpenDirector() == 2){
			closePrice = buyPrice;
		}
		// Both spinner values are sent whether or not their box is ticked; reset sets both to 0.
		double slPrice = getNumericDownUpSL().getValue(); //止损位
		double tpPrice = getNumericDownUpTP().getValue();//止盈位置
		int quantity = holdInfo.getOpenQuantity();
		int expireType = getDeadLineVar();		
		
		PacketLimitClosePositionReq limitCloseReq = new PacketLimitClosePositionReq(sSid, userid, loginid, memberid, commodityId, orderType, holdPositionId, closePrice, tpPrice, slPrice, expireType, quantity);
		
		try {
			byte[] packet = limitCloseReq.packet();
			// The reply is routed to MyHandler under the request code; a refused send posts the
			// failure message, which re-enables the button after the disable below, since it is
			// handled later on the same thread.
			if(!CliNetMgr.send(packet, sSid, MyHandler, SocketService.Limit_ClosePosition_Req)) {
			 Message message = new Message();
			 message.what = LocalMessage.Limit_ClosePosition_Req_FAIL;
			 MyHandler.sendMessage(message);			 
			} 
			//提交后按钮不可用
			btnOk.setEnabled(false);
		} catch (IOException e) {
			e.printStackTrace();
			// A packing error is reported through the same failure path as a refused send.
			MyHandler.sendEmptyMessage(LocalMessage.Limit_ClosePosition_Req_FAIL);
		}
	}
	
	/**
	 * Handles only replies to close requests; quote and revoke messages go to the base class
	 * handler MIHandler.
	 */
	Handler MyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SocketService.Limit_ClosePosition_Res:
				//请求结果返回
				IProto.LimitClosePositionRes closeRes = (IProto.LimitClosePositionRes)msg.obj;
				int retcode = closeRes.getRetCode();
				// On failure the button is re-enabled and a new session id is fetched so the user
				// can resubmit.
				if(retcode == SocketService.Ret_Success){
					setResult(retcode);
					finish();
				}else{
					btnOk.setEnabled(true);
					initSid();
				}
				
				try{
					if(retcode == SocketService.Ret_Success){
						showToast(getText(R.string.TIP_LIMITCLOSE_SUCCESS));
					}else{
						showToast(ResCode.getValue(String.valueOf(retcode)));
					}
				}catch(Exception e){
					showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}
				break;
				
			case LocalMessage.Limit_ClosePosition_Req_FAIL://发送失败
				showToast(R.string.TIP_SYSTEM_REQ_TIME_OUT);
				btnOk.setEnabled(true);
				break;
			// After a timeout the outcome is unknown, so the user is offered the holdings screen,
			// opened with the login id, to check it.
			case SocketService.What_TIMEOUT_REQ://接收超时
				btnOk.setEnabled(true);
				showYesNoMessageDialog(R.string.TIP_LIMIT_CLOSE_ORDER_RES_TIMEOUT, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(arg1 == DialogInterface.BUTTON_POSITIVE){
							Intent haveIntent = new Intent(TypeLimitCloseActivity.this, HaveActivity.class);
							haveIntent.putExtra("id", SessionInfo.getUser().getLoginid());
							startActivity(haveIntent);
						}
					}
				 }).show();
				break;
			// Any other message simply re-enables the button.
			default:
				btnOk.setEnabled(true);
				
				break;
			}
		}
	};
	
	@Override
	protected void requestCancleLimitOrder(int type) {
		try {			
			//获取用户信息
			SessionInfo.getInstance();
			UserInfo user = SessionInfo.getUser();
			int userid = user.getUserid();
			int loginid = user.getLoginid();
			// The revoke uses a session id fetched now, not sSid.
			String sid = getSid(loginid);
			int memberid = user.getMemberid();
			int commodityId = Integer.parseInt(getGoodsCode());
			int orderType = 4; //用户撤销
			long limitOrderid = 0; //平仓委托单号
			int limitType = 0; //撤销类型 2=停盈，3=停损
			if(type==1){
				limitOrderid = Long.parseLong(getLimtslorder());
				limitType=3;
			}else if(type==2){
				limitOrderid = Long.parseLong(getLimttporder());
				limitType=2;
			}			
			//组装撤销请求包
			PacketLimitRevokeReq pkgLimitRevokeReq = new PacketLimitRevokeReq(sid, userid, 
					loginid, memberid, commodityId, orderType, limitOrderid, limitType);
			//发送撤销请求
			byte[] pkgdata = pkgLimitRevokeReq.packet();
			// The reply reaches MIHandler and is handled in handlerMessage under Limit_Revoke_Res.
			if(!CliNetMgr.send(pkgdata,sid,MIHandler,SocketService.Limit_Revoke_Req)){
				Message message = new Message();
				message.what = LocalMessage.Limit_Revoke_Req_FAIL;
				MIHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * 重置
	 */
	private void reset() {
		// Reset clears both stop values and boxes, re-enables submission and renews the session
		// id.
		getNumericDownUpSL().setVal(0);
		getNumericDownUpTP().setVal(0);
		((CheckBox)findViewById(R.id.chkSL)).setChecked(false);
		((CheckBox)findViewById(R.id.chkTP)).setChecked(false);
		initBtnReset();
		
		btnOk.setEnabled(true);
		
		initSid();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 标记限价平仓页面不再活动
		SocketService.Limit_Close_OrderActity_Active = false;
	}

	/**
	 * Fetches a session id for the current login; it runs before every new close attempt.
	 */
	protected void initSid() {
		int loginid = SessionInfo.getUser().getLoginid();
		sSid = getSid(loginid);
	}
	
}
