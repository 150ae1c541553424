/*
 * Gives access to preferences through one process-wide instance that holds the first Activity
 * passed to getInstance. Later Activities are ignored, so every lookup goes through that first
 * Activity. getPreferencesManager() returns null until getInstance() runs.
 */
package com.dorlabex.goldtrade.io;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/*
 * 操作Preferences
 * @rule Preferences的操作借助于{@link Activity}
 */
public class SharedPreferencesManager {
	
	static SharedPreferencesManager preferencesManager = null;
	Activity activity;
	private SharedPreferencesManager(Activity ctxParent)
	{
		this.activity = ctxParent;
	}

	public static SharedPreferencesManager getInstance(Activity ctxParent)
	{
		if(null == preferencesManager)
		{
			preferencesManager =  new SharedPreferencesManager(ctxParent);
		}
		return preferencesManager;
	}
	
	public static SharedPreferencesManager getPreferencesManager()
	{
		return preferencesManager;
	}
	
	/**
	 * 以MODE_PRIVATE读取名为shared的preferences
	 */
	public SharedPreferences getActivitySharedPreferences ()
	{
		// Uses the fixed file name "shared", so the result does not depend on which Activity is
		// held.
		return activity.getSharedPreferences("shared", Context.MODE_PRIVATE);
	}
	
	public SharedPreferences getPreferences(int mode)
	{
		// Activity.getPreferences uses a file named after the held Activity's class, so the result
		// depends on which Activity came first.
		return activity.getPreferences(mode);
	}
	
	public SharedPreferences getSharedPreferences(String setting, int mode)
	{
		return activity.getSharedPreferences(setting, mode);
	}
}
