/*
 * Builds the encrypted packet that asks the server to unbind a bank account. Construction only
 * stores twelve identity, bank and password values. packet() fills an IProto.E2EDetachAcctReq,
 * serializes it, encrypts it with EncryptHelper.des3EncodeCBC and frames it under a
 * SocketService.E2EDetachAcct_Req header using the IOHandler helpers. It carries the same fields
 * as the bind request except the settlement category, and the passwords again travel inside the
 * encrypted body unaltered.
 */
package com.dorlabex.goldtrade.client.business.req;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 账户解绑请求包
 */
public class PacketE2EDetachAcctReq extends IOHandler implements ReqPacket {
    private String _SID;
    private int _LoginId;
    private int _CustomerId;
    private int _UserId;
    private int _MemberId;
    private int _BankId;
    private String _BankAcct;
    private String _CustName;
    private int _IdType;
    private String _IdNumber;
    private String _FundPsw;
    private String _BankPsw;
    /**
     * 账户解绑请求包.
     * @param _SID 用户唯一标识号
     * @param _LoginId 用户登录后自动生成唯一标识号
     * @param _CustomerId 用户过户标识号
     * @param _UserId 用户标识，登陆帐号
     * @param _MemberId 会员编号
     * @param _BankId 会员绑定的银行帐号编号
     * @param _BankAcct 用户绑定的银行帐号
     * @param _CustName 用户绑定的银行帐号姓名
     * @param _IdType 用户绑定的银行帐号证件类型
     * @param _IdNumber 用户绑定的银行帐号证件号码
     * @param _FundPsw 客户资金密码
     * @param _BankPsw 客户银行密码
     */
    public PacketE2EDetachAcctReq(String _SID, int _LoginId, int _CustomerId, int _UserId, int _MemberId, 
    		int _BankId, String _BankAcct, String _CustName,int _IdType,String _IdNumber, String _FundPsw, String _BankPsw) {
        // Each parameter is stored in the private field of the same name, unchanged and unchecked.
        this._SID = _SID;
		this._LoginId = _LoginId;
		this._CustomerId = _CustomerId;
		this._UserId = _UserId;
		this._MemberId = _MemberId;
		this._BankId = _BankId;
		this._BankAcct = _BankAcct;
		this._CustName = _CustName;
		this._IdType = _IdType;
		this._IdNumber = _IdNumber;
		this._FundPsw = _FundPsw;
		this._BankPsw = _BankPsw;
    }
    
    @Override
    public byte[] packet() throws IOException {
        //组包并获得数据
        IProto.E2EDetachAcctReq.Builder builder =
        		IProto.E2EDetachAcctReq.newBuilder();
        // All twelve fields are set unconditionally. Because protobuf string setters reject null,
        // the SID, account, name, id number and both passwords must all be non-null.
        builder.setSID(_SID);
        builder.setLoginId(_LoginId);
        builder.setCustomerId(_CustomerId);
        builder.setUserId(_UserId);
        builder.setMemberId(_MemberId);
        builder.setBankId(_BankId);
        builder.setBankAcct(_BankAcct);
        builder.setCustName(_CustName);
        builder.setIdType(_IdType);
        builder.setIdNumber(_IdNumber);
        builder.setFundPsw(_FundPsw);
        builder.setBankPsw(_BankPsw);
        

        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        // The ciphertext produced here is both the payload and the source of the length written
        // into the header.
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //构造数据包
        byte[] header = buildHeader(SocketService.E2EDetachAcct_Req, enbody.length).array();

        ByteBuffer sendData = null;
        try {
            // The header bytes come first and the encrypted body follows.
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The full backing array of the buffer built by write is returned as the packet.
        return sendData.array();
    }
}
