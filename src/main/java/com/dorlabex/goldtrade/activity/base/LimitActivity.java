/*
 * Builds the shared screen for placing a limit order and keeps its estimate fields, stop-loss and
 * take-profit spinners and validation in step. initView looks up the views and attaches listeners.
 * Entry-price edits and clicks flow through showTxtSUNAndYingPrice into the two estimate views,
 * txtSunPrice for stop-loss and txtYingPrice for take-profit. setSLPrice, setTPPrice, the spinner
 * click listeners and check() then parse those views' text to bound, seed and validate the stop
 * prices. dealCommodity fills the spreads, step size, decimals and quantity range from quote data,
 * and these feed the estimate formulas, so it must run before those estimates mean anything.
 * limtslorder and limttporder must be set before initView, because initView reads them to build
 * the cancel spinner.
 */
package com.dorlabex.goldtrade.activity.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.CommodityFeeItem;
import com.dorlabex.goldtrade.sdk.control.NumericDownUpView;
import com.dorlabex.goldtrade.util.DataUtility;
import com.dorlabex.goldtrade.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 挂单基类属性
 * 
 */
public class LimitActivity extends OrderBaseActivity implements
		OnCheckedChangeListener {

	/** 价格 **/
	private EditText changeEditText;

	/** 商品名称 与 交易数量 */
	private AutoCompleteTextView txtGoodsName, txtQty;

	/**
	 * check() refuses to submit unless both this view and txtBidPrice hold non-empty text,
	 * treating empty text as a failed quote.
	 */
	protected TextView txtAskPrice;// 买入价
	private TextView txtBidPrice;// 卖出价
	/** 止盈/止损价格比较符 */
	protected TextView AskPriceName;
	/**
	 * The comparison sign beside the stop-loss estimate; setChkSLCheckBox restyles it with
	 * txtSunPrice, while AskPriceName pairs with txtYingPrice for take-profit.
	 */
	private TextView BidPriceName;
	private RadioButton BuyRadio, SellRadio;
	/** 买卖方向 */
	private int buyOrSell = 0;
	/** 止损/止盈checkbox */
	private CheckBox chkSL, chkTP;
	/** 止损/止盈 */
	private NumericDownUpView numericDownUpSL, numericDownUpTP;
	/** 成交/市场参考价 numericDownUpExPrice **/
	private NumericDownUpView numericDownUpExPrice;
	/** 委托截至当前选项下标 **/
	int deadLine = 0;
	/** 委托截至可选项 **/
	List<String> deadLinesList = new ArrayList<String>();
	/** 委托截至 btnDeadLine **/
	private Button btnDeadLine;
	/** 持仓/关联编号 */
	private int relationTradeNo;

	/** 幅度值 **/
	private double limitSpreadStopLoss;
	/**
	 * Price offset set by dealCommodity as fee-group points times the minimum price unit; a buy
	 * adds it to the entry price for the take-profit estimate and a sell subtracts it.
	 */
	private double limitSpreadStopProfit;
	/**
	 * Set by dealCommodity the same way as the other spreads (points times minimum price unit) and
	 * read here only through its getter.
	 */
	private double limitOpenSpread;

	/** 挂单操作 spinner **/
	private List<String> list = new ArrayList<String>();
	/**
	 * Built in initView over list; item 0 is always close_limit, and the selection listener takes
	 * no cancel action for position 0.
	 */
	private ArrayAdapter<String> adapter;

	/** 获取行情后展示的估算价格 **/
	private TextView txtSunPrice, txtYingPrice;

	/** 委托截至int值 */
	int deadLineVar = 1;
	/**
	 * Kept as a field so the cancel dialogs can put the selection back to 0 when the user
	 * declines.
	 */
	private Spinner mySpinner;

	/**
	 * Must run after the layout is set, because every field here comes from findViewById, and
	 * before dealCommodity, check or the setters that read these fields. The form starts in the
	 * buy direction.
	 */
	protected void initView(String s) {
		Button btnBuyOrSell = (Button) findViewById(R.id.btnBuyOrSell);

		RadioButton rdoBuy = (RadioButton) findViewById(R.id.rdoBuy);
		RadioButton rdoSell = (RadioButton) findViewById(R.id.rdoSell);
		BuyRadio = (RadioButton) findViewById(R.id.ClsBuyRadio);
		SellRadio = (RadioButton) findViewById(R.id.ClsSellRadio);
		Button btnOK = (Button) findViewById(R.id.btnOK);
		Button btnReset = (Button) findViewById(R.id.btnReset);
		// Each button is optional in the layout; when present, its clicks go to this class's
		// onClick, which calls the superclass handler first.
		if (btnReset != null) {
			btnReset.setOnClickListener(this);
		}

		if (btnOK != null) {
			btnOK.setOnClickListener(this);
		}

		if (btnBuyOrSell != null) {
			btnBuyOrSell.setOnClickListener(this);
		}
		/** 可用/预计需保证金 **/
		tvTradeNum = (TextView) findViewById(R.id.tvTradeNum);
		tvWeightUnit = (TextView) findViewById(R.id.tvWeightUnit);
		tvAllWeightUnit = (TextView) findViewById(R.id.tvAllWeightUnit);

		txtCloseNum = (EditText) findViewById(R.id.txtCloseNum);

		txtQty = (AutoCompleteTextView) findViewById(R.id.txtQty);
		txtGoodsName = (AutoCompleteTextView) findViewById(R.id.txtGoodsName);
		txtAskPrice = (TextView) findViewById(R.id.txtAskPrice);
		txtBidPrice = (TextView) findViewById(R.id.txtBidPrice);

		AskPriceName = (TextView) findViewById(R.id.AskPriceName);
		BidPriceName = (TextView) findViewById(R.id.BidPriceName);
		txtSunPrice = (TextView) findViewById(R.id.txtSunPrice);
		txtYingPrice = (TextView) findViewById(R.id.txtYingPrice);

		// 首次默认方向为买入
		AskPriceName.setText(">=");
		BidPriceName.setText("<=");
		// The direction is set to buy before any radio event fires, so setSLPrice, setTPPrice and
		// check have a branch to take from the start.
		setBuyOrSell(1);
		chkTP = (CheckBox) findViewById(R.id.chkTP);
		chkSL = (CheckBox) findViewById(R.id.chkSL);
		numericDownUpSL = (NumericDownUpView) findViewById(R.id.txtNumericDownUpSL);
		numericDownUpTP = (NumericDownUpView) findViewById(R.id.txtNumericDownUpTP);

		// Fires both when rdoBuy becomes checked and when it is unchecked, so buyOrSell tracks the
		// radio either way. Estimates are recomputed only when a price has been entered, because 0
		// means no entry price yet. The stop bounds are then recomputed from the current estimate
		// text.
		if (rdoBuy != null) {
			rdoBuy.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						AskPriceName.setText(">=");
						BidPriceName.setText("<=");
						setBuyOrSell(1);
					} else {
						AskPriceName.setText("<=");
						BidPriceName.setText(">=");
						setBuyOrSell(2);
					}
					if (numericDownUpExPrice.getValue() != 0) {
						showTxtSUNAndYingPrice(numericDownUpExPrice.getValue());
					}
					if (numericDownUpSL != null) {
						setSLPrice();
					}
					if (numericDownUpTP != null) {
						setTPPrice();
					}
				}

			});
		}

		// Sets the signs and buyOrSell opposite to rdoBuy, then recomputes the stop bounds from
		// whatever estimate text is currently shown.
		if (rdoSell != null) {
			rdoSell.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						AskPriceName.setText("<=");
						BidPriceName.setText(">=");
						setBuyOrSell(2);
					} else {
						AskPriceName.setText(">=");
						BidPriceName.setText("<=");
						setBuyOrSell(1);
					}
					if (numericDownUpSL != null) {
						setSLPrice();
					}
					if (numericDownUpTP != null) {
						setTPPrice();
					}
				}
			});
		}

		// Checking the box makes the take-profit spinner editable and recomputes its bounds.
		// Unchecking it locks the spinner and resets the value to 0, so a stale target does not
		// survive. The background is restyled in both cases.
		if (chkTP != null) {
			chkTP.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (numericDownUpTP != null) {
							numericDownUpTP.setEnabled(true);
							numericDownUpTP.setEditable(true);
							setTPPrice();
						}
					} else {
						if (numericDownUpTP != null) {
							numericDownUpTP.setEnabled(false);
							numericDownUpTP.setEditable(false);
							numericDownUpTP.setVal(0);
						}
					}
					setChkTPCheckBox(isChecked);
				}
			});
		}

		if (chkSL != null) {
			chkSL.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (numericDownUpSL != null) {
							numericDownUpSL.setEnabled(true);
							numericDownUpSL.setEditable(true);
							setSLPrice();
						}
					} else {
						if (numericDownUpSL != null) {
							numericDownUpSL.setEnabled(false);
							numericDownUpSL.setEditable(false);
							numericDownUpSL.setVal(0);
						}
					}
					setChkSLCheckBox(isChecked);
				}
			});
		}

		// 成交/市场参考价
		numericDownUpExPrice = (NumericDownUpView) findViewById(R.id.txtNumericDownUpExPrice);

		if (numericDownUpExPrice != null) {

			// The listener removes itself while it handles a change and adds itself back
			// afterwards, so text changes made during showTxtSUNAndYingPrice do not re-enter it.
			changeEditText = numericDownUpExPrice.getChangeEditText();
			changeEditText.addTextChangedListener(new TextWatcher() {
				public Double d = 0.0;

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					changeEditText.removeTextChangedListener(this);
					String value = changeEditText.getText().toString();
		
					try {
						// Text that does not parse, such as an empty field, leaves d at the last
						// value that did parse (0.0 at first), so the estimates keep showing the
						// last usable price.
						d = Double.valueOf(value);
					} catch (Exception e) {
					}
					showTxtSUNAndYingPrice(d);

					changeEditText.addTextChangedListener(this);
				}

				public void afterTextChanged(Editable s) {
				}
			});
			
			// While the price is still 0, the first down press seeds it with the sell quote and
			// the first up press with the buy quote. Once the value is non-zero, which includes
			// right after seeding, the estimates are shown for one step beyond the current value.
			// Example: a buy quote of 1800.00 with a step of 0.05 gives estimates for 1800.05.
			numericDownUpExPrice
					.setOnClickListener(new NumericDownUpView.OnClickListener() {
						public boolean onClick(View argView) {
							if (numericDownUpExPrice.getValue() == 0) {
		
								double sunPrice = getSellPrice();
								double YingPrice = getBuyPrice();
								if (argView.getId() == R.id.lib_btnDown) {
									numericDownUpExPrice.setValue(sunPrice);
									if (((CheckBox) LimitActivity.this
											.findViewById(R.id.chkSL))
											.isChecked()) {
									}
									if (((CheckBox) LimitActivity.this
											.findViewById(R.id.chkTP))
											.isChecked()
											&& ((RadioButton) LimitActivity.this
													.findViewById(R.id.rdoBuy))
													.isChecked()) {
									}
		
								}
								if (argView.getId() == R.id.lib_btnUp) {
									numericDownUpExPrice.setValue(YingPrice);
									// 计算估算值，如果买入,sun = 价格 -
									// LimitSpreadStopLoss - FixedSpread
									// ;否则(卖出）, sun = 价格 +
									// LimitSpreadStopLoss + FixedSpread;
									if (((RadioButton) LimitActivity.this
											.findViewById(R.id.rdoBuy))
											.isChecked()) {
										// Example for a buy at 1800.00 with a stop-loss spread of
										// 0.50, a fixed spread of 0.30 and a profit spread of
										// 0.80: the stop-loss estimate is 1799.20 and the
										// take-profit estimate is 1800.80. A sell mirrors these to
										// 1800.80 and 1799.20.
										txtSunPrice
												.setText(Utility
														.formatNumber(
																numericDownUpExPrice
																		.getValue()
																		- getLimitSpreadStopLoss()
																		- getFixedSpread(),
																numericDownUpExPrice
																		.getDecimal()));
		
										txtYingPrice
												.setText(Utility
														.formatNumber(
																(numericDownUpExPrice
																		.getValue()
																		+ getLimitSpreadStopProfit()),
																numericDownUpExPrice
																		.getDecimal()));
									} else {
										txtSunPrice
												.setText(Utility
														.formatNumber(
																(numericDownUpExPrice
																		.getValue()
																		+ getLimitSpreadStopLoss() + getFixedSpread()),
																numericDownUpExPrice
																		.getDecimal()));
		
										txtYingPrice
												.setText(Utility
														.formatNumber(
																(numericDownUpExPrice
																		.getValue() - getLimitSpreadStopProfit()),
																numericDownUpExPrice
																		.getDecimal()));
									}
		
									if (((CheckBox) LimitActivity.this
											.findViewById(R.id.chkSL))
											.isChecked()) {
									}
									if (((CheckBox) LimitActivity.this
											.findViewById(R.id.chkTP))
											.isChecked()
											&& ((RadioButton) LimitActivity.this
													.findViewById(R.id.rdoBuy))
													.isChecked()) {
									}
								}
							}
		
							if (numericDownUpExPrice.getValue() != 0) {
								if (argView.getId() == R.id.lib_btnDown) {
									showTxtSUNAndYingPrice(numericDownUpExPrice
											.getValue()
											- numericDownUpExPrice
													.getIncValue());
								}
								if (argView.getId() == R.id.lib_btnUp) {
									showTxtSUNAndYingPrice(numericDownUpExPrice
											.getValue()
											+ numericDownUpExPrice
													.getIncValue());
								}
							}
		
							return false;
						}
					});
		}

		// Only a spinner still at 0 is seeded, one step beyond the stop-loss estimate: below it
		// for a buy and above it for a sell. Example: an estimate of 1799.20 with a step of 0.05
		// seeds 1799.15 for a buy. An empty or zero estimate leaves the value alone.
		numericDownUpSL.setOnClickListener(new NumericDownUpView.OnClickListener() {
			public boolean onClick(View argView) {
				if (numericDownUpSL.getValue() == 0) {
					if (LimitActivity.this.getBuyOrSell() == 1) {
						if (txtSunPrice != null
								&& txtSunPrice.getText().toString() != null
								&& !"".equals(txtSunPrice.getText().toString())
								&& Double.parseDouble(txtSunPrice.getText()
										.toString()) != 0) {
							numericDownUpSL
									.setVal(Double.parseDouble(txtSunPrice
											.getText().toString())
											- numericDownUpSL.getIncValue());
						}
					} else if (LimitActivity.this.getBuyOrSell() == 2) {
						if (txtSunPrice != null
								&& txtSunPrice.getText().toString() != null
								&& !"".equals(txtSunPrice.getText().toString())
								&& Double.parseDouble(txtSunPrice.getText()
										.toString()) != 0) {
							numericDownUpSL
									.setVal(Double.parseDouble(txtSunPrice
											.getText().toString())
											+ numericDownUpSL.getIncValue());
						}
					}
				}
				return false;
			}
		});
		// Mirrors the stop-loss seeding, one step beyond the take-profit estimate: above it for a
		// buy and below it for a sell. For a sell it also resets the minimum to 0, so the lower
		// seed can be set.
		numericDownUpTP.setOnClickListener(new NumericDownUpView.OnClickListener() {
			public boolean onClick(View argView) {
				if (numericDownUpTP.getValue() == 0) {
					if (LimitActivity.this.getBuyOrSell() == 1) {
						if (txtYingPrice != null
								&& txtYingPrice.getText().toString() != null
								&& !"".equals(txtYingPrice.getText().toString())
								&& Double.parseDouble(txtYingPrice.getText()
										.toString()) != 0) {
							numericDownUpTP.setVal(Double
									.parseDouble(txtYingPrice.getText()
											.toString())
									+ numericDownUpTP.getIncValue());
						}
					} else if (LimitActivity.this.getBuyOrSell() == 2) {
						numericDownUpTP.setMinVal(0);
						if (txtYingPrice != null
								&& txtYingPrice.getText().toString() != null
								&& !"".equals(txtYingPrice.getText().toString())
								&& Double.parseDouble(txtYingPrice.getText()
										.toString()) != 0) {
							numericDownUpTP.setVal(Double
									.parseDouble(txtYingPrice.getText()
											.toString())
									- numericDownUpTP.getIncValue());
						}
					}
				}
				return false;
			}
		});

		/** 委托截至 **/
		btnDeadLine = (Button) findViewById(R.id.btnDeadLine);

		if (btnDeadLine != null) {
			btnDeadLine.setOnClickListener(this);
		}

		// Must run before any deadline click, because onClick indexes deadLinesList with deadLine.
		initDeadLines();
		boolean enabled = false;
		list.add((String) getText(R.string.close_limit));
		// A cancel entry is added only when the order string is non-null, non-empty and not "0".
		// The spinner is enabled, and gets the enabled item layout, only when at least one cancel
		// entry exists.
		if (getLimtslorder() != null && !getLimtslorder().equals("")
				&& !getLimtslorder().equals("0")) {
			enabled = true;
			list.add((String) getText(R.string.cancel_sl_limit));
		}
		if (getLimttporder() != null && !getLimttporder().equals("")
				&& !getLimttporder().equals("0")) {
			enabled = true;
			list.add((String) getText(R.string.cancel_tp_limit));
		}
		mySpinner = (Spinner) findViewById(R.id.spinner_type);
		if (mySpinner != null) {
			mySpinner.setEnabled(enabled);
			// The spinner starts hidden and becomes visible only when the selection listener sees
			// position 0 or nothing selected.
			mySpinner.setVisibility(View.INVISIBLE);
			if (enabled) {
				adapter = new ArrayAdapter<String>(this,
						R.layout.my_spinner_item, list);
			} else {
				adapter = new ArrayAdapter<String>(this,
						R.layout.my_spinner_disable_item, list);
			}
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// 将adapter 添加到spinner中
			mySpinner.setAdapter(adapter);

			// 添加Spinner事件监听
			mySpinner
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
						// Entries are matched by their text rather than their position, because
						// the take-profit cancel entry sits at position 1 when the stop-loss entry
						// is absent. A positive answer calls requestCancleLimitOrder with 1 for
						// stop-loss or 2 for take-profit; any other answer sets the selection back
						// to 0. setCanceledOnTouchOutside(false) means tapping outside does not
						// dismiss the dialog.
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							if (position != 0) {
								if (adapter.getItem(position).equals(
										(String) getText(R.string.cancel_sl_limit))) {
									Dialog dialog = showYesNoMessageDialog(
											R.string.TIP_LIMIT_CLOSE_ORDER_SL,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (which == DialogInterface.BUTTON_POSITIVE) {
														requestCancleLimitOrder(1);

													} else {
														mySpinner
																.setSelection(0);
													}
												}
											});
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}

								if (adapter.getItem(position).equals(
										(String) getText(R.string.cancel_tp_limit))) {
									Dialog dialog = showYesNoMessageDialog(
											R.string.TIP_LIMIT_CLOSE_ORDER_PT,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (which == DialogInterface.BUTTON_POSITIVE) {
														requestCancleLimitOrder(2);
													} else {
														mySpinner
																.setSelection(0);
													}
												}
											});
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}
							} else {
								parent.setVisibility(View.VISIBLE);
							}
						}

						public void onNothingSelected(AdapterView<?> arg0) {
							arg0.setVisibility(View.VISIBLE);
						}
					});
		}

	}

	/**
	 * Does nothing in this class; it receives 1 for a stop-loss cancel and 2 for a take-profit
	 * cancel from the spinner dialogs.
	 */
	protected void requestCancleLimitOrder(int i) {
	}

	/**
	 * The direction is read from the rdoBuy radio rather than from buyOrSell, and the results are
	 * formatted to the price spinner's decimal count. Both estimates use the formulas traced in
	 * the up-press branch of the entry-price click listener.
	 */
	private void showTxtSUNAndYingPrice(double y) {
		if (((RadioButton) LimitActivity.this.findViewById(R.id.rdoBuy))
				.isChecked()) {
			if (txtSunPrice != null) {
				txtSunPrice.setText(Utility.formatNumber(y
						- getLimitSpreadStopLoss() - getFixedSpread(),
						numericDownUpExPrice.getDecimal()));
			}
			if (txtYingPrice != null) {
				txtYingPrice.setText(Utility.formatNumber(y
						+ getLimitSpreadStopProfit(),
						numericDownUpExPrice.getDecimal()));
			}
		} else {
			if (txtSunPrice != null) {
				txtSunPrice.setText(Utility.formatNumber(y
						+ getLimitSpreadStopLoss() + getFixedSpread(),
						numericDownUpExPrice.getDecimal()));
			}

			if (txtYingPrice != null) {
				txtYingPrice.setText(Utility.formatNumber(y
						- getLimitSpreadStopProfit(),
						numericDownUpExPrice.getDecimal()));
			}
		}
	}

	/**
	 * Example for a buy with an estimate of 1799.20 and a step of 0.05: the stop-loss range
	 * becomes [0, 1799.15]. For a sell with an estimate of 1800.80 it becomes [1800.85, 1801.80].
	 * An empty or zero estimate leaves the range unchanged, apart from a buy's minimum of 0.
	 */
	public void setSLPrice() {
		if (getBuyOrSell() == 1) {// 买入，最小值设为0，最大值比估算价低一个调整幅度
			numericDownUpSL.setMinVal(0);
			if (txtSunPrice != null && txtSunPrice.getText().toString() != null
					&& !"".equals(txtSunPrice.getText().toString())
					&& Double.parseDouble(txtSunPrice.getText().toString()) != 0) {
				numericDownUpSL.setMaxVal(Double.parseDouble(txtSunPrice
						.getText().toString())
						- numericDownUpSL.getIncValue());
			}
		} else if (getBuyOrSell() == 2) {// 卖出，最小值比估算价高一个调整幅度，最大值是估算价加1000
			if (txtSunPrice != null && txtSunPrice.getText().toString() != null
					&& !"".equals(txtSunPrice.getText().toString())
					&& Double.parseDouble(txtSunPrice.getText().toString()) != 0) {
				numericDownUpSL.setMinVal(Double.parseDouble(txtSunPrice
						.getText().toString()) + numericDownUpSL.getIncValue());
				numericDownUpSL.setMaxVal((Double.parseDouble(txtSunPrice
						.getText().toString()) + 1000));
			}
		}
	}

	/**
	 * Example for a buy with an estimate of 1800.80 and a step of 0.05: the take-profit range
	 * becomes [1800.85, 1801.80]. For a sell with an estimate of 1799.20 it becomes [0, 1799.15].
	 */
	public void setTPPrice() {
		if (getBuyOrSell() == 1) {// 买入，最小值比估算价高一个调整幅度,最大值是估算价加1000.
			if (txtYingPrice != null
					&& txtYingPrice.getText().toString() != null
					&& !"".equals(txtYingPrice.getText().toString())
					&& Double.parseDouble(txtYingPrice.getText().toString()) != 0) {
				numericDownUpTP.setMinVal(Double.parseDouble(txtYingPrice
						.getText().toString())
						+ numericDownUpTP.getIncValue());
				numericDownUpTP.setMaxVal((Double.parseDouble(txtYingPrice
						.getText().toString()) + 1000));
			}
		} else if (getBuyOrSell() == 2) {// 卖出，最小值是0, 最大值比估算价低一个调整幅度.
			numericDownUpTP.setMinVal(0);
			if (txtYingPrice != null
					&& txtYingPrice.getText().toString() != null
					&& !"".equals(txtYingPrice.getText().toString())
					&& Double.parseDouble(txtYingPrice.getText().toString()) != 0) {
				numericDownUpTP.setMaxVal(Double.parseDouble(txtYingPrice
						.getText().toString())
						- numericDownUpTP.getIncValue());
			}
		}
	}

	/**
	 * 初始化委托截至选项
	 **/
	private void initDeadLines() {
		// The list holds TODAY first, then WEEK and UNLIMITED only when their rule parameter
		// exists with value 1. Index 0 therefore matches the TODAY default that onClick and
		// initBtnReset return to.
		deadLinesList.add("TODAY");
		if (null != getWeekUIRuleParam()
				&& getWeekUIRuleParam().marketParamValue == 1) {
			deadLinesList.add("WEEK");
		}
		if (null != getUnlimitedUIRuleParam()
				&& getUnlimitedUIRuleParam().marketParamValue == 1) {
			deadLinesList.add("UNLIMITED");
		}
	}

	/**
	 * Each press advances deadLine and maps the name at that index to a label and to deadLineVar
	 * (1 TODAY, 2 WEEK, 3 UNLIMITED); stepping past the end wraps back to TODAY. Example with
	 * [TODAY, UNLIMITED]: 0 moves to 1 and UNLIMITED (3); the next press reaches 2, past the end,
	 * and resets to TODAY (1) at index 0.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnDeadLine) {
			deadLine++;
			if (deadLine < deadLinesList.size()) {
				String deadLineName = deadLinesList.get(deadLine);

				if ("TODAY".equals(deadLineName)) {
					btnDeadLine.setText(R.string.BUTTON_LIMIT_TODAY);
					deadLineVar = 1;
				} else if ("WEEK".equals(deadLineName)) {
					btnDeadLine.setText(R.string.BUTTON_LIMIT_WEEK);
					deadLineVar = 2;
				} else if ("UNLIMITED".equals(deadLineName)) {
					btnDeadLine.setText(R.string.BUTTON_LIMIT_UNLIMITED);
					deadLineVar = 3;
				}
			} else {
				btnDeadLine.setText(R.string.BUTTON_LIMIT_TODAY);
				deadLineVar = 1;
				deadLine = 0;
			}
		}

	}

	/**
	 * 获取行情后对数据改变
	 **/
	protected void dealCommodity(Map<Integer, Commodity> commidtyDict) {
		// The map is keyed by the goods code; when that code has no commodity, nothing changes.
		// The quantity range falls back to 1..1 when there is no fee group or its limits are not
		// positive.
		Commodity c = commidtyDict.get(Integer.valueOf(getGoodsCode()));
		if (c != null) {

			double MinPriceUnit = c.getMinPriceUnit();

			// 设置手续费组内容
			CommodityFeeItem cf = c.getFeeGroupItem();
			int min = 1, max = 1;
			if (cf != null) {
				if (cf.getTradeLimitMin() > 0) {
					min = cf.getTradeLimitMin();
				}
				if (cf.getTradeLimitMax() > 0) {
					max = cf.getTradeLimitMax();
				}
				// 开仓点差幅度 = 点数 * 最小变动价
				setLimitOpenSpread(cf.getLimitOpenSpread() * MinPriceUnit);
				// 买入，卖出都使用，增加止损价格
				setLimitSpreadStopLoss(cf.getLimitSpreadStopLoss()
						* MinPriceUnit);
				// 买入，卖出都使用,增加止盈价格
				setLimitSpreadStopProfit(cf.getLimitSpreadStopProfit()
						* MinPriceUnit);
			}

			// 设置固定点差值= 固定因子（PT）*最小变动价
			setFixedSpread(c.getFixedSpread() * MinPriceUnit);
			// 设置交易数量范围
			setMinQty(min);
			setMaxQty(max);
			// 获取价格调整幅度值
			double IncPtvalue = getIncPtvalue() * MinPriceUnit;
			if (getNumericDownUpExPrice() != null) {
				getNumericDownUpExPrice().setIncValue(IncPtvalue);
			}
			if (getNumericDownUpSL() != null) {
				getNumericDownUpSL().setIncValue(IncPtvalue);
			}
			if (getNumericDownUpTP() != null) {
				getNumericDownUpTP().setIncValue(IncPtvalue);
			}
			// 格式化值
			int decimalValue = 0;
			// The decimal count is the length of the fractional part once any fractional digit is
			// non-zero. "0.01" gives 2, "0.5" gives 1, and "1.0" gives 0, because its only
			// fractional digit is zero.
			String[] strMinPriceUnits = String.valueOf(c.getMinPriceUnit())
					.split("\\.");
			if (strMinPriceUnits != null && strMinPriceUnits.length == 2) {
				for (int j = 0; j <= strMinPriceUnits[1].length() - 1; j++) {
					if (strMinPriceUnits[1].charAt(j) != '0') {
						decimalValue = strMinPriceUnits[1].length();
					}
				}
			}
			setNumericDownUpDecimal(decimalValue);

			// Both stop boxes are cleared and their values zeroed, so stop prices chosen for a
			// previous commodity do not carry over to this one.
			if (getChkSL() != null) {
				getChkSL().setChecked(false);
				if (getNumericDownUpSL() != null) {
					getNumericDownUpSL().setValue(0);
				}
			}
			if (getChkTP() != null) {
				getChkTP().setChecked(false);
				if (getNumericDownUpTP() != null) {
					getNumericDownUpTP().setValue(0);
				}
			}
		}

	}

	/**
	 * All three spinners share one decimal count, so prices, stops and their estimates are
	 * formatted alike.
	 */
	public void setNumericDownUpDecimal(int decimal) {

		if (numericDownUpExPrice != null) {
			numericDownUpExPrice.setDecimal(decimal);
		}
		if (numericDownUpSL != null) {
			numericDownUpSL.setDecimal(decimal);
		}
		if (numericDownUpTP != null) {
			numericDownUpTP.setDecimal(decimal);
		}
	}

	/**
	 * Sets only the two comparison signs; buyOrSell is left untouched. i == 1 gives the same signs
	 * as the sell branch of the radio listeners.
	 */
	protected void setRadioCheck(int i) {
		if (i == 1) {
			AskPriceName.setText("<=");
			BidPriceName.setText(">=");
		} else {
			AskPriceName.setText(">=");
			BidPriceName.setText("<=");
		}
	}

	/**
	 * Swaps the backgrounds of the stop-loss sign and its estimate between the enabled and
	 * disabled drawables, so the pair reads as active only while the box is checked.
	 */
	protected void setChkSLCheckBox(boolean b) {
		if (b) {
			BidPriceName.setBackgroundResource(R.drawable.xml_numeric_but_left_bg);
			txtSunPrice
					.setBackgroundResource(R.drawable.xml_numeric_but_right_bg);

		} else {
			BidPriceName
					.setBackgroundResource(R.drawable.xml_numeric_but_left_enable_bg);
			txtSunPrice
					.setBackgroundResource(R.drawable.xml_numeric_but_right_enable_bg);

		}
	}

	/**
	 * Same swap for the take-profit sign and its estimate.
	 */
	protected void setChkTPCheckBox(boolean b) {
		if (b) {
			AskPriceName.setBackgroundResource(R.drawable.xml_numeric_but_left_bg);
			txtYingPrice
					.setBackgroundResource(R.drawable.xml_numeric_but_right_bg);
		} else {
			AskPriceName
					.setBackgroundResource(R.drawable.xml_numeric_but_left_enable_bg);
			txtYingPrice
					.setBackgroundResource(R.drawable.xml_numeric_but_right_enable_bg);
		}
	}

	/**
	 * Has no effect here; the radios and checkboxes use their own anonymous listeners set up in
	 * initView.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	}

	/**
	 * Checks run in this order: price above 0, quantity given and within [min, max], both quotes
	 * present, stop-loss and take-profit against the estimates, and quantity above 0. Each failure
	 * shows one toast, and the method returns true only when every check passes.
	 */
	protected boolean check() {
		if (getNumericDownUpExPrice().getValue() <= 0) {
			showToast(R.string.TIP_PRICE_ERROR);
		} else if ("".equals(getTxtQty().getText().toString())
				|| Integer.parseInt(getTxtQty().getText().toString()) < getMinQty()
				|| Integer.parseInt(getTxtQty().getText().toString()) > getMaxQty()) {
			CharSequence format = getText(R.string.TIP_ORDER_QTY_SCOPE_ERROR);
			// The minimum and maximum are passed as doubles to fill the scope message's format.
			Object[] args = { (double) (getMinQty()), (double) (getMaxQty()) };
			showToast(DataUtility.fromatString(format, args));
		} else if (txtAskPrice.getText() == null
				|| "".equals(txtAskPrice.getText().toString())
				|| txtBidPrice.getText() == null
				|| "".equals(txtBidPrice.getText().toString())) {
			showToast(R.string.LIB_TIP_OMEX_ERROR_GET_QUOTE_FAIL);
		} else {
			// Stops are compared only when their box is checked and the estimate text is
			// non-empty. Example for a buy with a stop-loss estimate of 1799.20: a stop-loss of
			// 1799.50 is rejected and 1799.00 passes. For a sell with an estimate of 1800.80, a
			// stop-loss of 1800.50 is rejected.
			if (chkSL.isChecked()
					&& txtSunPrice != null
					&& txtSunPrice.getText().toString() != null
					&& !"".equals(txtSunPrice.getText().toString())) {
				if (getBuyOrSell() == 1) {
					// 买入,止损价不能大于txtSunPrice估算价,并且不小于0
					if (numericDownUpSL.getValue() > Double.parseDouble(txtSunPrice
							.getText().toString())
							|| numericDownUpSL.getValue() < 0) {
						showToast(R.string.TIP_SLPRICE_ERROR);
						return false;
					}
				} else if (getBuyOrSell() == 2) {
					// 卖出,止损价不能小于txtSunPrice估算价
					if (numericDownUpSL.getValue() < Double.parseDouble(txtSunPrice
							.getText().toString())) {
						showToast(R.string.TIP_SLPRICE_ERROR);
						return false;
					}
				}
			}
			// Example for a buy with a take-profit estimate of 1800.80: 1800.50 is rejected and
			// 1801.00 passes. For a sell with an estimate of 1799.20, 1799.50 is rejected.
			if (chkTP.isChecked() && txtYingPrice != null
					&& txtYingPrice.getText().toString() != null
					&& !"".equals(txtYingPrice.getText().toString())) {
				if (getBuyOrSell() == 1) {
					// 买入时止盈必须不少于txtYingPrice估算价
					if (numericDownUpTP.getValue() < Double
							.parseDouble(txtYingPrice.getText().toString())) {
						showToast(R.string.TIP_TPPRICE_ERROR);
						return false;
					}
				} else if (getBuyOrSell() == 2) {
					// 卖出时止盈不能大于txtYingPrice估算价,并且不小于0
					if (numericDownUpTP.getValue() > Double
							.parseDouble(txtYingPrice.getText().toString())
							|| numericDownUpTP.getValue() < 0) {
						showToast(R.string.TIP_TPPRICE_ERROR);
						return false;
					}
				}
			}
			if (Integer.parseInt(getTxtQty().getText().toString()) <= 0) {
				showToast(R.string.TIP_NUM_ERROR);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重置
	 **/
	public void initBtnReset() {
		// Resets the label, value and option index to TODAY.
		btnDeadLine.setText(R.string.BUTTON_LIMIT_TODAY);
		// deadLine returns to 0 together with the label, so the next press advances to index 1 as
		// onClick expects.
		deadLineVar = 1;
		deadLine = 0;
	}

	public AutoCompleteTextView getTxtGoodsName() {
		return txtGoodsName;
	}

	public void setTxtGoodsName(AutoCompleteTextView txtGoodsName) {
		this.txtGoodsName = txtGoodsName;
	}

	public AutoCompleteTextView getTxtQty() {
		return txtQty;
	}

	public void setTxtQty(AutoCompleteTextView txtQty) {
		this.txtQty = txtQty;
	}

	public NumericDownUpView getNumericDownUpExPrice() {
		return numericDownUpExPrice;
	}

	public void setNumericDownUpExPrice(
			NumericDownUpView numericDownUpExPrice) {
		this.numericDownUpExPrice = numericDownUpExPrice;
	}

	public TextView getTxtAskPrice() {
		return txtAskPrice;
	}

	public void setTxtAskPrice(TextView txtAskPrice) {
		this.txtAskPrice = txtAskPrice;
	}

	public TextView getTxtBidPrice() {
		return txtBidPrice;
	}

	public void setTxtBidPrice(TextView txtBidPrice) {
		this.txtBidPrice = txtBidPrice;
	}

	/**
	 * Returns 1 for buy and 2 for sell, as set by initView and the radio listeners; it is 0 only
	 * before initView runs.
	 */
	public int getBuyOrSell() {
		return buyOrSell;
	}

	public void setBuyOrSell(int buyOrSell) {
		this.buyOrSell = buyOrSell;
	}

	public CheckBox getChkSL() {
		return chkSL;
	}

	public void setChkSL(CheckBox chkSL) {
		this.chkSL = chkSL;
	}

	public CheckBox getChkTP() {
		return chkTP;
	}

	public void setChkTP(CheckBox chkTP) {
		this.chkTP = chkTP;
	}

	public NumericDownUpView getNumericDownUpSL() {
		return numericDownUpSL;
	}

	public void setNumericDownUpSL(NumericDownUpView numericDownUpSL) {
		this.numericDownUpSL = numericDownUpSL;
	}

	public NumericDownUpView getNumericDownUpTP() {
		return numericDownUpTP;
	}

	public void setNumericDownUpTP(NumericDownUpView numericDownUpTP) {
		this.numericDownUpTP = numericDownUpTP;
	}

	public int getRelationTradeNo() {
		return relationTradeNo;
	}

	public void setRelationTradeNo(int relationTradeNo) {
		this.relationTradeNo = relationTradeNo;
	}

	public double getLimitSpreadStopProfit() {
		return limitSpreadStopProfit;
	}

	public void setLimitSpreadStopProfit(double limitSpreadStopProfit) {
		this.limitSpreadStopProfit = limitSpreadStopProfit;
	}

	public double getLimitSpreadStopLoss() {
		return limitSpreadStopLoss;
	}

	public void setLimitSpreadStopLoss(double limitSpreadStopLoss) {
		this.limitSpreadStopLoss = limitSpreadStopLoss;
	}

	public double getLimitOpenSpread() {
		return limitOpenSpread;
	}

	public void setLimitOpenSpread(double limitOpenSpread) {
		this.limitOpenSpread = limitOpenSpread;
	}

	public TextView getTxtSunPrice() {
		return txtSunPrice;
	}

	public void setTxtSunPrice(TextView txtSunPrice) {
		this.txtSunPrice = txtSunPrice;
	}

	public TextView getTxtYingPrice() {
		return txtYingPrice;
	}

	public void setTxtYingPrice(TextView txtYingPrice) {
		this.txtYingPrice = txtYingPrice;
	}

	/**
	 * Returns 1 for TODAY, 2 for WEEK or 3 for UNLIMITED, as chosen by the deadline button.
	 */
	public int getDeadLineVar() {
		return deadLineVar;
	}

	public void setDeadLineVar(int deadLineVar) {
		this.deadLineVar = deadLineVar;
	}

	/**
	 * 止损取消
	 */
	private String limtslorder;

	/**
	 * 止盈取消
	 */
	private String limttporder;
	/**
	 * 止损价格
	 **/
	private String limtslprice;
	/**
	 * 止盈价格
	 **/
	private String limttpprice;

	/**
	 * initView reads this value to decide whether to offer a stop-loss cancel entry; null, "" and
	 * "0" all count as no such order.
	 */
	public String getLimtslorder() {
		return limtslorder;
	}

	public void setLimtslorder(String limtslorder) {
		this.limtslorder = limtslorder;
	}

	public String getLimtslprice() {
		return limtslprice;
	}

	public void setLimtslprice(String limtslprice) {
		this.limtslprice = limtslprice;
	}

	public String getLimttporder() {
		return limttporder;
	}

	public void setLimttporder(String limttporder) {
		this.limttporder = limttporder;
	}

	public String getLimttpprice() {
		return limttpprice;
	}

	public void setLimttpprice(String limttpprice) {
		this.limttpprice = limttpprice;
	}

	/** 固定点差值 **/
	private double fixedSpread;

	/**
	 * Set by dealCommodity as the commodity's fixed points times the minimum price unit; it widens
	 * only the stop-loss estimate, lowering it for a buy and raising it for a sell.
	 */
	public double getFixedSpread() {
		return fixedSpread;
	}

	public void setFixedSpread(double fixedSpread) {
		this.fixedSpread = fixedSpread;
	}

	/** 买入，卖出价，行情返回***/
	private double buyPrice = 0.00;
	private double sellPrice = 0.00;

	/**
	 * The price spinner takes this quote on the first up press while its value is still 0;
	 * getSellPrice supplies the first down press.
	 */
	public double getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(double buyPrice) {
		this.buyPrice = buyPrice;
	}

	public double getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(double sellPrice) {
		this.sellPrice = sellPrice;
	}

	/** 平仓数量框 */
	private EditText txtCloseNum;

	public EditText getTxtCloseNum() {
		return txtCloseNum;
	}

	public void setTxtCloseNum(EditText txtCloseNum) {
		this.txtCloseNum = txtCloseNum;
	}

	/** 重量单位 */
	private TextView tvWeightUnit;

	/** 全部重量单位 */
	private TextView tvAllWeightUnit;

	public TextView getTvWeightUnit() {
		return tvWeightUnit;
	}

	public void setTvWeightUnit(TextView tvWeightUnit) {
		this.tvWeightUnit = tvWeightUnit;
	}

	public TextView getTvAllWeightUnit() {
		return tvAllWeightUnit;
	}

	public void setTvAllWeightUnit(TextView tvAllWeightUnit) {
		this.tvAllWeightUnit = tvAllWeightUnit;
	}

	public TextView getTvTradeNum() {
		return tvTradeNum;
	}

	public void setTvTradeNum(TextView tvTradeNum) {
		this.tvTradeNum = tvTradeNum;
	}

	final static int MAX_INC = 5000;
	private TextView tvTradeNum;

}
