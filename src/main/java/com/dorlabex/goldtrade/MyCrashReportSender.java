/*
 * Posts ACRA crash reports as URL-encoded form data to a URL read from the app's string resources.
 * send delegates to doHttpReport. That method renames the configured report fields to the server's
 * traceVo.* parameter names through remap, then POSTs them through doPost using ACRA's
 * HttpRequest. Failures at either level are wrapped in ReportSenderException, so ACRA treats the
 * send as failed.
 */
package com.dorlabex.goldtrade;

import android.content.Context;
import android.util.Log;

import com.dorlabex.goldtrade.activity.R;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.HttpRequest;

/**
 * 异常信息上传服务。
 *
 */
public class MyCrashReportSender implements ReportSender {

	private Context mContext = null;
	private Map<ReportField, String> mMapping = new HashMap<ReportField, String>();
	//同步崩溃信息url, from the app's settings (string CRASH_REPORT_URL)
	private String formUri;
	/**
	 * 构造函数
	 * 
	 * @param ctx
	 */
	public MyCrashReportSender(Context ctx) {
		mContext = ctx;
		// The URL is read once at construction, so a change to the resource only applies to a
		// newly built sender; a malformed value only fails later, when doHttpReport calls new URL.
		formUri = ctx.getString(R.string.CRASH_REPORT_URL);
	}

	/**
	 * 发送异常信息
	 */
	@Override
	public void send(CrashReportData errorContent)
			throws ReportSenderException {
		ErrorReporter.getInstance().putCustomData("Cookie", null);
			//http投递方式
			Log.d("MyCrashReportSender", "send() do doHttpReport");
			// Any exception, including the ReportSenderException from doHttpReport, is logged and
			// passed on to ACRA as a ReportSenderException, so ACRA keeps the report.
			try {
				doHttpReport(errorContent);
			} catch (Exception e) {
				Log.d("MyCrashReportSender", "send() do doHttpReport failed."+"error:"+e.getMessage());
				throw new ReportSenderException("Error while sending report to Http Post Form.", e);
			}	
	}

	/**
	 * http提交报告到服务器。
	 * @param errorContent
	 * @throws ReportSenderException
	 */
	private void doHttpReport(CrashReportData errorContent)
			throws ReportSenderException {
		try {
			final Map<String, String> finalReport = remap(errorContent);
			// A MalformedURLException from a bad resource value is caught below along with every
			// other failure and wrapped as ReportSenderException.
			URL reportUrl = new URL(formUri);
			doPost(finalReport, reportUrl, ACRA.getConfig()
					.formUriBasicAuthLogin(),
					ACRA.getConfig().formUriBasicAuthPassword());
		} catch (Exception e) {
			Log.d("MyCrashReportSender", "doHttpReport() do doPost failed."+"error:"+e.getMessage());
			throw new ReportSenderException("Error while sending report to Http Post Form.", e);
		}
	}

	/**
	 * Maps report property names to POST field names.
	 * 
	 * @param report
	 *            The data from which to extract POST fields.
	 * @return A Map with POST field names and POST field values.
	 */
	private Map<String, String> remap(Map<ReportField, String> report) {
		// The posted fields are those listed in customReportContent of the @ReportsCrashes
		// annotation; an empty list falls back to ACRA's default field set. A field missing from
		// the report map gives a null value, which doPost sends as an empty string.
		ReportField[] fields = ACRA.getConfig().customReportContent();
		if (fields.length == 0) {
			fields = ACRAConstants.DEFAULT_REPORT_FIELDS;
		}

		// The report's size is only a capacity hint; the result holds one entry per configured
		// field.
		final Map<String, String> finalReport = new HashMap<String, String>(
				report.size());
		for (ReportField field : fields) {
			if (mMapping == null || mMapping.get(field) == null) {
				// Each of the seven fields configured on MyApplication gets its server-side name;
				// for example, STACK_TRACE is posted as traceVo.stackTrace. Any other field, as in
				// the default set, is keyed by field.toString().
				if(field.toString().equals(ReportField.PACKAGE_NAME.toString())){
					finalReport.put("traceVo.packageName", report.get(field));
				}else if (field.toString().equals(ReportField.APP_VERSION_NAME.toString())){
					finalReport.put("traceVo.appVersionName", report.get(field));
				}else if (field.toString().equals(ReportField.APP_VERSION_CODE.toString())){
					finalReport.put("traceVo.appVersionCode", report.get(field));
				}else if (field.toString().equals(ReportField.ANDROID_VERSION.toString())){
					finalReport.put("traceVo.androidVersion", report.get(field));
				}else if (field.toString().equals(ReportField.PHONE_MODEL.toString())){
					finalReport.put("traceVo.phoneModel", report.get(field));
				}else if (field.toString().equals(ReportField.BRAND.toString())){
					finalReport.put("traceVo.brand", report.get(field));
				}else if (field.toString().equals(ReportField.STACK_TRACE.toString())){
					finalReport.put("traceVo.stackTrace", report.get(field));
				}else{
					finalReport.put(field.toString(),report.get(field));
				}
			} else {
				if(mMapping.get(field).toString().equals(ReportField.PACKAGE_NAME)){
					finalReport.put("traceVo.packageName", report.get(field));
				}else if (field.toString().equals(ReportField.APP_VERSION_NAME)){
					finalReport.put("traceVo.appVersionName", report.get(field));
				}else if (field.toString().equals(ReportField.APP_VERSION_CODE)){
					finalReport.put("traceVo.appVersionCode", report.get(field));
				}else if (field.toString().equals(ReportField.ANDROID_VERSION)){
					finalReport.put("traceVo.androidVersion", report.get(field));
				}else if (field.toString().equals(ReportField.PHONE_MODEL)){
					finalReport.put("traceVo.phoneModel", report.get(field));
				}else if (field.toString().equals(ReportField.BRAND)){
					finalReport.put("traceVo.brand", report.get(field));
				}else if (field.toString().equals(ReportField.STACK_TRACE)){
					finalReport.put("traceVo.stackTrace", report.get(field));
				}else{
					finalReport.put(field.toString(),
							report.get(field));
				}
			}
		}
		return finalReport;
	}

	/**
	 * Send a report via HTTP POST
	 * 
	 * @param parameters
	 * @param reportUrl
	 * @param login
	 * @param password
	 */
	private void doPost(Map<?, ?> parameters, URL reportUrl, String login,
			String password) throws IOException {
		// Generate data for the POST request
		final StringBuilder dataBfr = new StringBuilder();
		// Joins key=value pairs with '&', encoding both sides as UTF-8. For example, key
		// traceVo.androidVersion with value "4.4 x" becomes traceVo.androidVersion=4.4+x. Pair
		// order follows HashMap iteration and is unspecified.
		for (Object key : parameters.keySet()) {
			if (dataBfr.length() != 0)
				dataBfr.append('&');
			Object value = parameters.get(key);
			// Null values are sent as empty strings so that encode is never given null.
			if (value == null) {
				value = "";
			}
			dataBfr.append(URLEncoder.encode(key.toString(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(value.toString(), "UTF-8"));
		}

		final HttpRequest req = new HttpRequest();
		// ACRA's HttpRequest performs the POST with the form content type; an IOException from it
		// propagates to doHttpReport.
		req.send(reportUrl, HttpSender.Method.POST, dataBfr.toString(), HttpSender.Type.FORM);
	}
}
