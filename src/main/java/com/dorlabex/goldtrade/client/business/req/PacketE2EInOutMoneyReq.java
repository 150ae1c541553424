/*
 * Builds the encrypted packet for a real-time bank money-in or money-out operation, with
 * _OperateType giving the operation and _Amount the sum. Unlike the bind and unbind requests,
 * packet() first passes the passwords through enPwd, which Base64-encodes the password bytes and
 * then applies CaesarCipher.encrypt. Only after that is the IProto.E2EInOutMoneyReq serialized,
 * encrypted as a whole with des3EncodeCBC and framed under SocketService.E2EInOutMoney_Req.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Base64;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.CaesarCipher;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 银行实时出入金请求包
 */
public class PacketE2EInOutMoneyReq extends IOHandler implements ReqPacket {
    /**
     * A fixed value sent as the Main field of every request; the class never changes it.
     */
    private static final int MAIN = 1;
    private String _SID;
    private int _LoginId;
    private int _CustomerId;
    private int _UserId;
    private int _MemberId;
    private int _BankId;
    private int _OperateType;
    private int _Currency;
    private double _Amount;
    private String _FundPsw;
    private String _BankPsw;
    /**
     * 银行实时出入金请求包.
     * @param _SID 用户唯一标识号
     * @param _LoginId 用户登录后自动生成唯一标识号
     * @param _CustomerId 用户过户标识号
     * @param _UserId 用户标识，登陆帐号
     * @param _MemberId 会员编号
     * @param _BankId 会员绑定的银行帐号编号
     * @param _OperateType 操作类别
     * @param _Currency 币种
     * @param _Amount 金额
     * @param _FundPsw 客户资金密码
     * @param _BankPsw 客户银行密码
     */
    public PacketE2EInOutMoneyReq(String _SID, int _LoginId, int _CustomerId, int _UserId, int _MemberId, 
    		int _BankId, int _OperateType, int _Currency,double _Amount, String _FundPsw, String _BankPsw) {
        this._SID = _SID;
		this._LoginId = _LoginId;
		this._CustomerId = _CustomerId;
		this._UserId = _UserId;
		this._MemberId = _MemberId;
		this._BankId = _BankId;
		this._OperateType = _OperateType;
		this._Currency = _Currency;
		this._Amount = _Amount;
		this._FundPsw = _FundPsw;
		this._BankPsw = _BankPsw;
		
    }
    
    @Override
    public byte[] packet() throws IOException {
        
        //组包并获得数据
    	IProto.E2EInOutMoneyReq.Builder builder =	IProto.E2EInOutMoneyReq.newBuilder();
    	
    	// Setters run in alphabetical order here, which has no effect on the serialized result
    	// since protobuf orders fields by number.
    	builder.setAmount(_Amount);
    	builder.setBankId(_BankId);
    	// The bank password is optional. When it is null or empty the field is left unset and
    	// absent from the message. The fund password, by contrast, is always set.
    	if (!(_BankPsw == null || "".equals(_BankPsw))) {
    		builder.setBankPsw(enPwd(_BankPsw));
		}
        
    	builder.setCurrency(_Currency);
    	builder.setCustomerId(_CustomerId);
        // A null fund password becomes an empty string through enPwd instead of reaching the
        // setter as null.
        builder.setFundPsw(enPwd(_FundPsw));
        builder.setLoginId(_LoginId);
    	builder.setMemberId(_MemberId);
        builder.setOperateType(_OperateType);
        builder.setSID(_SID);
        builder.setUserId(_UserId);
        builder.setMain(MAIN);
    	
        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        // Encryption covers the whole message, so the passwords are obscured twice: by enPwd and
        // then by des3EncodeCBC.
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //构造数据包
        byte[] header = buildHeader(SocketService.E2EInOutMoney_Req, enbody.length).array();

        ByteBuffer sendData = null;
        try {
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sendData.array();
    }

    /**
     * 加密密码：Base64编码后再做凯撒加密，null时返回空串.
     * @param pwd
     */
    private String enPwd(String pwd) {
        // An empty string is the result for null input, so callers always get a non-null value.
        String title = "";
        if (pwd == null) {
            return title;
        }
        
        // getBytes() with no argument uses the platform default charset, so for non-ASCII
        // passwords the Base64 text depends on that charset.
        byte base[] = pwd.getBytes();
        // NO_WRAP keeps the Base64 text on one line with no trailing newline. For example, "abc"
        // becomes "YWJj" before the Caesar step.
        String strBase64 = new String(Base64.encode(base, Base64.NO_WRAP));
        // The Caesar step works on the Base64 text, not on the raw password.
        title  = CaesarCipher.encrypt(strBase64);
        return title;
    }
    
}
