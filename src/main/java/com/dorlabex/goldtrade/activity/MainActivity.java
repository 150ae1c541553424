/*
 * Drives the app's startup screen: it shows progress on a bar, asks for agreement to the company
 * declaration, and checks a remote update file for a newer version. onCreate queues progress
 * messages to myHandler, reads the saved agreement state and starts a background thread that runs
 * checkVerions. That thread posts code 3 to prompt for an update, or code 20000 to continue.
 * Continuing shows the declaration dialog until the user agrees, then opens MobileTraderWindow.
 * The update path hands the parsed version, name and url in mHashMap to AppUpdateActivity. Both
 * paths finish this activity.
 */
package com.dorlabex.goldtrade.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.cfg.ConfigurationManager;
import com.dorlabex.goldtrade.cfg.UpdateSetting;
import com.dorlabex.goldtrade.client.network.core.NetworkHttpTool;
import com.dorlabex.goldtrade.client.network.core.NetworkProber;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.io.FileManager;
import com.dorlabex.goldtrade.util.BasePhoneInfo;
import com.dorlabex.goldtrade.util.Global;
import com.dorlabex.goldtrade.util.LocalResources;
import com.dorlabex.goldtrade.util.ParseUpateXml;
import com.dorlabex.goldtrade.util.Utility;

import java.io.InputStream;
import java.util.HashMap;

public class MainActivity extends Activity {

	/**
	 * Set only by readInitAgree from the saved init text; agreeMsg holds the declaration text
	 * shown in the agreement dialog.
	 */
	private boolean agree = false;
	private String agreeMsg = "";

	boolean isExit = false;
	/**
	 * Neither flag is assigned elsewhere in this class, so with their initial values the check in
	 * the startup thread passes whenever checkVerions returns true.
	 */
	private boolean isCompel = false; // 是否强制更新
	private boolean isNew = false; // 是否为最新版本
	private ConfigurationManager configurationManager;
	private FileManager fileManager;
	/**
	 * Replaced by checkVerions on the startup thread, then read on the handler's thread by
	 * showTipUpdate and showUpdate once message 3 arrives.
	 */
	private HashMap<String, String> mHashMap = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainload);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ExitApplication.getInstance().addActivity(this);
		BaseActivity.isinit = true;

		configurationManager = ConfigurationManager.getInstance(this);
		Utility.initSreen(this);
		LocalResources.init(this);
		// Messages are only queued here and handled after onCreate returns, so the bar moves to 10
		// and then 50 in that order.
		Message msg = new Message();
		msg.what = 1;
		myHandler.sendMessage(msg);

		fileManager = FileManager.getInstance(this);
		// 读取初始道理阅读状态
		readInitAgree();

		msg = new Message();
		msg.what = 2;
		myHandler.sendMessage(msg);

		// 获取App 版本号
		Global.appVersion = getAppVersionName(this);

		// 检测有网无网 如果无法联网 则弹出提示声明
		if (NetworkProber.isNetworkAvailable(this) == false) {
			new AlertDialog.Builder(this).setIcon(R.drawable.logo_stdl).setTitle(R.string.WARING).setMessage(R.string.MESSAGE_NETWORK).setNegativeButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}

			}).show();
		}

		// The update file is fetched off the main thread, and the result comes back only as a
		// message to myHandler.
		new Thread() {
			public void run() {

				if (checkVerions() == true) {
					if (isNew == false || isCompel == true) { // 如果已经不是最新，或为强制更新
						Message msg = new Message();
						msg.what = 3;
						myHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 20000;
					myHandler.sendMessage(msg);
				}

			};
		}.start();

	}

	void showTradeMainActivity() {
		// The trading screen opens only after agreement; otherwise the declaration dialog is
		// shown, and declining finishes the activity.
		if (agree == true) {
			TextView panelText = ((TextView) findViewById(R.id.txtProgress));
			panelText.setText(R.string.SYSTEM_LOADING);
			ProgressBar panelBar = ((ProgressBar) findViewById(R.id.progressBar));
			panelBar.setProgress(100);
			Intent i = new Intent(MainActivity.this, MobileTraderWindow.class);
			i.putExtra("from", "main");
			startActivity(i);
			finish();
		} else {
			new AlertDialog.Builder(this).setIcon(R.drawable.logo_stdl).setTitle(R.string.TITLE_SYSTEM).setMessage(agreeMsg).setNegativeButton(R.string.BUTTON_NOT_AGREE, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}

			}).setPositiveButton(R.string.BUTTON_AGREE, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The state is read back from the file instead of setting agree directly, so
					// the trading screen opens only if the saved text now holds "agree=true"; if
					// it does not, the dialog is not shown again.
					fileManager.writeInit("agree=true");
					readInitAgree();
					if (agree == true) {
						showTradeMainActivity();
					}
				}
			}).show();

		}
	}

	/** 显示提醒更新对话框 **/
	void showTipUpdate() {
		StringBuilder sb = new StringBuilder();

		sb.append(getText(R.string.TIP_CURR_VERSION));
		sb.append(BasePhoneInfo.getVerName(getBaseContext()));
		sb.append("\n");
		sb.append(getText(R.string.TIP_NEW_VERSION));
		sb.append(mHashMap.get("version"));

		sb.append(", 是否更新?");

		String mess = sb.toString();

		AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(R.drawable.logo_stdl).setTitle(R.string.TITLE_SYSTEM).setMessage(mess).setNegativeButton(R.string.BUTTON_CANCLE, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

		}).setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showUpdate();
			}
		}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

	}

	void showUpdate() {
		try {
			Intent intent = new Intent(this, AppUpdateActivity.class);
			intent.putExtra("version", mHashMap.get("version"));
			intent.putExtra("name", mHashMap.get("name"));
			intent.putExtra("url", mHashMap.get("url"));
			startActivity(intent);
		} finally {
			// In finally, so the startup screen closes even when starting AppUpdateActivity
			// throws.
			finish();
		}
	}

	/**
	 * Built while the activity is constructed, so it uses that thread's looper and the background
	 * thread's messages are handled where the views can be changed. 1 sets 10%, 2 sets 50%, 20000
	 * sets 75% and continues to agreement or trading, 3 shows the update prompt.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				TextView panelText = ((TextView) findViewById(R.id.txtProgress));
				panelText.setText(R.string.SYSTEM_INIT);
				ProgressBar panelBar = ((ProgressBar) findViewById(R.id.progressBar));
				panelBar.setProgress(10);
				break;
			case 2:
				panelText = ((TextView) findViewById(R.id.txtProgress));
				panelText.setText(R.string.SYSTEM_CHECK_VERSION);
				panelBar = ((ProgressBar) findViewById(R.id.progressBar));
				panelBar.setProgress(50);
				break;
			case 20000:
				panelText = ((TextView) findViewById(R.id.txtProgress));
				panelText.setText(R.string.SYSTEM_SETTING_INIT);
				panelBar = ((ProgressBar) findViewById(R.id.progressBar));
				panelBar.setProgress(75);
				showTradeMainActivity();
				break;
			case 3:
				showTipUpdate();
				break;
			}

			super.handleMessage(msg);
		};
	};

	/** 检测版本信息 **/
	public boolean checkVerions() {
		// Returns true only when an update URL is set, the parsed XML has a "version" entry, and
		// that version ranks above the installed one. Any exception, including a
		// NumberFormatException from a non-numeric part, gives false, so startup goes on to the
		// trading screen.
		boolean canUpdate = false;
		UpdateSetting upd = configurationManager.getPersonality().getUpdateSetting();
		String version = BasePhoneInfo.getVerName(this);

		String url = upd.getUrl();

		if (url != null) {
			try {
				InputStream inStream = NetworkHttpTool.getXmlIn(url);
				mHashMap = ParseUpateXml.parseXml(inStream);
				if (mHashMap != null) {
					String serviceVerion = mHashMap.get("version");
					if (serviceVerion != null) {
						// The parts between dots are compared as numbers, so 1.10 is newer than 1.9; a missing part counts as 0.
						String[] s = serviceVerion.split("\\."), v = version.split("\\.");
						int c = 0;
						// Example: server "2.0.1" against installed "2.0": parts 2 and 2 tie, then
						// 0 and 0, then 1 against the missing part 0 gives c = 1, so an update is
						// offered.
						for (int i = 0; c == 0 && i < Math.max(s.length, v.length); i++) {
							c = Integer.compare(i < s.length ? Integer.parseInt(s[i]) : 0, i < v.length ? Integer.parseInt(v[i]) : 0);
						}
						if (c > 0) {
							canUpdate = true;
						}
					} else {
						return canUpdate;
					}
				} else {
					return canUpdate;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return canUpdate;
			}
		} else
			return canUpdate;

		return canUpdate;
	}

	void readInitAgree() {
		String init = fileManager.readInit();
		agreeMsg = fileManager.readCompanyDeclaration();
		// A null read counts as not agreed; the marker may appear anywhere in the text.
		if (init == null) {
			agree = false;
		} else {
			if (init.indexOf("agree=true") < 0) {
				agree = false;
			} else {
				agree = true;
			}
		}
	}

	private String getAppVersionName(Context context) {
		// Stays empty when the package lookup fails.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.dorlabex.goldtrade.activity", 0);
			versionName = pi.versionName;
			if (versionName.isEmpty()) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
