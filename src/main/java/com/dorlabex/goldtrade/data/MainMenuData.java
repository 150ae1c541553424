/*
 * Builds the list behind the main menu grid: ten entries in a fixed order. Each entry is a HashMap
 * holding a drawable id under "ItemImage" and a label from the given Resources under "ItemText".
 * An adapter's from array must use these two keys to bind them. Each call builds a new list,
 * stores it in the static field (replacing the previous one) and returns it. The order here is the
 * grid order, so reordering the entries changes which item sits at each position.
 */
package com.dorlabex.goldtrade.data;

import android.content.res.Resources;

import com.dorlabex.goldtrade.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 模块gird功能
 * 
 */
public class MainMenuData
{
	/**
	 * Holds the list from the last getGridViewMenu call. It is null before the first call.
	 */
	static List<HashMap<String, Object>> meumList;

	public static List<HashMap<String, Object>> getGridViewMenu(Resources rsoure)
	{
		meumList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_quote);
		// getText returns a CharSequence, so any styling in the string resource is kept in the
		// label.
		map.put("ItemText", rsoure.getText(R.string.MENU_QUOTE_PRICE));
		meumList.add(map);
		
		// Each item needs a new map. Reusing one would make every list entry the same object.
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_agent_order);
		map.put("ItemText", rsoure.getText(R.string.MENU_AGENT_ORDER));
		meumList.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_agent_cancle_order);
		map.put("ItemText", rsoure.getText(R.string.MENU_AGENT_CANCLE_PRICE));
		meumList.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_limit_store);
		map.put("ItemText", rsoure.getText(R.string.MENU_QUERY_LIMIT));
		meumList.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_have_store);
		map.put("ItemText", rsoure.getText(R.string.MENU_QUERY_HAVE));
		meumList.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_close_store);
		map.put("ItemText", rsoure.getText(R.string.MENU_QUERY_CLOSE));
		meumList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_account);
		map.put("ItemText", rsoure.getText(R.string.MENU_QUERY_ACCOUNT));
		meumList.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_news);
		map.put("ItemText", rsoure.getText(R.string.MENU_NEWS));
		meumList.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_bank);
		map.put("ItemText", rsoure.getText(R.string.MENU_BANK_SVR));
		meumList.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.png_setting);
		map.put("ItemText", rsoure.getText(R.string.MENU_SYSTEM_SETTING));
		meumList.add(map);
		return meumList;
	}
}
