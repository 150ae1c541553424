/*
 * Passes each ACRA crash report to ACRA's EmailIntentSender, built with the stored context, so the
 * report goes out as an email intent; send only logs and delegates to sendMailReport.
 */
package com.dorlabex.goldtrade;

import android.content.Context;
import android.util.Log;

import org.acra.collector.CrashReportData;
import org.acra.sender.EmailIntentSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class IOReportSender implements ReportSender {
	private static final String TAG = "IOReportSender";
	private Context context = null;
	public IOReportSender(Context ctx) {
		context = ctx;
	}
	
	/**
	 * 通过邮件发送错误信息
	 */
	@Override
	public void send(CrashReportData errorContent) throws ReportSenderException {
		Log.d(TAG,"error report send.");
		sendMailReport(errorContent);
		
	}

	/**
	 * 把errorContent内容发送到对方邮箱中
	 * @param errorContent
	 * @throws ReportSenderException
	 */
	private void sendMailReport(CrashReportData errorContent) throws ReportSenderException {
		// A new EmailIntentSender is built for each report; if it throws ReportSenderException,
		// that reaches ACRA and the second log line is skipped.
		new EmailIntentSender(context).send(errorContent);
		Log.d(TAG,"error report send to email.");
	}
}
