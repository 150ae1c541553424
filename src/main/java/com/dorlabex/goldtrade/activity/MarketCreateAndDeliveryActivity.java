/*
 * Places a market order to open a position with delivery, limited to commodities the session marks
 * as buyable. onCreate fills the commodity list and resolves the goods code and name, either from
 * the intent or from the first listed name. initData then builds the quantity choices from that
 * commodity's fee limits. A timer task stores the latest buy quote and updates the ask-price field
 * through MIHandler. Pressing OK checks the input, asks for confirmation and sends the request
 * packet. MyHandler handles the reply: success closes the screen, and any other result turns the
 * OK button back on.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dorlabex.goldtrade.activity.base.MarketActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketOpenDeliveryReq;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.CommodityFeeItem;
import com.dorlabex.goldtrade.client.info.Quote;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.sdk.control.NumericDownUpView;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MarketCreateAndDeliveryActivity extends MarketActivity {
	
	/**
	 * Filled by init with only the session commodities whose trade right is OrderRightBuy. Keys
	 * are commodity ids, and the goods code is the same id held as a string.
	 */
	Map<Integer,Commodity> commodityMap=new HashMap<Integer,Commodity>();

	/**
	 * Names of those commodities, in the map's iteration order. It stays null when none qualify,
	 * and then initMarketView sets up no inputs.
	 */
	String[] goodsNames;
	/**
	 * Quantity choices built by initData, with one string for each whole number from the minimum
	 * to the maximum.
	 */
	String[] qtys;
	private NumericDownUpView numericDownUpViewPt;
	private CheckBox chkPt;
	private Button btnOk;
	/**
	 * 1 means buy, the only direction this screen sets. It is sent as the order direction and
	 * decides whether requestOrder uses buyPrice.
	 */
	private int openDirector = 1;
	/**
	 * Last quoted buy price for the chosen commodity, formatted by handlerTimerTask. It stays null
	 * until a quote for that code arrives.
	 */
	private String buyPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Set here and cleared in onDestroy, so it is true only while this screen exists.
		SocketService.Market_Create_OrderActity_Active = true;

		ExitApplication.getInstance().addActivity(this);
		this.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.market_create_delivery_order);
		
		numericDownUpViewPt = (NumericDownUpView) findViewById(R.id.txtNumericDownUpPt);
		chkPt = (CheckBox) findViewById(R.id.chkPT);
		btnOk = (Button) this.findViewById(R.id.btnOK);
		this.setFootView(this, 3);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
		this.initToolBar(R.id.TBView);
		this.initView();
		
		this.setPt(this.getDefaultPtValue());
		this.setPtMaxValue(this.getMaxPtValue());
		this.setPtMinValue(this.getMinPtValue());
		// init must run before the lookup below, because that lookup reads commodityMap and
		// goodsNames.
		this.init();
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.setGoodsCode(bundle.getString("GoodsCode"));
		}

		if(this.commodityMap != null && this.commodityMap.size() > 0){
			Iterator<Integer> iterator = this.commodityMap.keySet().iterator();
			// A goods code from the intent is matched to its name by comparing the commodity id as
			// a string. Without a code, the first listed name is chosen and its code is looked up.
			if(this.getGoodsCode() != null && !this.getGoodsCode().equals("")){
				while(iterator.hasNext()){
					Integer key = iterator.next();
					Commodity c = this.commodityMap.get(key);
					if(String.valueOf(c.getCommodityId()).equals(this.getGoodsCode())){
						this.setGoodsName(c.getCommodityName());
					}
				}				
			}else{
				this.setGoodsName(this.goodsNames[0]);
				while(iterator.hasNext()){
					Integer key = iterator.next();
					Commodity c = this.commodityMap.get(key);
					if(c.getCommodityName().equals(this.getGoodsName())){
						this.setGoodsCode(String.valueOf(c.getCommodityId()));
					}
				}											
			}
		}						
		
		// initData needs the goods code resolved above to find the commodity and its quantity
		// limits.
		this.initData();
		this.initMarketView();
		
		this.setButtonTitle(R.string.BUTTON_MARKET_CREATE, R.string.BUTTON_LIMIT_CREATE, R.string.BUTTON_MARKET_CREATE_DELIVERY);
	}

	@Override
	protected void handlerTimerTask() {
		// Does nothing until a goods code is known. Quotes are keyed by the code parsed as an
		// integer.
		if(this.getGoodsCode()!=null && !"".equals(this.getGoodsCode())) {
			Map<Integer,Quote> quoteMap =SessionInfo.getInstance().getQuoteMap();
			if(quoteMap !=null && quoteMap.size()>0) {
				Integer key =Integer.valueOf(this.getGoodsCode());
				if(quoteMap.containsKey(key) ) {
					Quote q=quoteMap.get(key);
					buyPrice =Utility.formatNumber(q.getBuyprice(),key);
					// The view is not changed here. handlerMessage, reached through MIHandler,
					// copies buyPrice into the ask-price field.
					Message message =new Message();
					message.what=1;
					super.MIHandler.sendMessage(message);
				}
			}
		}
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		this.getTxtAskPrice().setText(buyPrice);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnOK:
			this.buyOrSell();
			break;
		case R.id.btnReset:
			this.reSet();
			break;
		// The base class intent is retargeted rather than replaced, so any extras it holds go to
		// the next screen. Calling finish keeps the order screens from stacking.
		case R.id.btnMarket:
			if(this.intent != null){
				this.intent.setClass(this, MarketCreateActivity.class);				
			}else{
				this.intent = new Intent(this, MarketCreateActivity.class);
			}			
			startActivity(this.intent);		
			this.finish();
			break;
		case R.id.btnLimit:
			if(this.intent != null){
				this.intent.setClass(this, LimitCrateActivity.class);				
			}else{
				this.intent = new Intent(this, LimitCrateActivity.class);
			}				
			startActivity(this.intent);		
			this.finish();
			break;
		}
	}

	/**
	 * Copies the buyable commodities into commodityMap and collects their names, so goodsNames and
	 * the map list the same entries.
	 */
	void init(){
		Map<Integer,Commodity> allCommodityMap = SessionInfo.getInstance().getCommodityMap();
		if(allCommodityMap != null && allCommodityMap.size() > 0){
			Iterator<Integer> iter = allCommodityMap.keySet().iterator();
			int icount = 0;
			while (iter.hasNext()) {
				Integer key = iter.next();
				Commodity tmpC = allCommodityMap.get(key);
				if(tmpC.getTradeRight() == Commodity.OrderRightBuy) {
					commodityMap.put(key, tmpC);
					icount++;
				}
			}
			// goodsNames is sized to the match count, so each slot receives exactly one name.
			if (icount != 0) {
				this.goodsNames = new String[icount];
				Iterator<Integer> iterator = commodityMap.keySet().iterator();
				int i = 0;
				while(iterator.hasNext()){
					Integer key = iterator.next();
					Commodity c = commodityMap.get(key);
					if(c.getTradeRight() == Commodity.OrderRightBuy){
						this.goodsNames[i] = c.getCommodityName();
						i++;												
					}
				}
			}
		}
	}
	
	private void initData(){		
		startRequestTimer();
			
		Commodity c = null;
		// Runs again on every selectGoods call. If the code has no buyable commodity, the quantity
		// limits keep their current values.
		if(this.getGoodsCode() != null){
			c = this.commodityMap.get(Integer.valueOf(this.getGoodsCode()));												
		}													
		
		if(c != null){
			CommodityFeeItem cf = c.getFeeGroupItem();
			// Each limit defaults to 1 and is taken from the fee item only when positive. For
			// example, a fee min of 0 and max of 10 give min 1 and max 10.
			int min = 1;
			int max = 1;
			if(cf != null){
				if(cf.getTradeLimitMin() > 0){
					min = cf.getTradeLimitMin();
				}			
				if(cf.getTradeLimitMax() > 0){
					max = cf.getTradeLimitMax();
				}
			}

			this.setMinQty(min);
			this.setMaxQty(max);						
		}		
			
		// One entry per whole quantity from min to max. For example, min 2 and max 5 give
		// "2","3","4","5". A max below min (a max of 0 falls back to 1) offers min alone.
		if(this.getMaxQty() < this.getMinQty()){
			this.setMaxQty(this.getMinQty());
		}
		this.qtys = new String[this.getMaxQty() - this.getMinQty() + 1];
		int j = 0;
		if(this.getMinQty() <= this.getMaxQty()){
			for(int i = this.getMinQty(); i <= this.getMaxQty(); i++){
				this.qtys[j] = String.valueOf(i);
				j++;
			}
		}			
	}
	
	private void initMarketView(){				
		if(this.goodsNames != null && this.goodsNames.length > 0){						
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.activity_auto_complete_new_style, this.goodsNames);
			// A threshold of 1000 keeps typed text from opening suggestions. Touching the field
			// drops it to 1 and shows the whole list, and returning false lets the touch still
			// reach the field.
			this.getTxtGoodsName().setThreshold(1000);
			this.getTxtGoodsName().setAdapter(adapter);
			this.getTxtGoodsName().setText(this.getGoodsName());
			this.getTxtGoodsName().setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					getTxtGoodsName().setThreshold(1);
					getTxtGoodsName().showDropDown();
					return false;
				}

			});	

			this.getTxtGoodsName().setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the filtered list, so the name is taken from it
					String goodsName = (String) parent.getItemAtPosition(position);
					MarketCreateAndDeliveryActivity.this.selectGoods(goodsName);
				}					
			});

			// The quantity field is set up only when there are goods names to choose from.
			this.initQty();
		}							
	}
	
	private void initQty(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.activity_auto_complete_new_style, this.qtys);
		
		this.getTxtQty().setThreshold(1000);
		this.getTxtQty().setAdapter(adapter);
		// The field starts at the first choice, which is the minimum quantity.
		this.getTxtQty().setText(this.qtys[0]);
		this.getTxtQty().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				getTxtQty().setThreshold(1);
				getTxtQty().showDropDown();
				return false;
			}

		});
		this.getTxtQty().setAdapter(adapter);
	}	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the buy radio button is handled, so openDirector stays at 1.
		if(isChecked){
			switch(buttonView.getId()){
			case R.id.rdoBuy:
				this.openDirector = 1;
			break;
			}
		}			
	}
	
	/**
	 * Finds the commodity by name. On a match it updates the code, reloads the quantity limits and
	 * rebuilds the quantity list for that commodity.
	 */
	private void selectGoods(String name){
		while(this.commodityMap == null || this.commodityMap.size() <= 0){
			this.commodityMap = SessionInfo.getInstance().getCommodityMap();
		}
		
		Iterator<Integer> iterator = this.commodityMap.keySet().iterator();
		while(iterator.hasNext()){
			Integer key = iterator.next();
			Commodity c = this.commodityMap.get(key);
			if(c.getCommodityName().equals(name)){				
				this.setGoodsName(c.getCommodityName());
				this.setGoodsCode(String.valueOf(c.getCommodityId()));
				this.initData();
				this.initQty();
			}
		}		
	}
		
	@Override
	protected boolean check(int buyorsell) {
		boolean result = false;
		
		// An empty ask price means no quote has been shown yet, so the order is refused.
		if(this.txtAskPrice.getText() != null && !"".equals(this.txtAskPrice.getText().toString())){
			// The point value is range-checked only when the checkbox is on. With a range of 5 to
			// 50, a value of 3 gets the scope error and 60 gets the max error.
			if(this.chkPt.isChecked()){
				int ptValue = (int) this.numericDownUpViewPt.getValue();
				if(ptValue < this.getMinPtValue()){
					this.showToast(R.string.TIP_PT_SCOPE_ERROR);
				}else if(ptValue > this.getMaxPtValue()){
					this.showToast(R.string.TEXT_MAX_PRICE_ERROR);
				}else{
					result = true;
				}
			}else{
				result = true;
			}			
		}else{
			this.showToast(R.string.LIB_TIP_OMEX_ERROR_GET_QUOTE_FAIL);
		}
		// The quantity must be a whole number, as requestOrder parses it.
		if(result && !this.getTxtQty().getText().toString().matches("[0-9]{1,9}")){
			this.showToast(R.string.LIB_TIP_OMEX_ERROR_TRADE_NUM);
			result = false;
		}
								
		return result;
	}
	
	private void showTip(){
		StringBuilder builder = new StringBuilder();
		builder.append(getText(R.string.TIP_MARKET_CREATE_ORDER_DELIVERY));
		String str = builder.toString();
		// Cancel does nothing. Only OK sends the order, through requestOrder.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.logo_stdl).setTitle(R.string.TITLE_SYSTEM)
				.setMessage(str)
				.setNegativeButton(R.string.BUTTON_CANCLE,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						})
				.setPositiveButton(R.string.BUTTON_OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								requestOrder();
							}
						}).show();
	}
	
	private void buyOrSell(){
		// The typed name must exactly equal the goods name set by the last pick, so text edited by
		// hand after picking is refused.
		if((this.getGoodsName()!= null && this.getGoodsName().equals(this.getTxtGoodsName().getText().toString()))){
			boolean isCheck = this.check(this.openDirector);
			if(isCheck){
				this.showTip();
			}
		}else{
			this.showToast(R.string.TIP_GOODSCODE_INVALID);
		}		
	}	
	
	private void requestOrder(){
		UserInfo user = SessionInfo.getUser();
		int userid = user.getUserid();
		int loginid = user.getLoginid();
		int memberid = user.getMemberid();
		int commodityId = Integer.parseInt(this.getGoodsCode());
		int openPositionType = 1;
		// The point value is sent whether or not the checkbox is on.
		double tradeRange = this.getNumericDownUpViewPt().getValue();
		
		// check() has made sure the quantity text is a whole number.
		int quantity = Integer.parseInt(this.getTxtQty().getText().toString());
		double price =0;
		// The price is the last quoted buy price. It stays 0 if no quote has been stored.
		if(openDirector == 1 && buyPrice !=null && !"".equals(buyPrice)) {
			price =Double.parseDouble(buyPrice);
		}
		String sid = getSid(loginid);
		PacketOpenDeliveryReq openReq = new PacketOpenDeliveryReq(sid, userid,
				loginid, memberid, commodityId, openPositionType, price,
				quantity, tradeRange, openDirector);

		try {
			byte [] packet =openReq.packet();
			// After a successful hand-off, OK stays disabled until MyHandler gets a response, a
			// failure or a timeout. A false return is reported like a failed request.
			if(!CliNetMgr.send(packet,sid,MyHandler,SocketService.OpenPosition_Req)) {
				Message message =new Message();
				message.what=LocalMessage.OPENPosition_Req_FAIL;
				MyHandler.sendMessage(message);
			}else {
				btnOk.setEnabled(false);
			}
		} catch (IOException e) {
			// An IOException takes the same path as a failed send.
			e.printStackTrace();
			MyHandler.sendEmptyMessage(LocalMessage.OPENPosition_Req_FAIL);
		}
		
	}
	
	private void reSet() {
		// Restores the defaults and turns OK back on, since a sent order leaves it disabled.
		this.getChkPt().setChecked(false);
		this.setPt(this.getDefaultPtValue());
		((RadioButton)this.findViewById(R.id.rdoBuy)).setChecked(true);
		btnOk.setEnabled(true);

	}

	/**
	 * Receives the order response, failures and timeouts. Every path except success turns OK back
	 * on.
	 */
	Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SocketService.CUSTOMER_OPEN_AND_DELIVER_RES:
				IProto.OpenPositionRes res =(IProto.OpenPositionRes) msg.obj;
				int retcode =res.getRetCode();
				// A successful order closes the screen, and the toast below still shows the result
				// text.
				if(retcode == SocketService.Ret_Success) {
					finish();
				}else {
					btnOk.setEnabled(true);
				}
				
				try {
					// The message text is looked up by return code. If the lookup throws, a
					// generic unknown-error toast is shown instead.
					String info =ResCode.getValue(String.valueOf(retcode));
					showToast(info);
				} catch (Exception e) {
					showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}

				break;
			case LocalMessage.OPENPosition_Req_FAIL:
				showToast(R.string.TIP_SYSTEM_REQ_TIME_OUT);
				btnOk.setEnabled(true);
				break;
			case SocketService.What_TIMEOUT_REQ:				
				showToast(R.string.TIP_SYSTEM_REQ_TIME_OUT);
				btnOk.setEnabled(true);
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocketService.Market_Create_OrderActity_Active = false;
	}

}
