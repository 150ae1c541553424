/*
 * Runs the login screen: it checks the typed account, password and captcha, optionally saves the
 * credentials, points the static fields of SocketService and CliNetMgr at this screen's handler,
 * and then asks CliNetMgr for a connection to the chosen server. Every later step arrives as a
 * Message in handlerMessage, so the screen keeps no network state beyond server. The progress
 * dialog opened in login stays up until one of the handled replies, failures or time-outs closes
 * it.
 */
package com.dorlabex.goldtrade.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.cfg.ConfigurationManager;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.cfg.SystemConfigHepler;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketLoginReq;
import com.dorlabex.goldtrade.client.business.req.PacketUserInfoQueryReq;
import com.dorlabex.goldtrade.client.info.CustomerBankInfo;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.services.NetSettingService;
import com.dorlabex.goldtrade.services.WebAddressSettingService;
import com.dorlabex.goldtrade.util.DatabaseUtil;
import com.dorlabex.goldtrade.util.TimeUtil;
import com.dorlabex.goldtrade.util.VailManager;
import com.dorlabex.goldtrade.vo.NetGroupVO;
import com.dorlabex.goldtrade.vo.NetSettingVO;

import java.util.List;

/**
 * 登录界面
 * Connects to the chosen server; once the keys are exchanged (What_Net_Ok) it sends the login, and
 * the post-login queries of CliNetMgr end with What_Login_Ok, which opens the home window.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText txtLoginId, txtloginPwd, txtVailCode;
	private ImageView imgValCode;
	private CheckBox chkSave_UserInfo;
	private TextView txtNet;
	/**
	 * Created in onCreate and also handed to SessionInfo, so the saved-user table read here is the
	 * same one the session code uses.
	 */
	private DatabaseUtil dbHelper;
	/**
	 * Null until loadServer finds a table entry or the web list answers; login refuses to start
	 * while it is null.
	 */
	private NetSettingVO server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that ExitApplication.exit and goHome can finish this screen.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.login);
		txtLoginId = (EditText) findViewById(R.id.txtLoginId);
		txtloginPwd = (EditText) findViewById(R.id.txtloginPwd);
		txtVailCode = (EditText) findViewById(R.id.txtVailCode);
		imgValCode = (ImageView) findViewById(R.id.imgValCode);
		chkSave_UserInfo = (CheckBox) findViewById(R.id.chkSave_UserInfo);
		txtNet = (TextView) findViewById(R.id.txtNet);
		imgValCode.setOnClickListener(this);
		findViewById(R.id.btnNetSetting).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnReset).setOnClickListener(this);
		// A fresh captcha at start; login compares the typed text with VailManager and draws a new
		// captcha when the text does not match.
		imgValCode.setImageBitmap(VailManager.getBitmap());

		dbHelper = new DatabaseUtil(this, ConfigurationManager.getInstance(this).getDBVersion());
		SessionInfo.setDbHelper(dbHelper);
		UserInfo saved = dbHelper.qryUserInfo();
		// A saved user fills both fields and ticks the box, so pressing login keeps the saved
		// record current.
		if (saved != null) {
			txtLoginId.setText(saved.getAccount());
			txtloginPwd.setText(saved.getPwd());
			chkSave_UserInfo.setChecked(true);
		}
		loadServer();
		final String listUrl = getString(R.string.SERVER_LIST_URL);
		// The web list is fetched off the main thread; its answer comes back to MIHandler and is
		// handled as Get_Server_Sucess.
		new Thread() {
			public void run() {
				WebAddressSettingService.getInstance(MIHandler).getRealSockectServer(listUrl);
			}
		}.start();
	}

	/**
	 * The chosen server is the first one of the first group in the net-setting tables. Servers
	 * added on the net-setting screens have no name, so only their address shows. At start the
	 * server list on the web (string SERVER_LIST_URL) is asked as well: its first server (100) takes
	 * the table's place; with none (-100) the table's stays.
	 */
	private void loadServer() {
		// Reset first, so a reload after every table row has been removed leaves null rather than
		// the old choice.
		server = null;
		NetSettingService service = new NetSettingService(this);
		for (NetGroupVO group : service.queryGroup()) {
			List<NetSettingVO> list = service.queryByGroupid(group.getGroupid());
			if (!list.isEmpty()) {
				server = list.get(0);
				break;
			}
		}
		// For example, a server with no name, address h and port 9000 shows "h:9000"; the same
		// server named A shows "A h:9000".
		txtNet.setText(server == null ? "" : (server.getSvrName() == null ? "" : server.getSvrName() + " ") + server.getSvrip() + ":" + server.getSvrport());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgValCode:
			imgValCode.setImageBitmap(VailManager.getBitmap());
			break;
		case R.id.btnNetSetting:
			// The request code is 30, but onActivityResult tests the result code, so the
			// net-setting screen must return 30 for the list to be reloaded.
			startActivityForResult(new Intent(this, NetSettingActivity.class), 30);
			break;
		case R.id.btnReset:
			txtLoginId.setText("");
			txtloginPwd.setText("");
			txtVailCode.setText("");
			break;
		case R.id.btnLogin:
			login();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reload takes the table's first server again, which replaces a server found on the web.
		if (resultCode == 30) {
			loadServer();
		}
	}

	private void login() {
		String account = txtLoginId.getText().toString().trim();
		// Unlike the account, the password is not trimmed, so leading or trailing spaces are part
		// of it.
		String pwd = txtloginPwd.getText().toString();
		if (account.length() == 0) {
			showToast(R.string.VALID_LOGIN_ID);
			return;
		}
		if (pwd.length() == 0) {
			showToast(R.string.VALID_PASSWORD);
			return;
		}
		if (!VailManager.checkCode(txtVailCode.getText().toString())) {
			showToast(R.string.VALID_LOGIN_VAILCODE);
			// A wrong answer draws a new captcha, so the same picture cannot be answered twice.
			imgValCode.setImageBitmap(VailManager.getBitmap());
			return;
		}
		if (server == null) {
			showToast(R.string.VALID_NET_SVR);
			return;
		}
		// Saved only when the box is ticked; nothing here deletes an earlier record when the box
		// is cleared.
		if (chkSave_UserInfo.isChecked()) {
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("pwd", pwd);
			dbHelper.addUserInfo(values);
		}
		// A new login drops the bank signing of the previous user; bank services query it again.
		SessionInfo.getInstance().setCustomerBankInfo(new CustomerBankInfo());
		SessionInfo.getUser().setAccount(account);
		SessionInfo.getUser().setPwd(pwd);
		// These statics are set before the connection is asked for below, so the network layer
		// reports to this screen's handler and uses the configured certificate password.
		SystemConfigHepler.initConfigHepler(getApplicationContext());
		SocketService.context = getApplicationContext();
		SocketService.CLIENT_KET_PASSWORD = ConfigurationManager.getInstance(this).getPersonality().getClientSetting().getCertPwd();
		SocketService.mainHandler = MIHandler;
		CliNetMgr.setLoginHandler(MIHandler);
		// A new session: the post-login queries run again, and auto-login is armed only after them.
		SocketService.loginReqOk = false;
		SocketService.isNeedAutoLogin = false;
		SocketService.AutoLoginFlag = false;
		SocketService.isNeedCheckNetStatus = true;
		// Stamped here, and stamped again when the login packet is actually sent in
		// handlerMessage.
		SocketService.lastSendLoginCmdTime = TimeUtil.getNowTimestampSec();
		showProcessDialog(getText(R.string.SYSTEM_LOADING));
		try {
			// A null manager closes the dialog and leaves the reason to checkNetWork; an exception
			// shows the no-network tip instead.
			if (CliNetMgr.getInstance(this, server.getSvrip(), server.getSvrport(), server.getGroupid()) == null) {
				closeProcessDialog();
				checkNetWork();
			}
		} catch (Exception e) {
			closeProcessDialog();
			showToast(R.string.TIP_NOT_NETWORK);
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case SocketService.What_Net_Ok: // 密钥交换完成，发送登录
			// The login's sid is built with 0; after a successful login, the user-info query's sid
			// uses the login id the server returned.
			String sid = getSid(0);
			SessionInfo.setLoginSid(sid);
			SocketService.lastSendLoginCmdTime = TimeUtil.getNowTimestampSec();
			try {
				CliNetMgr.send(new PacketLoginReq(SessionInfo.getUser().getAccount(), SessionInfo.getUser().getPwd(), sid).packet(), sid, MIHandler, SocketService.Login_Req);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SocketService.Login_Res: // 登录应答
			IProto.LoginRes res = (IProto.LoginRes) msg.obj;
			// On success only the user-info query is sent, and the dialog stays open until
			// What_Login_Ok.
			if (res.getRetCode() == ResCode.LOGIN_SUCCESS) {
				String qrySid = getSid(res.getLoginId());
				try {
					CliNetMgr.send(new PacketUserInfoQueryReq(qrySid, res.getLoginId(), SessionInfo.getUser().getAccount()).packet(), qrySid, null, SocketService.UserInfoQuery_Req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				closeProcessDialog();
				// After a refused login, network messages stop reaching this screen; the next
				// login sets the handler again.
				SocketService.mainHandler = null;
				try {
					// ResCode.getValue may throw for a code it does not know, and the generic
					// error text is shown then.
					showToast(ResCode.getValue(String.valueOf(res.getRetCode())));
				} catch (Exception e) {
					showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}
			}
			break;
		case SocketService.What_Login_Ok: // 登录及查询完成
			closeProcessDialog();
			startActivity(new Intent(this, MobileTraderWindow.class));
			// Finished so that going back from the home window does not return here.
			finish();
			break;
		case LocalMessage.Get_Server_Sucess: // 网上找到的服务器
			server = (NetSettingVO) msg.obj;
			// Shown without a name, unlike in loadServer, and it replaces any server picked from
			// the tables.
			txtNet.setText(server.getSvrip() + ":" + server.getSvrport());
			break;
		case SocketService.What_Net_Fail:
			closeProcessDialog();
			showToast(R.string.TIP_NOT_NETWORK);
			break;
		// Both time-outs end the attempt the same way: the dialog closes and the time-out tip is
		// shown.
		case SocketService.What_TIMEOUT_LOGIN:
		case SocketService.What_TIMEOUT_REQ:
			closeProcessDialog();
			showToast(R.string.STATUS_REQ_TIME_OUT);
			break;
		default:
			break;
		}
	}
}
