/*
 * Robolectric tests of the first start. startWithDisclaimer clears the stored answer, builds
 * MainActivity and waits for its dialog, and each test then presses one of the dialog's buttons.
 * Agreeing must store agree=true through FileManager, finish the screen and start
 * MobileTraderWindow with from=main; with no one logged in, that window finishes at once and
 * starts LoginActivity. Refusing must finish the screen, start nothing and store no agreement.
 */
package com.dorlabex.goldtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dorlabex.goldtrade.AppDriver;
import com.dorlabex.goldtrade.cfg.ConfigurationManager;
import com.dorlabex.goldtrade.io.FileManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start screen: config.xml, the disclaimer and its two answers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void agreeStoresTheAnswerAndGoesOnToHomeThenLogin() throws Exception {
		MainActivity main = startWithDisclaimer();
		// Values that must already be loaded from config.xml by the time the dialog shows.
		assertEquals("http://127.0.0.1:18080/update.xml",
				ConfigurationManager.getConfigurationManager().getPersonality().getUpdateSetting().getUrl());
		assertEquals(1, ConfigurationManager.getConfigurationManager().getDBVersion());
		InputStream in = main.getAssets().open("usrif.txt");
		// The dialog text must equal the whole usrif.txt asset, read as UTF-8.
		assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the results are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FileManager.getFileManager().readInit().contains("agree=true"));
		assertTrue(main.isFinishing());
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(MobileTraderWindow.class.getName(), home.getComponent().getClassName());
		assertEquals("main", home.getStringExtra("from"));

		// No one is logged in, so the home window hands over to the login screen.
		MobileTraderWindow window = Robolectric.buildActivity(MobileTraderWindow.class, home).setup().get();
		assertTrue(window.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(window).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notAgreeClosesTheApp() {
		MainActivity main = startWithDisclaimer();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(FileManager.getFileManager().readInit().contains("agree=true"));
	}

	/** A first start: no answer stored yet, so MainActivity shows the disclaimer. */
	private static MainActivity startWithDisclaimer() {
		// When no FileManager exists yet, the write that clears a stored answer is skipped.
		if (FileManager.getFileManager() != null) {
			FileManager.getFileManager().writeInit("");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog is not there right after setup, so the test waits up to 10000 ms for it.
		assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
		return main;
	}
}
