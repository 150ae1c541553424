/*
 * Base for the order screens. onCreate locks portrait orientation, keeps the launching Intent and
 * copies the PT-related ConfigParam entries from SessionInfo's client config. initToolBar inflates
 * a shared toolbar into a container and compares the Intent's component class name with six
 * activity classes to choose which two of the four mode buttons stay visible and which one is
 * highlighted. PT settings start at fixed defaults (default 50, min 0, max 5000, step 1) and take
 * config values only when the no-argument setters are called after initClientInfo. hasResign
 * reports whether the session's signing status permits a commodity's market type.
 */
package com.dorlabex.goldtrade.activity.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorlabex.goldtrade.activity.LimitCloseActivity;
import com.dorlabex.goldtrade.activity.LimitCrateActivity;
import com.dorlabex.goldtrade.activity.MarketCloseActivity;
import com.dorlabex.goldtrade.activity.MarketCreateActivity;
import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.activity.TypeLimitCloseActivity;
import com.dorlabex.goldtrade.activity.TypeMarketCloseActivity;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.ConfigParam;
import com.dorlabex.goldtrade.client.info.MarketType;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;

import java.util.HashMap;

public class OrderBaseActivity extends BaseActivity implements View.OnClickListener {
	private Button btnLimit;
	private Button btnLimitClose;
	private Button btnMarket;
	private Button btnMarketClose;
	/**
	 * Set in onCreate; initToolBar dereferences it, so that method must only be called after
	 * onCreate.
	 */
	protected Intent intent;
	private String goodsCode = null;
	private String goodsName = null;
	private String goodClassName = null;
	/**
	 * 最大数量
	 */
	private int maxQty = 0;
	/**
	 * 最小数量
	 */
	private int minQty = 0;

	/**
	 * default 默认是PT值是50
	 */
	private int defaultPtValue = 50;
	private int minPtValue = 0;
	private int maxPtValue = 5000;

	/**
	 * These stay null until initClientInfo finds the matching key, and the PT setters below skip
	 * null entries, so the hard-coded defaults survive a missing config.
	 */
	private ConfigParam defaultUIRuleParam = null;
	private ConfigParam maxUIRuleParam = null;
	private ConfigParam minUIRuleParam = null;
	private ConfigParam incUIRuleParam = null;
	private ConfigParam weekUIRuleParam = null;
	private ConfigParam unlimitedUIRuleParam = null;

	private int incPtvalue = 1;

	protected void initToolBar(int layoutId) {
		ViewGroup toolBar = (ViewGroup) findViewById(layoutId);
		View v = inflateView(R.layout.order_tool_bar);
		toolBar.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// 获得Action名，即从哪一个Activity发起的
		String actionName = intent.getComponent().getClassName();
		// Each branch calls initToolButton itself. For any activity that matches none of the six
		// names, the four button fields stay null, and only setButtonTitle's null checks keep
		// later use safe.
		if (actionName.equals(TypeMarketCloseActivity.class.getName())) {
			initToolButton(toolBar);
			// The two type-close screens keep only btnMarketClose and btnLimitClose and highlight
			// the matching one.
			btnLimit.setVisibility(View.GONE);
			btnMarket.setVisibility(View.GONE);
			btnMarketClose
					.setBackgroundResource(R.drawable.btn_order_focused_style);
		}
		if (actionName.equals(TypeLimitCloseActivity.class.getName())) {
			initToolButton(toolBar);
			btnLimit.setVisibility(View.GONE);
			btnMarket.setVisibility(View.GONE);
			btnLimitClose
					.setBackgroundResource(R.drawable.btn_order_focused_style);
		}
		if (actionName.equals(LimitCloseActivity.class.getName())) {
			initToolButton(toolBar);
			// The limit and market create/close screens keep only btnLimit and btnMarket; the
			// limit screens highlight btnLimit and the market screens highlight btnMarket.
			btnLimitClose.setVisibility(View.GONE);
			btnMarketClose.setVisibility(View.GONE);
			btnLimit.setBackgroundResource(R.drawable.btn_order_focused_style);
		}
		if (actionName.equals(LimitCrateActivity.class.getName())) {
			initToolButton(toolBar);
			btnLimitClose.setVisibility(View.GONE);
			btnMarketClose.setVisibility(View.GONE);
			btnLimit.setBackgroundResource(R.drawable.btn_order_focused_style);
		}
		if (actionName.equals(MarketCloseActivity.class.getName())) {
			initToolButton(toolBar);
			btnLimitClose.setVisibility(View.GONE);
			btnMarketClose.setVisibility(View.GONE);
			btnMarket.setBackgroundResource(R.drawable.btn_order_focused_style);
		}
		if (actionName.equals(MarketCreateActivity.class.getName())) {
			initToolButton(toolBar);
			btnLimitClose.setVisibility(View.GONE);
			btnMarketClose.setVisibility(View.GONE);
			btnMarket.setBackgroundResource(R.drawable.btn_order_focused_style);
		}
	}

	protected void initClientInfo() {
		HashMap<?, ?> configMap = null;
		// If SessionInfo has no client config or its parmMap is null, every rule field stays null.
		// A key missing from the map also yields null for that field.
		if (SessionInfo.getClientConfig() != null) {
			configMap = SessionInfo.getClientConfig().parmMap;
		}
		if (configMap != null) {
			// 默认pt
			defaultUIRuleParam = (ConfigParam) configMap
					.get(MarketType.PT_DEFAULT_NUM);
			// 最大pt
			maxUIRuleParam = (ConfigParam) configMap.get(MarketType.PT_MAX_NUM);
			// 最小pt
			minUIRuleParam = (ConfigParam) configMap.get(MarketType.PT_MIN_NUM);
			// 递增pt
			incUIRuleParam = (ConfigParam) configMap.get(MarketType.PT_INC_NUM);
			// 周限
			weekUIRuleParam = (ConfigParam) configMap
					.get(MarketType.WEEK_LIMITED);
			// 不限
			unlimitedUIRuleParam = (ConfigParam) configMap
					.get(MarketType.UN_LIMITED);
		}
	}

	/**
	 * All four ids must exist in the toolbar layout, because the listeners are attached without
	 * null checks.
	 */
	void initToolButton(View toolBar) {
		btnMarketClose = (Button) toolBar.findViewById(R.id.btnMarketClose);
		btnMarketClose.setOnClickListener(this);
		btnLimitClose = (Button) toolBar.findViewById(R.id.btnLimitClose);
		btnLimitClose.setOnClickListener(this);
		btnMarket = (Button) toolBar.findViewById(R.id.btnMarket);
		btnMarket.setOnClickListener(this);
		btnLimit = (Button) toolBar.findViewById(R.id.btnLimit);
		btnLimit.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The Intent is captured before the config is read, and both are in place before any
		// subclass code that runs after super.onCreate.
		intent = getIntent();
		initClientInfo();
	}

	@Override
	protected void onDestroy() {
		this.cancelRequestTimer();
		goodsCode = null;
		super.onDestroy();
	}

	/**
	 * 设置市价/限价建仓平仓标题
	 * 
	 * @param nMarketID
	 *            市价建仓
	 * @param nLimitID
	 *            限价建仓
	 * @param nId
	 */
	protected void setButtonTitle(int nMarketID, int nLimitID, int nId) {
		// btnLimit and btnMarket are titled only inside the btnMarketClose check. initToolButton
		// binds all four buttons together, so either all of them get titles or none do. Limit
		// buttons get nLimitID and market buttons get nMarketID.
		if (btnLimitClose != null)
			btnLimitClose.setText(nLimitID);
		if (btnMarketClose != null) {
			btnMarketClose.setText(nMarketID);
			if (btnLimit != null)
				btnLimit.setText(nLimitID);
			if (btnMarket != null)
				btnMarket.setText(nMarketID);
		}
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getMaxQty() {
		return maxQty;
	}

	public void setMaxQty(int maxQty) {
		this.maxQty = maxQty;
	}

	public int getMinQty() {
		return minQty;
	}

	public void setMinQty(int minQty) {
		this.minQty = minQty;
	}

	public int getDefaultPtValue() {
		return defaultPtValue;
	}

	/**
	 * Copies the configured value, cast to int, over the default of 50; the min, max and increment
	 * setters below follow the same rule. MarketActivity.check compares PT against min and max,
	 * which remain 0 and 5000 until their setters run with config present.
	 */
	public void setDefaultPtValue() {
		if (defaultUIRuleParam != null) {
			defaultPtValue = (int) defaultUIRuleParam.marketParamValue;
		}
	}

	public int getMinPtValue() {
		return minPtValue;
	}

	public void setMinPtValue() {
		if (minUIRuleParam != null) {
			minPtValue = (int) minUIRuleParam.marketParamValue;
		}
	}

	public int getMaxPtValue() {
		return maxPtValue;
	}

	public void setMaxPtValue() {
		if (maxUIRuleParam != null) {
			maxPtValue = (int) maxUIRuleParam.marketParamValue;
		}
	}

	public int getIncPtvalue() {
		return incPtvalue;
	}

	public void setIncPtvalue() {
		if (incUIRuleParam != null) {
			incPtvalue = (int) incUIRuleParam.marketParamValue;
		}
	}

	public ConfigParam getWeekUIRuleParam() {
		return weekUIRuleParam;
	}

	public void setWeekUIRuleParam(ConfigParam weekUIRuleParam) {
		this.weekUIRuleParam = weekUIRuleParam;
	}

	public ConfigParam getUnlimitedUIRuleParam() {
		return unlimitedUIRuleParam;
	}

	public void setUnlimitedUIRuleParam(ConfigParam unlimitedUIRuleParam) {
		this.unlimitedUIRuleParam = unlimitedUIRuleParam;
	}

	public String getGoodClassName() {
		return goodClassName;
	}

	public void setGoodClassName(String goodClassName) {
		this.goodClassName = goodClassName;
	}

	public boolean hasResign(Commodity gmodity) {
		// A null commodity, or a market type other than 1 or 2, returns true. Type 1 checks
		// getResignStatus and type 2 checks getOilResignStatus, and each must equal 1; for
		// example, type 2 with an oil status of 0 returns false.
		boolean rtn = true;
		if (gmodity != null) {
			// 判断该交易市场的签约情况
			if (gmodity.getEnterMarketType() == 1) {
				if (SessionInfo.getResignStatus() != 1) {
					rtn = false;
				}
			} else if (gmodity.getEnterMarketType() == 2) {
				if (SessionInfo.getOilResignStatus() != 1) {
					rtn = false;
				}
			}
		}
		return rtn;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onKeyBack(int keyCode, KeyEvent event) {
		// The back key closes the screen directly through finish.
		finish();
	}
}
