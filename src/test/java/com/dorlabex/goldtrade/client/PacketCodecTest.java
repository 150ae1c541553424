/*
 * Checks the request packets without a network. A PacketLoginReq is built, its first 32 bytes are
 * taken as the header, and the rest is decoded with EncryptHelper.des3DecodeCBC and parsed as an
 * IProto.LoginReq. The key test changes the static EncryptHelper.keystr, so resetKey puts
 * oldKeystr back after every test and the other tests decode with the usual key.
 */
package com.dorlabex.goldtrade.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.dorlabex.goldtrade.client.business.req.PacketLoginReq;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.util.EncryptHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Framing, body encryption and the login password of the request packets. */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

	@After
	public void resetKey() {
		EncryptHelper.keystr = EncryptHelper.oldKeystr;
	}

	private static IProto.LoginReq login(String account, String pwd) throws Exception {
		byte[] data = new PacketLoginReq(account, pwd, "SID-1").packet();
		// Bytes 0 to 31 are the header, and only the bytes after them are encrypted.
		byte[] body = EncryptHelper.des3DecodeCBC(Arrays.copyOfRange(data, 32, data.length));
		return IProto.LoginReq.parseFrom(body);
	}

	@Test
	public void requestIsFramedAndItsBodyParsesBack() throws Exception {
		byte[] data = new PacketLoginReq("alice", "secret", "SID-1").packet();
		ByteBuffer header = ByteBuffer.wrap(data);
		// ByteBuffer reads big-endian by default, so the int at offset 4 must be the whole packet
		// length, header included.
		assertEquals(data.length, header.getInt(4));
		assertEquals(67567617, header.getInt(8));
		IProto.LoginReq req = login("alice", "secret");
		assertEquals("alice", req.getLoginAccount());
		assertEquals("SID-1", req.getSID());
		assertEquals(10, req.getTradeModeGroup(0).getTradeMode());
	}

	@Test
	public void loginPasswordDependsOnAccountAndPassword() throws Exception {
		String pwd = login("alice", "secret").getLoginPwd();
		// The same account and password give the same password field each time, so nothing random
		// goes into it.
		assertEquals(pwd, login("alice", "secret").getLoginPwd());
		assertNotEquals(pwd, login("alice", "secret2").getLoginPwd());
		// The plain password must not appear in the field that is sent.
		assertFalse(pwd.contains("secret"));
	}

	@Test
	public void keySwapStopsOldBodiesUntilReset() throws Exception {
		byte[] body = "quote body".getBytes("UTF-8");
		byte[] enc = EncryptHelper.des3EncodeCBC(body);
		EncryptHelper.keystr = "0123456789ABCDEF0123";
		byte[] dec;
		// With the other key the decode may throw or return other bytes; both count as a mismatch,
		// since null never equals the body.
		try {
			dec = EncryptHelper.des3DecodeCBC(enc);
		} catch (Exception e) {
			dec = null;
		}
		assertFalse(Arrays.equals(body, dec));
		// After setInstanceNull, the body made with the first key decodes again, so this call must
		// restore the usual key.
		CliNetMgr.setInstanceNull();
		assertArrayEquals(body, EncryptHelper.des3DecodeCBC(enc));
	}
}
