/*
 * Sends each ACRA crash report by HTTP POST to a fixed form URI. The constructor adds the
 * platform, the build ID and the device product name to ACRA's shared custom data. For each
 * report, send builds an ACRA HttpSender and passes the data to it; any failure is logged and
 * rethrown as ReportSenderException.
 */
package com.dorlabex.goldtrade;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * 异常报告发送到服务器。
 */
public class CrashReportHttpSender implements ReportSender {
	/**
	 * 上下文环境
	 */
	private final Context mContext;
	/**
	 * 请求路径
	 */
	public static final String formUri = "http://203.0.113.10:9005/appTrace/addLog.do";
	/**
	 * 构造函数
	 * @param context
	 */
	public CrashReportHttpSender(Context context) {
		mContext = context;
		// The custom data goes into the shared ACRA error reporter rather than into this sender,
		// so it depends on this constructor having run.
		ACRA.getErrorReporter().putCustomData("PLATFORM", "ANDROID");
		ACRA.getErrorReporter().putCustomData("BUILD_ID", Build.ID);
		ACRA.getErrorReporter().putCustomData("DEVICE_NAME", Build.PRODUCT);
	}
	/**
	 * 发送异常信息
	 */
	@Override
	public void send(CrashReportData errorContent) throws ReportSenderException {
		Log.d("CrashReportHttpSender","crash http send .");
		try {
			HttpSender bmsHttpSender = new HttpSender(null,null, formUri,null);
			bmsHttpSender.send(errorContent);
		} catch (Exception e) {
			// Send failures are logged and passed on to ACRA as a ReportSenderException, so ACRA
			// keeps the report.
			Log.d("CrashReportHttpSender","crash http send failed."+"error :"+e.getMessage());
			throw new ReportSenderException("Error while sending report to Http Post Form.", e);
		}
			
	}
}
