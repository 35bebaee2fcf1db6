/*
 * Robolectric tests of the main screen that appears after login, run against an OfficeServer that
 * is started before and stopped after each test. Each test logs in through TestSupport.logIn and
 * builds MOAMainActivity from the returned Intent. Some tests first change stored config values to
 * steer what the screen does on opening: the privacy dialog and the check of the stored password.
 * The helpers read the tab bar's children by index and report which screen a tap recorded as
 * started.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOACollectionActivity;
import com.quaralia.mobileoa.actys.MOALoginActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOAUserInfoShowActivity;
import com.quaralia.mobileoa.frgs.FrmContactsFragment;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.frgs.MOALeftMenuFragment;
import com.quaralia.mobileoa.widget.SecretDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.OfficeServer;

/** The main screen after logging in: drawer, tab bar, the login re-check, back to leave, the left menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private OfficeServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startPlatform();
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	private static MOAMainActivity open(Intent intent) {
		return Robolectric.buildActivity(MOAMainActivity.class, intent).setup().get();
	}

	private static View tab(MOAMainActivity main, int index) {
		return ((LinearLayout) main.findViewById(R.id.llTabbar)).getChildAt(index);
	}

	private static TextView tabTitle(MOAMainActivity main, int index) {
		return tab(main, index).findViewById(R.id.tabTitle);
	}

	/** The screen a tap on the view started. */
	private static String tapOpens(MOAMainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mainScreenHasTheDrawerAndTheTabsWithAppsSelected() {
		Intent intent = TestSupport.logIn("zhangsan", "111111");
		// The config value is set after login but before the screen is built; with it at "0", the
		// latest dialog is the SecretDialog.
		FrmDBService.setConfigValue("secretagree", "0");
		MOAMainActivity main = open(intent);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SecretDialog);
		FragmentManager fm = main.getFragmentManager();
		assertTrue(fm.findFragmentById(R.id.id_left_menu) instanceof MOALeftMenuFragment);
		String[] titles = {"提醒", "应用", "通讯录", "消息"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], tabTitle(main, i).getText().toString());
		}
		// The selected tab's title uses the tab_bg color, and on opening the selected tab is 应用,
		// at index 1.
		int selected = main.getResources().getColor(R.color.tab_bg);
		assertEquals(selected, tabTitle(main, 1).getCurrentTextColor());
		Fragment apps = fm.findFragmentByTag(FrmMainAppFragment.class.getName());
		assertTrue(apps.isVisible());
		// The contacts fragment is not added until its tab is first tapped.
		assertNull(fm.findFragmentByTag(FrmContactsFragment.class.getName()));

		tab(main, 2).performClick();
		// Idling the main looper runs the pending fragment transaction before the fragments are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment contacts = fm.findFragmentByTag(FrmContactsFragment.class.getName());
		assertTrue(contacts.isVisible());
		// Switching tabs hides the other fragment instead of removing it, so the same apps
		// instance becomes visible again.
		assertTrue(apps.isHidden());
		assertEquals(selected, tabTitle(main, 2).getCurrentTextColor());
		tab(main, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(apps.isVisible());
		assertTrue(contacts.isHidden());
	}

	@Test
	public void refusedLoginCheckLeadsBackToLogin() {
		Intent intent = TestSupport.logIn("zhangsan", "111111");
		// the password was changed elsewhere: the stored hash no longer matches
		FrmDBService.setConfigValue("MOAConfigKeys_Psw", "e10adc3949ba59abbe56e057f20f883e");
		// Opening the screen checks the login again with the server and shows an error dialog when
		// it is refused.
		MOAMainActivity main = open(intent);
		// The refusal arrives asynchronously, and other dialogs may be shown too, so the test
		// waits for the one with this message.
		TestSupport.waitFor(() -> dialogSaying("用户名或密码错误") != null);
		dialogSaying("用户名或密码错误").findViewById(R.id.btConfirm).performClick();
		assertEquals(MOALoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Confirming the dialog starts the login screen, finishes the main screen and stores
		// MOAConfigKeys_ISLogin as "0".
		assertTrue(main.isFinishing());
		assertEquals("0", FrmDBService.getConfigValue("MOAConfigKeys_ISLogin"));
	}

	/** The shown dialog with this message: other screens' dialogs may show meanwhile. */
	private static Dialog dialogSaying(String message) {
		// Goes through every shown dialog and returns the first whose messageItem text equals the
		// message; dialogs without that view are skipped.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = dialog.findViewById(R.id.messageItem);
			if (text != null && message.contentEquals(text.getText())) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void backTwiceLeaves() {
		MOAMainActivity main = open(TestSupport.logIn("zhangsan", "111111"));
		// The same ACTION_DOWN back event is dispatched twice; the first one only shows a toast,
		// and the second one finishes the screen.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", TestSupport.toastText());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void leftMenuShowsTheUserAndOpensItsScreens() {
		MOAMainActivity main = open(TestSupport.logIn("zhangsan", "111111"));
		assertEquals("张三", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
		assertEquals("移动办公平台V1.0", ((TextView) main.findViewById(R.id.tvInfo)).getText().toString());
		// the stand-in's photo is 96 px wide, the placeholder 48
		ImageView head = main.findViewById(R.id.headImageView);
		// The photo loads asynchronously, so the test waits for its width before tapping the head
		// image.
		TestSupport.waitFor(() -> head.getDrawable().getIntrinsicWidth() == 96);
		// Each tapOpens reads the Intent that its own tap recorded, so the three checks do not mix
		// up their screens.
		assertEquals(MOAUserInfoShowActivity.class.getName(), tapOpens(main, R.id.headImageView));
		assertEquals(MOASettingActivity.class.getName(), tapOpens(main, R.id.setItem));
		assertEquals(MOACollectionActivity.class.getName(), tapOpens(main, R.id.collectionItem));
	}

	@Test
	public void afterLoggingOutAndInAgainTheNewMainScreenShowsTheApps() {
		MOAMainActivity first = open(TestSupport.logIn("zhangsan", "111111"));
		// The settings screen is built without an Intent; its quit button finishes the main screen
		// that is already open.
		MOASettingActivity settings = Robolectric.buildActivity(MOASettingActivity.class).setup().get();
		TestSupport.click(settings, R.id.quitButton);
		assertTrue(first.isFinishing());
		MOAMainActivity second = open(TestSupport.logIn("zhangsan", "111111"));
		// The second main screen opens on the apps fragment with its grid shown, like the first
		// one did.
		assertTrue(second.getFragmentManager().findFragmentByTag(FrmMainAppFragment.class.getName()).isVisible());
		assertTrue(second.findViewById(R.id.gv).isShown());
	}
}
