/*
 * Each test opens the main grid for a logged-in user, finds a module by name through the icon
 * adapter's list, and follows the screen that the tap starts. One test switches a module off in
 * app management. After the main activity is paused and resumed, it checks that the grid drops the
 * module and that the switch is stored under the current user's key only. The other two wait for
 * an install intent (ACTION_VIEW with the APK MIME type) and compare the saved file with the bytes
 * the server holds for that guid.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAAppExtendActivity;
import com.quaralia.mobileoa.actys.MOACommonAppActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.adapter.MOAIconAdapter;
import com.quaralia.mobileoa.model.MOAAppConfigModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import standin.FileService;
import standin.OfficeServer;

/** Showing or hiding grid modules per user; the common apps and a third-party module install their APKs. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	/**
	 * The MIME type of an Android package, which the installer intent must carry.
	 */
	private static final String APK = "application/vnd.android.package-archive";

	private OfficeServer server;
	/**
	 * The controller is kept, not only the activity, so a test can pause and resume the activity.
	 */
	private ActivityController<MOAMainActivity> main;
	private GridView grid;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startPlatform();
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	private void openGrid(String loginId, String password) {
		main = Robolectric.buildActivity(MOAMainActivity.class, TestSupport.logIn(loginId, password)).setup();
		grid = main.get().findViewById(R.id.gv);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0);
	}

	/** Taps the module of that name; the screen it started, or null. */
	private Intent tapModule(String name) {
		MOAIconAdapter adapter = (MOAIconAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The match is on moduleName, so the lookup does not depend on grid position, and the
			// first match wins.
			if (((MOAAppConfigModel) adapter.list.get(i)).moduleName.equals(name)) {
				// The view is passed as null; the tap is located by position, which also serves as
				// the id.
				grid.performItemClick(null, i, i);
				return shadowOf(main.get()).getNextStartedActivity();
			}
		}
		// Null means no module has that name.
		return null;
	}

	private boolean gridShows(String name) {
		for (Object m : ((MOAIconAdapter) grid.getAdapter()).list) {
			if (((MOAAppConfigModel) m).moduleName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void appManagementHidesAModuleForThisUserAndTheGridFollows() throws Exception {
		openGrid("zhangsan", "111111");
		MOAAppExtendActivity extend = Robolectric.buildActivity(MOAAppExtendActivity.class, tapModule("应用管理")).setup().get();
		ListView apps = extend.findViewById(R.id.appList);
		// every module but the last (添加应用), each switched on
		assertEquals(17, apps.getAdapter().getCount());
		android.view.View schedule = apps.getAdapter().getView(2, null, apps);
		assertEquals("日程安排", ((TextView) schedule.findViewById(R.id.tvAppTitle)).getText().toString());
		Switch toggle = schedule.findViewById(R.id.toggleApp);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// back on the grid
		main.pause().resume();
		assertEquals(17, grid.getAdapter().getCount());
		assertFalse(gridShows("日程安排"));
		// the switch is kept for this user only
		assertEquals("0", FrmDBService.getConfigValue("u-0001-zhangsanschedule"));
		// The other user's key has no value, so the switch did not carry over to other users.
		assertEquals("", FrmDBService.getConfigValue("u-0002-lisischedule"));
	}

	private byte[] apk(String guid) {
		// The bytes the server holds for that file guid, which are the expected content of the
		// saved APK.
		return FileService.bytes(DownloadTest.file(server, guid));
	}

	private static Intent waitInstaller(Activity activity) {
		// Download and install take time, so the longer wait is used; peek leaves the intent in
		// the queue for the next line to take.
		DownloadTest.waitLong(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		return install;
	}

	@Test
	public void commonAppsShowTheirIconsAndATapDownloadsAndInstallsTheApk() throws Exception {
		openGrid("zhangsan", "111111");
		MOACommonAppActivity common = Robolectric.buildActivity(MOACommonAppActivity.class, tapModule("常用应用")).setup().get();
		ListView apps = common.findViewById(R.id.appList);
		TestSupport.waitFor(() -> apps.getAdapter() != null && apps.getChildCount() == 3);
		assertEquals("移动签章", ((TextView) apps.getChildAt(1).findViewById(R.id.tvAppTitle)).getText().toString());
		// the icon comes from the platform's icon folder (72 px)
		ImageView icon = apps.getChildAt(1).findViewById(R.id.ivIcon);
		TestSupport.waitFor(() -> icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() == 72);
		// a name leading out of the apps folder is refused; the next tap's APK is the one installed
		apps.performItemClick(apps.getChildAt(2), 2, 2);
		apps.performItemClick(apps.getChildAt(1), 1, 1);
		Intent install = waitInstaller(common);
		assertTrue(install.getData().getPath().endsWith("/apps/移动签章.apk"));
		assertArrayEquals(apk("apk-0001-sign"), Files.readAllBytes(new File(AppUtil.getStoragePath() + "/apps/移动签章.apk").toPath()));
		assertFalse(new File(AppUtil.getStoragePath() + "/旧版助手.apk").exists());
	}

	@Test
	public void thirdPartyModuleNotInstalledDownloadsFromItsAppStoreUrl() throws Exception {
		openGrid("zhangsan", "111111");
		tapModule("移动签章");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The module is not installed, so a dialog asks whether to download its APK, and accepting
		// it starts the download.
		assertEquals("是否下载mobilesign.apk?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = waitInstaller(main.get());
		assertTrue(install.getData().getPath().endsWith("/apps/mobilesign.apk"));
		assertArrayEquals(apk("apk-0001-sign"), Files.readAllBytes(new File(AppUtil.getStoragePath() + "/apps/mobilesign.apk").toPath()));
	}
}
