/*
 * Lets the user place a limit order (an order to open a position at a chosen price, with optional
 * stop-loss and take-profit) for one commodity of the current home-page market. init() copies the
 * matching commodities from SessionInfo into commodityMap and builds the picker names. onCreate
 * then resolves the selected code from the intent or the first name, and wires the weight buttons,
 * lot list and limit widgets. A timer task copies the latest quote into buyPrice and sellPrice and
 * posts a message, which handlerMessage turns into displayed prices. The OK button runs check(),
 * then requestOrder(), whose server reply arrives back in handlerMessage; sSid is the session id
 * sent with each order and is renewed whenever a new submission may follow.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.activity.base.LimitActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.cfg.SystemConfig;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketLimitOpenPositionReq;
import com.dorlabex.goldtrade.client.business.req.PacketLimitOrderQueryReq;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.util.DataUtility;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LimitCrateActivity extends LimitActivity {
	EditText txtTradeNum;
	AutoCompleteTextView weightTimes;
	Button btn100g, btn1000g, btn15000g, btn150000g;
	private TextView txtCloseNumReference;
	/**
	 * Holds only commodities of the current market, filled by init(). Being a LinkedHashMap, it
	 * keeps the session map's iteration order, so goodsNames and the default "first" commodity
	 * follow that order.
	 */
	Map<Integer, Commodity> commodityMap = new LinkedHashMap<Integer, Commodity>();
	/**
	 * Raw quote prices written by handlerTimerTask, or 0.0 when there is no quote; check() refuses
	 * to order while either is at or below 0.001.
	 */
	private double buyPrice = 0;
	private double sellPrice = 0;
	private Button btnOk;
	/**
	 * Session id sent with the order packet; initSid() replaces it on creation, after a rejected
	 * order and on reset.
	 */
	private String sSid;
	/**
	 * Class names of commodities that have the limit-open right and a non-zero mode, sized exactly
	 * to that count; stays null when none qualify, which makes initData() and initLimitView() do
	 * nothing.
	 */
	private String[] goodsNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置是否存在LimitCrateActivity
		SocketService.Limit_Create_OrderActity_Active = true;

		ExitApplication.getInstance().addActivity(this);
		// Window features must be requested before setContentView, otherwise Android throws when
		// the feature is requested.
		this.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		this.setContentView(R.layout.limit_create_order);

		txtCloseNumReference = (TextView) this
				.findViewById(R.id.txtCloseNumReference);
		btnOk = (Button) this.findViewById(R.id.btnOK);
		txtTradeNum = (EditText) this.findViewById(R.id.txtTradeNum); // 每次交易重量
		/** Start 添加手数控制 **/
		weightTimes = (AutoCompleteTextView) this.findViewById(R.id.txtLot); // 手数
		btn100g = (Button) this.findViewById(R.id.btn100g);
		btn1000g = (Button) this.findViewById(R.id.btn1000g);
		btn15000g = (Button) this.findViewById(R.id.btn15000g);
		btn150000g = (Button) this.findViewById(R.id.btn150000g);
		/** End 添加手数控制 **/

		txtTradeNum.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// The total is recomputed only for non-empty text that Utility.isNum accepts, so
				// updateTotalWeight is not handed text it cannot parse.
				if (temp.length() > 0) {
					String sTmp = txtTradeNum.getText().toString().trim();
					if (sTmp.length() > 0) {
						if (Utility.isNum(sTmp)) {
							updateTotalWeight();
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Formatting is applied only once a commodity code is set, because the code is
				// parsed to look up the commodity.
				if ((getGoodsCode() != null) && (!getGoodsCode().equals(""))) {
					// For whole-number commodities a leading "." is dropped, and any other decimal
					// is truncated, e.g. "12.7" becomes 12.0, then 12, then "12". The clear and
					// append fire this watcher again, and that second pass finds no dot and
					// changes nothing.
					if (Utility.weightNeedIntegers(commodityMap
							.get(Integer.valueOf(getGoodsCode())))) {
						String temp = s.toString();
						int d = temp.indexOf(".");
						if (d >= 0) {
							if (d == 0) {
								s.delete(d, d + 1);
							} else {
								double tmpF = Double.valueOf(temp);
								int tmpI = (int) tmpF;
								s.clear();
								s.append(Integer.toString(tmpI));
							}
						}
					} else {
						// 保留小数点后1位
						String temp = s.toString();
						int d = temp.indexOf(".");
						if (d >= 0) {
							// Allows one digit after the point, e.g. "1.25" has d = 1 and two
							// trailing digits, so index 3 is deleted, giving "1.2". Each deletion
							// fires the watcher again, so a longer pasted tail is cut one
							// character per pass.
							if (((temp.length() - d - 1) > 1)) {
								s.delete(d + 2, d + 3);
							} else {
								// A lone leading point such as ".5" has its dot removed, leaving
								// "5".
								if (d == 0) {
									s.delete(d, d + 1);
								}
							}

						}
					}

				}

			}

		});

		setFootView(this, 3);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.logo_stdl);
		initToolBar(R.id.TBView);

		// 初始化LimitActivity
		initView("LIMIT_CREATE");

		// 初始化上下控件的精度
		setIncPtvalue();

		// 初始化
		init();

		// 获取传递过来的参数
		Bundle bundle = this.getIntent().getExtras();
		// The caller may pass a commodity code. Without extras the code stays as the base class
		// holds it and is settled by the block below.
		if (null != bundle) {
			setGoodsCode(bundle.getString("GoodsCode"));
		}

		// 首先看看先带过来的code是什么，如果有值，再定义所在的品种名称
		if (null != commodityMap && commodityMap.size() > 0
				&& null != goodsNames && goodsNames.length > 0) {
			Iterator<Integer> iterator = commodityMap.keySet().iterator();
			// With no code passed, the first picker name becomes the selection. The loop has no
			// break, so when several commodities share that class name the last one in map order
			// supplies the code.
			if (!(getGoodsCode() != null && !getGoodsCode().equals(""))) {
				setGoodsName(goodsNames[0]);
				setGoodClassName(goodsNames[0]);
				while (iterator.hasNext()) {
					Integer key = iterator.next();
					Commodity c = commodityMap.get(key);
					if (c.getCommodityClassName().equals(getGoodClassName())) {
						setGoodsCode(String.valueOf(c.getCommodityId()));
					}
				}
			} else {
				// With a code passed, its name and class name are looked up. If the code is not in
				// this market's map, the names are left as they were and the name check in
				// buyOrSell() will fail.
				while (iterator.hasNext()) {
					Integer key = iterator.next();
					Commodity c = commodityMap.get(key);
					if (String.valueOf(c.getCommodityId())
							.equals(getGoodsCode())) {
						setGoodsName(c.getCommodityName());
						setGoodClassName(c.getCommodityClassName());
					}

				}
			}
		}
		// Runs after the code is settled so the quote timer starts for the right commodity.
		initData();

		// 根据手数规定进行初始化
		initWeightTimes();

		// 初始化LimitActivity与限价相关的数据
		this.initLimitView();

		// 克重按钮数值动态改变
		initWeightBtn();

		// The button labels and the weight/number label follow the selected commodity.
		if (getGoodsCode() != null) {
			setWeightBtnTip(commodityMap.get(Integer.valueOf(getGoodsCode())));
			setTvTradeNum(commodityMap.get(Integer.valueOf(getGoodsCode())));
		}

		setButtonTitle(R.string.BUTTON_MARKET_CREATE,
				R.string.BUTTON_LIMIT_CREATE,
				R.string.BUTTON_MARKET_CREATE_DELIVERY);
	}

	/**
	 * Mode 2 commodities are traded by count, so the field is labelled as a number; every other
	 * mode is labelled as a weight.
	 */
	private void setTvTradeNum(Commodity c) {
		if (c != null) {
			if ((getTvTradeNum() != null)
					&& (c.getCommodityMode() == 2)) {
				getTvTradeNum().setText(getString(R.string.TIP_TRADE_NUM));
			} else {
				getTvTradeNum().setText(getString(R.string.TIP_TRADE_WEIGHT));
			}
		}
	}

	private void setWeightBtnTip(Commodity c) {
		if (c != null) {
			// For trade type 11 the four buttons offer 1, 6, 10 and 20 weight steps, truncated to
			// int for the label, e.g. a step of 50 gives 50, 300, 500 and 1000. Other types show
			// fixed 0.1, 1, 15 and 150, and the 0.1 button is disabled when only whole weights are
			// allowed.
			if (c.getTradeType() == 11) {
				btn100g.setText((int) (1 * c.getWeightStep())
						+ c.getDisplayUnit());
				btn1000g.setText((int) (6 * c.getWeightStep())
						+ c.getDisplayUnit());
				btn15000g.setText((int) (10 * c.getWeightStep())
						+ c.getDisplayUnit());
				btn150000g.setText((int) (20 * c.getWeightStep())
						+ c.getDisplayUnit());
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
	 * Buttons are numbered 1 to 4 in the order of their labels, matching the cases in
	 * updateTradeWeight().
	 */
	private void initWeightBtn() {
		btn100g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateTradeWeight(1);
			}
		});
		btn1000g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateTradeWeight(2);
			}
		});
		btn15000g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateTradeWeight(3);
			}
		});
		btn150000g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateTradeWeight(4);
			}
		});
	}

	/**
	 * Must produce the same values that setWeightBtnTip() shows, e.g. type 11 with step 50 and
	 * button 2 gives 6 × 50 = 300.0, written as "300.0" and then truncated to "300" by the watcher
	 * for whole-number commodities. Any other sequence leaves 0.0. The commodity is read from the
	 * full session map, not commodityMap.
	 */
	protected void updateTradeWeight(int btnSequence) {
		double fData = 0;
		if (getGoodsCode() != null) {
			Commodity commodity = SessionInfo.getInstance()
					.getCommodityMap().get(Integer.valueOf(getGoodsCode()));
			if (btnSequence == 1) {
				if (commodity.getTradeType() == 11) {
					fData = 1 * commodity.getWeightStep();
				} else {
					fData = 0.1;
				}
			}
			if (btnSequence == 2) {
				if (commodity.getTradeType() == 11) {
					fData = 6 * commodity.getWeightStep();
				} else {
					fData = 1;
				}
			}
			if (btnSequence == 3) {
				if (commodity.getTradeType() == 11) {
					fData = 10 * commodity.getWeightStep();
				} else {
					fData = 15;
				}
			}
			if (btnSequence == 4) {
				if (commodity.getTradeType() == 11) {
					fData = 20 * commodity.getWeightStep();
				} else {
					fData = 150;
				}
			}
			// setText already fires the watcher, which may reformat the text; the explicit call
			// below then recomputes from the final text.
			txtTradeNum.setText(Double.toString(fData));
			updateTotalWeight();
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the buttons shared by the trade screens before the cases here.
		super.onClick(v); // 父类点击，用来处理一些公共功能
		switch (v.getId()) {
		case R.id.btnOK:// 下单按钮
			buyOrSell();

			break;
		case R.id.btnReset:// 重置按钮
			reset();
			break;

		case R.id.btnMarket:// 市价交易
			// Reuses the inherited intent when one exists, so any extras it carries go to the
			// market screen, and finishes this screen so the two do not stack.
			if (intent != null) {
				intent.setClass(this, MarketCreateActivity.class);
			} else {
				intent = new Intent(this, MarketCreateActivity.class);
			}
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Expects SessionInfo to hold the commodity list already. If it is empty, commodityMap and
	 * goodsNames stay empty, and the later setup steps skip the commodity-dependent work.
	 */
	void init() {

		// 获取sid
		initSid();

		// 从sessionInfo里面搜索品种信息，并初始化下拉框
		if (null != SessionInfo.getInstance().getCommodityMap()
				&& SessionInfo.getInstance().getCommodityMap().size() > 0) {
			Iterator<Integer> it = SessionInfo.getInstance().getCommodityMap()
					.keySet().iterator();
			while (it.hasNext()) {
				Integer key = it.next();

				Commodity c = SessionInfo.getInstance().getCommodityMap()
						.get(key);

				// Only market values 1 and 2 are matched, each against the same enter-market type;
				// any other home-page market leaves commodityMap empty.
				if ((HomePageBaseActivity.iHomePageMarket == 1 && c
						.getEnterMarketType() == 1)
						|| (HomePageBaseActivity.iHomePageMarket == 2 && c
								.getEnterMarketType() == 2)) {
					// 只加入当前市场的品种
					commodityMap.put(key, c);
				}
			}
		}

		/** 设置品种基本信息 **/
		if (null != commodityMap && commodityMap.size() > 0) {
			// 获取所有交易商品
			Iterator<Integer> iter = commodityMap.keySet().iterator();
			// The first pass counts the qualifying commodities so the second pass can fill an
			// array of exactly that size with the same filter.
			int icount = 0;
			while (iter.hasNext()) {
				Integer key = iter.next();
				Commodity tmpC = commodityMap.get(key);
				if (Commodity.hasOpenLimitTradeRight(tmpC)
						&& tmpC.getCommodityMode() != 0) {
					icount++;
				}
			}
			if (icount != 0) {
				goodsNames = new String[icount];

				Iterator<Integer> iterator = commodityMap.keySet()
						.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					Integer key = iterator.next();
					Commodity c = commodityMap.get(key);
					if (Commodity.hasOpenLimitTradeRight(c)
							&& c.getCommodityMode() != 0) {
						goodsNames[i] = c.getCommodityClassName();
						i++;
					}
				}

			}
		}
	}

	/**
	 * The picker uses a threshold of 1000 so typing never opens the suggestion list on its own. A
	 * touch lowers the threshold to 1 and forces the full list open, and returning false lets the
	 * field still take focus and the cursor.
	 */
	private void initLimitView() {
		if (null != goodsNames && goodsNames.length > 0) {
			ArrayAdapter adapter = new ArrayAdapter(this,
					R.layout.activity_auto_complete_new_style, goodsNames);
			getTxtGoodsName().setThreshold(1000);
			getTxtGoodsName().setAdapter(adapter);
			getTxtGoodsName().setText(getGoodClassName());// 初始化默认为第一个商品名称
			getTxtGoodsName().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					getTxtGoodsName().setThreshold(1);
					getTxtGoodsName().showDropDown();
					return false;
				}
			});
			getTxtGoodsName().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// position indexes the filtered list, so the name is taken from it
							String goodsName = (String) parent.getItemAtPosition(position);
							// 重新选择品种后，刷新面板
							selectGoods(goodsName);
						}
					});

			// Sets the default trade weight and reference text for the current selection.
			initQty();

			if (getGoodsCode() != null) {
				Commodity c = commodityMap.get(Integer.valueOf(getGoodsCode()));
				setWeightUnit(c);
				setWeightBtnTip(c);
			}
		}
	}

	/**
	 * Switches the screen to the first commodity whose class name matches. It restarts the quote
	 * timer with initData(), resets the weight with initQty(), and sets the limit price to 0, so a
	 * new price must be entered for the new commodity.
	 */
	private void selectGoods(String goodsName) {
		// If the filtered map is empty, the field is pointed at the session map itself, which then
		// holds every commodity, not only this market's.
		while (commodityMap == null || commodityMap.size() <= 0) {
			commodityMap = SessionInfo.getInstance().getCommodityMap();
		}
		Iterator<Integer> iterator = commodityMap.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			Commodity c = commodityMap.get(key);
			if (c.getCommodityClassName().equals(goodsName)) {
				setGoodsName(c.getCommodityName());
				setGoodClassName(c.getCommodityClassName());
				setGoodsCode(String.valueOf(c.getCommodityId()));
				initData();
				initQty();
				getNumericDownUpExPrice().setValue(0);
				setWeightUnit(c);
				setWeightBtnTip(c);
				break;
			}
		}
	}

	/**
	 * The unit label ends in " X" because it sits between the per-trade weight and the lot count.
	 */
	private void setWeightUnit(Commodity c) {
		if (c != null) {
			getTvWeightUnit().setText(c.getDisplayUnit() + " X");
			getTvAllWeightUnit().setText(c.getSpecificationunit());
		}
	}

	/**
	 * The reference text starts as the weight reference and is replaced by the number reference
	 * for mode 2. With no commodity, an empty reference is shown and Utility.initTradeWeight
	 * receives null.
	 */
	private void initQty() {
		Commodity c = null;
		if (getGoodsCode() != null) {
			c = commodityMap.get(Integer.valueOf(getGoodsCode()));
		}
		String sRefer = "";
		if (c != null) {
			sRefer = Utility.formatReference(c);
		}
		txtCloseNumReference.setText(getString(R.string.TIP_TRADE_WEIGHT_REF)
				+ sRefer);
		if (c != null) {
			if (c.getCommodityMode() == 2) {
				txtCloseNumReference.setText(getString(R.string.TIP_TRADE_NUM_REF)
						+ sRefer);
			}
			setTvTradeNum(c);
		}

		txtTradeNum.setText(Utility.initTradeWeight(c));

		updateTotalWeight();
	}

	/** Start 根据手数初始化 **/
	private void initWeightTimes() {
		// Lots range from 1 to 100, and 1 is preset. The same threshold and touch handling as the
		// commodity picker shows the whole list on touch.
		String[] lotStrings = new String[100];
		for (int i = 0; i < 100; i++) {
			lotStrings[i] = Integer.toString(i + 1);
		}

		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.activity_auto_complete_new_style, lotStrings);
		weightTimes.setThreshold(1000);
		weightTimes.setAdapter(adapter);
		weightTimes.setText(lotStrings[0]);
		weightTimes.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				weightTimes.setThreshold(1);
				weightTimes.showDropDown();
				return false;
			}
		});
		weightTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				updateTotalWeight();
			}
		});

		updateTotalWeight();
	}

	// 成交总量 = 手数 * 每手的重量
	protected void updateTotalWeight() {
		// The total is the weight per trade times the lot count, e.g. 0.5 × 3 = 1.5. Mode 2
		// commodities also multiply by the specification rate, e.g. 2 × 3 × 10 = 60. An empty
		// weight shows 0, while an empty lot leaves the shown total unchanged.
		double totalWeight = 0;
		if (txtTradeNum.getText().toString() == null
				|| "".equals(txtTradeNum.getText().toString())) {
			getTxtCloseNum().setText(Utility.formatNumber(totalWeight, 1));
		} else if (weightTimes.getText().toString() != null
				&& !"".equals(weightTimes.getText().toString())) {
			totalWeight = Double.parseDouble(txtTradeNum.getText().toString())
					* Integer.parseInt(weightTimes.getText().toString());
			// 按数量交易的品种，需再乘以规格比率
			Commodity commodity = commodityMap.get(Integer.valueOf(getGoodsCode()));
			if (commodity != null
					&& commodity.getCommodityMode() == 2) {
				totalWeight = Double.parseDouble(txtTradeNum.getText()
						.toString())
						* Integer.parseInt(weightTimes.getText().toString())
						* commodity.getSpecificationrate();
			}
			getTxtCloseNum().setText(Utility.formatNumber(totalWeight, 1));
		}
	}

	/** 加载品种，刷新行情信息 **/
	private void initData() {
		// dealCommodity and the timer run only when the screen has commodities to show.
		if (null != commodityMap && commodityMap.size() > 0
				&& null != goodsNames && goodsNames.length > 0) {
			dealCommodity(commodityMap);
			startRequestTimer();
		}

	}

	/**
	 * Runs from the timer started in initData(). It only updates the two price fields and posts a
	 * message, and handlerMessage then updates the widgets. A buy price of 0 or below counts as no
	 * quote, as does a code missing from the session map. Exceptions are swallowed, so a failed
	 * tick keeps the previous prices.
	 */
	@Override
	protected void handlerTimerTask() {
		// 从sessionInfo里面获取品种行情信息，从而对上下控件的buyPrice与sellPrice赋值
		try {

			if (getGoodsCode() != null && !"".equals(getGoodsCode())) {
				Map<Integer, Commodity> commodityMap = SessionInfo
						.getInstance().getCommodityMap();
				if (null != commodityMap && commodityMap.size() > 0) {
					Integer key = Integer
							.valueOf(getGoodsCode() == null ? "-1"
									: getGoodsCode());

					if (commodityMap.containsKey(key)) {
						Commodity c = commodityMap.get(key);
						if (c.getBuyPrice() > 0) {
							// 初始化界面板
							buyPrice = c.getBuyPrice();
							sellPrice = c.getSellPrice();
							Message message = new Message();
							message.what = LocalMessage.Refresh_Quote;// 更新应回价格
							MIHandler.sendMessage(message);
						} else {
							// 初始化界面板
							buyPrice = 0.0;
							sellPrice = 0.0;
							Message message = new Message();
							message.what = LocalMessage.Refresh_Quote_Null;// 更新应回价格
							MIHandler.sendMessage(message);
						}

					} else {
						// 初始化界面板
						buyPrice = 0.0;
						sellPrice = 0.0;
						Message message = new Message();
						message.what = LocalMessage.Refresh_Quote_Null;// 更新应回价格
						MIHandler.sendMessage(message);
					}

				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every message not matched below re-enables the order button in the default case, so only the
	 * cases that leave it alone keep it disabled.
	 */
	@Override
	protected void handlerMessage(Message message) {
		super.handlerMessage(message);
		switch (message.what) {
		case LocalMessage.LimitCreate_Req_FAIL: // 发送数据失败
			showToast(R.string.TIP_SYSTEM_REQ_FAILED);
			btnOk.setEnabled(true);
			break;
		case LocalMessage.Refresh_Quote:
			// The shown prices widen the quote by the limit-open spread, e.g. buy 300.00 with
			// spread 0.50 shows 300.50, and sell 299.00 shows 298.50. The same adjusted values go
			// to the base class.
			if (getGoodsCode() != null && !"".equals(getGoodsCode())) {
				// 更新应回价格
				getTxtAskPrice().setText(
						"买入价\n"
								+ Utility.formatNumber(buyPrice
										+ getLimitOpenSpread(),
										Integer.valueOf(getGoodsCode())));

				getTxtBidPrice().setText(
						"卖出价\n"
								+ Utility.formatNumber(sellPrice
										- getLimitOpenSpread(),
										Integer.valueOf(getGoodsCode())));

				setBuyPrice(buyPrice + getLimitOpenSpread());
				setSellPrice(sellPrice - getLimitOpenSpread());

			}
			break;
		case LocalMessage.Refresh_Quote_Null:
			// 更新应回价格
			getTxtAskPrice().setText("买入价\n-");
			getTxtBidPrice().setText("卖出价\n-");

			// Both prices are 0.0 on this path, so the base class receives zeros.
			setBuyPrice(buyPrice);
			setSellPrice(sellPrice);
			break;
		// The order may have reached the server even though no reply came. The button is
		// re-enabled, and the dialog's first button opens the limit order query so the user can
		// check before ordering again.
		case SocketService.What_TIMEOUT_REQ: // 限价委托下单 请求超时
			btnOk.setEnabled(true);
			showYesNoMessageDialog(
					R.string.TIP_LIMIT_CREATE_ORDER_RES_TIMEOUT,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON1) { // 去查询委托单看看是否下单成功
								Intent intent = new Intent(
										LimitCrateActivity.this,
										LimitOrderActivity.class);
								intent.putExtra("id", SessionInfo.getUser()
										.getLoginid());
								intent.putExtra("title", R.string.MENU_QUERY_LIMIT);
								LimitCrateActivity.this.startActivity(intent);
							}
						}
					}).show();
			break;
		case SocketService.Limit_OpenPosition_Res: // 限价委托下单应答
			IProto.LimitOpenPositionRes response = (IProto.LimitOpenPositionRes) message.obj;
			int retcode = response.getRetCode();
			// On success, the open limit order list is requested from the server without a result
			// handler, and the screen closes. A send error there is only printed.
			if (retcode == SocketService.Ret_Success) {
				// 发送查询未成交订单的请求
				UserInfo user = SessionInfo.getUser();
				int userid = user.getUserid();
				int loginid = user.getLoginid();
				String sid = getSid(loginid);
				PacketLimitOrderQueryReq limitQueryReq = new PacketLimitOrderQueryReq(
						loginid, sid, userid);
				try {
					CliNetMgr.send(limitQueryReq.packet(), sid, null,
							SocketService.LimitOrder_Query_Req);
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
			} else {
				// On rejection, the button comes back and a fresh sid is taken before the next
				// attempt.
				btnOk.setEnabled(true);
				// 获取新的sid号，用于下次提交订单
				initSid();
			}

			// Shown for success and failure alike, with the text mapped from the return code. If
			// ResCode cannot map it, a generic error is shown.
			try {
				// 服务器返回错误信息提示（比如说重量不对等）
				showToast(ResCode.getValue(String.valueOf(retcode)));
			} catch (Exception e) {
				showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
			}
			break;
		default:
			btnOk.setEnabled(true);
			break;
		}
	}

	private void buyOrSell() {

		// The typed picker text must equal the selected class name exactly. Text that was typed
		// but never picked from the list blocks the order.
		if (!(getGoodClassName() != null && getGoodClassName().equals(
				getTxtGoodsName().getText().toString()))) {
			showToast(R.string.TIP_GOODSCODE_INVALID);
			return;
		}
		/* 检查参数 */
		if (check()) {
			// When the confirmation setting is on, the order is sent only from the dialog's first
			// button.
			if (SystemConfig.isLimitCreateOrderTip()) {
				showYesNoMessageDialog(
						R.string.TIP_LIMIT_CREATE_ORDER_DEFINE,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON1) {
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
	 * Checks run in a fixed order and stop at the first failure: signing status, limit price above
	 * 0, lot count in range, weight a multiple of the step for mode 1, a live quote, stop-loss,
	 * take-profit, and finally a positive lot count.
	 */
	@Override
	protected boolean check() {
		if (!hasResign(commodityMap.get(Integer.valueOf(getGoodsCode())))) {
			showToast(R.string.TIP_ResignStatus_NoDone);
			return false;
		}
		// 检查下单价格
		if (getNumericDownUpExPrice().getValue() <= 0) {
			showToast(R.string.TIP_PRICE_ERROR);
			return false;
		}

		// The total weight is converted to lots by Utility.lot and truncated to int; -1 marks an
		// empty total.
		int iQty;
		if (!(getTxtCloseNum().getText().toString() == null || ""
				.equals(getTxtCloseNum().getText().toString()))) {
			iQty = (int) Utility.lot(
					Double.parseDouble(getTxtCloseNum().getText().toString()),
					SessionInfo.getInstance().getCommodityMap()
							.get(Integer.parseInt(getGoodsCode())));
		} else {
			iQty = -1;
		}
		// 检查重量
		if (iQty < getMinQty() || iQty > getMaxQty()) {
			CharSequence text = getText(R.string.TIP_ORDER_QTY_SCOPE_ERROR);

			// The range message converts the minimum and maximum lot counts back into weights for
			// display.
			Object[] args = {
					Utility.weight(
							getMinQty(),
							SessionInfo.getInstance()
									.getCommodityMap().get(
											Integer.parseInt(getGoodsCode()))),
					Utility.weight(
							getMaxQty(),
							SessionInfo.getInstance()
									.getCommodityMap().get(
											Integer.parseInt(getGoodsCode()))) };

			showToast(DataUtility.fromatString(text, args));
			return false;
		}
		// 判断重量 是否 是 step 的倍数
		Commodity c = commodityMap.get(Integer.valueOf(getGoodsCode()));
		// Only mode 1 commodities must be whole multiples of the weight step. This failure gets a
		// dialog that has to be dismissed with its button, not a toast.
		if (c.getCommodityMode() == 1
				&& !(Utility.isCommodityStepTimes(c.getWeightStep(),
						Double.parseDouble(getTxtCloseNum().getText()
								.toString())))) {
			String msg = String.format(
					getString(R.string.TIP__WEIGHT_ERROR_NOT_TIMES_OF_STEP),
					c.getWeightStep());
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo_stdl).setTitle(R.string.TITLE_SYSTEM)
					.setMessage(msg)
					.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return false;
		}
		// 判断是否未获得行情价格
		if (buyPrice <= 0.001 || sellPrice <= 0.001) {
			showToast(R.string.LIB_TIP_OMEX_ERROR_GET_QUOTE_FAIL);
			return false;
		}
		// 检查止损价格
		if (getChkSL().isChecked()) {
			if (getTxtSunPrice() != null
					&& getTxtSunPrice().getText().toString() != null
					&& !"".equals(getTxtSunPrice().getText().toString())) { // 判断止损价格是否满足条件
				// For a buy, the stop-loss must not exceed the price in getTxtSunPrice() and must
				// not be negative, e.g. reference 300 with stop-loss 305 is refused. For a sell,
				// the stop-loss must not be below it. The check is skipped when that price text is
				// empty.
				if (getBuyOrSell() == 1) { // 如果是买入的，那止损时的价格应该小于等于当前价格
					if (getNumericDownUpSL().getValue() > Double
							.parseDouble(getTxtSunPrice().getText().toString())
							|| getNumericDownUpSL().getValue() < 0) {
						showToast(R.string.TIP_SLPRICE_ERROR);
						return false;
					}
				} else if (getBuyOrSell() == 2) { // 如果是卖出的，那止损时的价格应该大于当前买入价
					if (getNumericDownUpSL().getValue() < Double
							.parseDouble(getTxtSunPrice().getText().toString())) {
						showToast(R.string.TIP_SLPRICE_ERROR);
						return false;
					}
				}
			}
		}
		// 检查止盈价格
		if (getChkTP().isChecked()) {
			if (getTxtYingPrice() != null
					&& getTxtYingPrice().getText().toString() != null
					&& !"".equals(getTxtYingPrice().getText().toString())) { // 判断止盈价格是否满足条件
				// For a buy, the take-profit must be at least the price in getTxtYingPrice(). For
				// a sell, it must not exceed that price and must not be negative.
				if (getBuyOrSell() == 1) { // 如果是买入的，那止盈时的价格应该大于等于当前价格
					if (getNumericDownUpTP().getValue() < Double
							.parseDouble(getTxtYingPrice().getText().toString())) {
						showToast(R.string.TIP_TPPRICE_ERROR);
						return false;
					}
				} else if (getBuyOrSell() == 2) { // 如果是卖出的，那止盈时的价格应该小于当前买入价
					if (getNumericDownUpTP().getValue() > Double
							.parseDouble(getTxtYingPrice().getText().toString())
							|| getNumericDownUpTP().getValue() < 0) {
						showToast(R.string.TIP_TPPRICE_ERROR);
						return false;
					}
				}
			}
		}
		if (iQty <= 0) {
			showToast(R.string.TIP_NUM_ERROR);
			return false;
		}
		return true;

	}

	/**
	 * Sends the limit order with MIHandler, so the reply, timeout or send failure comes back
	 * through handlerMessage. The order type is fixed at 1. Stop-loss and take-profit spinner
	 * values are sent as they stand, whether or not their boxes are ticked.
	 */
	private void requestOrder() {
		// 获取用户信息
		UserInfo user = SessionInfo.getUser();
		int userid = user.getUserid();
		int loginid = user.getLoginid();
		int memberid = user.getMemberid();

		int commodityId = Integer.parseInt(getGoodsCode());
		int orderType = 1;
		double orderPrice = getNumericDownUpExPrice().getValue(); // 限价价格
		double slPrice = 0.0;
		double tpPrice = 0.0;
		slPrice = getNumericDownUpSL().getValue(); // 获取止损价格
		tpPrice = getNumericDownUpTP().getValue(); // 获取止盈价格

		double fLot = Utility.lot(
				Double.parseDouble(getTxtCloseNum().getText().toString()),
				SessionInfo.getInstance().getCommodityMap()
						.get(commodityId));
		// The lot count is truncated toward zero, matching the value check() validated.
		int quantity = (int) fLot;
		int openDirector = getBuyOrSell();
		int expireType = getDeadLineVar();

		/** 包装限价委托直接下单请求数据包 **/
		PacketLimitOpenPositionReq limitPacket = new PacketLimitOpenPositionReq(
				sSid, userid, loginid, memberid, commodityId, orderType,
				orderPrice, tpPrice, slPrice, quantity, openDirector,
				expireType);
		try {
			byte[] limitData = limitPacket.packet();
			// 打包发送限价委托下单请求
			if (!CliNetMgr.send(limitData, sSid, MIHandler,
					SocketService.Limit_OpenPosition_Req)) {
				Message message = new Message();
				message.what = LocalMessage.LimitCreate_Req_FAIL;
				MIHandler.sendMessage(message);
			} else {
				// Disabled after a successful send to block duplicate orders; handlerMessage
				// re-enables it on failure, timeout or rejection.
				btnOk.setEnabled(false);
			}
		} catch (IOException e) {
			e.printStackTrace();
			MIHandler.sendEmptyMessage(LocalMessage.LimitCreate_Req_FAIL);
		}
	}

	/**
	 * Restores the screen for a new order: direction buy, all prices at 0, and a default weight of
	 * 1 for whole-number commodities, 0.1 otherwise, or 0.0 with nothing selected.
	 * initWeightTimes() sets the lot back to 1 and reattaches its listeners.
	 */
	private void reset() {
		((RadioButton) findViewById(R.id.rdoBuy)).setChecked(true);
		getNumericDownUpSL().setVal(0.0);
		getNumericDownUpTP().setVal(0.0);
		getNumericDownUpExPrice().setVal(0.0);
		if (getGoodsCode() != null) {
			if (Utility.weightNeedIntegers(commodityMap.get(Integer.valueOf(getGoodsCode())))) {
				txtTradeNum.setText("1");
			} else {
				txtTradeNum.setText("0.1");
			}
		} else {
			txtTradeNum.setText("0.0");
		}
		initWeightTimes();
		updateTotalWeight();
		((CheckBox) findViewById(R.id.chkSL)).setChecked(false);
		((CheckBox) findViewById(R.id.chkTP)).setChecked(false);
		initBtnReset();
		btnOk.setEnabled(true);

		// 获取新的sid号，用于下次提交订单
		initSid();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消标示
		SocketService.Limit_Create_OrderActity_Active = false;

	}

	/**
	 * Takes the sid from getSid() for the logged-in user. A user must be present in SessionInfo.
	 */
	protected void initSid() {
		UserInfo user = SessionInfo.getUser();
		int loginid = user.getLoginid();
		sSid = getSid(loginid);
	}

}
