/*
 * Binds the market-order form widgets: the bid and ask price labels, the goods and quantity
 * inputs, the PT and reverse-quantity steppers and the buy/sell radios. Each stepper is enabled
 * only while its checkbox is ticked. Every lookup in initView goes through findViewById, so it
 * must run after a content view is set; onCreate here does not call it. Callers then push ranges
 * and values through the setter helpers. check reads the price labels and the PT stepper against
 * the PT bounds held in OrderBaseActivity.
 */
package com.dorlabex.goldtrade.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.sdk.control.NumericDownUpView;

public class MarketActivity extends OrderBaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	boolean time_out = false;
	private CheckBox chkPt, chkReverseQty;
	private EditText txtCloseNum, txtNumDownUpPt;
	private NumericDownUpView numericDownUpViewPt;// PT
	NumericDownUpView numericDownUpViewReverseQty;
	private TextView tvWeightUnit, tvAllWeightUnit, tvTradeNum;
	private RadioButton MkBuyRadio, MkSellRadio;
	private Button btnBuy;
	protected Button btnSell;
	private AutoCompleteTextView txtQty;
	private AutoCompleteTextView txtGoodsName;
	protected TextView txtAskPrice;
	private TextView txtBidPrice;
	/**
	 * Numeric prices stored apart from the txtAskPrice/txtBidPrice labels; check reads only the
	 * label text, never these fields.
	 */
	private double AskPrice = 0, BidPrice = 0;
	private char cx;
	private int relationTradeNo;

	/**
	 * rdoBuy and rdoSell are registered to this listener in initView, and the body is empty, so
	 * toggling either changes no state in this class.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * findViewById returns null when the current layout lacks an id, and the listener wiring below
	 * is guarded for that. MkBuyRadio, MkSellRadio, txtAskPrice, txtBidPrice, chkPt and
	 * numericDownUpViewPt are later used by setRadioCheck and check without null checks, so
	 * layouts used with those methods must provide them.
	 */
	protected void initView() {
		tvTradeNum = (TextView) findViewById(R.id.tvTradeNum);
		tvWeightUnit = (TextView) findViewById(R.id.tvWeightUnit);
		tvAllWeightUnit = (TextView) findViewById(R.id.tvAllWeightUnit);
		txtCloseNum = (EditText) findViewById(R.id.txtCloseNum);
		txtQty = (AutoCompleteTextView) findViewById(R.id.txtQty);
		txtGoodsName = (AutoCompleteTextView) findViewById(R.id.txtGoodsName);
		numericDownUpViewPt = (NumericDownUpView) findViewById(R.id.txtNumericDownUpPt);

		txtNumDownUpPt = (EditText) findViewById(R.id.txtNumDownUpPt);
		txtAskPrice = (TextView) findViewById(R.id.txtAskPrice);
		txtBidPrice = (TextView) findViewById(R.id.txtBidPrice);
		MkBuyRadio = (RadioButton) findViewById(R.id.MkBuyRadio);
		MkSellRadio = (RadioButton) findViewById(R.id.MkSellRadio);

		// 获取PT checkBox
		chkPt = (CheckBox) findViewById(R.id.chkPT);
		if (chkPt != null) {
			// Ticking PT enables both the text field and the stepper, and unticking disables both,
			// so the PT value can only be edited while check is going to read it.
			chkPt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (txtNumDownUpPt != null) {
							txtNumDownUpPt.setEnabled(true);
						}
						if (numericDownUpViewPt != null) {
							numericDownUpViewPt.setEnabled(true);
							numericDownUpViewPt.setEditable(true);
						}
					} else {
						if (txtNumDownUpPt != null) {
							txtNumDownUpPt.setEnabled(false);
						}
						if (numericDownUpViewPt != null) {
							numericDownUpViewPt.setEnabled(false);
							numericDownUpViewPt.setEditable(false);
						}
					}
				}
			});
		}
		chkReverseQty = (CheckBox) findViewById(R.id.chkReverseQty);
		numericDownUpViewReverseQty = (NumericDownUpView) findViewById(R.id.txtNumericDownUpReverseQty);
		if (chkReverseQty != null) {
			// Same toggle as the PT box but for the stepper alone; it has no separate text field.
			chkReverseQty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (numericDownUpViewReverseQty != null) {
							numericDownUpViewReverseQty.setEnabled(true);
							numericDownUpViewReverseQty.setEditable(true);
						}
					} else {
						if (numericDownUpViewReverseQty != null) {
							numericDownUpViewReverseQty.setEnabled(false);
							numericDownUpViewReverseQty.setEditable(false);
						}
					}
				}
			});
		}
		// The activity itself is the click listener. OrderBaseActivity.onClick is empty and this
		// class's onClick only calls super, so these buttons act only if a subclass overrides
		// onClick.
		Button btnBuyOrSell = (Button) findViewById(R.id.btnBuyOrSell);
		if (btnBuyOrSell != null) {
			btnBuyOrSell.setOnClickListener(this);
		}
		RadioButton rdoBuy = (RadioButton) findViewById(R.id.rdoBuy);
		RadioButton rdoSell = (RadioButton) findViewById(R.id.rdoSell);
		Button btnOK = (Button) findViewById(R.id.btnOK);
		Button btnReset = (Button) findViewById(R.id.btnReset);

		if (btnReset != null)
			btnReset.setOnClickListener(this);
		if (btnOK != null)
			btnOK.setOnClickListener(this);
		if (rdoSell != null)
			rdoSell.setOnCheckedChangeListener(this);
		if (rdoBuy != null)
			rdoBuy.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

	/**
	 * 关闭数字键盘
	 * 
	 * @param v
	 * @param keyCode
	 * @param event
	 * @return 如果按的是键盘上的Enter键，关闭键盘，返回true 否则，返回false
	 */
	boolean closeKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only Enter is treated as handled; for any other key the keyboard stays open and false
		// lets the event continue.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager im = ((InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			if (im.isActive()) {
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 反手数量保留小数位
	 * 
	 * @param nPoint
	 */
	public void setNumericDownUpDecimal(int nPoint) {
		if (numericDownUpViewReverseQty != null)
			numericDownUpViewReverseQty.setDecimal(nPoint);
	}

	/**
	 * 反手数量
	 * 
	 * @param nCurrentValue
	 *            初始显示数值
	 * @param nIncValue
	 *            反手数值梯度
	 * @param nMaxValue
	 *            反手数值最大值
	 * @param nMinValue
	 *            反手数值最小值
	 */
	protected void setNumericDownUpViewReverseQty(double nCurrentValue,
			double nIncValue, int nMaxValue, int nMinValue) {
		if (numericDownUpViewReverseQty != null) {
			// Precision is forced to one decimal here, overriding any earlier
			// setNumericDownUpDecimal call, so a different precision must be set after this
			// method.
			numericDownUpViewReverseQty.setDecimal(1);
			numericDownUpViewReverseQty.setIncValue(nIncValue);
			numericDownUpViewReverseQty.setMaxValue(nMaxValue);
			numericDownUpViewReverseQty.setMinValue(nMinValue);
			numericDownUpViewReverseQty.setValue(nCurrentValue);
			// The int bounds are mirrored into OrderBaseActivity's maxQty/minQty so other code can
			// read them with getMaxQty/getMinQty without touching the stepper. For example, max
			// 100 and min 1 give getMaxQty()=100 and getMinQty()=1, while the double step and
			// start value are kept only on the stepper.
			setMaxQty(nMaxValue);
			setMinQty(nMinValue);
			Log.e("", String.format("Max=%s\tMin=%s", (double) getMaxQty(), (double) getMinQty()));
		}
	}

	/**
	 * 设置买卖RadioButton状态
	 * 
	 * @param nBuyOrSell
	 */
	protected void setRadioCheck(int nBuyOrSell) {
		// Any value other than 1 selects sell; for example, 0 and 2 both check MkSellRadio.
		if (nBuyOrSell == 1) {
			MkBuyRadio.setChecked(true);
			MkSellRadio.setChecked(false);

		} else {
			MkBuyRadio.setChecked(false);
			MkSellRadio.setChecked(true);
		}
	}

	/**
	 * 检测是否合法(询价，PT)
	 */
	protected boolean check(int flag) {
		boolean check = false;

		// Both quote labels must hold text; if either is empty, the quote-failure toast is shown
		// and false is returned without looking at PT.
		if (txtAskPrice.getText() != null
				&& !"".equals(txtAskPrice.getText().toString())
				&& txtBidPrice.getText() != null
				&& !"".equals(txtBidPrice.getText().toString())) {
			int PT = 0;
			boolean isPT = chkPt.isChecked();
			if (isPT) {
				// The cast drops any fraction, so a stepper value of 50.9 is checked as 50.
				PT = (int) numericDownUpViewPt.getValue();
				// Both bounds are inclusive. With the parent's defaults of 0 and 5000, a PT of -1
				// gives the scope error, 5001 gives the max error, and 0 or 5000 pass.
				if (PT < getMinPtValue()) {
					showToast(R.string.TIP_PT_SCOPE_ERROR);
					return false;
				} else {
					if (PT > getMaxPtValue()) {
						showToast(R.string.TEXT_MAX_PRICE_ERROR);
						return false;
					}
				}
			}
			check = true;
		} else {
			showToast(R.string.LIB_TIP_OMEX_ERROR_GET_QUOTE_FAIL);
		}
		return check;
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
	 * This and the next three helpers do nothing when the layout has no matching stepper.
	 */
	protected void setPt(int pt) {
		if (numericDownUpViewPt != null)
			numericDownUpViewPt.setValue(pt);
	}

	protected void setPtMaxValue(int maxPtValue) {
		if (numericDownUpViewPt != null)
			numericDownUpViewPt.setMaxValue(maxPtValue);
	}

	protected void setPtMinValue(int minPtValue) {
		if (numericDownUpViewPt != null)
			numericDownUpViewPt.setMinValue(minPtValue);
	}

	protected void setReverseQty(float reverseQty) {
		if (numericDownUpViewReverseQty != null)
			numericDownUpViewReverseQty.setValue(reverseQty);
	}

	public CheckBox getChkPt() {
		return chkPt;
	}

	/**
	 * Replacing the reference does not move the listener that initView attached to the original
	 * box, so the new box has no enable/disable wiring, yet check reads its state from then on.
	 */
	public void setChkPt(CheckBox chkPt) {
		this.chkPt = chkPt;
	}

	public NumericDownUpView getNumericDownUpViewPt() {
		return numericDownUpViewPt;
	}

	public void setNumericDownUpViewPt(NumericDownUpView numericDownUpViewPt) {
		this.numericDownUpViewPt = numericDownUpViewPt;
	}

	public double getAskPrice() {
		return AskPrice;
	}

	/**
	 * Stored only; nothing in this class copies it to txtAskPrice.
	 */
	public void setAskPrice(double askPrice) {
		AskPrice = askPrice;
	}

	public double getBidPrice() {
		return BidPrice;
	}

	public void setBidPrice(double bidPrice) {
		BidPrice = bidPrice;
	}

	public char getCx() {
		return cx;
	}

	public void setCx(char cx) {
		this.cx = cx;
	}

	public CheckBox getChkReverseQty() {
		return chkReverseQty;
	}

	public void setChkReverseQty(CheckBox chkReverseQty) {
		this.chkReverseQty = chkReverseQty;
	}

	public EditText getTxtCloseNum() {
		return txtCloseNum;
	}

	public void setTxtCloseNum(EditText txtCloseNum) {
		this.txtCloseNum = txtCloseNum;
	}

	public EditText getTxtNumDownUpPt() {
		return txtNumDownUpPt;
	}

	public void setTxtNumDownUpPt(EditText txtNumDownUpPt) {
		this.txtNumDownUpPt = txtNumDownUpPt;
	}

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
}
