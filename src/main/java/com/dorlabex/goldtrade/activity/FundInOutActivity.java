/*
 * Runs the screen that moves money between the customer's bank and the trading account. onCreate
 * calls init directly, or only after a notice dialog is confirmed when the bank info's BOC flag is
 * 1. init wires the views and then asks for the account balance. Every network reply or failure
 * comes back through handlerMessage, which updates fields, re-enables the submit button and may
 * close the screen. The submit button runs checkData and then doInOut. The refresh button calls
 * getOutMaxValue, whose answer fills etBankOutMax, the withdrawal limit that checkData enforces.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketAccountQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketE2EInOutMoneyReq;
import com.dorlabex.goldtrade.client.business.req.PacketE2EQueryMoneyReq;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.util.DHHelper;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;

public class FundInOutActivity extends BaseActivity {
	private AutoCompleteTextView actvBankInOutType;		//出入金方向
	private EditText etAmount;							//金额
	private EditText etAmountUpper;						//金额大写
	private EditText etBankOutMax;						//银行可出金额
	private EditText etApplyName;						//交易人姓名
	private EditText etFundPwd;							//资金密码
	private EditText etPhoneBankPwd;					//手机银行密码
	private TextView tvPhoneBankPwd;						//手机银行密码
	private Button btnInOut;								//出入金
	private Button btnFresh;								//刷新可出金额

	/**
	 * Order matters: an item click stores position + 1, so index 0 (withdrawal) maps to OPER_OUT =
	 * 1 and index 1 (deposit) maps to OPER_IN = 2.
	 */
	private final String[] bankInOutList = { "出金" ,"入金"} ;
	/**
	 * Used when the BOC flag is 1, so withdrawal is the only direction the user can pick.
	 */
	private final String[] bankInOutListForChinaBank = { "出金"} ;

	private final static int OPER_OUT = 1;					//OPER_OUT :1 表示出金 int			
	private final static int OPER_IN = 2;					//OPER_IN :2  表示入金 int
	
	
	private final static int CURRENCY_RMB = 1;				//CURRENCY_RMB :1 表示人民币 int
	
	private final static int ABCBANK = 2;					//ABCBANK 代表的农行
	
	private final static int CHINABANK = 3;
	
	/**
	 * initInOutType presets this to OPER_OUT and item clicks change it. It is sent unchanged in
	 * the transfer packet and selects which limits checkData applies.
	 */
	private int iOperType;							//操作方向:出金或入金 int  客户端控制          
	
	
	/**
	 * Holds the entered amount rounded to two decimals by the text watcher. checkData and doInOut
	 * read this value, not the raw text.
	 */
	private double dAmount = 0;
	
	/**
	 * Set for bank ids CHINABANK (3) and ABCBANK (2). It shows the phone-bank password fields and
	 * makes that password required in checkData.
	 */
	private boolean bIsChinaBank = false;

	/**
	 * Balance from the account query, used only by the deposit ceiling check in checkData.
	 */
	private double dAccountAmount = 0;						//资金帐户总资金；
	
	private boolean isAccountReq = false;					//是否是查询资金账户
	
	@Override
	protected void handlerMessage(Message msg) {
		// At PROGRESS_END the window hides the bar.
		this.setProgress(Window.PROGRESS_END);
		closeProcessDialog();
		switch (msg.what) {
		case SocketService.E2EQueryMoney_Rsp:
			IProto.E2EQueryMoneyRsp rsp = (IProto.E2EQueryMoneyRsp) msg.obj;
			int retcode=rsp.getRetCode();
			// On success the fetchable amount becomes the withdrawal limit. Otherwise the return
			// code is looked up in ResCode, and the generic error is shown if that lookup throws.
			if(retcode== SocketService.Ret_Success){
				this.etBankOutMax.setText(Utility.formatOutMax(rsp.getAmountFetchable()));
			}else{
				try{
					showToast(ResCode.getValue(String.valueOf(retcode)));
				}catch(Exception e) {
					showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}
				
			}
			break;
		case SocketService.E2EInOutMoney_Rsp:
			// Re-enables the button that doInOut disabled. The result text is shown for every
			// code, including success, and only success closes the screen.
			this.btnInOut.setEnabled(true);
			IProto.E2EInOutMoneyRsp res = (IProto.E2EInOutMoneyRsp) msg.obj;
			try{
				showToast(ResCode.getValue(Integer.toString(res.getRetCode())));
			}catch(Exception e) {
				showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
			}
			if (res.getRetCode() == SocketService.Ret_Success) {
				finish();
			}
			break;		
		//查询资金账户
		case SocketService.Account_Query_Res:
			closeProcessDialog();
			// Clearing the flag means later network failures no longer close the screen. A failed
			// query does close it, because the deposit ceiling needs the balance.
			this.isAccountReq = false;
			IProto.AccountQueryRes aqRes = (IProto.AccountQueryRes)msg.obj;
			if (aqRes.getRetCode() == SocketService.Ret_Success) {
				this.dAccountAmount = aqRes.getAmount();
			} else {
				showToast(R.string.TIP_QUERY_ACCOUNT_AMOUNT_FAIL);
				finish();
			}
			this.btnInOut.setEnabled(true);
			break;
		// reqAccount posts -1 when not logged in, when the key exchange is not done, or when the
		// send fails. During the account query the screen is closed, but the toast and button
		// lines below still run.
		case -1:
			closeProcessDialog();
			if(isAccountReq == true){
				this.showToast(R.string.TIP_QUERY_ACCOUNT_AMOUNT_FAIL);
				finish();
			}
			showToast(R.string.TIP_NOT_NETWORK);
			this.btnInOut.setEnabled(true);
			break;
		// Same as the -1 case: a timeout during the account query closes the screen.
		case SocketService.What_TIMEOUT_REQ:
			closeProcessDialog();
			if(isAccountReq == true){
				this.showToast(R.string.TIP_QUERY_ACCOUNT_AMOUNT_FAIL);
				finish();
			}			
			this.showToast(R.string.STATUS_REQ_TIME_OUT);
			this.btnInOut.setEnabled(true);
			break;
		default:
			this.btnInOut.setEnabled(true);
			break;
		}

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Window features have to be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.bank_in_out);
		setFootView(this, 5);
		// With the flag at 1, init waits until the user presses OK on the notice dialog.
		if (SessionInfo.getInstance().getCustomerBankInfo().getBocFlag() == 1) {
			sureDialog();
		} else {
			init();
		}

	}

	private void init() {
		if(SessionInfo.getInstance().getCustomerBankInfo().getBankId() == CHINABANK || SessionInfo.getInstance().getCustomerBankInfo().getBankId() == ABCBANK){
			bIsChinaBank = true;
		}
		etAmountUpper = (EditText) findViewById(R.id.txtAmountUpper);
		etApplyName = (EditText)findViewById(R.id.txtApplyName);
		etApplyName.setText(SessionInfo.getUser().getCustomerName());
		
		etBankOutMax = (EditText)findViewById(R.id.txtBankOutMax);
		
		etFundPwd = (EditText)findViewById(R.id.txtFundPwd);
		etPhoneBankPwd = (EditText)findViewById(R.id.txtPhoneBankPwd);
		tvPhoneBankPwd = (TextView)findViewById(R.id.tvPhoneBankPwd);
		// For bank id 2 the label reads as a bank password rather than a phone-bank password.
		// checkData picks the matching message.
		if(SessionInfo.getInstance().getCustomerBankInfo().getBankId() == ABCBANK){
			tvPhoneBankPwd.setText(getText(R.string.TITLE_BANK_PWD));
	    }
		// For other banks the fields are hidden and checkData skips the phone-bank password check.
		if(bIsChinaBank == false){
			etPhoneBankPwd.setVisibility(View.GONE);
			tvPhoneBankPwd.setVisibility(View.GONE);
		}
		
		actvBankInOutType = (AutoCompleteTextView) findViewById(R.id.txtBankInOutType);
		//设置出入金方向列表
		initInOutType();
		etAmount = (EditText) findViewById(R.id.txtAmount);
		
		//输入金额，相应的显示大写框
		etAmount.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			// Rounds a numeric entry to two places and refreshes the uppercase text. For example,
			// "12.345" briefly gives formatNumber(12.345, 2) before afterTextChanged trims it.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
				temp = s;
				if (temp.length() > 0) {
					String sTmp = etAmount.getText().toString().trim();
					if (sTmp.length() > 0 && Utility.isNum(sTmp)) {
						String sTmpAmount = Utility.formatNumber(Double.parseDouble(sTmp),2);
						dAmount = Double.parseDouble(sTmpAmount);
						etAmountUpper.setText(Utility.digitUppercase(dAmount));
					}
				} else {
					// An emptied field leaves no amount, so checkData refuses it.
					dAmount = 0;
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			// The pattern allows digits, at most one dot and at most two decimals. If the text
			// fails, its last character is deleted, and that edit fires this watcher again:
			// "12.345" becomes "12.34", and onTextChanged recomputes dAmount.
			public void afterTextChanged(Editable editable) {

				String temp = editable.toString();

				boolean bPattern = Utility
						.getPattern("^[0-9]+\\.{0,1}[0-9]{0,2}$", temp);
				if (!bPattern && temp.length() >= 1) {
					editable.delete(temp.length() - 1, temp.length());
				}

			}
		});
		btnInOut = (Button) findViewById(R.id.btnInOut);
		btnInOut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (checkData()) {
					//防止多次出入金发包,由请求回应报文处理按钮状态切换
					doInOut();
				}
			}
		});
		btnFresh = (Button) findViewById(R.id.btnFresh);
		btnFresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Besides the query, this also clears isAccountReq, so later failures only toast.
				getOutMaxValue();
			}
		});
		
		//首先查询资金帐户金额
		reqAccount();
	}
	//查询资金帐户
	private void reqAccount(){
		 UserInfo user = SessionInfo.getUser();
		 int loginid = user.getLoginid();
		 int userid = user.getUserid();
		 String sid = getSid(loginid);
		 PacketAccountQueryReq accountPacket = new PacketAccountQueryReq(loginid,sid,userid);
		 // While this flag is set, the -1 and timeout cases close the screen. The account answer
		 // and getOutMaxValue clear the flag.
		 this.isAccountReq = true;
		 try {
			 byte[] accountdata = accountPacket.packet();
			 // Sending is skipped when not logged in or when the key exchange is not done. The
			 // posted -1 then closes the screen, because the flag is already set.
			 if (!SocketService.loginOk || !DHHelper.ExChangeCheckKeyOk) {
				 Message message = new Message();
				 message.what = -1;
				 MIHandler.sendMessage(message);
			 } else if (!CliNetMgr.send(accountdata, sid, MIHandler,SocketService.Account_Query_Req)) {
				 Message message = new Message();
				 message.what = -1;
				 MIHandler.sendMessage(message);
			 }
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	}	
			
	/**
	 * doInOut 
	 * 进行入金和出金的功能，统一处理。
	 *@return boolean
	 */
	protected boolean doInOut() {
		// Returns true only when the packet was handed to CliNetMgr. Every failure path restores
		// the button and closes any progress dialog.
		boolean ret=false;
		if (!SocketService.loginOk) {
				closeProcessDialog();
				showToast(R.string.TIP_NOT_NETWORK);
				this.btnInOut.setEnabled(true);
		}else{	
				String sid=getSid(SessionInfo.getUser().getLoginid());
			    byte[] sendData;
			    //出入金
			    PacketE2EInOutMoneyReq req = new PacketE2EInOutMoneyReq(sid,
						SessionInfo.getUser().getLoginid(), SessionInfo
								.getUser().getCustomerId(), SessionInfo
								.getUser().getUserid(),
								SessionInfo.getUser().getMemberid(),
								SessionInfo.getInstance().getCustomerBankInfo().getBankId(),
								iOperType, CURRENCY_RMB,
								dAmount, etFundPwd.getText().toString(), 
								etPhoneBankPwd.getText().toString());
			    
				
					
					try {
						sendData = req.packet();
					} catch (IOException e) {
						e.printStackTrace();
						closeProcessDialog();
						showToast(R.string.TIP_packet_error);
						this.btnInOut.setEnabled(true);
						return ret;
					}
					// On success the button stays disabled until handlerMessage gets the reply, a
					// failure or a timeout, which prevents a second transfer from the same tap.
					// The progress dialog is closed there too.
					if (!CliNetMgr.send(sendData, sid, MIHandler,SocketService.E2EInOutMoney_Req)) {
						closeProcessDialog();
						showToast(R.string.TIP_NOT_NETWORK);
						this.btnInOut.setEnabled(true);
					}else{
						this.btnInOut.setEnabled(false);
						ret = true;
						showProcessDialog(getText(R.string.STATUS_PROCESSING_TIP));
						this.setSecondaryProgress(Window.PROGRESS_END);				
					}
		}
		
		return ret;

	}
	
	
	/**
	 * checkData 
	 * 检查所有的数据输入真确性。
	 *@return boolean
	 */
	protected boolean checkData() {
		// The checks run in order and the first failure shows its toast. Below 0.01 also covers
		// the 0 that an emptied field leaves.
		if (this.dAmount < 0.01) {
			showToast(R.string.VALID_BANK_INOUT_AMOUNT, Toast.LENGTH_LONG);
			return false;
		} else if (etAmount.getText().toString().trim().length() > 0
				&& etBankOutMax.getText().toString().trim().length() > 0
				&& dAmount > Double.parseDouble(etBankOutMax.getText()
						.toString()) && iOperType == OPER_OUT) {
			showToast(R.string.VALID_BANK_INOUT_AMOUNT_MAX, Toast.LENGTH_LONG);
			return false;
		} else if (this.dAmount > 10000000d) {
			showToast(R.string.VALID_BANK_IN_AMOUNT_ONE_TRADE_MAX, Toast.LENGTH_LONG);
			return false;
		} else if (iOperType == OPER_IN && (this.dAccountAmount+ this.dAmount)> 100000000d) {	//入金后账户最大余额
			showToast(R.string.VALID_BANK_IN_AMOUNT_ACCOUNT_MAX, Toast.LENGTH_LONG);
			return false;
		}else if(etFundPwd.getText().toString().length() == 0) {
			//验证资金密码不为空
			showToast(R.string.VALID_FUND_PWD,Toast.LENGTH_LONG);
			return false;
		}else if(bIsChinaBank && etPhoneBankPwd.getText().toString().length() == 0) {
			//手机银行密码验证
			if(SessionInfo.getInstance().getCustomerBankInfo().getBankId() == ABCBANK){
				showToast(R.string.VALID_BANK_PWD,Toast.LENGTH_LONG);
			}else{
				showToast(R.string.VALID_PHONE_BANK_PWD,Toast.LENGTH_LONG);
			}
			
			return false;
		}
		
		
		return true;

	}
	
	/**
	 * getOutMaxValue 
	 * 发送出金最大额度查询请求。
	 *@return boolean
	 */
	protected boolean getOutMaxValue() {
		// Returns true once the query is sent. Unlike doInOut it neither disables the button nor
		// shows a progress dialog, and the reply is handled in the E2EQueryMoney_Rsp case.
		boolean ret=false;
		if (SocketService.loginOk) {
			this.isAccountReq = false;
			String sid=getSid(SessionInfo.getUser().getLoginid());
		    byte[] sendData;
				PacketE2EQueryMoneyReq req = new PacketE2EQueryMoneyReq(sid,
						SessionInfo.getUser().getLoginid(),
						SessionInfo.getUser().getCustomerId(),
						SessionInfo.getUser().getUserid(),
						SessionInfo.getUser().getMemberid(),
						SessionInfo.getInstance().getCustomerBankInfo().getBankId());
				
				
				try {
					sendData = req.packet();
				} catch (IOException e) {
					e.printStackTrace();
					showToast(R.string.TIP_packet_error);
					return ret;
				}

				if (!CliNetMgr.send(sendData, sid, MIHandler,SocketService.E2EQueryMoney_Req)) {
					showToast(R.string.TIP_NOT_NETWORK);
					return ret;
				}			
				ret= true;
		}else{
			showToast(R.string.TIP_NOT_NETWORK);
		}
		return ret;
	}
	
	/**
	 *
	 *initInOutType 
	 * 初始化出入金方向。
	 *void
	 */
	private void initInOutType() {
			// Both branches differ only in the list they use. Threshold 1000 stops typed or preset
			// text from opening the filtered drop-down. A touch lowers the threshold to 1 and
			// shows the full list, and returning false lets the view still handle the touch.
			if(SessionInfo.getInstance().getCustomerBankInfo().getBocFlag() == 1){
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.activity_auto_complete_new_style,
						bankInOutListForChinaBank);
				actvBankInOutType.setThreshold(1000);
				actvBankInOutType.setAdapter(adapter);
				actvBankInOutType.setText(bankInOutListForChinaBank[0]);
				iOperType = OPER_OUT;
				actvBankInOutType.setOnTouchListener(new OnTouchListener() {
	
					public boolean onTouch(View view, MotionEvent event) {
						actvBankInOutType.setThreshold(1);
						actvBankInOutType.showDropDown();
						return false;
					}
	
				});
				actvBankInOutType.setOnItemClickListener(new OnItemClickListener() {
					
					
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 gives 1 (OPER_OUT). In the full list, position 1 gives 2
						// (OPER_IN).
						iOperType = position + 1;
						
					}
				});
			}else{
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.activity_auto_complete_new_style,
						bankInOutList);
				actvBankInOutType.setThreshold(1000);
				actvBankInOutType.setAdapter(adapter);
				actvBankInOutType.setText(bankInOutList[0]);
				iOperType = OPER_OUT;
				actvBankInOutType.setOnTouchListener(new OnTouchListener() {
	
					public boolean onTouch(View view, MotionEvent event) {
						actvBankInOutType.setThreshold(1);
						actvBankInOutType.showDropDown();
						return false;
					}
	
				});
				actvBankInOutType.setOnItemClickListener(new OnItemClickListener() {
					
					
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						iOperType = position + 1;
						
					}
				});
			}

	}
	/**
	 * The dialog cannot be dismissed by the back key or by touching outside it, so only OK
	 * continues, and OK calls init.
	 */
	void sureDialog() {
	    String str = "" + getText(R.string.TIP_NOTICE_NEED_SUBSCRIBE);

	    Builder ad = new AlertDialog.Builder(this)
	    .setIcon(R.drawable.logo_stdl)
	    .setTitle("温馨提示")
	    .setMessage(str)
	    .setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	init();
	        }
	    });
	    
	    AlertDialog dialog = ad.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
	}
	protected void onPause() {
		super.onPause();
		// The screen closes whenever it is paused, so the entered amount and passwords are
		// dropped, and reopening it queries the balance again.
		finish();
	}

	

	
	
}
