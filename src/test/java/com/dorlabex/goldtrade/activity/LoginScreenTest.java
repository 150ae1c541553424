/*
 * Checks the login screen's own input checks and its save-account option under Robolectric. Each
 * refused login is detected from the latest toast's text, compared with the app's validation
 * strings; VailManager.chs as a string passes the captcha check, and the same text with one extra
 * character fails it. The saved-account test logs in for real against AppDriver's server and then
 * builds a second LoginActivity to read the refilled fields.
 */
package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.util.VailManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen's own checks and the saved account. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@After
	public void tearDown() {
		AppDriver.exit();
	}

	@Test
	public void emptyFieldsAndAWrongCaptchaAreRefused() {
		// A single screen serves all three checks; fill overwrites every field before each press.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only one field is wrong in each call, so each toast names just that field's check.
		assertEquals(login.getText(R.string.VALID_LOGIN_ID), toastAfterLogin(login, "", "111111", new String(VailManager.chs)));
		assertEquals(login.getText(R.string.VALID_PASSWORD), toastAfterLogin(login, "demo1", "", new String(VailManager.chs)));
		assertEquals(login.getText(R.string.VALID_LOGIN_VAILCODE), toastAfterLogin(login, "demo1", "111111", new String(VailManager.chs) + "x"));
	}

	@Test
	public void aSavedAccountIsRefilled() throws Exception {
		// Starts AppDriver's server, which this test needs for a real login; the refused logins
		// above run without it.
		AppDriver.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.chkSave_UserInfo)).setChecked(true);
		fill(login, "demo1", "111111", new String(VailManager.chs));
		login.findViewById(R.id.btnLogin).performClick();
		// The account is saved only with the box ticked, and the login may take up to 30 seconds
		// before loginReqOk turns true.
		assertTrue(AppDriver.idleUntil(() -> SocketService.loginReqOk, 30000));

		// A new screen built after the login must read the saved account, password and checkbox
		// state back into its fields.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo1", ((TextView) again.findViewById(R.id.txtLoginId)).getText().toString());
		assertEquals("111111", ((TextView) again.findViewById(R.id.txtloginPwd)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chkSave_UserInfo)).isChecked());
	}

	private static CharSequence toastAfterLogin(Activity login, String account, String pwd, String code) {
		fill(login, account, pwd, code);
		login.findViewById(R.id.btnLogin).performClick();
		// The screens draw their toasts in their own layout, so the text is read from R.id.message
		// inside the toast's view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText();
	}

	private static void fill(Activity login, String account, String pwd, String code) {
		((TextView) login.findViewById(R.id.txtLoginId)).setText(account);
		((TextView) login.findViewById(R.id.txtloginPwd)).setText(pwd);
		((TextView) login.findViewById(R.id.txtVailCode)).setText(code);
	}
}
