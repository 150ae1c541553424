/*
 * Downloads an update package from the URL passed in the intent extras, saves it under the app's
 * files directory and hands it to the system package installer. A background thread does the
 * download and reports to the UI thread only through messages to myHandler: what=1 adds bytes to
 * the progress, 0 marks completion, 2 starts the install, and -1 reports an error and opens
 * MobileTraderWindow. cal() must run before any progress message, because setProcValue divides by
 * Down_Size_B and shows the total formatted by cal(). mSavePath and the "name" extra together
 * locate the file for both the download and the install.
 */
package com.dorlabex.goldtrade.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlabex.goldtrade.cfg.UpdateSetting;
import com.dorlabex.goldtrade.util.BasePhoneInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUpdateActivity extends Activity {
	private static final String TAG = "Update";

	// url
	public static String gUrl;
	/**
	 * Set by the download thread and later read by update() on the UI thread to rebuild the same
	 * file path.
	 */
	private String mSavePath;
	// 事件处理
	private Handler handler = new Handler();
	public ProgressDialog pBar;
	// 版本号
	private int newVerCode = 0;
	private String newVerName = "";
	// 保存传入的更新信息
	HashMap<String, String> mHashMap = new HashMap<String, String>();

	/**
	 * Total size from the HTTP Content-Length, written on the download thread and used as the
	 * divisor in setProcValue.
	 */
	long Down_Size_B;
	float Down_Size_KB;
	private String Down_Size_MB;
	// 已下载大小
	int currSize = 0;

	private ProgressBar progressBarProc;
	private TextView textViewProc;

	// 更新
	UpdateSetting updateSetting;

	/**
	 * Adds one chunk size to the running total and maps it to the 0..10000 bar scale, e.g. 512000
	 * of 1024000 bytes gives 10000 * 0.5 = 5000, half the bar.
	 */
	void setProcValue(int pValue) {
		currSize += pValue;
		int mValue = (int) (10000.0F * ((float) currSize / Down_Size_B));
		// The count is shown in raw bytes, while the total uses the KB or MB figure and unit that
		// cal() picked.
		textViewProc.setText(getText(R.string.TEXT_DOWNLOAD) + "\t\n" + currSize + "Byte / " + Down_Size_MB + _KORMB);
		progressBarProc.setProgress(mValue);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainload);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		textViewProc = (TextView) findViewById(R.id.txtProgress);
		progressBarProc = (ProgressBar) findViewById(R.id.progressBar);
		// 10000 steps gives two decimal places of percent precision, matching the 10000.0F factor
		// in setProcValue.
		progressBarProc.setMax(10000);

		Bundle bundle = this.getIntent().getExtras();// 得到外部传来的参数
		// Without extras, no download starts and the screen stays on the empty progress layout.
		if (bundle != null) {
			String version = bundle.getString("version");
			String name = bundle.getString("name");
			String url = bundle.getString("url");
			// The "name" value later becomes the saved file name, so both download and install
			// depend on it.
			mHashMap.put("version", version);
			mHashMap.put("name", name);
			mHashMap.put("url", url);

			if (mHashMap != null) {
				doNewVersionUpdate();
			} else {
				notNewVersionShow();
			}
		}
	}

	/**
	 * 得到服务器的版本号
	 */
	private boolean getServerVerCode() {
		try {
			// Integer.parseInt throws on a null or non-numeric version, which takes the catch path
			// and leaves code -1 and an empty name.
			newVerCode = Integer.parseInt(mHashMap.get("version"));
			newVerName = mHashMap.get("name");

			return true;
		} catch (Exception e) {
			try {
				newVerCode = -1;
				newVerName = "";

				return false;
			} catch (Exception e1) {
				e1.printStackTrace();

				return false;
			}

		}
	}

	/**
	 * 已经是新版本
	 */
	private void notNewVersionShow() {
		int verCode = BasePhoneInfo.getVerCode(this);
		String verName = BasePhoneInfo.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(",\n已是最新版,无需更新!");

		Dialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.logo_stdl).setTitle("软件更新").setMessage(sb.toString())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						finish();
					}
				}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * 下载新版本
	 */
	private void doNewVersionUpdate() {
		String url = mHashMap.get("url");
		gUrl = url;
		downFile(url);
	}

	/**
	 * All network and file work runs off the UI thread; every visible change goes through
	 * myHandler.
	 */
	void downFile(final String url) {
		new Thread() {
			public void run() {
				boolean isError = false;
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(gUrl);
				HttpResponse response;
				try {
					// When external storage is not mounted, the whole download is skipped and only
					// the error message at the end is sent.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 如果sd卡读取不到
					{
						isError = true;
					} else {
						response = client.execute(get);
						HttpEntity entity = response.getEntity();

						long length = entity.getContentLength();// 接收内容的总大小
						Down_Size_B = length;
						cal();

						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {

							// 保存在应用私有目录，其他应用无法在安装前替换文件
							mSavePath = getFilesDir() + "/download";
							File path = new File(mSavePath);
							// 判断文件目录是否存在
							if (!path.exists()) {
								path.mkdir();
							}

							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = -1;
							// This first progress message adds -1 to currSize through
							// setProcValue, the same way a chunk size would be added.
							myHandler.sendMessage(msg);

							// 正在下载
							File file = new File(mSavePath, mHashMap.get("name"));

							try {
								fileOutputStream = new FileOutputStream(file);
								byte[] buf = new byte[1024];
								int ch = -1;
								int count = 0;

								// The loop ends when read returns -1 at end of stream, and also on
								// a zero-length read.
								while ((ch = is.read(buf)) > 0) {
									count += ch;

									fileOutputStream.write(buf, 0, ch);

									msg = new Message();
									msg.what = 1;
									msg.arg1 = ch;
									myHandler.sendMessage(msg);

									// The 5 ms pause after each 1 KB chunk limits how fast
									// progress messages reach the UI queue.
									Thread.sleep(5);
								}
							} finally {
								is.close();
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
							}

							// Pauses let the completion text show for about half a second before
							// the install message follows a second later.
							Thread.sleep(500);
							msg = new Message();
							msg.what = 0;
							myHandler.sendMessage(msg);

							Thread.sleep(1000);
							msg = new Message();
							msg.what = 2;
							myHandler.sendMessage(msg);
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					}
				} catch (ClientProtocolException e) {
					isError = true;
					e.printStackTrace();
				} catch (IOException e) {
					isError = true;
					e.printStackTrace();
				} catch (Exception e) {
					isError = true;
					e.printStackTrace();
				}

				// Any failure, including an unmounted card, ends with what=-1 so the user is sent
				// on to MobileTraderWindow instead of being left here.
				if (isError) {
					Message msg = new Message();
					msg.arg1 = -1;
					msg.what = -1;
					myHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 显示的下载大小单位
	String _KORMB = "KB";

	/**
	 * Chooses the display unit by size: 524288 bytes is below 1048576, giving "KB" and "512.00";
	 * 3145728 bytes gives "MB" and "3.00".
	 */
	protected void cal() {
		// Integer division happens before the float store, so any remainder under 1024 bytes is
		// dropped.
		Down_Size_KB = Down_Size_B / 1024L;
		if (Down_Size_B < 1024 * 1024) {
			_KORMB = "KB";
			Down_Size_MB = String.format("%.2f", (float) Down_Size_B / 1024);
		} else {
			_KORMB = "MB";
			Down_Size_MB = String.format("%.2f", (float) Down_Size_B / (1024 * 1024));
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch the views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// 设置错误
				textViewProc.setText(R.string.TEXT_UPDATE_ERROR);
				// The bar is filled completely even on error, so it does not stay part-way.
				progressBarProc.setProgress(10000);
				// 更新错误，直接登录
				Intent intent = new Intent(AppUpdateActivity.this, MobileTraderWindow.class);
				startActivity(intent);
				finish();
				break;
			case 0:
				// 设置完成
				textViewProc.setText(R.string.TEXT_DOWNLOAD_COMPLETE_INSTALL);
				progressBarProc.setProgress(10000);
				break;
			case 1:
				// 设置进度
				setProcValue(msg.arg1);
				break;
			case 2:
				// 开启安装
				try {
					Thread.sleep(100);
					killProcess();
					install();
					finish();
				} catch (Exception e) {

				}
				break;

			}
		}
	};

	void install() {
		// Posting defers update() until after the current message has been handled.
		handler.post(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	void update() {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);

			File file = new File(mSavePath, mHashMap.get("name"));
			// A missing file returns early, but the finally block still finishes the activity.
			if (!file.exists()) {
				return;
			}

			// Opens the file with the package-archive MIME type so the system installer handles
			// it.
			i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			finish();
		}
	}

	/**
	 * Kills every running process whose name is exactly "Client.apk"; with none running, nothing
	 * is killed.
	 */
	void killProcess() {
		ActivityManager activityManger = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = activityManger.getRunningAppProcesses();
		int sz = list.size();
		for (int i = 0; i < sz; i++) {
			if (list.get(i).processName.equals("Client.apk")) {
				android.os.Process.killProcess(list.get(i).pid);
			}
		}
	}
}
