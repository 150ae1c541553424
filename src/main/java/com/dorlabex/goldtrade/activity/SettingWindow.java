/*
 * Shows four on/off rows for order tip settings (market and limit orders, each for opening and
 * closing) and flips the stored setting when a row is tapped. initOrderTip builds each row as a
 * map with a setting key, label text and a check image taken from SystemConfig, then binds the
 * rows through a SimpleAdapter. A tap reads the stored value and saves its negation through
 * SystemConfigHepler. Only if the save succeeds does it reload the config and swap the row's
 * image.
 */
package com.dorlabex.goldtrade.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorlabex.goldtrade.activity.base.WindowsManager;
import com.dorlabex.goldtrade.cfg.SystemConfig;
import com.dorlabex.goldtrade.cfg.SystemConfigHepler;
import com.dorlabex.goldtrade.common.application.ExitApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingWindow extends WindowsManager
{
	private ListView orderSettingListView;

	private SimpleAdapter orderSettingAdapter;

	/**
	 * Row maps in display order. The click listener looks rows up by list position, so the order
	 * they are added here is the order on screen.
	 */
	List<Map<String, Object>> orderSettingData = new ArrayList<Map<String, Object>>();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(SettingWindow.this);
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.system_setting_view);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
		setFootView(this,5);
		initOrderTip();
	}

	private void initOrderTip()
	{
		HashMap<String, Object> marketCreateOrderMap = new HashMap<String, Object>();
		marketCreateOrderMap.put("key", "market_create_order_tip");
		marketCreateOrderMap.put("text", getResources().getString(R.string.SETTING_MARKET_ORDER_CREATE_TEXT));

		HashMap<String, Object> marketCloseOrderMap = new HashMap<String, Object>();
		HashMap<String, Object> limitCreateOrderMap = new HashMap<String, Object>();
		HashMap<String, Object> limitCloseOrderMap = new HashMap<String, Object>();
		// The starting image reflects SystemConfig's current value for this setting.
		if (SystemConfig.isMarketCreateOrderTip())
		{
			marketCreateOrderMap.put("img", R.drawable.btn_check_on);
		}
		else
		{
			marketCreateOrderMap.put("img", R.drawable.btn_check_off);
		}
		orderSettingData.add(marketCreateOrderMap);

		marketCloseOrderMap.put("text", getResources().getString(R.string.SETTING_MARKET_ORDER_CLOSE_TEXT));
		marketCloseOrderMap.put("key", "market_close_order_tip");
		if (SystemConfig.isMarketCloseOrderTip())
		{
			marketCloseOrderMap.put("img", R.drawable.btn_check_on);
		}
		else
		{
			marketCloseOrderMap.put("img", R.drawable.btn_check_off);
		}
		orderSettingData.add(marketCloseOrderMap);

		limitCreateOrderMap.put("key", "limit_create_order_tip");
		limitCreateOrderMap.put("text", getResources().getString(R.string.SETTING_LIMIT_ORDER_CREATE_TEXT));
		if (SystemConfig.isLimitCreateOrderTip())
		{
			limitCreateOrderMap.put("img", R.drawable.btn_check_on);
		}
		else
		{
			limitCreateOrderMap.put("img", R.drawable.btn_check_off);
		}
		orderSettingData.add(limitCreateOrderMap);

		limitCloseOrderMap.put("key", "limit_close_order_tip");
		limitCloseOrderMap.put("text", getResources().getString(R.string.SETTING_LIMIT_ORDER_CLOSE_TEXT));
		if (SystemConfig.isLimitCloseOrderTip())
		{
			limitCloseOrderMap.put("img", R.drawable.btn_check_on);
		}
		else
		{
			limitCloseOrderMap.put("img", R.drawable.btn_check_off);
		}
		orderSettingData.add(limitCloseOrderMap);
		// Binds text to the label view and img to the checkbox view, pairing by position in the
		// two arrays.
		SimpleAdapter orderSettingAdapter = new SimpleAdapter(getApplicationContext(), orderSettingData,
				R.layout.listview_item_checkbox, new String[] { "text", "img" }, new int[] { R.id.list_item_text,
						R.id.list_item_checkbox });
		this.orderSettingAdapter = orderSettingAdapter;
		orderSettingListView = (ListView) findViewById(R.id.order_setting);
		orderSettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes orderSettingData directly, since the adapter was built over
				// that list.
				Map<String, Object> map = orderSettingData.get(position);
				Object meaningObj = map.get("key");
				if (meaningObj != null)
				{
					boolean display = false;
					log(meaningObj.toString());
					display = SystemConfigHepler.getBoolean(meaningObj.toString(), true);
					// toggle the stored setting
					display = !display;
					boolean result = false;
					result = SystemConfigHepler.Save(meaningObj.toString(), display);
					if (result)
					{
						// Reloads and redraws only after a successful save, so SystemConfig's
						// getters and the image match what was stored. If the save fails, the row
						// stays as it was.
						SystemConfigHepler.initConfig();
						if (display)
						{
							map.put("img", R.drawable.btn_check_on);
						}
						else
						{
							map.put("img", R.drawable.btn_check_off);
						}
						// Redraws the list from the changed map.
						orderSettingAdapter.notifyDataSetChanged();
					}
				}
			}

		});
		orderSettingListView.setAdapter(orderSettingAdapter);
	}

	public void clean()
	{
	}

	public void update()
	{
	}

}
