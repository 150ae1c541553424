/*
 * Market 1's home window: it reuses the setup of GDSHMobileTraderWindow, swaps in its own grid
 * layout, and replaces the click handling with a single switch to market 2.
 */
package com.dorlabex.goldtrade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlabex.goldtrade.client.network.core.SocketService;

/**
 * 首页功能菜单（第一市场）
 * Shares the menu and functions of GDSHMobileTraderWindow, with market 1's layout and the tool bar
 * button that switches to market 2. With no one logged in it hands over to the login screen.
 */
public class MobileTraderWindow extends GDSHMobileTraderWindow {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked after super.onCreate, so the shared setup has already run by the time a start
		// with no login is sent back to the login screen.
		if (!SocketService.loginReqOk) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The shared menu code lays out market 2's grid; market 1 has its own.
		super.setContentView(layoutResID == R.layout.main_grid_image_gdsh ? R.layout.main_grid_image : layoutResID);
	}

	@Override
	public void onClick(View v) {
		// Every other click is ignored here, because the parent's onClick is not called.
		if (v.getId() != R.id.btnGDSH) {
			return;
		}
		// Market 2 becomes the home market before its window starts, and this window finishes so
		// that only one home window stays open.
		iHomePageMarket = TOP_MARKET_GDSH;
		intent.setClass(this, GDSHMobileTraderWindow.class);
		startActivity(intent);
		finish();
	}
}
