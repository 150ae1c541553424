package com.dorlabex.goldtrade.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 *系列化一些功能
 */
public class AndroidUtility {
	
	/**
	 * One tag shared by every log helper below, so their output can be filtered together.
	 */
	private static final String ACTIVITY_TAG = "GoldTrader";
	
	public static void openIME(View view){
		OperatingIME(view, 1);
	}
	
	public static void closeIME(View view){
		OperatingIME(view, 0);
	}
	
	public static void hideIME(View view){
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}
	
	/**
	 * Action 1 (openIME) shows the keyboard for the view. Any other action hides it: while the
	 * manager reports active, action is passed as the hide flags, and the window is then hidden
	 * again with flags 0 in every case.
	 */
	public static void OperatingIME(View view, int action){
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (action == 1) {
			imm.showSoftInput(view, 0);
			return;
		}
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
					action);
		}
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}
	
	public static void vLog(String msg){
		Log.v(ACTIVITY_TAG,msg);
	}
	
	public static void eLog(String msg){
		Log.e(ACTIVITY_TAG,msg);
	}
	
	public static void eLog(String msg,Exception e){
		Log.e(ACTIVITY_TAG, msg, e);
	}
	
	public static void wLog(String msg){
		Log.w(ACTIVITY_TAG,msg);
	}
	
	public static void iLog(String msg){
		Log.i(ACTIVITY_TAG,msg);
	}
	
}
