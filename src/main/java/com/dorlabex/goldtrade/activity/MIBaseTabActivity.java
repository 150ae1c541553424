/*
 * Base tab activity that gives its subclasses shared tools: a progress dialog, a repeating timer,
 * custom toasts, OK and Yes/No alert builders, a bottom navigation bar and a receiver for session
 * broadcasts. onCreate calls finish() when a global over flag is set, or when the app is not
 * initialised and no login sid exists, and then registers the login receiver. onDestroy drops the
 * handler, cancels the timer and unregisters that receiver. Messages sent to MIHandler reach
 * handlerMessage through a StaticHandler that holds its listener weakly. startTimer calls
 * handlerTimerTask every two seconds, and subclasses override both hooks.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.ctrls.ProcessDialog;
import com.dorlabex.goldtrade.inter.IBroadcastReceive;
import com.dorlabex.goldtrade.util.SIDGenerator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基本TAB菜单的父Activity。继承于TabActivity
 */
public class MIBaseTabActivity extends TabActivity implements IBroadcastReceive {

	/**
	 * Created in the constructor, so it exists before onCreate, and set to null in onDestroy, so
	 * subclass code that posts to it after destruction must check for null first.
	 */
	protected Handler MIHandler;

	protected static final int TIME_OUT = 200;

	/**
	 * mLoginReceiver is null whenever no login receiver is registered, because both registration
	 * paths reset it after unregistering.
	 */
	BroadcastReceiver mSystemReceiver, mLoginReceiver = null;
	private LinearLayout linearLayout, publish, more, change;
	private TextView foot_home, foot_quote, foot_order;
	/**
	 * Only one progress dialog is tracked at a time; showProcessDialog replaces it and
	 * closeProcessDialog clears it.
	 */
	private ProcessDialog dialog;

	protected Timer mTimer;

	/**
	 * Field initialisers run before this body, so netServerMessageListener is already set when it
	 * is passed in; the handler binds to the Looper of the thread that constructs the activity.
	 */
	public MIBaseTabActivity() {
		super();
		MIHandler = new StaticHandler(netServerMessageListener);
	}

	protected void showProcessDialog() {
		// Dismissing any current dialog first keeps an earlier one from staying on screen with no
		// field pointing to it.
		closeProcessDialog();
		dialog = new ProcessDialog(this);
		dialog.show();
	}

	protected void closeProcessDialog() {
		if (dialog != null)
			dialog.dismiss();
		dialog = null;
	}

	/**
	 * Can be called repeatedly: Timer.cancel discards the pending tasks and the null check handles
	 * an absent timer.
	 */
	void cancelTimer() {
		if (mTimer != null)
			mTimer.cancel();
		mTimer = null;
	}

	/**
	 * Hook called on the handler's looper thread for every message delivered to MIHandler; empty
	 * by default.
	 */
	protected void handlerMessage(Message msg) {
	}

	/**
	 * Hook run by QuoteTimerTask on the Timer's own background thread, not the UI thread, so UI
	 * work from here has to be handed to a handler such as MIHandler.
	 */
	protected void handlerTimerTask() {

	}

	protected View inflateView(int resource) {
		// Inflating with a null parent means the root's layout parameters are not applied.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(resource, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not return early, so the checks below and the receiver registration still
		// run and are undone in onDestroy.
		if (BaseActivity.isoverflag) {
			finish();
		}
		// Example: isinit false with a sid of "" or null finishes the screen; with isinit true the
		// screen stays whatever the sid is.
		if (!BaseActivity.isinit&& (SessionInfo.getLoginSid() == null || "".equals(SessionInfo.getLoginSid()))) {
			finish();
		}

		registerLoginBroadcast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MIHandler = null;
		// Cancelling here stops the two-second task from calling handlerTimerTask after the
		// activity is gone.
		cancelTimer();

		unregisterLoginBroadcast();
	}

	@Override
	public void quoteBroadcast(Intent intent) {

	}

	protected void registerTradeBroadcast() {
	}

	/**
	 * All toast overloads default to Toast.LENGTH_LONG when no duration is given.
	 */
	protected void showToast(int resId) {
		showToast(getText(resId), Toast.LENGTH_LONG);
	}

	protected void showToast(int resId, int duration) {
		showToast(getText(resId), duration);
	}

	protected void showToast(CharSequence text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	protected void showToast(CharSequence text, int duration) {
		// The inflated view has to contain a TextView with id message for the cast and setText
		// below to succeed.
		View toastRoot = inflateView(R.drawable.incoming_message_panel);
		((TextView) toastRoot.findViewById(R.id.message)).setText(text);
		Toast toastStart = new Toast(this);
		toastStart.setView(toastRoot);
		toastStart.setDuration(duration);
		toastStart.show();
	}

	void startTimer() {
		// Cancelling first keeps a second call from leaving two timers running; the first run
		// starts at once, then every 2000 ms.
		cancelTimer();
		mTimer = new Timer();
		mTimer.schedule(new QuoteTimerTask(), 0, 2000);
	}

	@Override
	public boolean tradeBroadcast(Intent intent, short locid, int errno, int sid) {
		// A missing extra yields 0, so the screen stays open; the method returns true in every
		// case.
		int funcCode = intent.getShortExtra("funccode", (short) 0);
		// 功能号为3或6时关闭当前界面
		if (funcCode == 3 || funcCode == 6) {
			finish();
		}
		return true;
	}

	protected void unregisterTradeBroadcast() {
		if (mSystemReceiver != null)
			unregisterReceiver(mSystemReceiver);
	}

	public String getSid(int loginid) {
		return SIDGenerator.GenerateSID(loginid);
	}

	/**
	 * The activity holds this listener strongly, which keeps the weak reference inside
	 * StaticHandler alive for as long as the activity lives.
	 */
	private MessageListener netServerMessageListener = new MessageListener() {

		@Override
		public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	};

	public void registerLoginBroadcast() {
		IntentFilter ifLogin = new IntentFilter();
		/*
		 * 重新登入
		 */
		ifLogin.addAction("com.dorlabex.goldtrade.LOGIN_AGAIN");

		/*
		 * 新闻
		 */
		ifLogin.addAction("com.dorlabex.goldtrade.NEWS_RECE");
		ifLogin.addAction("com.dorlabex.goldtrade.CLOSE_LOGOUT");
		ifLogin.addAction("com.dorlabex.goldtrade.REPORT_LOGOUT");
		/*
		 * 其它终端注销
		 */
		ifLogin.addAction("com.dorlabex.goldtrade.LOGOUT_LOGOUT");
		/*
		 * 自动登陆失败
		 */
		ifLogin.addAction("com.dorlabex.goldtrade.AUTO_LOGIN_FAIL");
		/*
		 * 未找到交易品种
		 */
		ifLogin.addAction("com.dorlabex.goldtrade.WARNING_NOTIFY");
		// Unregistering any earlier receiver keeps a second call from leaving two receivers that
		// would each show the same dialog.
		if (mLoginReceiver != null) {
			unregisterReceiver(mLoginReceiver);
			mLoginReceiver = null;
		}
		mLoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each action is tested on its own; every action except NEWS_RECE shows a blocking
				// OK dialog that leaves the whole application.
				if ("com.dorlabex.goldtrade.LOGIN_AGAIN"
						.equals(intent.getAction())) {
					Dialog dialog = showOKMessageDialog(
							R.string.TITLE_SYSTEM, R.string.TIP_OTHER_LOGIN,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}
							});
					// With both cancel paths disabled, the only way out is the OK button, which
					// always exits.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}

				if ("com.dorlabex.goldtrade.NEWS_RECE".equals(intent
						.getAction())) {
					// The news headline comes from the "head" extra and is shown as a long custom
					// toast.
					showToast(intent.getStringExtra("head"));
				}
				if ("com.dorlabex.goldtrade.CLOSE_LOGOUT".equals(intent
						.getAction())) {
					Dialog dialog = showOKMessageDialog(
							R.string.TITLE_SYSTEM, R.string.TIP_CLOSE_LOGOUT,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
				if ("com.dorlabex.goldtrade.REPORT_LOGOUT".equals(intent
						.getAction())) {
					Dialog dialog = showOKMessageDialog(
							R.string.TITLE_SYSTEM, R.string.TIP_REREPORT_LOGOUT,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
				/**
				 * 其它终端注销
				 */
				if ("com.dorlabex.goldtrade.LOGOUT_LOGOUT".equals(intent
						.getAction())) {
					Dialog dialog = showOKMessageDialog(
							R.string.TITLE_SYSTEM, R.string.TIP_OTHER_LOGOUT,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
				/**
				 * 自动登录失败
				 */
				if ("com.dorlabex.goldtrade.AUTO_LOGIN_FAIL".equals(intent
						.getAction())) {
					Dialog dialog = showOKMessageDialog(
							R.string.TITLE_SYSTEM,
							R.string.TIP_AUTO_LOGIN_FAIL,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									unregisterLoginBroadcast();
									ExitApplication.getInstance().exit();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
				/**
				 * 未找到交易品种
				 */
				if ("com.dorlabex.goldtrade.WARNING_NOTIFY".equals(intent
						.getAction())) {
					Dialog dialog = showOKMessageDialog(
							R.string.TITLE_SYSTEM, R.string.TIP_NO_FIND_GOODS,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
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
		// On API 33 and later the receiver is registered as not exported, so only broadcasts sent
		// from within the app arrive; older platforms use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mLoginReceiver, ifLogin,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifLogin);
		}
	}

	/**
	 * Safe to call more than once; the OK handlers above call it right before the application
	 * exits.
	 */
	public void unregisterLoginBroadcast() {
		if (mLoginReceiver != null) {
			unregisterReceiver(mLoginReceiver);
		}
		mLoginReceiver = null;
	}

	protected Dialog showOKMessageDialog(CharSequence title,
			CharSequence message,
			DialogInterface.OnClickListener listener) {
		return showOKMessageDialog(R.drawable.logo_stdl, title,
				message, listener);
	}

	protected Dialog showOKMessageDialog(int iconResourceId,
			CharSequence title, CharSequence message,
			DialogInterface.OnClickListener listener) {
		// Every showOKMessageDialog overload only builds the dialog; the caller must call show(),
		// as the receiver above does.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
				.setIcon(iconResourceId).setTitle(title)
				.setPositiveButton(R.string.BUTTON_OK, listener);
		// message must be non-null; an empty message leaves a dialog with only an icon, a title
		// and one button.
		if (!message.equals(""))
			alertBuilder.setMessage(message);
		return alertBuilder.create();
	}

	protected Dialog showOKMessageDialog(int iconResourceId, int titleResId,
			int messageResId, DialogInterface.OnClickListener listener) {
		CharSequence title = getText(titleResId);
		CharSequence message;
		// A message id of 0 stands for "no message" and becomes "", which the CharSequence
		// overload then leaves out.
		if (messageResId != 0) {
			message = getText(messageResId);
		} else {
			message = "";
		}
		return showOKMessageDialog(iconResourceId, title,
				message, listener);
	}

	protected Dialog showOKMessageDialog(int titleResId, int messageResId,
			DialogInterface.OnClickListener listener) {
		return showOKMessageDialog(R.drawable.logo_stdl, titleResId, messageResId,
				listener);
	}

	protected Dialog showOKMessageDialog(int titleResId,
			DialogInterface.OnClickListener listener) {
		// Title-only form: passes 0 so the dialog has no message body.
		return showOKMessageDialog(R.drawable.logo_stdl, titleResId, 0,
				listener);
	}

	protected Dialog showOKMessageDialog(int titleResId,
			CharSequence message,
			DialogInterface.OnClickListener listener) {
		// Mixes a title resource with literal message text and the default logo icon.
		return showOKMessageDialog(R.drawable.logo_stdl, getText(titleResId), message,
				listener);
	}

	protected Dialog showYesNoMessageDialog(int iconResourceId, int titleResId,
			int messageResId, DialogInterface.OnClickListener listener) {
		CharSequence title = getText(titleResId);
		CharSequence message;
		// Same 0-means-no-message rule as the OK variant.
		if (messageResId != 0) {
			message = getText(messageResId);
		} else {
			message = "";
		}
		return showYesNoMessageDialog(iconResourceId, title,
				message, listener);
	}

	public Dialog showYesNoMessageDialog(int titleResId, int messageResId,
			DialogInterface.OnClickListener listener) {
		return showYesNoMessageDialog(R.drawable.logo_stdl, titleResId,
				messageResId, listener);
	}

	protected Dialog showYesNoMessageDialog(int titleResId,
			DialogInterface.OnClickListener listener) {
		return showYesNoMessageDialog(R.drawable.logo_stdl, titleResId, 0,
				listener);
	}

	protected Dialog showYesNoMessageDialog(int iconResourceId,
			CharSequence title, CharSequence message,
			DialogInterface.OnClickListener listener) {
		// Yes and No share one listener, so it must check which (BUTTON_POSITIVE or
		// BUTTON_NEGATIVE), as the exit dialog in setFootView does.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
				.setIcon(iconResourceId).setTitle(title)
				.setPositiveButton(R.string.BUTTON_YES, listener)
				.setNegativeButton(R.string.BUTTON_NO, listener);
		if (!message.equals(""))
			alertBuilder.setMessage(message);
		return alertBuilder.create();
	}

	protected Dialog showYesNoMessageDialog(CharSequence title,
			CharSequence message,
			DialogInterface.OnClickListener listener) {
		return showYesNoMessageDialog(R.drawable.logo_stdl, title,
				message, listener);
	}

	/**
	 * 底部布局设置
	 * 
	 * @param ctx
	 * @param flag
	 *            0为初始，1，为第一个v面，2第二个……
	 */
	public void setFootView(final Context ctx, final int flag) {
		// Example: flag 2 highlights the quote tab and gives it no listener, while home and order
		// stay clickable; flag 0 highlights nothing and makes all three clickable. "more" always
		// gets a listener.
		linearLayout = (LinearLayout) findViewById(R.id.home);
		foot_home = (TextView) findViewById(R.id.foot_home);
		final Context context = ctx;
		if (linearLayout != null) {
			if (flag == 1) {
				linearLayout.setBackgroundResource(R.drawable.bat004);
				// foot_home is used without a check, so the layout that has R.id.home has to have
				// R.id.foot_home too.
				foot_home.setBackgroundResource(R.drawable.baticon001no);
			} else {
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ExitApplication.getInstance().goHome();
					}
				});
			}
		}
		publish = (LinearLayout) findViewById(R.id.publish);
		foot_quote = (TextView) findViewById(R.id.foot_quote);
		if (publish != null) {
			if (flag == 2) {
				publish.setBackgroundResource(R.drawable.bat004);
				foot_quote.setBackgroundResource(R.drawable.baticon003no);
			} else {
				publish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context,
								QuoteActivity.class);
						// The login receiver is dropped before navigating, so this screen stops
						// reacting to session broadcasts even if it stays in the back stack.
						unregisterLoginBroadcast();
						startActivity(intent);
						// The class of the passed context decides this: when it is
						// MobileTraderWindow or GDSHMobileTraderWindow the current activity stays
						// open, otherwise it finishes.
						if (!context.getClass().equals(MobileTraderWindow.class)
								&& !context.getClass().equals(
										GDSHMobileTraderWindow.class))
							finish();
					}
				});
			}
		}
		change = (LinearLayout) findViewById(R.id.change);
		foot_order = (TextView) findViewById(R.id.foot_order);
		if (change != null) {
			if (flag == 3) {
				change.setBackgroundResource(R.drawable.bat004);
				foot_order.setBackgroundResource(R.drawable.baticon002no);
			} else {
				change.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The order screen opens only when either status equals 1; otherwise a
						// long toast is shown and nothing else happens.
						if (SessionInfo.getResignStatus() == 1
								|| SessionInfo.getOilResignStatus() == 1) {
							Intent intent = new Intent(context,
									MarketCreateActivity.class);
							unregisterLoginBroadcast();
							startActivity(intent);
							if (!context.getClass().equals(
									MobileTraderWindow.class)
									&& !context.getClass().equals(
											GDSHMobileTraderWindow.class))
								finish();
						} else {
							showToast(R.string.TIP_ResignStatus_NoDone,
									Toast.LENGTH_LONG);
						}
					}
				});
			}
		}
		more = (LinearLayout) findViewById(R.id.more);
		if (more != null) {
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The highlight set here is undone only when the user picks No; Yes leaves the
					// application.
					more.setBackgroundResource(R.drawable.bat004);
					Dialog dialog = showYesNoMessageDialog(
							R.string.TITLE_SYSTEM, R.string.SYSTEM_EXIT,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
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

	/**
	 * Callback that StaticHandler forwards messages to; the activity implements it through
	 * netServerMessageListener.
	 */
	public static interface MessageListener {
		public void handleMessage(Message msg);
	}

	/**
	 * Static nested class, so it holds no hidden reference to the activity, and the listener is
	 * reached only through a WeakReference.
	 */
	public static class StaticHandler extends Handler {

		WeakReference<MessageListener> listener;

		public StaticHandler(MessageListener listener) {
			super();
			this.listener = new WeakReference<MessageListener>(listener);
		}

		/**
		 * This constructor lets the caller pick the Looper, and with it the thread, that messages
		 * are handled on.
		 */
		public StaticHandler(Looper looper, MessageListener listener) {
			super(looper);
			this.listener = new WeakReference<MessageListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the listener has been garbage collected, incoming messages are dropped without
			// notice.
			MessageListener messageListener = listener.get();
			if (messageListener != null)
				messageListener.handleMessage(msg);
		}

	}

	/**
	 * Inner class bound to its activity; each run calls handlerTimerTask on the timer thread.
	 */
	class QuoteTimerTask extends TimerTask {

		@Override
		public void run() {
			handlerTimerTask();
		}
	}
}
