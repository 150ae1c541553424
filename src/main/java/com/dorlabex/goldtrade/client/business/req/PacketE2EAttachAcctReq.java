/*
 * Builds the encrypted network packet for binding a bank account. The constructor only stores
 * thirteen identity, bank and password values. packet() copies them into an
 * IProto.E2EAttachAcctReq message and serializes it. It then encrypts the bytes with
 * EncryptHelper.des3EncodeCBC and uses the inherited IOHandler helpers buildHeader and write to
 * put a SocketService.E2EAttachAcct_Req header in front of the ciphertext. The fund and bank
 * passwords go into the message exactly as given; only the serialized body as a whole is
 * encrypted.
 */
package com.dorlabex.goldtrade.client.business.req;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 账户绑定请求包
 */
public class PacketE2EAttachAcctReq extends IOHandler implements ReqPacket{
    /**
     * 入参
     */
    //用户唯一标识号
    String _sid;
    //用户登录后自动生成唯一标识号
    int _loginId;
    //用户过户标识号
    int _customerId;
    //用户标识，登陆帐号
    int _userId;
    //会员编号
    int _memberId;
    //会员绑定的银行帐号编号
    int _bankId;
    //结算类别
    int _reckonFlag;
    //用户绑定的银行帐号
    String _bankAcct;
    //用户绑定的银行帐号姓名
    String _custName;
    //用户绑定的银行帐号证件类型
    int _idType;
    //用户绑定的银行帐号证件号码
    String _idNumber;
    //资金密码
    String _fundPsw;
    //银行密码
    String _bankPsw;


    /**
     * 账户绑定请求包
     * @param sid 用户唯一标识号
     * @param _loginId 用户登录后自动生成唯一标识号
     * @param _customerId 用户过户标识号
     * @param _userId 用户标识，登陆帐号
     * @param _memberId 会员编号
     * @param _bankId 会员绑定的银行帐号编号
     * @param _reckonFlag 结算类别
     * @param _bankAcct 用户绑定的银行帐号
     * @param _custName 用户绑定的银行帐号姓名
     * @param _idType 用户绑定的银行帐号证件类型
     * @param _idNumber 用户绑定的银行帐号证件号码
     * @param _fundPsw 客户资金密码
     * @param _bankPsw 客户银行密码
     */
    public PacketE2EAttachAcctReq(String sid,int _loginId,int _customerId,int _userId,int _memberId,
            int _bankId,int _reckonFlag, String _bankAcct, String _custName, int _idType, String _idNumber,
            String _fundPsw, String _bankPsw){
        // The sid parameter lands in _sid, and every other parameter maps one to one onto the
        // field of the same name. No value is checked or copied here, so all validation is left to
        // the caller.
        this._sid = sid;
        this._loginId = _loginId;
        this._customerId = _customerId;
        this._userId = _userId;
        this._memberId = _memberId;
        this._bankId = _bankId;
        this._reckonFlag = _reckonFlag;
        this._bankAcct = _bankAcct;
        this._custName = _custName;
        this._idType = _idType;
        this._idNumber = _idNumber;
        this._fundPsw = _fundPsw;
        this._bankPsw = _bankPsw;
    }

    @Override
    public byte[] packet() throws IOException {
        //组包并获得数据
        IProto.E2EAttachAcctReq.Builder builder = IProto.E2EAttachAcctReq.newBuilder();
        // Every field is set unconditionally, including _reckonFlag and both passwords. Generated
        // protobuf setters throw NullPointerException for a null String, so every String argument
        // must be non-null by the time packet() runs.
        builder.setSID(_sid);
        builder.setLoginId(_loginId);
        builder.setCustomerId(_customerId);
        builder.setUserId(_userId);
        builder.setMemberId(_memberId);
        builder.setBankId(_bankId);
        builder.setReckonFlag(_reckonFlag);
        builder.setBankAcct(_bankAcct);
        builder.setCustName(_custName);
        builder.setIdType(_idType);
        builder.setIdNumber(_idNumber);
        builder.setFundPsw(_fundPsw);
        builder.setBankPsw(_bankPsw);

        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        // The header is given the ciphertext length, not the plain body length. That tells the
        // receiver how many encrypted bytes follow the header.
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //构造数据包
        byte[] header = buildHeader(SocketService.E2EAttachAcct_Req, enbody.length).array();

        ByteBuffer sendData = null;
        try {
            // write joins the header and the encrypted body into a single ByteBuffer in that
            // order.
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ByteBuffer.array() returns the whole backing array whatever the position or limit. The
        // returned packet is therefore exactly the buffer that write allocated.
        return sendData.array();
    }
}
