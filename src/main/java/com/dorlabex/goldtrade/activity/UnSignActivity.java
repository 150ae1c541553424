/*
 * Shows the form for detaching a customer's linked bank account and sends that request to the
 * trading server. On startup it fills a bank picker and an ID-document-type picker from
 * name-to-code maps cached in SessionInfo. If the bank map is empty, it first sends a bank-info
 * query and fills the picker when the reply arrives. For a customer already signed to a bank, the
 * stored bank, card and document values are written into the fields and locked. Pressing the
 * button runs checkUnSignData, which stores the chosen bank and document codes in fields, and then
 * doUnSign, which reads them into the request; MIHandler handles the replies.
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
import com.dorlabex.goldtrade.client.business.req.PacketE2EDetachAcctReq;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;


public class UnSignActivity extends BaseActivity{

    /**
     * Compared with the selected bank text: only when they match is the phone-bank password row
     * shown, and only then is that password required by checkUnSignData.
     */
    private static final String BANK_NAME = "中国银行";
    /**
     * Keys of SessionInfo.getPaperTypeMap() in iteration order; adapter positions and
     * getPaperTypeIdx results index into this array.
     */
    private String[] paperTypeList = null;
    /**
     * Keys of SessionInfo.getBankInfoMap() in iteration order, built by initBankInfo; stays null
     * until the bank map has entries.
     */
    private String[] bankNameList = null;
    private AutoCompleteTextView actvBankName=null;
    private AutoCompleteTextView actvPaperType=null;
    private EditText etAccountName=null;
    private EditText etBankCardNumber=null;
    private EditText etPaperNumber=null;
    private EditText etFundPwd=null;
    private EditText etPhoneBankPwd=null;
    private TextView tvPhoneBankPwd=null;
    /**
     * Bank code looked up from the selected bank name by checkUnSignData; doUnSign sends it, so
     * validation must run first or the default 0 goes out.
     */
    private int iBankId=0;
    /**
     * Document-type code set by checkUnSignData from the paper-type map, with the same call-order
     * rule as iBankId.
     */
    private int iPaperType=0;

    private Button btnUnSign=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExitApplication.getInstance().addActivity(this);
        // Android needs window features requested before setContentView, which is why both calls
        // come first.
        getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.bank_unsign);
        setFootView(this,5);

        init();
    }

    private void init() {
        actvBankName=(AutoCompleteTextView)findViewById(R.id.txtBankName);
        actvPaperType=(AutoCompleteTextView)findViewById(R.id.txtPaperType);
        etAccountName=(EditText)findViewById(R.id.txtBankAccountName);
        // Account name defaults to the logged-in user's customer name but stays editable.
        etAccountName.setText(SessionInfo.getUser().getCustomerName());

        etBankCardNumber=(EditText)findViewById(R.id.txtBankCardNumber);
        etPaperNumber=(EditText)findViewById(R.id.txtPaperNumber);
        etFundPwd=(EditText)findViewById(R.id.txtFundPwd);
        etPhoneBankPwd=(EditText)findViewById(R.id.txtPhoneBankPwd);
        tvPhoneBankPwd=(TextView)findViewById(R.id.tvPhoneBankPwd);

        btnUnSign=(Button)findViewById(R.id.btnUnSign);
        btnUnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkUnSignData()){
                    doUnSign();
                }
            }
        });
        // May only send a request, in which case the bank picker stays empty until MIHandler gets
        // BankInfo_Query_Res and calls initBankInfo.
        qryBankInfo();

        setPaperTypeInfo();

    }

    private boolean setPaperTypeInfo(){
        boolean ret=false;
        if(SessionInfo.getPaperTypeMap().size()>0){
            paperTypeList=new String[SessionInfo.getPaperTypeMap().size()];
            int i=0;
            Iterator<String> iter=SessionInfo.getPaperTypeMap().keySet().iterator();
            while(iter.hasNext()){
                paperTypeList[i++]=iter.next();
            }
            ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.activity_auto_complete_new_style,paperTypeList);
            // A threshold of 1000 keeps suggestions from popping up while typing; the touch
            // listener below lowers it to 1 and opens the full list.
            actvPaperType.setThreshold(1000);
            actvPaperType.setAdapter(adapter);
            // A sign status above zero means an account is already linked, so the stored document
            // type and number are shown and the fields are disabled.
            if(SessionInfo.getInstance().getCustomerBankInfo().getSignStatus()>0){
                int idx=getPaperTypeIdx(SessionInfo.getInstance().getCustomerBankInfo().getCertificateType());
                // getPaperTypeIdx falls back to 0, so an unknown certificate type shows the first
                // entry.
                actvPaperType.setText(paperTypeList[idx]);
                etPaperNumber.setText(SessionInfo.getInstance().getCustomerBankInfo().getCertificateNum());

                actvPaperType.setEnabled(false);
                etPaperNumber.setEnabled(false);
            }else{
                actvPaperType.setText(paperTypeList[0]);
            }

            actvPaperType.setOnTouchListener(new View.OnTouchListener() {//触屏触发事件
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    actvPaperType.setThreshold(1);
                    actvPaperType.showDropDown();

                    // Returning false lets the view still run its own touch handling, such as
                    // focus and cursor placement.
                    return false;
                }
            });

            actvPaperType.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点选单个选项事件
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String paperType=paperTypeList[position];
                }
            });
        }
        return ret;
    }

    /**
     * Turns a document-type code into a position in paperTypeList. It first finds the map key
     * whose value equals the code, then searches the array for that key. For example, with the map
     * {A:1, B:2}, code 2 yields key B and then B's array index. It returns 0 for a code of 0 or
     * below, for a code not in the map, or for a name not in the list.
     */
    private int getPaperTypeIdx(int certificateType) {
        int idx=0;
        String paperTypeName=null;
        if(certificateType>0){
            Iterator<Map.Entry<String,Integer>> iter=SessionInfo.getPaperTypeMap().entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<String, Integer> entry = iter.next();
                String key = entry.getKey();
                int val = entry.getValue();
                if(val==certificateType){
                    paperTypeName=key;
                    break;
                }
            }
            if(paperTypeName!=null&&paperTypeList!=null&&paperTypeList.length>0){
                for(int i=0;i<paperTypeList.length;i++){
                    if(paperTypeName.equals(paperTypeList[i])){
                        idx=i;
                        break;
                    }
                }
            }
        }
        return idx;
    }

    /**
     * Returns true when the picker was filled from the cache or the query was handed to
     * CliNetMgr.send. It returns false when not logged in or when packing or sending fails.
     */
    private boolean qryBankInfo() {
        boolean ret=false;
        if(SessionInfo.getBankInfoMap().size()>0){
            ret=initBankInfo();
        }else{
            // Without a login no query is sent, so the bank picker stays empty and checkUnSignData
            // later reports a missing bank name.
            if(SocketService.loginOk) {
                String sid = getSid(SessionInfo.getUser().getLoginid());
                PacketBankInfoQueryReq req = new PacketBankInfoQueryReq(sid, SessionInfo.getUser().getLoginid(), SessionInfo.getUser().getUserid());
                byte[] sendData = null;
                try {
                    sendData = req.packet();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A packing failure only prints the stack trace; nothing is sent and false is
                    // returned.
                    return ret;
                }

                // The reply is delivered to MIHandler, keyed by the request code passed here.
                if (!CliNetMgr.send(sendData, sid, MIHandler, SocketService.BankInfo_Query_Req)) {
                    ret=false;
                } else {
                    ret=true;
                }
            }
        }
        return ret;
    }

    /**
     * Rebuilds bankNameList from the map keys and binds it to the picker. With an empty map
     * nothing changes, yet it still returns true.
     */
    private boolean initBankInfo(){
        if(SessionInfo.getBankInfoMap().size()>0){
            bankNameList=new String[SessionInfo.getBankInfoMap().size()];
            int i=0;
            Iterator<String> iter=SessionInfo.getBankInfoMap().keySet().iterator();
            while(iter.hasNext()){
                bankNameList[i++]=iter.next();
            }

            // Called both from the cached path in qryBankInfo and from the bank-info reply, so the
            // listeners below are set again on each call.
            setActvBankName();
        }
        return true;
    }

    /**
     * Binds bankNameList to the bank picker. It either locks the picker and card field to the
     * customer's stored bank, or preselects the first name. It then sets the phone-bank password
     * row for whichever bank is shown.
     */
    private void setActvBankName() {
        if(bankNameList!=null&&bankNameList.length>0){
            ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.activity_auto_complete_new_style,bankNameList);
            actvBankName.setThreshold(1000);
            actvBankName.setAdapter(adapter);

            if(SessionInfo.getInstance().getCustomerBankInfo().getSignStatus()>0){
                // Maps the stored bank id to a list position; an unknown id falls back to index 0.
                int i=getBankNameListIdx(SessionInfo.getInstance().getCustomerBankInfo().getBankId());
                actvBankName.setText(bankNameList[i]);
                etBankCardNumber.setText(SessionInfo.getInstance().getCustomerBankInfo().getBankAccount());

                actvBankName.setEnabled(false);
                etBankCardNumber.setEnabled(false);
            }else{
                actvBankName.setText(bankNameList[0]);
            }

            // Sets the password row for the initial selection, because the item-click listener
            // only fires on later user picks.
            if(BANK_NAME.equals(actvBankName.getText().toString())){
                setVisible();
            }else{
                setInvisible();
            }

            actvBankName.setOnTouchListener(new View.OnTouchListener() {//触屏触发事件
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    actvBankName.setThreshold(1);
                    actvBankName.showDropDown();
                    return false;
                }
            });

            actvBankName.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点选单个选项事件
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the name from the adapter instead of bankNameList, so the position
                    // refers to the list actually shown in the dropdown.
                    String bankName=(String)parent.getItemAtPosition(position);

                    if(BANK_NAME.equals(bankName)){
                        setVisible();
                    }else{
                        setInvisible();
                    }
                }
            });
        }
    }

    /**
     * Same reverse lookup as getPaperTypeIdx but over the bank map: bank id to map key to index in
     * bankNameList, with 0 as the result for any miss or for ids of 0 or below.
     */
    private int getBankNameListIdx(int bankId) {
        int idx=0;
        String bankName=null;
        if(bankId>0){
            Iterator<Map.Entry<String,Integer>> iter=SessionInfo.getBankInfoMap().entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<String, Integer> entry = iter.next();
                String key = entry.getKey();
                int val = entry.getValue();
                if(val==bankId){
                    bankName=key;
                    break;
                }
            }
            if(bankName!=null&&bankNameList!=null&&bankNameList.length>0){
                for(int i=0;i<bankNameList.length;i++){
                    if(bankName.equals(bankNameList[i])){
                        idx=i;
                        break;
                    }
                }
            }
        }
        return idx;
    }

    private void setInvisible(){
        // INVISIBLE hides the row but keeps its layout space, so the fields below do not shift.
        etPhoneBankPwd.setVisibility(View.INVISIBLE);
        tvPhoneBankPwd.setVisibility(View.INVISIBLE);
    }

    private void setVisible(){
        etPhoneBankPwd.setVisibility(View.VISIBLE);
        tvPhoneBankPwd.setVisibility(View.VISIBLE);
    }

    /**
     * Packs and sends the detach request when logged in. It returns true only if CliNetMgr.send
     * accepted it; the server's answer arrives later as E2EDetachAcct_Rsp in MIHandler.
     */
    protected boolean doUnSign(){
        boolean ret=false;
        if(SocketService.loginOk){
            String sid=getSid(SessionInfo.getUser().getLoginid());
            // Bank and document codes come from the fields checkUnSignData just filled; the rest
            // is read straight from the session user and the text boxes. The phone-bank password
            // box is read even when it is hidden.
            PacketE2EDetachAcctReq req=new PacketE2EDetachAcctReq(sid,SessionInfo.getUser().getLoginid(),SessionInfo.getUser().getCustomerId(),SessionInfo.getUser().getUserid(),SessionInfo.getUser().getMemberid(),
                    iBankId,etBankCardNumber.getText().toString(),etAccountName.getText().toString(),iPaperType,etPaperNumber.getText().toString(),etFundPwd.getText().toString(),etPhoneBankPwd.getText().toString());

            byte[] sendData=null;
            try {
                sendData=req.packet();
            } catch (IOException e) {
                e.printStackTrace();
                return ret;
            }

            if(!CliNetMgr.send(sendData,sid,MIHandler,SocketService.E2EDetachAcct_Req)){
                ret=false;
            }else{
                ret=true;
            }
        }
        return ret;
    }

    /**
     * Checks the inputs in a fixed order and shows a toast for the first failure only. Along the
     * way it sets iBankId and iPaperType, which doUnSign relies on. It returns true only when
     * every check passes.
     */
    protected boolean checkUnSignData() {
        boolean retval=false;

        if(actvBankName.getText()==null||"".equals(actvBankName.getText().toString())){
            showToast(R.string.VALID_BANK_NAME, Toast.LENGTH_LONG);
        }else{
            // A typed name that is not a key in the bank map gives -1 and the VALID_BANK_ID toast.
            iBankId=getBankId(actvBankName.getText().toString());
            if(iBankId<0){
                showToast(R.string.VALID_BANK_ID, Toast.LENGTH_LONG);
            }else if("".equals(etAccountName.getText().toString())){
                showToast(R.string.VALID_ACCOUNT_NAME,Toast.LENGTH_LONG);
            }else if(actvPaperType.getText()==null||"".equals(actvPaperType.getText().toString())){
                showToast(R.string.VALID_PAPER_TYPE,Toast.LENGTH_LONG);
            }else{
                iPaperType=getPaperType(actvPaperType.getText().toString());
                if(iPaperType<0){
                    showToast(R.string.VALID_PAPER_TYPE_ID, Toast.LENGTH_LONG);
                }else if("".equals(etPaperNumber.getText().toString())){
                    showToast(R.string.VALID_PAPER_NUMBER, Toast.LENGTH_LONG);
                }else if("".equals(etBankCardNumber.getText().toString())){
                    showToast(R.string.VALID_BANKCARD_NUMBER, Toast.LENGTH_LONG);
                }else if("".equals(etFundPwd.getText().toString())){
                    showToast(R.string.VALID_FUND_PWD, Toast.LENGTH_LONG);
                }else if("".equals(etPhoneBankPwd.getText().toString())&&BANK_NAME.equals(actvBankName.getText().toString())){
                    showToast(R.string.VALID_PHONE_BANK_PWD, Toast.LENGTH_LONG);
                }else{
                    retval=true;
                }
            }
        }

        return retval;
    }

    /**
     * Exact-key lookup in the paper-type map; any text not present, including edited text, returns
     * -1.
     */
    private int getPaperType(String sPaperType) {
        int retVal=-1;
        if(SessionInfo.getPaperTypeMap().containsKey(sPaperType)){
            retVal=SessionInfo.getPaperTypeMap().get(sPaperType);
        }
        return retVal;
    }

    /**
     * Exact-key lookup in the bank map, returning -1 when the name is absent.
     */
    private int getBankId(String sBankName) {
        int retval=-1;

        if(SessionInfo.getBankInfoMap().containsKey(sBankName)){
            retval=SessionInfo.getBankInfoMap().get(sBankName);
        }

        return retval;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replies come back under the sent request code plus one: E2EDetachAcct_Req gives
     * E2EDetachAcct_Rsp and BankInfo_Query_Req gives BankInfo_Query_Res.
     */
    protected Handler MIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SocketService.E2EDetachAcct_Rsp:
                    // The cast assumes whoever posts this code puts an E2EDetachAcctRsp in
                    // msg.obj.
                    IProto.E2EDetachAcctRsp rsp=(IProto.E2EDetachAcctRsp)msg.obj;
                    int retcode=rsp.getRetCode();
                    if(retcode==SocketService.Ret_Success){
                        // On success the retcode is passed back as the activity result and the
                        // screen closes. The toast below still shows the result text either way.
                        setResult(retcode);
                        finish();
                    }
                    try {
                        // If the result-code text lookup throws, the generic unknown-error string
                        // is shown instead.
                        showToast(ResCode.getValue(String.valueOf(retcode)));
                    }catch (Exception ex){
                        showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
                    }
                    break;
                case SocketService.BankInfo_Query_Res:
                    IProto.BankInfoQueryRes pktQryBankInfo=(IProto.BankInfoQueryRes)msg.obj;
                    if(pktQryBankInfo.getRetCode()==SocketService.Ret_Success){
                        // Only a successful reply refreshes the picker from SessionInfo's bank
                        // map; a failed query leaves it as it was.
                        initBankInfo();
                    }
                    break;
                // A what of -1 is handled as a network failure: the progress dialog is closed and
                // a no-network tip is shown.
                case -1:
                    closeProcessDialog();
                    showToast(R.string.TIP_NOT_NETWORK);
                    break;
                // On a request timeout the progress dialog is closed and a timeout message is
                // shown.
                case SocketService.What_TIMEOUT_REQ:
                    closeProcessDialog();
                    showToast(R.string.STATUS_REQ_TIME_OUT);
                    break;
                default:
                    break;
            }
        }
    };


}
