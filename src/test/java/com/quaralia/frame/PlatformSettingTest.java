/*
 * Opens the platform setting screen as a user would, by tapping the gear on the login screen after
 * a server has started and the first-start step has been passed. Each test then types an address
 * and taps test or save. It reads the toast shown and the address stored in the config.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOALoginActivity;
import com.quaralia.mobileoa.actys.MOASetPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.OfficeServer;

/** The platform address: the login screen's gear opens the setting screen, which tests and saves it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSettingTest {

	private OfficeServer server;
	private MOASetPlatform screen;
	private EditText address;

	@Before
	public void openFromLogin() throws Exception {
		server = TestSupport.startServer();
		TestSupport.pastFirstStart();
		MOALoginActivity login = Robolectric.buildActivity(MOALoginActivity.class).setup().get();
		TestSupport.click(login, R.id.ivSetPlatform);
		Intent next = shadowOf(login).getNextStartedActivity();
		// The gear must start MOASetPlatform, and the screen under test is built from that very
		// Intent.
		assertEquals(MOASetPlatform.class.getName(), next.getComponent().getClassName());
		screen = Robolectric.buildActivity(MOASetPlatform.class, next).setup().get();
		address = (EditText) screen.findViewById(R.id.etPlatformUrl);
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	@Test
	public void testedAddressIsReportedAndSavedAddressIsKept() {
		// The running server's own base URL is the address that answers.
		address.setText(server.baseUrl());
		TestSupport.click(screen, R.id.btTestConnect);
		TestSupport.waitFor(() -> "连接成功".equals(TestSupport.toastText()));

		TestSupport.click(screen, R.id.btSave);
		// Saving writes the typed address to this config key and closes the screen.
		assertEquals(server.baseUrl(), FrmDBService.getConfigValue("MOAConfigKeys_SAVED_PLATFORM_ADDRESS"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void addressThatDoesNotAnswerFails() {
		// Nothing is expected to answer on port 1, so the test connection reports failure.
		address.setText("http://127.0.0.1:1");
		TestSupport.click(screen, R.id.btTestConnect);
		TestSupport.waitFor(() -> "连接失败".equals(TestSupport.toastText()));
	}

	@Test
	public void emptyAddressIsRefused() {
		address.setText("");
		TestSupport.click(screen, R.id.btTestConnect);
		assertEquals("请输入配置地址", TestSupport.toastText());
		// Clears the first toast so the next assertion sees the one that the save tap showed.
		ShadowToast.reset();
		TestSupport.click(screen, R.id.btSave);
		assertEquals("请输入配置地址", TestSupport.toastText());
		// A refused save leaves the stored address as "".
		assertEquals("", FrmDBService.getConfigValue("MOAConfigKeys_SAVED_PLATFORM_ADDRESS"));
	}
}
