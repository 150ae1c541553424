/*
 * Provides a numeric stepper: an inflated layout with an edit field between down and up buttons,
 * set up from the MINumeric XML attributes. The field's text and the value field stay in step
 * through setValue, which formats value to decimal places, and through formatDouble, which parses
 * the text back and falls back to value when parsing fails. Button clicks, loss of focus and the
 * enter or back keys all reparse the text before acting, so typed input counts before a step or a
 * read by getValue. An optional click listener and an optional text-change listener are told about
 * clicks and about committed text.
 */
package com.dorlabex.goldtrade.sdk.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.util.AndroidUtility;
import com.dorlabex.goldtrade.util.Utility;

public class NumericDownUpView extends LinearLayout implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnTouchListener {
	/**
	 * Public ids of the inflated children, for callers that look them up directly.
	 */
	public static final int EDIT_NUMBER = R.id.lib_txtNum;
	public static final int BUTTON_DOWN = R.id.lib_btnDown;
	public static final int BUTTON_UP = R.id.lib_btnUp;
	static final String NUMERIC_TYPE_INTEGER = "integer";
	static final String NUMERIC_TYPE_DECIMAL = "decimal";
	private Context mContex;
	private int width = 50;
	private boolean enabled = true;
	private boolean ditable = true;
	private double oldValue = 0.0f;
	private double maxValue = 1.0f;
	private double minValue = 0.0f;
	private double value = 0.0f;
	private double incValue = 1.0f;
	private int decimal = 1;
	private CharSequence hint = null;
	private int hintTextColor = Color.WHITE;
	private OnClickListener listener = null;
	private OnTextChangeListener changeListener = null;
	/**
	 * Points at the inflated edit field after initializeLayout; setChangeEditText only swaps this
	 * reference and does not move any listeners.
	 */
	private EditText changeEditText;
	/**
	 * 1、盎司：integer,默认：decimal
	 * 2、数量：integer
	 */
	private CharSequence numeric = NUMERIC_TYPE_DECIMAL;

	public NumericDownUpView(Context context) {
		this(context, null);
	}

	public NumericDownUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContex = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		// 获取设定值
		TypedArray a = mContex.obtainStyledAttributes(attrs,
				styleable.MINumeric);
		// Unset attributes default to a step of 0.1, a range of 0 to 1, a start value of 0.1 and
		// one decimal place; these overwrite the field initialisers above.
		incValue = a.getFloat(styleable.MINumeric_libIncValue, 0.1f);
		maxValue = a.getFloat(styleable.MINumeric_libMaxValue, 1);
		minValue = a.getFloat(styleable.MINumeric_libMinValue, 0f);
		value = a.getFloat(styleable.MINumeric_libValue, 0.1f);
		decimal = a.getInt(styleable.MINumeric_libDecimal, this.decimal);
		width = a.getInt(styleable.MINumeric_libMaxWidthValue, width);
		enabled = a.getBoolean(styleable.MINumeric_libEnabled, true);
		ditable = a.getBoolean(styleable.MINumeric_libDitable, true);
		hint = a.getText(styleable.MINumeric_libHint);
		hintTextColor = a.getColor(styleable.MINumeric_libHintTextColor, Color.WHITE);
		numeric = a.getText(styleable.MINumeric_libNumeric);
		a.recycle();
		// The layout must exist before setValue, setEnabled and setEditable run, because each
		// looks up the edit field by id and skips its work when the field is absent.
		initializeLayout();
		setValue(value);
		setEnabled(enabled);
		setEditable(ditable);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		invalidate();
	}

	private void initializeLayout() {
		// 画面初始设置val
		LayoutInflater inflater = (LayoutInflater) mContex
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		//1)盎司,2)数量,3)手续费
		if(numeric!=null && numeric.equals(NUMERIC_TYPE_INTEGER)){
		}else{
		}
		
		// The same layout is inflated whatever the numeric attribute holds.
		view = inflater.inflate(R.layout.lib_numeric_integer_view, null);

		Button buttonDown = (Button) view.findViewById(R.id.lib_btnDown);
		Button buttonUp = (Button) view.findViewById(R.id.lib_btnUp);
		buttonDown.setOnClickListener(this);
		buttonUp.setOnClickListener(this);
		EditText txtEdit = (EditText) view.findViewById(R.id.lib_txtNum);
		changeEditText = txtEdit;
		
		txtEdit.setOnFocusChangeListener(this);
		// Returning true consumes the editor action once the text has been committed.
		txtEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (v != null) {
					EditText edit = (EditText) v;
					onTextChange(edit);
				}
				return true;
			}
		});
		txtEdit.setOnKeyListener(new OnKeyListener() {
			// Enter and back commit the typed text. The event is not consumed, so back still does
			// its normal action. Only the key code is checked, so both press and release commit.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_ENTER:
					EditText edit = (EditText) v;
					onTextChange(edit); 
					break;
				}

				return false;
			}
		});

		if (hint != null && !hint.equals("")) {
			txtEdit.setHint(hint);
			// The hint colour is applied unless it is 0 (fully transparent black); opaque colours are
			// negative as ints.
			if (hintTextColor != 0) {
				txtEdit.setHintTextColor(hintTextColor);
			}
		}
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

	}

	private void setDown() {
		// Typed but uncommitted text is parsed first, so a step starts from what the user sees:
		// text 2.5 with a stored value of 2.0 and a step of 0.1 gives 2.5 - 0.1, which is then
		// shown to decimal places. The result is not checked against minValue or maxValue.
		double validationNum = formatDouble(getEditNum());
		if (validationNum != value) {
			value = validationNum;
		}
		value -= incValue;

		setValue(value);
	}

	private void setUp() {
		double validationNum = formatDouble(getEditNum());
		if (validationNum != value) {
			value = validationNum;
		}
		value += incValue;
		setValue(value);
	}

	public int getDecimal() {
		return decimal;
	}

	public void setDecimal(int decimal) {
		this.decimal = decimal;
	}

	public NumericDownUpView setDecimalVal(int decimal) {
		setDecimal(decimal);
		return this;
	}

	EditText getEditNum() {
		return (EditText) findViewById(R.id.lib_txtNum);
	}

	public double getIncValue() {
		return incValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getValue() {
		EditText editText = (EditText) findViewById(R.id.lib_txtNum);
		// Simulates loss of focus to commit any typed text before reading; this also fires the
		// text-change listener.
		onFocusChange(editText, false);
		// With no decimals the stored value is cast, which truncates toward zero, so 3.9 is
		// returned as 3; otherwise the text is parsed again and stored.
		if (decimal == 0){
			return (int) value;
		} else {
			value = formatDouble((EditText) findViewById(R.id.lib_txtNum));
			return value;
		}
	}

	public void onClick(View v) {
		int id = v.getId();

		// The external listener runs before the step, and its boolean result is ignored.
		if (listener != null) {
			listener.onClick(v);
		}
		if (id == R.id.lib_btnDown)
			setDown();
		if (id == R.id.lib_btnUp)
			setUp();
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			onTextChange((EditText) v);
		} else {
			// oldValue keeps the value that was held when editing began.
			this.oldValue = value;
		}
	}

	void onTextChange(EditText edit) {

		try {
			double openValue = formatDouble(edit);
			// Out-of-range input records the previous value in oldValue, but the entered value is
			// still applied unchanged; any exception, including one thrown by the listener, is
			// swallowed.
			if (openValue > maxValue || openValue < minValue) {
				this.oldValue = value;
			}
			setValue(openValue);
			if (changeListener != null)
				changeListener.onTextChangeListener(edit);

		} catch (Exception e) {
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// When the field is not editable, the soft keyboard is hidden on press; returning
			// false lets the touch go on to the view.
			if(!ditable){
				AndroidUtility.hideIME(v);
			}
		}
		return false;
	}

	Button getButtonUp() {
		return (Button) findViewById(R.id.lib_btnUp);
	}

	Button getButtonDown() {
		return (Button) findViewById(R.id.lib_btnDown);
	}

	public void setEditable(boolean ditable) {
		this.ditable = ditable;
		EditText et = getEditNum();
		if (et != null) {
			if(!this.ditable){
				// The filter returns the span being replaced, so an insertion adds nothing and a
				// deletion puts the deleted text back, and the text never changes. setFilters
				// replaces any filters set earlier.
				InputFilter[] filterForInputCode = new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,int end, Spanned dest, int dstart, int dend) {
						return dest.subSequence(dstart, dend);
					}
				} };
				et.setFilters(filterForInputCode);
			} else {
				InputFilter[] filterForInputCode = new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,int end, Spanned dest, int dstart, int dend) {
						// Returning null accepts each edit as typed.
						return null;
					}
				} };
				et.setFilters(filterForInputCode);
			}
		}

	}

	@Override
	public void setEnabled(boolean enabled) {
		// Each child is found by id and skipped if the layout lacks it; the edit field, both
		// buttons and the three background containers switch between their enabled and disabled
		// drawables.
		super.setEnabled(enabled);
		this.enabled = enabled;
		EditText editText = (EditText) findViewById(R.id.lib_txtNum);
		
		Button buttonDown = (Button) findViewById(R.id.lib_btnDown);
		Button buttonUp = (Button) findViewById(R.id.lib_btnUp);
		if (editText != null) {
			editText.setEnabled(enabled);
			if(enabled){
				editText.setBackgroundResource(R.drawable.edittext_nostroke);
			}else{
				editText.setBackgroundResource(R.drawable.edittext_nostroke_unenable);
			}
		}
		
		if (buttonDown != null) {
			buttonDown.setEnabled(enabled);
		}
		if (buttonUp != null) {
			buttonUp.setEnabled(enabled);
		}
		
		LinearLayout btnleft = (LinearLayout) findViewById(R.id.btn_left_bg);
		LinearLayout btnright = (LinearLayout) findViewById(R.id.btn_right_bg);
		LinearLayout lib_NumLa = (LinearLayout) findViewById(R.id.lib_NumLa);
		if(btnleft!=null){
			if(enabled){
				btnleft.setBackgroundResource(R.drawable.xml_numeric_but_left_bg);
			}else{
				btnleft.setBackgroundResource(R.drawable.xml_numeric_but_left_enable_bg);
			}
		}
		
		if(btnright!=null){
			if(enabled){
				btnright.setBackgroundResource(R.drawable.xml_numeric_but_right_bg);
			}else{
				btnright.setBackgroundResource(R.drawable.xml_numeric_but_right_enable_bg);
			}
		}
		
		if(lib_NumLa!=null){
			if(enabled){
				lib_NumLa.setBackgroundResource(R.drawable.edittext_nostroke);
			}else{
				lib_NumLa.setBackgroundResource(R.drawable.edittext_nostroke_unenable);
			}
		}

	}

	public void setIncValue(double incValue) {
		this.incValue = incValue;
	}

	public NumericDownUpView setMaxVal(double maxValue) {
		setMaxValue(maxValue);
		return this;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public NumericDownUpView setMinVal(double minValue) {
		setMinValue(minValue);
		return this;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void setOnTextChangeListener(OnTextChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public NumericDownUpView setVal(double val) {
		setValue(val);
		return this;
	}

	public void setValue(double value) {
		EditText editNumber = getEditNum();
		this.value = value;
		// With a non-empty hint, a value of zero or less clears the field so the hint shows. For
		// example, value 0 gives empty text, and a later parse of that empty text falls back to
		// the stored value.
		if (value <=0 && hint != null && !hint.equals("") && editNumber != null) {
			editNumber.setText("");
		} else if (editNumber != null) {
			editNumber.setText(Utility.formatNumber(value, decimal));
			Editable ble = editNumber.getText();
			ble.toString().length();
			// Puts the caret after the newly set text.
			editNumber.setSelection(ble.toString().length());
		}
	}

	double formatDouble(EditText edit) {
		double openValue = 0f;
		try {
			String text = edit.getText().toString();
			// Empty or non-numeric text throws here, and the current value is returned instead, so
			// bad input leaves the value unchanged.
			openValue = Double.parseDouble(text);
		} catch (Exception ex) {
			openValue = this.value;
		}
		return openValue;
	}

	/**
	 * This class does not use the return values of either listener interface.
	 */
	public static interface OnClickListener {
		public boolean onClick(View v);
	}

	public static interface OnTextChangeListener {
		public boolean onTextChangeListener(View v);
	}

	public EditText getChangeEditText() {
		return changeEditText;
	}

	public void setChangeEditText(EditText changeEditText) {
		this.changeEditText = changeEditText;
	}
	
}
