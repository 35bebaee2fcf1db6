/*
 * Robolectric tests drive the login flow against an OfficeServer started fresh for each test. Each
 * test checks two things: the activity the app starts next, and the values FrmDBService stores
 * under the MOAConfigKeys_* keys. Covered are a normal login, a wrong password, an empty password,
 * the owner checkbox and logout, which is followed by a new start of the init screen.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAInitActivity;
import com.quaralia.mobileoa.actys.MOALoginActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.njjh.myproject.NJJH_MyProjectListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.OfficeServer;

/** Logging in (the platform check, then the OA login), owner login and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Started in openLogin before the login activity is built, and stopped in stopServer after
	 * every test.
	 */
	private OfficeServer server;
	private MOALoginActivity login;

	@Before
	public void openLogin() throws Exception {
		server = TestSupport.startPlatform();
		login = Robolectric.buildActivity(MOALoginActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	@Test
	public void userLogsInAndTheMainScreenOpens() {
		// TestSupport.logIn gives the intent of the next started activity, or null when the login
		// is refused, as the two failure tests assert.
		Intent next = TestSupport.logIn(login, "zhangsan", "111111");
		assertEquals(MOAMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u-0001-zhangsan", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		assertEquals("张三", FrmDBService.getConfigValue("MOAConfigKeys_DisplayName"));
		assertEquals("1", FrmDBService.getConfigValue("MOAConfigKeys_ISLogin"));
		// the platform hands on the OA interface address
		assertEquals(server.baseUrl(), FrmDBService.getConfigValue("MOAConfigKeys_Interface_Address"));
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		assertNull(TestSupport.logIn(login, "zhangsan", "wrong"));
		assertEquals("用户名或密码错误", TestSupport.toastText());
		// A refused login leaves the user guid as an empty string rather than unset.
		assertEquals("", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
	}

	@Test
	public void emptyFieldsAreRefused() {
		// Only the password is empty here, and that is already enough for the refusal message.
		assertNull(TestSupport.logIn(login, "zhangsan", ""));
		assertEquals("请输入用户名和密码", TestSupport.toastText());
	}

	@Test
	public void ownerSeesTheProjectPage() {
		((CheckBox) login.findViewById(R.id.cb_owner)).setChecked(true);
		// With cb_owner checked, the phone number serves as password and the login leads to the
		// project list page instead of MOAMainActivity.
		Intent next = TestSupport.logIn(login, "zhaoliu", "13800000001");
		assertEquals(NJJH_MyProjectListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("我的项目", next.getStringExtra("PAGE_TITLE"));
		NJJH_MyProjectListActivity page = Robolectric.buildActivity(NJJH_MyProjectListActivity.class, next).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// Only the prefix is compared, so anything the page appends after the path does not affect
		// the check.
		assertTrue(url, url.startsWith(server.baseUrl() + "/owner/projects"));
		assertEquals("我的项目", page.getNbBar().nbTitle.getText().toString());
	}

	@Test
	public void logoutClearsTheUserAndTheNextStartGoesToLogin() throws Exception {
		TestSupport.logIn(login, "zhangsan", "111111");
		MOASettingActivity settings = Robolectric.buildActivity(MOASettingActivity.class).setup().get();
		TestSupport.click(settings, R.id.quitButton);
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(MOALoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", FrmDBService.getConfigValue("MOAConfigKeys_UserGuid"));
		// Logout sets ISLogin to "0", which the init screen below reads as logged out.
		assertEquals("0", FrmDBService.getConfigValue("MOAConfigKeys_ISLogin"));

		TestSupport.grantPermissions();
		MOAInitActivity init = Robolectric.buildActivity(MOAInitActivity.class).setup().get();
		// The main looper is advanced 2000 ms so the init screen's delayed step runs; it then
		// finishes and starts the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(init.isFinishing());
		assertEquals(MOALoginActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
	}
}
