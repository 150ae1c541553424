/*
 * Builds the encrypted request that verifies a user's password for a login session. The raw
 * password is never sent: packet() derives a token with clientPwdCreate. That method hashes the
 * password followed by the account with ShaEncrypt, takes CRC32Helper of the hash text, and
 * applies CaesarCipher to the hash followed by the checksum. The token, SID, login id and account
 * go into IProto.EnergyPwdCertificateReq, which is serialized, encrypted with des3EncodeCBC and
 * framed under SocketService.EnergyPwdCertificate_Req.
 */
package com.dorlabex.goldtrade.client.business.req;

import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.network.core.IOHandler;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.CRC32Helper;
import com.dorlabex.goldtrade.util.CaesarCipher;
import com.dorlabex.goldtrade.util.EncryptHelper;
import com.dorlabex.goldtrade.util.ShaEncrypt;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Package-private fields hold the raw inputs until packet() runs; no password transformation
 * happens at construction.
 */
public class PacketEnergyPwdCertificateReq extends IOHandler implements ReqPacket {

    String SID;
    int LoginId;
    String LoginAccount;
    String Pwd;
    /**
     * The account is stored both for sending as LoginAccount and as the suffix used when hashing
     * the password.
     */
    public PacketEnergyPwdCertificateReq(String sid, int loginId, String account, String pwd){
        SID = sid;
        LoginId = loginId;
        LoginAccount = account;
        Pwd = pwd;
    }

	@Override
	public byte[] packet() throws IOException {
		//组包并获得数据
        IProto.EnergyPwdCertificateReq.Builder builder = IProto.EnergyPwdCertificateReq.newBuilder();
        builder.setSID(SID);
        builder.setLoginId(LoginId);
        builder.setLoginAccount(LoginAccount);
        // Appending the account before hashing makes the same password produce different tokens
        // for different accounts. For example, password "p" with account "a" hashes the string
        // "pa".
        String enPwd = clientPwdCreate(LoginAccount, Pwd);
        builder.setPwd(enPwd);

        //加密获得加密数据
        byte[] body = builder.build().toByteArray();
        // The derived token is already inside the body, so this encryption wraps the whole message
        // again.
        byte[] enbody = null;
        try {
            enbody = EncryptHelper.des3EncodeCBC(body);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //构造数据包
        byte[] header = buildHeader(SocketService.EnergyPwdCertificate_Req, enbody.length).array();
        
        ByteBuffer sendData = null;
        try {
            sendData = write(header,enbody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The full backing array from write is returned.
        return sendData.array();
	}
	
	/**
     * 加密密码.
     * @param account
     * @param pwd
     */
    private String clientPwdCreate(String account, String pwd) {
        //SHA(密码+账号)
        String sha256 = ShaEncrypt.Encrypt(pwd + account, "");
        //CRC32(SHA值)
        String crc32 = CRC32Helper.getCRC32(sha256);
        //密码=CaesarCipher(SHA值+CRC32值)
        return CaesarCipher.encrypt(sha256 + crc32);
    }

}
