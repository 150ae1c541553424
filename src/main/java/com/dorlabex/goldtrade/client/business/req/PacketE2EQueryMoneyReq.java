/*
 * Builds the encrypted packet that queries the balance held at the member's bank. It carries only
 * session, login, customer, user, member and bank numbers plus the fixed Main value, and no
 * passwords. packet() fills an IProto.E2EQueryMoneyReq, writes a debug log line, serializes and
 * encrypts with des3EncodeCBC, then frames the result under SocketService.E2EQueryMoney_Req.
 */
package com.dorlabex.goldtrade.client.business.req;

import android.util.Log;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 银行余额查询请求包
 */
public class PacketE2EQueryMoneyReq extends IOHandler implements ReqPacket {
    /**
     * The same fixed Main value that the money-in and money-out request sends.
     */
    private static final int MAIN = 1;
    private String _SID;
    private int _LoginId;
    private int _CustomerId;
    private int _UserId;
    private int _MemberId;
    private int _BankId;
    /**
     * 银行余额查询请求包.
     * @param _SID 用户唯一标识号
     * @param _LoginId 用户登录后自动生成唯一标识号
     * @param _CustomerId 用户过户标识号
     * @param _UserId 用户标识，登陆帐号
     * @param _MemberId 会员编号
     * @param _BankId 银行编号
     */
    public PacketE2EQueryMoneyReq(String _SID, int _LoginId, int _CustomerId, int _UserId, int _MemberId, int _BankId) {
        // Values are stored unchanged; only _SID can be null, and the protobuf setter would reject
        // that.
        this._SID = _SID;
		this._LoginId = _LoginId;
		this._CustomerId = _CustomerId;
		this._UserId = _UserId;
		this._MemberId = _MemberId;
		this._BankId = _BankId;
		
    }
    
    @Override
    public byte[] packet() throws IOException {
        
        //组包并获得数据
    	IProto.E2EQueryMoneyReq.Builder builder =	IProto.E2EQueryMoneyReq.newBuilder();
    	
    	
        
    	// Every field is set on each call, so repeated calls to packet() build identical messages
    	// from the stored values.
    	builder.setBankId(_BankId);
    	builder.setCustomerId(_CustomerId);
        builder.setLoginId(_LoginId);
    	builder.setMemberId(_MemberId);
        builder.setSID(_SID);
        builder.setUserId(_UserId);
        builder.setMain(MAIN);
    	
        // This logs toString(), which this class does not override. The output therefore comes
        // from the inherited implementation, not from the request fields set above.
        Log.d("PacketE2EQueryMoneyReq", toString());
        
        
        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        // The header below reads enbody.length, which ties the header to the encrypted size.
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //构造数据包
        byte[] header = buildHeader(SocketService.E2EQueryMoney_Req, enbody.length).array();

        ByteBuffer sendData = null;
        try {
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The full backing array from write is returned as the packet bytes.
        return sendData.array();
    }


    
}
