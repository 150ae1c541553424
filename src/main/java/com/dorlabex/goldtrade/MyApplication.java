package com.dorlabex.goldtrade;

import android.app.Application;

import com.dorlabex.goldtrade.activity.R;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * This allows to configure ACRA
 * 
 * The annotation is the easiest way to configure ACRA.
 */

@ReportsCrashes(customReportContent = { 
		ReportField.PACKAGE_NAME,// 包名 格式：com.dorlabex.goldtrade.activity
		ReportField.APP_VERSION_NAME,// 客户端版本名称
		ReportField.APP_VERSION_CODE,// 客户端版本号
		ReportField.ANDROID_VERSION,//系统版本
		ReportField.PHONE_MODEL, // 手机型号 
		ReportField.BRAND, // 手机品牌 
		ReportField.STACK_TRACE},//错误堆栈
		formKey = "",
		mailTo = "",
		mode = ReportingInteractionMode.DIALOG,
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogOkToast = R.string.TIP_ERROR_REPORT_END,
		resDialogText = R.string.TIP_ERROR_REPORT,
		resDialogTitle = R.string.TIP_ERROR_REPORT_APP_NAME,
		resToastText = R.string.TIP_UNKNOWN_ERROR_AND_SEND_REPORT)
public class MyApplication extends Application {
	/**
	 * Acra配置日志信息。
	 */
	@Override
	public void onCreate() {
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		
		// Senders installed by ACRA.init are removed first, so reports go only to
		// MyCrashReportSender.
		ErrorReporter.getInstance().removeAllReportSenders();
		ErrorReporter.getInstance().setReportSender(
			new MyCrashReportSender(getApplicationContext()));			
		
		// ACRA is set up before super.onCreate, so a crash during the rest of startup is already
		// reported.
		super.onCreate();
	}
	
}
