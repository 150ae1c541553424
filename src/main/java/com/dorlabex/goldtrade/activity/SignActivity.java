/*
 * Lets a logged-in user bind a bank account to their trading account. It fills two auto-complete
 * fields, bank name and document type, from session maps that pair each name with a numeric id,
 * then checks the form and sends an attach-account request packet. Bank names come from the
 * session cache when present; otherwise a bank-list query is sent and the list is built when
 * MIHandler gets a successful reply. checkSignData turns the chosen names into ids and stores them
 * in iBankId and iPaperType, which doSign then reads, so the check must run before sending.
 * Network replies arrive as Messages on MIHandler, which closes the screen once a bind succeeds.
 */
package com.dorlabex.goldtrade.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketBankInfoQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketE2EAttachAcctReq;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class SignActivity extends BaseActivity
{

    /**
     * Bank name input; checkSignData looks its text up in the session bank map to get iBankId, and
     * its text also decides whether the phone-banking password row is shown.
     */
    private AutoCompleteTextView actvBankName = null;

    /**
     * Document type input; checkSignData maps its text to iPaperType through the session
     * document-type map.
     */
    private AutoCompleteTextView actvPaperType = null;

    private EditText etAccountName = null;

    private EditText etBankCardNumber = null;

    private EditText etPaperNumber = null;

    private EditText etFundPwd = null;

    /**
     * Phone-banking password field; it and its label below are shown or hidden together, depending
     * only on whether the bank text equals BANK_NAME.
     */
    private EditText etPhoneBankPwd = null;

    private TextView tvPhoneBankPwd = null;

    private Button btnSign = null;

    private Button btnCancel = null;

    /**
     * Keys of the session bank map in its iteration order; indexes from getBankNameListIdx point
     * into this array.
     */
    private String[] bankNameList = null;

    /**
     * Keys of the session document-type map in iteration order, built in setPaperTypeInfo;
     * getPaperTypeIdx returns positions in this array.
     */
    private String[] paperTypeList = null;

    /**
     * The one bank name for which the phone-banking password is shown and required.
     */
    private static final String BANK_NAME = "中国银行";

    /**
     * Document type id set by checkSignData: -1 when the text is not a map key, 0 until the check
     * first runs.
     */
    private int iPaperType = 0;

    /**
     * Bank id set by checkSignData in the same way as iPaperType, and sent by doSign.
     */
    private int iBankId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.bank_sign);
        setFootView(SignActivity.this, 5);
        // init looks up views from the layout, so it has to follow setContentView.
        init();
    }

    /**
     * 初始化，包括绑定控件，绑定对应事件到监听器
     */
    private void init()
    {
        actvBankName = (AutoCompleteTextView) findViewById(R.id.txtBankName);
        actvPaperType = (AutoCompleteTextView) findViewById(R.id.txtPaperType);
        etAccountName = (EditText) findViewById(R.id.txtBankAccountName);
        // Account name is prefilled from the logged-in user's customer name.
        etAccountName.setText(SessionInfo.getUser().getCustomerName());
        etBankCardNumber = (EditText) findViewById(R.id.txtBankCardNumber);
        etPaperNumber = (EditText) findViewById(R.id.txtPaperNumber);
        etFundPwd = (EditText) findViewById(R.id.txtFundPwd);
        etPhoneBankPwd = (EditText) findViewById(R.id.txtPhoneBankPwd);
        tvPhoneBankPwd = (TextView) findViewById(R.id.tvPhoneBankPwd);
        btnSign = (Button) findViewById(R.id.btnSign);
        btnSign.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing is sent unless every field passes; the check also sets iBankId and
                // iPaperType, which doSign puts in the packet.
                if (checkSignData())
                {
                    // 发签约请求包
                    doSign();
                }
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel clears only the card number, document number and both passwords; bank,
                // document type and account name keep their values and the screen stays open.
                doInitData();
            }
        });

        // The bank list may only fill in later, through MIHandler, when the session does not hold
        // it yet.
        qryBankInfo();

        // 设置证件类型的数据
        setPaperTypeInfo();
    }

    // 初始化输入框的值
    protected void doInitData()
    {
        etBankCardNumber.setText("");
        etPaperNumber.setText("");
        etFundPwd.setText("");
        etPhoneBankPwd.setText("");
    }

    private void setInvisible()
    {
        // INVISIBLE keeps the views' space in the layout, so the form does not shift when the bank
        // changes.
        etPhoneBankPwd.setVisibility(View.INVISIBLE);
        tvPhoneBankPwd.setVisibility(View.INVISIBLE);
    }

    private void setVisible()
    {
        etPhoneBankPwd.setVisibility(View.VISIBLE);
        tvPhoneBankPwd.setVisibility(View.VISIBLE);
    }

    /**
     * 发签约的请求包
     */
    protected boolean doSign()
    {
        // Returns false when not logged in, when packing throws IOException, or when
        // CliNetMgr.send reports failure; true only once the request was passed to send.
        boolean ret = false;
        if (SocketService.loginOk)
        {
            String sid = getSid(SessionInfo.getUser().getLoginid());
            // The packet holds session user ids, the ids set by checkSignData and the form text as
            // typed; the phone-banking password is sent even when its row is hidden, so it may be
            // empty.
            PacketE2EAttachAcctReq req = new PacketE2EAttachAcctReq(sid, SessionInfo.getUser().getLoginid(),
                    SessionInfo.getUser().getCustomerId(), SessionInfo.getUser().getUserid(), SessionInfo.getUser()
                            .getMemberid(), iBankId, 1, etBankCardNumber.getText().toString(), etAccountName.getText()
                            .toString(), iPaperType, etPaperNumber.getText().toString(), etFundPwd.getText().toString(),
                    etPhoneBankPwd.getText().toString());
            byte[] sendData;
            try
            {
                sendData = req.packet();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return ret;
            }
            // The reply is expected on MIHandler under the E2EAttachAcct_Rsp case.
            ret = CliNetMgr.send(sendData, sid, MIHandler, SocketService.E2EAttachAcct_Req);
            if (!ret)
            {
                return ret;
            }
        }
        return ret;
    }

    /**
     * 从证件类型的编号和描述的对应信息中在根据证件类型的描述，获取证件类型的编号
     * 
     * @param sPaperType
     *            证件类型的描述
     * @return 证件类型的编号
     */
    private int getPaperType(String sPaperType)
    {
        // Lookup is by exact key, so text that is only part of a name, or has extra spaces, gives
        // -1, which checkSignData treats as invalid.
        if (SessionInfo.getPaperTypeMap().containsKey(sPaperType))
        {
            return SessionInfo.getPaperTypeMap().get(sPaperType);
        }
        else
        {
            return -1;
        }
    }

    /**
     * 根据银行名获取银行ID
     * 
     * @param sBankName
     *            银行名
     * @return 银行ID
     */
    private int getBankId(String sBankName)
    {
        // Same exact-key lookup as getPaperType; any unknown bank text gives -1.
        if (SessionInfo.getBankInfoMap().containsKey(sBankName))
        {
            return SessionInfo.getBankInfoMap().get(sBankName);
        }
        else
        {
            return -1;
        }
    }

    /**
     * 绑卡前先检查输入
     * 
     * @return 是否合法
     */
    protected boolean checkSignData()
    {
        // Checks stop at the first failure and show one toast for it, in this order: bank name,
        // account name, document type, document number, card number, fund password, phone-banking
        // password.
        boolean valid = false;
        // 银行名
        if (actvBankName.getText() != null && !"".equals(actvBankName.getText().toString()))
        {
            // 根据银行名转换成银行编号
            iBankId = getBankId(actvBankName.getText().toString());
            // Example: empty bank text gets the bank-name toast, while non-empty text that is not
            // a map key reaches here as -1 and gets the bank-id toast instead.
            if (iBankId < 0)
            {
                showToast(R.string.VALID_BANK_ID, Toast.LENGTH_LONG);
            }
            else if ("".equals(etAccountName.getText().toString()))
            {
                showToast(R.string.VALID_ACCOUNT_NAME, Toast.LENGTH_LONG);
            }
            else
            {
                // 证件类型
                if (actvPaperType.getText() != null && !"".equals(actvPaperType.getText().toString()))
                {
                    // 根据证件类型转换成证件编号
                    iPaperType = getPaperType(actvPaperType.getText().toString());
                    if (iPaperType < 0)
                    {
                        showToast(R.string.VALID_PAPER_TYPE_ID, Toast.LENGTH_LONG);
                    }
                    else if ("".equals(etPaperNumber.getText().toString()))
                    {
                        showToast(R.string.VALID_PAPER_NUMBER, Toast.LENGTH_LONG);
                    }
                    else if ("".equals(etBankCardNumber.getText().toString()))
                    {
                        showToast(R.string.VALID_BANKCARD_NUMBER, Toast.LENGTH_LONG);
                    }
                    else if ("".equals(etFundPwd.getText().toString()))
                    {
                        showToast(R.string.VALID_FUND_PWD, Toast.LENGTH_LONG);
                    }
                    else if ("".equals(etPhoneBankPwd.getText().toString())
                            && BANK_NAME.equals(actvBankName.getText().toString()))
                    {
                        // Reached only when the phone-banking password is empty and the bank text
                        // is BANK_NAME; for any other bank an empty value passes.
                        showToast(R.string.VALID_PHONE_BANK_PWD, Toast.LENGTH_LONG);
                    }
                    else
                    {
                        // Reached only when all checks pass, so iBankId and iPaperType both hold
                        // non-negative ids.
                        valid = true;
                    }
                }
                else
                {
                    showToast(R.string.VALID_PAPER_TYPE, Toast.LENGTH_LONG);
                }
            }
        }
        else
        {
            showToast(R.string.VALID_BANK_NAME, Toast.LENGTH_LONG);
        }
        return valid;
    }

    /**
     * 根据证件类型的编号和描述的对应信息，写AutoCompleteTextView
     */
    private boolean setPaperTypeInfo()
    {
        boolean ret = false;
        // With an empty map nothing is set up and the field gets no adapter.
        if (SessionInfo.getPaperTypeMap().size() > 0)
        {
            paperTypeList = new String[SessionInfo.getPaperTypeMap().size()];
            int i = 0;
            Iterator<String> iter = SessionInfo.getPaperTypeMap().keySet().iterator();
            while (iter.hasNext())
            {
                // Filled from the map's key iteration, so the index order here is what
                // getPaperTypeIdx searches.
                paperTypeList[i++] = iter.next();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.activity_auto_complete_new_style,
                    paperTypeList);
            // A threshold of 1000 keeps typing from opening suggestions; the touch listener below
            // drops it to 1 and opens the full list.
            actvPaperType.setThreshold(1000);
            actvPaperType.setAdapter(adapter);

            // 已经签约过则填充证件类型信息
            if (SessionInfo.getInstance().getCustomerBankInfo().getSignStatus() > 0)
            {
                // For an account already bound, the stored document type and number are shown; a
                // type id not found gives index 0, the first name.
                int idx = getPaperTypeIdx(SessionInfo.getInstance().getCustomerBankInfo().getCertificateType());
                actvPaperType.setText(paperTypeList[idx]);
                etPaperNumber.setText(SessionInfo.getInstance().getCustomerBankInfo().getCertificateNum());
            }
            else
                actvPaperType.setText(paperTypeList[0]);

            actvPaperType.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    actvPaperType.setThreshold(1);
                    actvPaperType.showDropDown();
                    // Returning false lets the field still handle the touch itself, for example to
                    // place the cursor.
                    return false;
                }
            });

            actvPaperType.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    String paperType = paperTypeList[position];
                }
            });
        }
        return ret;
    }

    /**
     * 根据证件类型编号获取证件类型描述在列表中的下标
     * 
     * @param certificateType
     *            证件类型
     * @return 证件类型描述在列表中出现的顺序
     */
    private int getPaperTypeIdx(int certificateType)
    {
        // Two steps: scan the map for the entry whose id matches to get its name, then find that
        // name's position in paperTypeList.
        String paperTypeName = null;
        int idx = 0;
        // Example: with keys A→1 then B→2, id 2 gives name B and index 1; id 7, id 0, or an empty
        // list all give 0.
        if (certificateType > 0)
        {
            Iterator<Map.Entry<String, Integer>> iter = SessionInfo.getPaperTypeMap().entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, Integer> entry = iter.next();
                String key = entry.getKey();
                int val = entry.getValue();
                if (val == certificateType)
                {
                    paperTypeName = key;
                    break;
                }
            }
            if (paperTypeName != null && paperTypeList != null && paperTypeList.length > 0)
            {
                for (int i = 0; i < paperTypeList.length; i++)
                {
                    if (paperTypeName.equals(paperTypeList[i]))
                    {
                        idx = i;
                        break;
                    }
                }
            }
        }
        return idx;
    }

    /**
     * 发送银行列表查询请求包
     * 
     * @return 是否发送成功
     */
    private boolean qryBankInfo()
    {
        // Returns true when the list came from the session cache or the query was sent; false when
        // not logged in or when packing or sending fails.
        boolean ret = false;
        // 如果已经查询过银行列表
        if (SessionInfo.getBankInfoMap().size() > 0)
        {
            // 加载银行列表
            initBankInfo();
            ret = true;
        }
        // 服务器网络通讯正常则发包请求银行列表信息
        else if (SocketService.loginOk)
        {
            String sid = getSid(SessionInfo.getUser().getLoginid());
            PacketBankInfoQueryReq req = new PacketBankInfoQueryReq(sid, SessionInfo.getUser().getLoginid(),
                    SessionInfo.getUser().getUserid());
            byte[] sendData;
            try
            {
                sendData = req.packet();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return ret;
            }
            // On a successful reply, MIHandler calls initBankInfo, which reads the session map,
            // not the reply, so the dropdown fills only if that map holds entries by then.
            ret = CliNetMgr.send(sendData, sid, MIHandler, SocketService.BankInfo_Query_Req);
            if (!ret)
            {
                return ret;
            }
        }
        return ret;
    }

    /**
     * 根据银行编号和银行名称的对应信息列表，写银行名AutoCompleteTextView
     */
    private boolean initBankInfo()
    {
        // Returns true in every case; with an empty map nothing changes.
        if (SessionInfo.getBankInfoMap().size() > 0)
        {
            // Rebuilt on each call, so a later successful reply replaces both the array and the
            // adapter.
            bankNameList = new String[SessionInfo.getBankInfoMap().size()];
            int i = 0;
            Iterator<String> iter = SessionInfo.getBankInfoMap().keySet().iterator();
            while (iter.hasNext())
            {
                bankNameList[i++] = iter.next();
            }
            setActvBankName();
        }
        return true;
    }

    /**
     * 设置银行名称的AutoCompleteTextView
     */
    private void setActvBankName()
    {
        if (bankNameList != null && bankNameList.length > 0)
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.activity_auto_complete_new_style,
                    bankNameList);
            // Same threshold trick as the document-type field: typing shows nothing, touching
            // shows the full list.
            actvBankName.setThreshold(1000);
            actvBankName.setAdapter(adapter);
            // 已经签约过则填充银行卡信息
            if (SessionInfo.getInstance().getCustomerBankInfo().getSignStatus() > 0)
            {
                // For a bound account the stored bank and card number are shown; a bank id not in
                // the list selects the first name.
                int i = getBankNameListIdx(SessionInfo.getInstance().getCustomerBankInfo().getBankId());
                actvBankName.setText(bankNameList[i]);
                etBankCardNumber.setText(SessionInfo.getInstance().getCustomerBankInfo().getBankAccount());
            }
            else
                actvBankName.setText(bankNameList[0]);

            // Sets the password row to match the starting bank text, because the item listener
            // below runs only on a dropdown pick.
            if (BANK_NAME.equals(actvBankName.getText().toString()))
                setVisible();
            else
                setInvisible();

            actvBankName.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    actvBankName.setThreshold(1);
                    actvBankName.showDropDown();
                    return false;
                }
            });

            // Only a dropdown pick updates the password row; a bank name typed by hand does not,
            // though checkSignData still compares the typed text with BANK_NAME.
            actvBankName.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The name is read from the adapter, so it matches the row the user actually
                    // picked.
                    String bankName = (String) parent.getItemAtPosition(position);
                    if (BANK_NAME.equals(bankName))
                    {
                        setVisible();
                    }
                    else
                    {
                        setInvisible();
                    }
                }
            });
        }
    }

    /**
     * 获取银行编号对应银行名在银行名列表中的序号
     * 
     * @param bankId
     *            银行编号
     * @return 银行名在列表中对应的顺序
     */
    private int getBankNameListIdx(int bankId)
    {
        // Same two-step lookup as getPaperTypeIdx: id to name through the session map, then name
        // to position in bankNameList; 0 when the id is not positive or nothing matches.
        String bankName = null;
        int idx = 0;
        if (bankId > 0)
        {
            Iterator<Map.Entry<String, Integer>> iter = SessionInfo.getBankInfoMap().entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, Integer> entry = iter.next();
                String key = entry.getKey();
                int val = entry.getValue();
                if (val == bankId)
                {
                    bankName = key;
                    break;
                }
            }
            if (bankName != null && bankNameList != null && bankNameList.length > 0)
            {
                for (int i = 0; i < bankNameList.length; i++)
                {
                    if (bankName.equals(bankNameList[i]))
                    {
                        idx = i;
                        break;
                    }
                }
            }
        }
        return idx;
    }

    /**
     * 消息处理Handler
     */
    protected Handler MIHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.what picks the case; for the two reply cases msg.obj holds the decoded reply
            // object.
            switch (msg.what)
            {
            // 签约应答
                case SocketService.E2EAttachAcct_Rsp:
                {
                    IProto.E2EAttachAcctRsp rsp = (IProto.E2EAttachAcctRsp) msg.obj;
                    int retcode = rsp.getRetCode();
                    if (retcode == SocketService.Ret_Success)
                    {
                        // On success the return code becomes the activity result and the screen
                        // closes; the toast below still runs for every code, success included.
                        setResult(retcode);
                        finish();
                    }
                    try
                    {
                        // Message text for the code comes from ResCode; any exception there falls
                        // back to a generic unknown-error message.
                        showToast(ResCode.getValue(String.valueOf(retcode)));
                    }
                    catch (Exception e)
                    {
                        showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
                    }
                    break;
                }
                // 银行列表查询应答
                case SocketService.BankInfo_Query_Res:
                {
                    IProto.BankInfoQueryRes res = (IProto.BankInfoQueryRes) msg.obj;
                    // A failed bank-list reply is ignored, so the bank dropdown stays unfilled.
                    if (res.getRetCode() == SocketService.Ret_Success)
                    {
                        initBankInfo();
                    }
                    break;
                }
                // 请求超时
                case SocketService.What_TIMEOUT_REQ:
                {
                    closeProcessDialog();
                    showToast(R.string.STATUS_REQ_TIME_OUT);
                    break;
                }
                // 网络断开
                case -1:
                {
                    // A what-code of -1 is handled here as a lost network connection.
                    closeProcessDialog();
                    showToast(R.string.TIP_NOT_NETWORK);

                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    /**
     * Both lifecycle overrides only call the superclass.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
