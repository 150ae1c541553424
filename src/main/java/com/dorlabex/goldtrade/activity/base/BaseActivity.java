/*
 * Base activity shared by the trading screens: a session check on create, app-wide broadcast
 * handling, a one-second polling timer, and helpers for dialogs, toasts, progress dialogs and the
 * bottom tab bar. onCreate checks the session and then registers the login receiver; onDestroy
 * cancels the timer, unregisters that receiver and closes the progress dialog. Network replies
 * reach subclasses through MIHandler, whose StaticHandler holds only a weak reference to the
 * listener and passes each message on to the overridable handlerMessage. Subclasses also override
 * handlerTimerTask, onScreen and offScreen to receive timer ticks and screen on/off events. The
 * static flags are shared by all activities and record how the session-expiry flow left the app.
 */
package com.dorlabex.goldtrade.activity.base;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.activity.GDSHMobileTraderWindow;
import com.dorlabex.goldtrade.activity.LoginActivity;
import com.dorlabex.goldtrade.activity.MarketCreateActivity;
import com.dorlabex.goldtrade.activity.MobileTraderWindow;
import com.dorlabex.goldtrade.activity.QuoteActivity;
import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.ctrls.ProcessDialog;
import com.dorlabex.goldtrade.util.SIDGenerator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends ActivityGroup {
	private ProcessDialog dialog;
	/**
	 * Set to true when the user confirms the session-expired dialog in onCreate; as a static it
	 * stays true for every later activity in the process.
	 */
	public static boolean isoverflag = false;
	public static boolean inMainOverflag = false; // 标记是否是在交易页面跳转回登录页面
	public static boolean isinit = false; // 标记是否已经过一次会话到期处理
	public static boolean isexit = false;

	public static Handler loginHandler = new Handler() {
	};

	/**
	 * Owned by startRequestTimer and cancelRequestTimer, and null whenever no timer is running.
	 */
	protected Timer mTimer;

	private LinearLayout more;
	private LinearLayout publish;
	private LinearLayout change;
	private LinearLayout linearLayout;

	private TextView foot_quote;
	private TextView foot_order;
	private TextView foot_home;

	BroadcastReceiver mLoginReceiver;

	/**
	 * Kept as a field so the activity holds it strongly; StaticHandler only keeps a weak
	 * reference, so the listener stays reachable for as long as this activity does.
	 */
	private MessageListener netServerMessageListener = new MessageListener() {

		@Override
		public void handleMessage(Message msg) {
			BaseActivity.this.handlerMessage(msg);
		}

	};

	/**
	 * Built with the no-Looper constructor, so it binds to the looper of the thread that
	 * constructs the activity; each message is forwarded to handlerMessage.
	 */
	protected Handler MIHandler = new StaticHandler(netServerMessageListener);

	/**
	 * Hook that subclasses override to handle messages posted to MIHandler; the default ignores
	 * them.
	 */
	protected void handlerMessage(Message msg) {

	};

	/**
	 * 检查当前网络是否可用
	 * 
	 * @return boolean 返回网络是否可用
	 */
	protected boolean checkNetWork() {

		// Starts as false, so having no active network at all counts the same as an unavailable
		// one.
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		// When the network is down the method still returns false straight away, and the alert
		// only offers a shortcut to the settings screen.
		if (!flag) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.TIP_NOT_NETWORK)
					.setMessage(R.string.MESSAGE_NETWORK);

			builder.setPositiveButton(R.string.BUTTON_SETTING_NETWORK,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							showNetworkSeting();

						}
					});

			builder.setNeutralButton(R.string.BUTTON_CANCLE,
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					}).create();
			builder.show();

		}
		return flag;
	}

	/**
	 * 打开网络配置界面
	 */
	protected void showNetworkSeting() {
		// Opens the system wireless settings screen through the overload below.
		showNetworkSeting(Settings.ACTION_WIRELESS_SETTINGS);
	}

	protected void showNetworkSeting(String seting) {
		Intent intent = new Intent(seting);
		startActivity(intent);
	}

	BroadcastReceiver mScreenReceiver = null;

	public void onScreen() {

	}

	public void offScreen() {

	}

	/**
	 * Each receiver call looks at the intent action and calls offScreen or onScreen; both do
	 * nothing unless a subclass overrides them.
	 */
	protected void registerScreen_Off_On() {
		// 注册屏幕开关广播
		IntentFilter screen_off_on_filter = new IntentFilter();
		screen_off_on_filter.addAction(Intent.ACTION_SCREEN_OFF);
		screen_off_on_filter.addAction(Intent.ACTION_SCREEN_ON);

		mScreenReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					offScreen();
				}
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					onScreen();
				}

			}

		};

		// The receiver stays registered until unregisterScreenBroadcast is called.
		this.registerReceiver(mScreenReceiver, screen_off_on_filter);

	}

	protected void unregisterScreenBroadcast() {
		// The guard covers activities that never called registerScreen_Off_On, where the field is
		// still null.
		if (mScreenReceiver != null) {
			this.unregisterReceiver(mScreenReceiver);
		}
	}

	/**
	 * 装载界面
	 */
	protected View inflateView(int resourceID) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root LayoutParams are not applied until the
		// caller attaches the view.
		return inflater.inflate(resourceID, null);
	}

	/**
	 * 生成会话SID
	 */
	public String getSid(int constid) {
		return SIDGenerator.GenerateSID(constid);
	}

	/**
	 * 开启加载进度条
	 */
	protected void showProcessDialog() {
		// Closing first means at most one tracked progress dialog exists, so no earlier one is
		// left open without a reference.
		closeProcessDialog();
		dialog = new ProcessDialog(this);
		dialog.show();
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProcessDialog() {
		if (dialog != null)
			dialog.dismiss();
		// Resetting the field makes a second call do nothing.
		dialog = null;
	}

	protected void showProcessDialog(CharSequence msgContent) {
		closeProcessDialog();
		dialog = new ProcessDialog(this, msgContent);
		// Unlike the plain overload, this dialog stays up when the user touches outside it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 显示消息Toast
	 * 
	 * @param msgtips
	 *            消息内容
	 */
	protected void showToast(int msgtips) {
		showToast(getText(msgtips));
	}

	protected void showToast(int msgtips, int showtime) {
		showToast(getText(msgtips), showtime);
	}

	/**
	 * 显示消息Toast
	 * 
	 * @param message
	 *            消息内容
	 */
	protected void showToast(CharSequence message) {
		// Toasts default to the long duration.
		showToast(message, Toast.LENGTH_LONG);

	}

	/**
	 * 显示消息Toast
	 * 
	 * @param message
	 *            消息内容
	 * @param timelength
	 *            显示时长
	 */
	protected void showToast(CharSequence message, int timelength) {
		// Builds a custom toast view and puts the message in its message TextView instead of using
		// a standard text toast.
		View toastView = inflateView(R.drawable.incoming_message_panel);
		TextView rowText = (TextView) toastView.findViewById(R.id.message);
		rowText.setText(message);

		Toast toast = new Toast(this);
		toast.setView(toastView);

		toast.setDuration(timelength);
		toast.show();

	}

	/**
	 * 显示带标题、内容、图像的确认对话框
	 * 
	 * @param iconResourceId
	 *            图像id
	 * @param titleResourceId
	 *            标题
	 * @param messageResourceId
	 *            内容
	 * @param listener
	 *            单击监听器
	 * 
	 */
	protected Dialog showYesNoMessageDialog(int iconResourceId,
			int titleResourceId, int messageResourceId,
			AlertDialog.OnClickListener listener) {
		CharSequence title = getText(titleResourceId);
		// A message id of 0 becomes "", and the four-argument overload then adds no message line.
		return showYesNoMessageDialog(iconResourceId, title,
				messageResourceId != 0 ? getText(messageResourceId) : "",
				listener);
	}

	public Dialog showYesNoMessageDialog(int titleResourceId,
			int messageResourceId, AlertDialog.OnClickListener listener) {
		return showYesNoMessageDialog(R.drawable.logo_stdl, titleResourceId,
				messageResourceId, listener);
	}

	protected Dialog showYesNoMessageDialog(int titleResourceId,
			AlertDialog.OnClickListener listener) {
		return showYesNoMessageDialog(R.drawable.logo_stdl, titleResourceId, 0,
				listener);
	}

	protected Dialog showYesNoMessageDialog(int iconResourceId, CharSequence s,
			CharSequence m, AlertDialog.OnClickListener listener) {
		// Both buttons share one listener, so callers tell them apart by the which argument (for
		// example BUTTON_POSITIVE). The dialog is created but not shown; callers must call show().
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
				.setIcon(iconResourceId).setTitle(s)
				.setPositiveButton(R.string.BUTTON_YES, listener)
				.setNegativeButton(R.string.BUTTON_NO, listener);

		// Compares with a String literal, so the message is left out only when it is an empty
		// value equal to "".
		if (!m.equals("")) {
			alertBuilder.setMessage(m);
		}
		return alertBuilder.create();
	}

	protected Dialog showYesNoMessageDialog(CharSequence s, CharSequence m,
			AlertDialog.OnClickListener listener) {
		return showYesNoMessageDialog(R.drawable.logo_stdl, s, m, listener);
	}

	protected void handlerTimerTask() {

	}

	/**
	 * Cancelling a java.util.Timer stops all its future tasks; the field is then nulled so
	 * startRequestTimer makes a new one.
	 */
	public void cancelRequestTimer() {
		if (mTimer != null)
			mTimer.cancel();
		mTimer = null;
	}

	public void startRequestTimer() {
		cancelRequestTimer();

		// A cancelled Timer cannot be reused, so each start creates a fresh one.
		mTimer = new Timer();

		// First run at once, then every 1000 ms, on the Timer's own background thread rather than
		// the UI thread.
		mTimer.schedule(new QuoteTimerTask(), 0, 1000);
	}

	class QuoteTimerTask extends TimerTask {

		public void run() {

			// Runs on the timer thread, so overrides that touch views must post back to the UI
			// thread, for example through MIHandler.
			handlerTimerTask();

		}
	}

	protected Dialog showOKMessageDialog(CharSequence s, CharSequence m,
			AlertDialog.OnClickListener listener) {
		return showOKMessageDialog(R.drawable.logo_stdl, s, m, listener);
	}

	/**
	 * 显示带标题、内容、图像的单按钮确认对话框
	 * 
	 * @param iconResourceId
	 *            图像id
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param listener
	 *            单击监听器
	 * 
	 */
	protected Dialog showOKMessageDialog(int iconResourceId,
			CharSequence title, CharSequence message,
			AlertDialog.OnClickListener listener) {
		// Single OK button; like the yes/no variant, it returns the dialog without showing it.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
				.setIcon(iconResourceId).setTitle(title)
				.setPositiveButton(R.string.BUTTON_OK, listener);
		if (!message.equals("")) {
			alertBuilder.setMessage(message);
		}
		return alertBuilder.create();

	}

	protected Dialog showOKMessageDialog(int iconResourceId, int titleResId,
			int messageResId, AlertDialog.OnClickListener listener) {
		CharSequence title = getText(titleResId);
		// A message id of 0 turns into "", so the dialog shows only the title.
		return showOKMessageDialog(
				iconResourceId,
				title,
				messageResId != 0 ? getText(messageResId)
						: "", listener);
	}

	protected Dialog showOKMessageDialog(int titleResourceId, int messageId,
			AlertDialog.OnClickListener listener) {
		return showOKMessageDialog(R.drawable.logo_stdl, titleResourceId,
				messageId, listener);
	}

	protected Dialog showOKMessageDialog(int titleResourceId,
			AlertDialog.OnClickListener listener) {
		return showOKMessageDialog(R.drawable.logo_stdl, titleResourceId, 0,
				listener);
	}

	protected Dialog showOKMessageDialog(int titleResourceId,
			CharSequence message, AlertDialog.OnClickListener listener) {
		// Looks up the title text and passes the message through unchanged.
		return showOKMessageDialog(R.drawable.logo_stdl, getText(titleResourceId), message, listener);

	}

	@Override
	protected void onDestroy() {
		// Calling unregisterLoginBroadcast after it has already run is harmless because it checks
		// for a null receiver.
		super.onDestroy();
		// The timer, login receiver and progress dialog are released here. The screen receiver is
		// not released here.
		cancelRequestTimer();

		unregisterLoginBroadcast();
		closeProcessDialog();
	}

	protected void onKeyBack(int keyCode, KeyEvent event) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs only while isinit is false and the login SID is null or empty. Because isinit is
		// static and set below, later activities skip this check while it stays true.
		if (!isinit

		&& (SessionInfo.getLoginSid() == null || "".equals(SessionInfo
				.getLoginSid()))) {

			// For any activity other than the login screen this is a session timeout; on the login
			// screen it is a logout notice.
			if (!this.getClass().equals(LoginActivity.class)) {
				if (this.getClass().equals(MobileTraderWindow.class)
						|| this.getClass().equals(
								GDSHMobileTraderWindow.class)) {
					// Marks that the timeout happened on a trading window (MobileTraderWindow or
					// GDSHMobileTraderWindow).
					inMainOverflag = true;
				}
				isinit = true;
				final Context activity = this;
				Dialog dialog = showOKMessageDialog(R.string.TITLE_SYSTEM,
						R.string.TIP_SESSION_OUT,
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The click sends the user home through ExitApplication; trading
								// windows also clear inMainOverflag and finish themselves.
								isoverflag = true;

								ExitApplication.getInstance().goHome();
								if (activity.getClass().equals(
										MobileTraderWindow.class)
										|| activity
												.getClass()
												.equals(GDSHMobileTraderWindow.class)) {
									inMainOverflag = false;
									BaseActivity.this.finish();
								}

							}

						});
				// Touching outside does not dismiss it, so the user has to press OK.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				Dialog dialog = showOKMessageDialog(R.string.TITLE_SYSTEM,
						R.string.TIP_SESSION_LOGINOUT,
						new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// On the login screen the notice sets inMainOverflag and finishes
								// the activity; isinit is not set here, so it can appear again
								// next time.
								inMainOverflag = true;
								BaseActivity.this.finish();
							}

						});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
		// Registered every time an activity is created, whether or not the session dialog
		// appeared.
		registerLoginBroadcast();
	}

	/**
	 * 注册广播（登陆、新闻等）
	 */
	public void registerLoginBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorlabex.goldtrade.LOGIN_AGAIN");
		filter.addAction("com.dorlabex.goldtrade.NEWS_RECE");
		filter.addAction("com.dorlabex.goldtrade.CLOSE_LOGOUT");
		filter.addAction("com.dorlabex.goldtrade.REPORT_LOGOUT");
		filter.addAction("com.dorlabex.goldtrade.LOGOUT_LOGOUT");
		filter.addAction("com.dorlabex.goldtrade.AUTO_LOGIN_FAIL");
		filter.addAction("com.dorlabex.goldtrade.WARNING_NOTIFY");
		// Drops any receiver left from an earlier call, so calling this twice does not register
		// two receivers.
		if (mLoginReceiver != null) {
			this.unregisterReceiver(mLoginReceiver);
			mLoginReceiver = null;
		}
		mLoginReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Every action except NEWS_RECE shows a dialog that cannot be cancelled and that
				// ends the whole app through ExitApplication.exit() once OK is pressed.
				if ("com.dorlabex.goldtrade.LOGIN_AGAIN".equals(intent.getAction())) {
					Dialog dialog = showOKMessageDialog(R.string.TITLE_SYSTEM,
							R.string.TIP_OTHER_LOGIN,
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The receiver is unregistered before exit so no further
									// broadcasts open more dialogs while the app is closing.
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}

							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
				if ("com.dorlabex.goldtrade.NEWS_RECE".equals(intent.getAction())) {
					// A news broadcast shows only a toast with the intent's "head" extra and
					// leaves the session alone.
					showToast(intent.getStringExtra("head"));

				}
				if ("com.dorlabex.goldtrade.CLOSE_LOGOUT".equals(intent.getAction())) {

					Dialog dialog = showOKMessageDialog(R.string.TITLE_SYSTEM,
							R.string.TIP_CLOSE_LOGOUT,
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}

							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
				if ("com.dorlabex.goldtrade.REPORT_LOGOUT".equals(intent.getAction())) {

					Dialog dialog = showOKMessageDialog(R.string.TITLE_SYSTEM,
							R.string.TIP_REREPORT_LOGOUT,
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}

							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
				if ("com.dorlabex.goldtrade.LOGOUT_LOGOUT".equals(intent.getAction())) {
					Dialog dialog = showOKMessageDialog(R.string.TITLE_SYSTEM,
							R.string.TIP_OTHER_LOGOUT,
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}

							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
				if ("com.dorlabex.goldtrade.AUTO_LOGIN_FAIL".equals(intent.getAction())) {
					Dialog dialog = showOKMessageDialog(R.string.TITLE_SYSTEM,
							R.string.TIP_AUTO_LOGIN_FAIL,
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}

							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
				if ("com.dorlabex.goldtrade.WARNING_NOTIFY".equals(intent.getAction())) {
					Dialog dialog = showOKMessageDialog(R.string.TITLE_SYSTEM,
							R.string.TIP_NO_FIND_GOODS,
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}

							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		};
		// From Android 13 a receiver registered at runtime must say whether it is exported;
		// RECEIVER_NOT_EXPORTED stops other apps from delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mLoginReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mLoginReceiver, filter);
		}
	}

	/**
	 * 解注册广播（登陆、新闻等）
	 */
	public void unregisterLoginBroadcast() {
		if (mLoginReceiver != null) {
			this.unregisterReceiver(mLoginReceiver);
		}
		// Nulling the field makes repeated calls, including the one in onDestroy, do nothing.
		mLoginReceiver = null;
	}

	/**
	 * 手机报价公司底部菜单
	 * 
	 * @param context
	 */
	public void setFootView(final Context context, final int item) {

		// Each tab is optional; a tab whose container is missing from the current layout is
		// skipped. item picks the current tab (1 home, 2 quote, 3 order), which is highlighted and
		// gets no click listener, while the other tabs navigate.
		linearLayout = (LinearLayout) findViewById(R.id.home);
		foot_home = (TextView) findViewById(R.id.foot_home);

		if (linearLayout != null) {
			if (item == 1) {
				linearLayout.setBackgroundResource(R.drawable.bat004);
				foot_home.setBackgroundResource(R.drawable.baticon001no);
			} else {
				linearLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ExitApplication.getInstance().goHome();
					}
				});
			}
		}
		publish = (LinearLayout) findViewById(R.id.publish);
		foot_quote = (TextView) findViewById(R.id.foot_quote);

		if (publish != null) {
			if (item == 2) {
				publish.setBackgroundResource(R.drawable.bat004);
				foot_quote.setBackgroundResource(R.drawable.baticon003no);
			} else {

				publish.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, QuoteActivity.class);
						// The login receiver is dropped before leaving, since the activity that
						// starts next registers its own in onCreate.
						BaseActivity.this.unregisterLoginBroadcast();
						startActivity(intent);
						// Checks the class of the passed context, not of this activity; trading
						// windows stay open underneath and other screens finish.
						if (context.getClass().equals(MobileTraderWindow.class)
								|| context
										.getClass()
										.equals(GDSHMobileTraderWindow.class)) {
						} else {
							finish();
						}
					}
				});
			}
		}

		change = (LinearLayout) findViewById(R.id.change);
		foot_order = (TextView) findViewById(R.id.foot_order);

		if (change != null) {
			if (item == 3) {
				change.setBackgroundResource(R.drawable.bat004);
				foot_order.setBackgroundResource(R.drawable.baticon002no);
			} else {
				change.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Order creation opens only when one of the two registration statuses
						// equals 1; otherwise the user just sees a toast.
						if(SessionInfo.getResignStatus() == 1|| SessionInfo.getOilResignStatus() ==1){
						Intent intent = new Intent(context,MarketCreateActivity.class);
						BaseActivity.this.unregisterLoginBroadcast();
						startActivity(intent);
						if (context.getClass().equals(MobileTraderWindow.class)
								|| context
										.getClass()
										.equals(GDSHMobileTraderWindow.class)) {
						} else {
							BaseActivity.this.finish();
						}
						}else{
							showToast(R.string.TIP_ResignStatus_NoDone, Toast.LENGTH_LONG);
						}
					}
				});
			}
		}
		more = (LinearLayout) findViewById(R.id.more);

		if (more != null) {
			more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Highlights the tab while the exit dialog is open; choosing No restores the
					// normal background.
					more.setBackgroundResource(R.drawable.bat004);
					Dialog dialog = showYesNoMessageDialog(R.string.TITLE_SYSTEM,
							R.string.SYSTEM_EXIT,
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Yes unregisters the receiver and exits the app; any other
									// button only resets the tab background.
									if (which == AlertDialog.BUTTON_POSITIVE) {
										unregisterLoginBroadcast();
										ExitApplication.getInstance().exit();
									} else {
										more.setBackgroundResource(R.drawable.bat003);
									}
								}
							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			});
		}

	}

	public interface MessageListener {
		abstract void handleMessage(Message msg);
	}

	/**
	 * Static, so it holds no implicit reference to an activity. Only the listener is referenced,
	 * and weakly.
	 */
	public static class StaticHandler extends Handler {
		WeakReference<MessageListener> listener;

		public StaticHandler(MessageListener listener) {
			this.listener = new WeakReference<MessageListener>(listener);
		}

		public StaticHandler(Looper looper, MessageListener listener) {
			super(looper);
			this.listener = new WeakReference<MessageListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			MessageListener listener = this.listener.get();
			// Once the listener has been garbage-collected, any message still queued is dropped
			// silently.
			if (listener != null) {
				listener.handleMessage(msg);
			}

		}
	};
}
