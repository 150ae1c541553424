/*
 * Lets the user close an open position at the current market price. onCreate reads the position id
 * and the stop-loss and take-profit values from the launching intent, then fills the form from the
 * session's position and commodity maps. It also starts a timer whose task copies the latest
 * quotes into buyPrice and sellPrice for display. The amount to close is the per-lot amount in
 * txtTradeNum times the lot count in weightTimes, and updateTotalWeight writes it into the
 * close-quantity field. Submitting checks that field and the quote, then sends a close request;
 * MyHandler finishes the activity when the reply reports success.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.MarketActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.cfg.SystemConfig;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketClosePositionReq;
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

/** 市价平仓 **/
public class TypeMarketCloseActivity extends MarketActivity {

	/**
	 * Position being closed, looked up in initData. It is null if there was no ORDERID extra or
	 * the id is not in the session's position map.
	 */
	private HoldOrderInfo holdInfo;
	private long holdPositionID;
	/**
	 * 1 for a position opened by buying, 2 for one opened by selling; requestOrder uses it to
	 * choose which quote to close at.
	 */
	private int openDirector;
	/**
	 * Formatted quotes written by handlerTimerTask. "0.0" marks a missing quote and null means no
	 * timer tick has run yet; check() refuses to submit in both cases.
	 */
	private String buyPrice, sellPrice;
	/**
	 * Close price that requestOrder sets from the quote opposite the opening side.
	 */
	private double price;
	AutoCompleteTextView weightTimes;
	EditText txtTradeNum;
	Button btn100g, btn1000g, btn15000g, btn150000g;
	/**
	 * Commodity of the held position, set in initData. It stays null when no position was loaded,
	 * and the precision and label helpers test for that before using it.
	 */
	private Commodity commondity;
	/**
	 * Commodity id sent in the close request.
	 */
	private int goodcode;
	/**
	 * Stop-loss and take-profit strings from the launch extras. initData reads the two prices to
	 * choose the cx flag, and the limit-close button passes all four on.
	 */
	private String tpprice, slprice, tporder, slorder;

	/**
	 * Receives the close-position reply and the local failure messages; requestOrder passes it to
	 * CliNetMgr.send as the reply target.
	 */
	Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SocketService.ClosePosition_Res:
				IProto.ClosePositionRes closeRes = (IProto.ClosePositionRes) msg.obj;
				int retcode = closeRes.getRetCode();
				// Only a success reply closes the screen, returning the code as the result. The
				// toast that follows runs for every reply, success included.
				if (retcode == SocketService.Ret_Success) {
					setResult(retcode);
					TypeMarketCloseActivity.this.finish();
				}
				// ResCode maps the return code to a message text; any exception while looking it
				// up or showing it falls back to the generic unknown-error text.
				try {
					showToast(ResCode.getValue(String.valueOf(retcode)));
				} catch (Exception e) {
					showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}
				break;
			// requestOrder posts this itself when sending fails or throws, and the user sees the
			// same timeout text as for a server-side timeout.
			case LocalMessage.ClosePosition_Req_FAIL: // 客户端超时
			case SocketService.What_TIMEOUT_REQ: // 超时
				showToast(R.string.TIP_SYSTEM_REQ_TIME_OUT);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static flag marking this screen as open; onDestroy clears it.
		SocketService.Market_Close_OrderActity_Active = true;

		ExitApplication.getInstance().addActivity(this);

		// Window features are requested before setContentView, as Android requires.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);// 进度条
		setContentView(R.layout.type_market_close_order);

		// 平仓
		txtTradeNum = (EditText) findViewById(R.id.txtTradeNum);// 交易数量
		weightTimes = (AutoCompleteTextView) findViewById(R.id.txtLot);
		btn100g = (Button) findViewById(R.id.btn100g);
		btn1000g = (Button) findViewById(R.id.btn1000g);
		btn15000g = (Button) findViewById(R.id.btn15000g);
		btn150000g = (Button) findViewById(R.id.btn150000g);

		// Edits to the per-lot amount recompute the total and are trimmed to the precision the
		// commodity allows.
		txtTradeNum.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				if (temp.length() > 0) {
					// Reads the field text rather than s; the total is only recalculated for
					// numeric input, or for a cleared field, whose total is 0.
					String sTmp = txtTradeNum.getText().toString().trim();
					if (sTmp.length() > 0 && Utility.isNum(sTmp)) {
						updateTotalWeight();
					}
				} else {
					updateTotalWeight();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Without a loaded commodity the precision rule is unknown, so input stays as
				// typed.
				if (commondity == null) {
					return;
				}
				// For whole-number commodities a leading "." is removed, so ".5" becomes "5", and
				// any other decimal is truncated, so "2.7" becomes "2". Changing the Editable
				// calls this watcher again, and that second pass finds no "." and stops.
				if (Utility.weightNeedIntegers(commondity)) {
					String temp = editable.toString();
					int d = temp.indexOf(".");
					if (d >= 0) {
						if (d == 0) {
							editable.delete(d, d + 1);
						} else {
							double tmpF = Double.valueOf(temp);
							int tmpI = (int) tmpF;
							editable.clear();
							editable.append(Integer.toString(tmpI));
						}
					}
				} else {// 判断到小数点位数
					// Other commodities keep one decimal. With "1.25" the second decimal digit is
					// deleted, giving "1.2". Each edit re-enters this watcher, so "1.234" becomes
					// "1.24" and then "1.2". A lone "." or a ".X" form loses its leading dot.
					String temp = editable.toString();
					int d = temp.indexOf(".");
					if (d >= 0) {
						if ((temp.length() - d - 1) > 1) {
							editable.delete(d + 2, d + 3);
						} else {// 判断 .X
							if (d == 0) {
								editable.delete(d, d + 1);
							}
						}
					}
				}
			}
		});
		weightTimes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A typed lot count recomputes the total as a picked one does; text that is not
				// a whole number (that fits an int) leaves the total as it is.
				if (s.toString().matches("[0-9]{1,9}")) {
					updateTotalWeight();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		// Default pt value handed to setFootView.
		int ptDefaultValue = 10;
		setFootView(this, ptDefaultValue);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.logo_stdl);
		initToolBar(R.id.TBView);
		initView();
		// 读取传入的参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			long orderId = bundle.getLong("ORDERID", 0);
			slprice = bundle.getString("slprice");
			tpprice = bundle.getString("tpprice");
			slorder = bundle.getString("slorder");
			tporder = bundle.getString("tporder");
			if (orderId > 0) {
				initData(orderId);
			}
		}
		// Runs after initData, so the first total and the preset labels see the loaded commodity.
		initWeightTimes();
		initWeightBtn();
		setWeightBtnTip(commondity);
		setTvTradeNum(commondity);
		setButtonTitle(R.string.BUTTON_MARKET_CLOSE,
				R.string.BUTTON_LIMIT_CLOSE,
				R.string.BUTTON_MARKET_CREATE_DELIVERY);
	}

	/**
	 * Labels the per-lot field as a count for mode-2 commodities and as a weight for the others;
	 * nothing changes when no commodity is loaded.
	 */
	private void setTvTradeNum(Commodity c) {
		if (c != null) {
			if (getTvTradeNum() != null
					&& c.getCommodityMode() == 2) { // 按个数交易
				getTvTradeNum().setText(getString(R.string.TIP_TRADE_NUM));
			} else {
				getTvTradeNum().setText(getString(R.string.TIP_TRADE_WEIGHT));
			}
		}
	}

	/**
	 * Trade type 11 labels the presets as 1, 6, 10 and 20 weight steps, cut to whole numbers: a
	 * step of 50 gives 50, 300, 500 and 1000. Other types use fixed labels of 0.1, 1, 15 and 150,
	 * and the 0.1 preset is disabled for whole-number commodities. These labels match the amounts
	 * updateTradeWeight writes.
	 */
	private void setWeightBtnTip(Commodity c) {
		if (c != null) {
			if (c.getTradeType() == 11) {
				btn100g.setText((int) (1.0 * c.getWeightStep()) + c.getDisplayUnit());
				btn1000g.setText((int) (6.0 * c.getWeightStep()) + c.getDisplayUnit());
				btn15000g.setText((int) (10.0 * c.getWeightStep()) + c.getDisplayUnit());
				btn150000g.setText((int) (20.0 * c.getWeightStep()) + c.getDisplayUnit());
			} else {
				btn100g.setText("0.1" + c.getDisplayUnit());
				btn100g.setEnabled(!Utility.weightNeedIntegers(c));
				btn1000g.setText("1" + c.getDisplayUnit());
				btn15000g.setText("15" + c.getDisplayUnit());
				btn150000g.setText("150" + c.getDisplayUnit());
			}
		}
	}

	/**
	 * Each preset button passes its position, 1 to 4, to updateTradeWeight.
	 */
	private void initWeightBtn() {
		btn100g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateTradeWeight(1);
			}
		});
		btn1000g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateTradeWeight(2);
			}
		});
		btn15000g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateTradeWeight(3);
			}
		});
		btn150000g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateTradeWeight(4);
			}
		});
	}

	/**
	 * Fills the per-lot field with the amount of preset btnSequence. It reads the commodity from
	 * the session map by goods code rather than from commondity, and does nothing until a goods
	 * code is set.
	 */
	protected void updateTradeWeight(int btnSequence) {
		double fData = 0.0;
		if (getGoodsCode() != null) {
			Commodity commodity = SessionInfo.getInstance().getCommodityMap()
					.get(Integer.valueOf(getGoodsCode()));
			if (btnSequence == 1) {
				if (commodity.getTradeType() == 11)
					fData = 1.0 * commodity.getWeightStep();
				else
					fData = 0.1;
			}
			if (btnSequence == 2) {
				if (commodity.getTradeType() == 11)
					fData = 6.0 * commodity.getWeightStep();
				else
					fData = 1;
			}
			if (btnSequence == 3) {
				if (commodity.getTradeType() == 11)
					fData = 10.0 * commodity.getWeightStep();
				else
					fData = 15;
			}
			if (btnSequence == 4) {
				if (commodity.getTradeType() == 11)
					fData = 20.0 * commodity.getWeightStep();
				else
					fData = 150;
			}

			// Double.toString gives text such as "300.0". For whole-number commodities the per-lot
			// watcher then cuts this to "300".
			txtTradeNum.setText(Double.toString(fData));
			updateTotalWeight();
		}
	}

	// 获取重量手数值
	private void initWeightTimes() {
		// The lot choices are the strings "1" to "100".
		String[] lotStrings = new String[100];
		for (int i = 0; i < 100; i++) {
			lotStrings[i] = Integer.toString(i + 1);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.activity_auto_complete_new_style, lotStrings);
		// A threshold this high stops typing from opening suggestions. The touch listener lowers
		// it to 1 and shows the full list instead.
		weightTimes.setThreshold(1000);
		weightTimes.setAdapter(adapter);
		// Resets the lot count to 1, including when reSet calls this method again.
		weightTimes.setText(lotStrings[0]);

		weightTimes.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				weightTimes.setThreshold(1);
				weightTimes.showDropDown();
				// Returning false lets the field still handle the touch in the normal way.
				return false;
			}
		});

		weightTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				updateTotalWeight();
			}
		});

		updateTotalWeight();
	}

	/**
	 * Writes the per-lot amount times the lot count into the close-quantity field, which check()
	 * validates and requestOrder reads. An amount of 1.5 with 3 lots shows 4.5. Mode-2 commodities
	 * also multiply by the specification rate, so a rate of 10 gives 45.
	 */
	protected void updateTotalWeight() {
		double totalWeight = 0.0;
		// An empty amount shows a total of 0, but an empty lot count returns early and leaves the
		// previous total in place.
		if (txtTradeNum.getText().toString() == null
				|| "".equals(txtTradeNum.getText().toString())) {
			getTxtCloseNum().setText(Utility.formatNumber(totalWeight, 1));
			return;
		}
		if (weightTimes.getText().toString() == null
				|| "".equals(weightTimes.getText().toString()))
			return;
		totalWeight = Double.parseDouble(txtTradeNum.getText().toString())
				* Integer.parseInt(weightTimes.getText().toString());
		if (commondity != null
				&& commondity.getCommodityMode() == 2) {
			totalWeight = Double.parseDouble(txtTradeNum.getText().toString())
					* Integer.parseInt(weightTimes.getText().toString())
					* commondity.getSpecificationrate();
		}
		getTxtCloseNum().setText(Utility.formatNumber(totalWeight, 1));

	}

	@Override
	public void onClick(View view) {
		// The base class handles its own views first; this switch adds the submit, reset and
		// limit-close actions.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnBuyOrSell:// 现实价，提交
			buyOrSell();
			break;
		case R.id.btnReset:// 重置
			reSet();
			break;
		case R.id.btnLimitClose:// 限价平仓
			// Reuses the inherited intent if one exists and only retargets it.
			if (intent != null)
				intent.setClass(this, TypeLimitCloseActivity.class);
			else
				intent = new Intent(this, TypeLimitCloseActivity.class);
			intent.putExtra("slprice", slprice);
			intent.putExtra("tpprice", tpprice);
			intent.putExtra("slorder", slorder);
			intent.putExtra("tporder", tporder);

			startActivity(intent);
			// Finishing here makes the limit-close screen replace this one rather than sit on top
			// of it.
			finish();
			break;
		default:
			break;
		}
	}

	private void initData(long orderId) {
		// Both maps come from the session; the position's commodity id links them.
		Map<Long, HoldOrderInfo> holdmap = SessionInfo.getHoldOrderInfoMap();
		Map<Integer, Commodity> commodityMap = SessionInfo.getInstance()
				.getCommodityMap();
		// Boxes the id into a Long key for the position-map lookup.
		Long key = Long.parseLong(String.valueOf(orderId));
		if (null != holdmap) {
			if (holdmap.containsKey(key))
				holdInfo = holdmap.get(key);
			if (holdInfo != null) {
				holdPositionID = holdInfo.getHoldPositionId();
				int commodityid = goodcode = holdInfo.getCommodityId();
				// 根据持仓单获取商品代码并获取相关信息
				commondity = commodityMap.get(commodityid);
				// commondity is dereferenced from here on, so the position's commodity must be in
				// the commodity map.
				getTvWeightUnit().setText(commondity.getDisplayUnit() + " X");
				getTvAllWeightUnit().setText(commondity.getSpecificationunit());

				// 初始化商品代码
				setGoodsCode(String.valueOf(commodityid));
				// pt的默认值，初始化为checkbox与pt值
				setPt(getDefaultPtValue());
				getTxtGoodsName().setText(commondity.getCommodityClassName());
				EditText etCloseNum = getTxtCloseNum();
				TextView txtCloseNumReference = (TextView) findViewById(R.id.txtCloseNumReference);

				// Mode-2 commodities fill the per-lot field with the open quantity itself, while
				// others use Utility's reference weight. Both branches put the reference weight in
				// the close field, and the total computed later replaces it once both inputs are
				// filled.
				if (commondity.getCommodityMode() == 2) {
					String sRefText = getResources().getString(
							R.string.TIP_TRADE_NUM_REF);
					txtCloseNumReference.setText(sRefText
							+ Utility.formatNumber(
									holdInfo.getOpenQuantity(), 1));
					etCloseNum.setText(Utility.formatCloseReferenceWeight(
							holdInfo.getOpenQuantity(), commondity));
					txtTradeNum.setText(Utility.formatNumber(
							holdInfo.getOpenQuantity(), 1));
				} else {
					String sRefText = getResources().getString(
							R.string.TITLE_Num_Reference);
					txtCloseNumReference
							.setText(sRefText
									+ Utility.formatCloseReferenceWeight(
											holdInfo.getOpenQuantity(),
											commondity));
					etCloseNum.setText(Utility.formatCloseReferenceWeight(
							holdInfo.getOpenQuantity(), commondity));
					txtTradeNum.setText(Utility.formatCloseReferenceWeight(
							holdInfo.getOpenQuantity(), commondity));
				}
				// The flag is 'E' when a positive stop-loss or take-profit price came with the
				// intent, and 'A' otherwise.
				char c = 'A';
				if ((slprice.length() > 0 && Double.parseDouble(slprice) > 0)
						|| (tpprice.length() > 0 && Double.parseDouble(tpprice) > 0))
					c = 'E';
				setCx(c);
				openDirector = holdInfo.getOpenDirector();

				TextView txtHaveOrderInfo = (TextView) findViewById(R.id.txtHaveOrderInfo);
				TextView txtHavePrice = (TextView) findViewById(R.id.txtHavePrice);
				// Shows the label and held price for the opening side, with the price formatted by
				// Utility.formatNumber for this goods code.
				if (holdInfo.getOpenDirector() == 1) {// 表示买入开仓
					if (txtHaveOrderInfo != null)
						txtHaveOrderInfo.setText(getText(R.string.buy_price));
					if (txtHavePrice != null) {
						String txtHavePriceNumber = Utility.formatNumber(
								holdInfo.getHoldPositionPrice(),
								Integer.valueOf(getGoodsCode()));
						txtHavePrice.setText(txtHavePriceNumber);
					}
				} else if (holdInfo.getOpenDirector() == 2) {// 表示卖出开仓
					if (txtHaveOrderInfo != null)
						txtHaveOrderInfo.setText(getText(R.string.sell_price));
					if (txtHavePrice != null) {
						String txtHavePriceNumber = Utility.formatNumber(
								holdInfo.getHoldPositionPrice(),
								Integer.valueOf(getGoodsCode()));
						txtHavePrice.setText(txtHavePriceNumber);
					}
				}
				setNumericDownUpViewReverseQty(getMinQty(), getIncPtvalue(),
						getMaxQty(), getMinQty());
				setNumericDownUpDecimal(1);
				// 启动请求定时器
				this.startRequestTimer();
			}
		}
	}

	/**
	 * On each timer tick, copies the commodity's quotes into buyPrice and sellPrice and posts
	 * Refresh_Quote to MIHandler. If the buy price is not positive or the commodity is missing, it
	 * stores "0.0" and posts Refresh_Quote_Null instead. A missing goods code becomes key -1, and
	 * an empty or absent map leaves the prices unchanged and posts nothing.
	 */
	@Override
	protected void handlerTimerTask() {
		Map<Integer, Commodity> commodityMap = SessionInfo.getInstance()
				.getCommodityMap();
		if (null != commodityMap && commodityMap.size() > 0) {

			Integer key = Integer.valueOf(getGoodsCode() == null ? "-1"
					: getGoodsCode());
			if (commodityMap.containsKey(key)) {
				Commodity c = commodityMap.get(key);
				if (c.getBuyPrice() > 0.0) {
					buyPrice = Utility.formatNumber(c.getBuyPrice(), key);
					sellPrice = Utility.formatNumber(c.getSellPrice(), key);
					Message message = new Message();
					message.what = LocalMessage.Refresh_Quote;
					MIHandler.sendMessage(message);
				} else {
					buyPrice = "0.0";
					sellPrice = "0.0";
					Message message = new Message();
					message.what = LocalMessage.Refresh_Quote_Null;
					MIHandler.sendMessage(message);
				}
			} else {
				buyPrice = "0.0";
				sellPrice = "0.0";
				Message message = new Message();
				message.what = LocalMessage.Refresh_Quote_Null;
				MIHandler.sendMessage(message);
			}
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		// Only Refresh_Quote shows prices; every other message that reaches here,
		// Refresh_Quote_Null included, shows dashes.
		switch (msg.what) {
		case LocalMessage.Refresh_Quote:
			if (getGoodsCode() != null && !"".equals(getGoodsCode())) {
				getTxtAskPrice().setText("买入价\n" + buyPrice);
				getTxtBidPrice().setText("卖出价\n" + sellPrice);
			}
			break;
		default:
			getTxtAskPrice().setText("买入价\n-");
			getTxtBidPrice().setText("卖出价\n-");
			break;
		}
	}

	// 提交市价平仓的委托单
	private void buyOrSell() {
		// Nothing is sent when check() fails, because it has already told the user why.
		if (check()) {
			// When the confirmation setting is on, the request waits for the dialog's positive
			// button.
			if (SystemConfig.isMarketCloseOrderTip()) {
				showYesNoMessageDialog(R.string.TIP_MARKET_CLOSE_ORDER_DEFINE,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Any other button does not send.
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
	 * Returns false at the first rule that fails, checked in this order. The quote must be
	 * present. If pt is checked, its value must be filled and not negative. The close quantity
	 * must be filled, positive and no larger than the open quantity converted by Utility.weight.
	 * For mode-1 commodities it must also be a multiple of the weight step.
	 */
	private boolean check() {
		boolean flag = true;
		if (buyPrice == null || "0.0".equals(buyPrice) || sellPrice == null
				|| "0.0".equals(sellPrice)) {
			showToast(R.string.LIB_TIP_OMEX_ERROR_GET_QUOTE_FAIL);
			flag = false;
		} else if (getChkPt().isChecked()
				&& (getTxtNumDownUpPt().getText().toString() == null || ""
						.equals(getTxtNumDownUpPt().getText().toString()) || Integer
						.parseInt(getTxtNumDownUpPt().getText().toString()) < 0)) {
			showToast(R.string.TIP_PT_SCOPE_ERROR);
			flag = false;
		} else if (getTxtCloseNum().getText().toString() == null
				|| "".equals(getTxtCloseNum().getText().toString())
				|| Double.parseDouble(getTxtCloseNum().getText().toString()) <= 0
				|| Double.parseDouble(getTxtCloseNum().getText().toString()) > Utility
						.weight(holdInfo.getOpenQuantity(), commondity)) {
			if (commondity.getCommodityMode() == 2) {
				showToast(R.string.LIB_TIP_OMEX_ERROR_TRADE_NUM);
			} else {
				showToast(R.string.LIB_TIP_OMEX_ERROR_TRADE_WEIGHT);
			}
			flag = false;
		} else if (commondity.getCommodityMode() == 1
				&& !Utility.isCommodityStepTimes(
						commondity.getWeightStep(),
						Double.parseDouble(getTxtCloseNum().getText()
								.toString()))) {
			String msg;
			msg = String.format(
					getString(R.string.TIP__WEIGHT_ERROR_NOT_TIMES_OF_STEP),
					commondity.getWeightStep());
			// The weight-step error appears in a dialog whose OK button does nothing, and touching
			// outside the dialog does not dismiss it.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo_stdl).setTitle(R.string.TITLE_SYSTEM)
					.setMessage(msg)
					.setPositiveButton(R.string.BUTTON_OK, // 按钮内容
							new DialogInterface.OnClickListener() {
								// 确定按钮的动作
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			flag = false;
		}
		return flag;
	}

	// 向服务器提交订单
	private void requestOrder() {
		int closePositionType = 1;
		UserInfo user = SessionInfo.getUser();
		int userid = user.getUserid();
		int loginid = user.getLoginid();
		int memberid = user.getMemberid();
		int commodityID = goodcode;
		// A bought position closes at the sell quote and a sold one at the buy quote, both parsed
		// from the strings the timer last stored.
		if (openDirector == 1) {// 表示买入开仓
			price = Double.parseDouble(sellPrice);
		} else if (openDirector == 2) {// 表示卖出开仓
			price = Double.parseDouble(buyPrice);
		}

		double fQuantity = Double
				.parseDouble(getTxtCloseNum().getText().toString());
		// Utility.lot converts the close quantity for this commodity, and the result is truncated
		// to an int.
		int quantity = (int) Utility.lot(fQuantity, SessionInfo.getInstance()
				.getCommodityMap().get(commodityID));
		// A range of zero is sent when the pt box is unchecked.
		int tradeRange = 0;
		if (getChkPt().isChecked()) {
			tradeRange = Integer
					.parseInt(getTxtNumDownUpPt().getText().toString());
		}

		String sid = getSid(loginid);
		PacketClosePositionReq closenReq;
		closenReq = new PacketClosePositionReq(sid, userid, loginid, memberid,
				commodityID, holdPositionID, closePositionType, price,
				quantity, tradeRange);

		try {
			byte[] packet = closenReq.packet();
			// MyHandler receives the reply tagged ClosePosition_Req. A false return, or an
			// IOException while packing or sending, posts ClosePosition_Req_FAIL so the user sees
			// the timeout toast.
			boolean res = CliNetMgr.send(packet, sid, MyHandler,
					SocketService.ClosePosition_Req);
			if (!res) {
				Message message = new Message();
				message.what = LocalMessage.ClosePosition_Req_FAIL; // socket客户端超时-平仓-市价
				this.MyHandler.sendMessage(message);
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.MyHandler.sendEmptyMessage(LocalMessage.ClosePosition_Req_FAIL);
		}
	}

	// 重置
	private void reSet() {
		// Restores the defaults: pt checked with 50, a per-lot amount of 1 or 0.1 depending on
		// whether the commodity needs whole numbers (0.0 with no commodity), and a lot count of 1.
		getChkPt().setChecked(true);
		getTxtNumDownUpPt().setText("50");
		if (commondity != null) {
			if (Utility.weightNeedIntegers(commondity)) {
				txtTradeNum.setText("1");
			} else {
				txtTradeNum.setText("0.1");
			}
		} else
			txtTradeNum.setText("0.0");
		// Also attaches the lot field's listeners again and recomputes the total.
		initWeightTimes();
		updateTotalWeight();
		setPt(getDefaultPtValue());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag set in onCreate.
		SocketService.Market_Close_OrderActity_Active = false;
	}

}
