/*
 * Hosts the bank transfer screens as three tabs: fund in/out, sign and unsign. The tabs are built
 * only once the customer's bank signing state is known: either the session already holds a sign
 * status above zero, or a bank-info request goes out through CliNetMgr and its reply arrives in
 * MIHandler. If the request cannot be sent, the screen shows a toast and closes at once.
 * finishFromChild keeps a background tab that finishes itself from taking the whole screen down
 * with it.
 */
package com.dorlabex.goldtrade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketCustomerBankInfoReq;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;

import java.io.IOException;

/**
 * @Name : BankActivity
 * @Description : 转入转出界面
 */
public class BankActivity extends MIBaseTabActivity {

	/**
	 * 主的右导航栏
	 */
	private TabHost m_tabHost;

	/**
	 * Receives the bank-info reply, timeouts and network errors for the request sent in
	 * reqCustomerBankInfo; tabs are built only on a success code.
	 */
	protected Handler MIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply first ends the title-bar progress indicator that was shown while
			// waiting.
			setProgress(Window.PROGRESS_END);
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// 网络不给力
				closeProcessDialog();
				showToast(R.string.TIP_NOT_NETWORK);

				break;
			case SocketService.What_TIMEOUT_REQ:
				closeProcessDialog();
				// 请求超时
				showToast(R.string.STATUS_REQ_TIME_OUT);
				break;
			case SocketService.Customer_BankInfo_Res:
				closeProcessDialog();
				IProto.CustomerBankInfoRes res = (IProto.CustomerBankInfoRes) msg.obj;
				int iRetCode = res.getRetCode();
				if (iRetCode == SocketService.Ret_Success) {
					// 成功
					initTab();

				} else {

					try {
						// The numeric return code is turned into a message through ResCode; if
						// that lookup throws, a generic unknown-error toast is shown instead.
						showToast(ResCode.getValue(String.valueOf(res.getRetCode())));
					} catch (Exception e) {
						showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
					}
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// 初始化TabActivity
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.bank_tabs_main);

		// 请求客户银行账户信息
		if (!this.reqCustomerBankInfo()) {
			showToast(R.string.STATUS_NONET_INOUT_TIP);
			finish();
		}
	}

	private void initTab() {
		/*
		 * 获得tabHost控件
		 */
		this.m_tabHost = getTabHost();

		// 添加FundInOutActivity到主Tab，签约、解约Tab在其后
		this.addFundInOutTab();
		this.addSignTab();
		this.addUnSignTab();
		// Works only because FEATURE_LEFT_ICON was requested in onCreate.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
	}

	/**
	 * Returns true when the tabs were built straight away or a request is now pending, and false
	 * when the user is not logged in or packing or sending fails.
	 */
	private boolean reqCustomerBankInfo() {
		boolean bRet = false;
		// 如果已经签定数据中有银行卡签约信息，不需要发起请求
		if (SessionInfo.getInstance().getCustomerBankInfo().getSignStatus() > 0) {
			initTab();
			bRet = true;
		} else if (SocketService.loginOk) {
			// The same request id goes into the packet and into CliNetMgr.send.
			String szReqId = this.getSid(SessionInfo.getUser().getLoginid());
			PacketCustomerBankInfoReq msg = new PacketCustomerBankInfoReq(szReqId, SessionInfo.getUser().getLoginid(), SessionInfo
					.getUser().getUserid());
			byte[] sendData;
			try {
				sendData = msg.packet();
			} catch (IOException e) {
				e.printStackTrace();
				return bRet;
			}
			// Passing MIHandler routes the reply and any timeout for this request back to this
			// screen.
			if (!CliNetMgr.send(sendData, szReqId, MIHandler, SocketService.Customer_BankInfo_Req)) {
				return bRet;
			} else {
				bRet = true;
				// The dialog stays up until MIHandler closes it on reply, timeout or network
				// error.
				showProcessDialog();
				setSecondaryProgress(Window.PROGRESS_END);
			}

		}
		return bRet;
	}

	/**
	 * Description : 添加入金出金tab
	 */
	private void addFundInOutTab() {
		Intent fundInOutIntent = new Intent();
		fundInOutIntent.setClass(BankActivity.this, FundInOutActivity.class);

		// 生成一个自定义的Tab
		View fundInOut_tabExchange = LayoutInflater.from(BankActivity.this).inflate(R.layout.tabmin, null);
		TextView tvFundInOut = (TextView) fundInOut_tabExchange.findViewById(R.id.tab_label);
		tvFundInOut.setText(getText(R.string.TITLE_BANK_FUNDINOUT));

		// The tag "FundInOut" is the id that finishFromChild later looks up through the current
		// tab tag.
		TabHost.TabSpec tsExchange = this.m_tabHost.newTabSpec("FundInOut");
		tsExchange.setIndicator(fundInOut_tabExchange);
		tsExchange.setContent(fundInOutIntent);
		this.m_tabHost.addTab(tsExchange);
	}

	private void addUnSignTab() {
		Intent unSignIntent = new Intent();
		unSignIntent.setClass(BankActivity.this, UnSignActivity.class);

		// 生成一个自定义的Tab
		View unSign_tabExchange = LayoutInflater.from(BankActivity.this).inflate(R.layout.tabmin, null);
		TextView tvUnSign = (TextView) unSign_tabExchange.findViewById(R.id.tab_label);
		tvUnSign.setText(getText(R.string.TITLE_BANK_UNSIGN));

		TabHost.TabSpec tsExchange = this.m_tabHost.newTabSpec("UnSign");
		tsExchange.setIndicator(unSign_tabExchange);
		tsExchange.setContent(unSignIntent);
		this.m_tabHost.addTab(tsExchange);
	}

	/**
	 * Description : 添加签约tab
	 */
	private void addSignTab() {
		Intent signIntent = new Intent();
		signIntent.setClass(BankActivity.this, SignActivity.class);

		// 生成一个自定义的Tab
		View sign_tabExchange = LayoutInflater.from(BankActivity.this).inflate(R.layout.tabmin, null);
		TextView tvSign = (TextView) sign_tabExchange.findViewById(R.id.tab_label);
		tvSign.setText(getText(R.string.TITLE_BANK_SIGN));

		TabHost.TabSpec tsExchange = this.m_tabHost.newTabSpec("Sign");
		tsExchange.setIndicator(sign_tabExchange);
		tsExchange.setContent(signIntent);
		this.m_tabHost.addTab(tsExchange);
	}

	/**
	 * FundInOut finishes itself when it is paused, which a switch to the sign or unsign tab does;
	 * only a finish of the tab being shown closes the bank screen.
	 */
	@Override
	public void finishFromChild(Activity child) {
		if (child == getLocalActivityManager().getActivity(this.m_tabHost.getCurrentTabTag())) {
			super.finishFromChild(child);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
