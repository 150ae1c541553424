package com.dorlabex.goldtrade.inter;

import android.content.Intent;

/**
 * 交易数据广播
 * 
 */
public abstract interface IBroadcastReceive
{
	/**
	 * 交易请求应答广播接收
	 * 
	 * @param qotIntent
	 */
	boolean tradeBroadcast(Intent qotIntent, short pckId, int nTag, int nErrCode);

	/**
	 * 行情推送广播接收
	 * 
	 * @param qotIntent
	 */
	void quoteBroadcast(Intent qotIntent);
}
