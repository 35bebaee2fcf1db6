/*
 * Robolectric tests of the settings screen and the screens that its list rows open, each run
 * against a local office server with zhangsan logged in. tapRow clicks a row by position and
 * returns the intent that it started, and the test builds the next activity from that intent; as
 * used here, positions 0 to 8 open push settings, theme, security, sync, cache, feedback, update,
 * about and the privacy page. The tests check the screens alongside the app's own configuration
 * store (FrmDBService) and the server's snapshot. The push test connects its own MQTT client to a
 * broker on localhost port 1883 to see the pushes that the app also receives. The update test
 * restarts the server with edited data, so the field always holds the server that is current.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.frame.actys.FrmInputActivity;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.actys.MOAAboutActivity;
import com.quaralia.mobileoa.actys.MOAInitActivity;
import com.quaralia.mobileoa.actys.MOAIntroActivity;
import com.quaralia.mobileoa.actys.MOALoginActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOASecuritySettingActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOASettingMessagePushActivity;
import com.quaralia.mobileoa.actys.MOAThemeSetActivity;
import com.quaralia.mobileoa.actys.SecretActivity;
import com.quaralia.mqtt.EpointMqttController;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import bratania.android.lockpattern.LockPatternActivity;
import standin.OfficeServer;

/** Settings: push settings, theme, lock pattern, sync and cache, feedback, update, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Reassigned in the update test, so stopServer stops whichever server is current.
	 */
	private OfficeServer server;

	@Before
	public void logIn() throws Exception {
		server = TestSupport.startPlatform();
		TestSupport.logIn("zhangsan", "111111");
	}

	@After
	public void stopServer() {
		EpointMqttController.setNull();
		TestSupport.stop(server);
	}

	private static MOASettingActivity settings() {
		// A new screen each time, so it reads the values stored so far and the theme of whoever is
		// logged in.
		return Robolectric.buildActivity(MOASettingActivity.class).setup().get();
	}

	/** Taps the settings row; the screen it started, or null. */
	private static Intent tapRow(MOASettingActivity settings, int position) {
		ListView list = settings.findViewById(R.id.setListView);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Runs the handlers the click posted before checking what was started;
		// getNextStartedActivity consumes that intent and returns null when nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	private static String rowTips(MOASettingActivity settings, int position) {
		ListView list = settings.findViewById(R.id.setListView);
		// The row's tips text, such as the version or the cache size.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tipsItem)).getText().toString();
	}

	/** Logs out from the settings and logs the user in; a settings screen of the new user. */
	private static MOASettingActivity logOutAndIn(String loginId, String password) {
		MOASettingActivity settings = settings();
		TestSupport.click(settings, R.id.quitButton);
		// The quit button leads to the login screen, and logging in as the new user leads to the
		// main screen.
		assertEquals(MOALoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MOAMainActivity.class.getName(), TestSupport.logIn(loginId, password).getComponent().getClassName());
		// Built after the login so that it belongs to the new user.
		return settings();
	}

	private static Switch switchOf(Activity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void pushSettingsAreSavedAndAPushFollowsThem() throws Exception {
		// another user on a device of its own: pushes of other test runs on the shared broker go to others
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"settings-test-device");
		MOASettingActivity settings = logOutAndIn("wangwu", "123456");
		MOASettingMessagePushActivity push = Robolectric.buildActivity(MOASettingMessagePushActivity.class,
				tapRow(settings, 0)).setup().get();
		// ids and keys are parallel arrays, so index i pairs each switch with its config key.
		int[] ids = { R.id.switchSound, R.id.switchViba, R.id.switchMicroBackReceive, R.id.switchNotify };
		String[] keys = { "MOAConfigKeys_MESSAGEPUSH_SET_SOUND", "MOAConfigKeys_MESSAGEPUSH_MESSAGEPUSH_SET_VIBA",
				"MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE", "MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY" };
		assertTrue(push.findViewById(R.id.rl_wxx).isShown());
		for (int i = 0; i < ids.length; i++) {
			// Every switch starts on; once it is turned off, the test expects "1" stored under its
			// key.
			assertTrue(switchOf(push, ids[i]).isChecked());
			switchOf(push, ids[i]).setChecked(false);
			assertEquals("1", FrmDBService.getConfigValue(keys[i]));
		}
		// The sub-settings hide once the notify switch is off.
		assertFalse(push.findViewById(R.id.subSetItem).isShown());
		// A rebuilt screen reads the saved state back, so both switches stay off.
		push = Robolectric.buildActivity(MOASettingMessagePushActivity.class).setup().get();
		assertFalse(switchOf(push, R.id.switchNotify).isChecked());
		assertFalse(switchOf(push, R.id.switchSound).isChecked());

		// the push service, and a watch on the broker that sees the pushes as the app does
		Robolectric.buildService(FrmMqttService.class).create().startCommand(0, 0);
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "02".equals(i.getStringExtra("MQTTSTATE"))));
		// The subscription callback runs on the MQTT client's thread while waitFor reads the list,
		// so a concurrent list is used.
		List<String> seen = new CopyOnWriteArrayList<String>();
		// A random client id keeps parallel runs on the broker from displacing each other.
		MqttClient watch = new MqttClient("tcp://127.0.0.1:1883", "settings-test-" + UUID.randomUUID(), new MemoryPersistence());
		watch.connect();
		watch.subscribe("EpointAllClientTopic", 1, (topic, m) -> seen.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
		// pushNewest returns the pushed text, and the watch waits until it arrives on the
		// broadcast topic.
		String mail = server.pushNewest("u-0003-wangwu", "2");
		TestSupport.waitFor(() -> seen.contains(mail));
		watch.disconnect();
		watch.close();
		// the app's client got it at the same time and drops it at once
		Thread.sleep(2000);
		switchOf(push, R.id.switchNotify).setChecked(true);
		// This push is sent after notify is turned on, so it should be the one that shows.
		String todo = server.pushNewest("u-0003-wangwu", "1");
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		List<Notification> shown = new ArrayList<Notification>();
		// The list is rebuilt on every poll; assertNotEquals fails at once if any notification
		// shows 请提交本周工作总结, with the first push's text as its message.
		TestSupport.waitFor(() -> {
			shown.clear();
			for (Notification n : notifications.getAllNotifications()) {
				String text = shadowOf(n).getContentText().toString();
				assertNotEquals(mail, "请提交本周工作总结", text);
				if (text.equals("关于开展网络安全检查的通知")) {
					shown.add(n);
				}
			}
			return !shown.isEmpty();
		});
		// Exactly one notification carries the second push's text.
		assertEquals(todo, 1, shown.size());
		// sound and vibration stay off
		assertEquals(0, shown.get(0).defaults);
	}

	@Test
	public void chosenThemeColoursTheNavigationBarsOfThisUser() {
		// Row 1 opens the theme list.
		MOAThemeSetActivity themes = Robolectric.buildActivity(MOAThemeSetActivity.class, tapRow(settings(), 1))
				.setup().get();
		ListView list = themes.findViewById(R.id.themeListView);
		assertEquals(6, list.getAdapter().getCount());
		// Tapping the third theme stores theme_red under a key that includes the user's guid.
		list.getAdapter().getView(2, null, list).findViewById(R.id.themeBgItem).performClick();
		assertEquals("theme_red", FrmDBService.getConfigValue("FrmConfigKeys_ThemeId:u-0001-zhangsan"));
		// Only the chosen theme shows its tick.
		for (int i = 0; i < 6; i++) {
			View tick = list.getAdapter().getView(i, null, list).findViewById(R.id.isSelectedItem);
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, tick.getVisibility());
		}
		assertEquals(R.drawable.nav_bar1, navBackground(themes));
		// a screen opened later, as after a restart
		assertEquals(R.drawable.nav_bar1, navBackground(settings()));
		// lisi has no stored theme, so the bars fall back to the blue default; the choice does not
		// cross users.
		logOutAndIn("lisi", "222222");
		assertEquals(R.drawable.moa_nb_blue, navBackground(settings()));
	}

	private static int navBackground(BaseActivity a) {
		// Reads which resource the bar's background drawable was created from.
		return shadowOf(a.getNbBar().root.getBackground()).getCreatedFromResId();
	}

	/** Draws the pattern (cells '1'-'9') on the lock-pattern screen. */
	private static void draw(LockPatternActivity lock, String cells) {
		// The pattern grid is taken as the second child of the content view's first child, so this
		// depends on the lock screen's layout.
		View grid = ((ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		// The grid is three cells wide, so each cell is a third of its width and the width must
		// already be laid out.
		float size = grid.getWidth() / 3f;
		assertTrue(size > 0);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= cells.length(); i++) {
			// For the last event, i equals the length, and min() clamps it to the last cell so the
			// UP lands where the pattern ends; for '5', cell 4 gives column 1 and row 1, centred
			// at 1.5 × size on both axes.
			int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '1';
			// One DOWN, a MOVE for each middle step and an UP, so "1235" sends five events.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i, action, (cell % 3 + 0.5f) * size, (cell / 3 + 0.5f) * size, 0);
			grid.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The lock-pattern screen the activity started for a result, with the patterns drawn on it; hands its result back. */
	private static void answerPattern(Activity from, String... patterns) {
		// The request is kept so the same intent can be answered with receiveResult.
		Intent request = shadowOf(from).getNextStartedActivity();
		LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, request).setup().get();
		for (String p : patterns) {
			draw(lock, p);
		}
		// The given draws must complete the screen's task, such as a pattern and its confirmation.
		assertTrue(lock.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
	}

	private static MOAInitActivity start() {
		// Clearing old toasts lets toastText report only this start.
		ShadowToast.reset();
		return Robolectric.buildActivity(MOAInitActivity.class).setup().get();
	}

	@Test
	public void lockPatternGuardsTheStart() throws Exception {
		// The start screen is given its permissions so it does not stop to ask.
		TestSupport.grantPermissions();
		MOASecuritySettingActivity security = Robolectric.buildActivity(MOASecuritySettingActivity.class,
				tapRow(settings(), 2)).setup().get();
		Switch lockSwitch = security.findViewById(R.id.swLockPattern);
		assertFalse(lockSwitch.isChecked());
		lockSwitch.setChecked(true);
		// Setting a pattern takes two draws, the pattern and its confirmation, and the result
		// stores it.
		answerPattern(security, "1235", "1235");
		assertEquals("1235", FrmDBService.getConfigValue("FrmConfigKeys_LockPattern"));

		MOAInitActivity init = start();
		// Five wrong draws end with a failure toast, and the start screen finishes without opening
		// another screen.
		answerPattern(init, "1236", "1236", "1236", "1236", "1236");
		assertEquals("手势密码验证失败", TestSupport.toastText());
		assertTrue(init.isFinishing());
		assertEquals(null, shadowOf(init).getNextStartedActivity());
		init = start();
		// The right pattern on a new start goes on to the main screen.
		answerPattern(init, "1235");
		assertEquals(MOAMainActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());

		// clearing asks for the pattern first
		lockSwitch.setChecked(false);
		// Turning the switch off asks for the pattern once, then clears it.
		answerPattern(security, "1235");
		assertEquals("验证成功", TestSupport.toastText());
		assertEquals("", FrmDBService.getConfigValue("FrmConfigKeys_LockPattern"));
		init = start();
		// With no pattern set, the start screen goes on to the main screen only after the main
		// looper has advanced two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(MOAMainActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());

		// a login clears a set pattern
		lockSwitch.setChecked(true);
		answerPattern(security, "7895", "7895");
		// The test expects a fresh login to clear the stored pattern.
		TestSupport.logIn("zhangsan", "111111");
		assertEquals("", FrmDBService.getConfigValue("FrmConfigKeys_LockPattern"));
	}

	/** The Percent of each sync progress broadcast so far. */
	private static List<Float> syncPercents() {
		List<Float> percents = new ArrayList<Float>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("BroadCast_SynPercent_Action".equals(i.getAction())) {
				// A broadcast without Percent is recorded as -1.
				percents.add(i.getFloatExtra("Percent", -1));
			}
		}
		return percents;
	}

	private static void syncAndWait(MOASettingActivity settings) {
		ShadowToast.reset();
		tapRow(settings, 3);
		TestSupport.waitFor(() -> {
			// Each poll advances the main looper by 100 ms so the sync's posted steps can run
			// until the success toast appears.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return "同步成功".equals(TestSupport.toastText());
		});
	}

	@Test
	public void syncingTwiceOnTheSameScreenRunsFromTheStartToFull() {
		MOASettingActivity settings = settings();
		syncAndWait(settings);
		assertFalse(rowTips(settings, 3).isEmpty());
		syncAndWait(settings);
		// Each sync broadcasts a single percentage, 1, so the second run reaches full again from
		// its own start.
		assertEquals(List.of(1f, 1f), syncPercents());
		// The progress circle hides after a sync completes.
		assertFalse(settings.findViewById(R.id.circleProgressbarLayout).isShown());

		// a sync that gets no answer does not end as done
		FrmDBService.setConfigValue("MOAConfigKeys_Interface_Address", "http://127.0.0.1:9");
		ShadowToast.reset();
		tapRow(settings, 3);
		// Five seconds of looper time is enough for the tap's work to run, yet no success toast
		// appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotEquals("同步成功", TestSupport.toastText());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.circleProgressbarLayout).getVisibility());
		// and keeps the contacts of the last sync
		assertNotEquals(0, DatabaseUtils.queryNumEntries(FrmDBOpenHelper.getInstance().getReadableDatabase(), "MOA_User"));
	}

	@Test
	public void clearingTheCacheEmptiesTheImageCache() throws Exception {
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		// A 2048-byte file makes the cache size non-zero.
		try (FileOutputStream out = new FileOutputStream(new File(cache, "cached-image"))) {
			out.write(new byte[2048]);
		}
		MOASettingActivity settings = settings();
		// (the image loader keeps the cache folder of the process's first test, with other tests' images)
		assertNotEquals("0B", rowTips(settings, 4));
		tapRow(settings, 4);
		assertEquals("清理完成", TestSupport.toastText());
		assertEquals("0B", rowTips(settings, 4));
		// Clearing removes every file in the folder, not only the one written here.
		assertEquals(0, cache.listFiles().length);
	}

	@Test
	public void feedbackIsSentToThePlatform() {
		// Row 5 opens the input screen that sends feedback.
		FrmInputActivity input = Robolectric.buildActivity(FrmInputActivity.class, tapRow(settings(), 5)).setup().get();
		input.getNbBar().nbRightText.performClick();
		// An empty submission is refused with a toast.
		assertEquals("意见为空", TestSupport.toastText());
		((EditText) input.findViewById(R.id.inputItem)).setText("通讯录希望支持按部门搜索");
		input.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(input::isFinishing);
		assertEquals("感谢您的反馈", TestSupport.toastText());
		// The first feedback stored on the server holds the text and the sender's guid.
		JsonObject feedback = server.snapshot().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
		assertEquals("通讯录希望支持按部门搜索", feedback.get("content").getAsString());
		assertEquals("u-0001-zhangsan", feedback.get("userguid").getAsString());
	}

	@Test
	public void updateCheckOffersANewerVersionAndInstallsIt() throws Exception {
		MOASettingActivity settings = settings();
		// Row 6 shows the installed version, 1.0.
		assertEquals("当前版本V1.0", rowTips(settings, 6));
		tapRow(settings, 6);
		TestSupport.waitFor(() -> "当前已经是最新版本".equals(TestSupport.toastText()));

		// the platform publishes version 1.1
		JsonObject data;
		// The seeded data file is read, its first app is raised to version 1.1 and written to a
		// temp folder, and the server is restarted on that copy.
		try (Reader in = new InputStreamReader(Files.newInputStream(Path.of("stubs/standin/data.json")), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		JsonObject app = data.getAsJsonArray("apps").get(0).getAsJsonObject();
		app.addProperty("Version", "1.1");
		app.addProperty("UpdateInfo", "新增主题设置");
		Path dir = Files.createTempDirectory("update");
		Files.writeString(dir.resolve("data.json"), data.toString());
		server.stop();
		server = OfficeServer.start(0, dir.resolve("data.json").toString());
		// Points the app at the restarted server.
		TestSupport.setPlatform(server);

		tapRow(settings, 6);
		// The update check answers asynchronously, so the test waits for its dialog.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本V1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("新增主题设置", shadowOf(dialog).getMessage().toString());
		// Accepting downloads the package, then starts an install view once the file is written.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download is stored under update/ with the version in its name.
		File apk = new File(AppUtil.getStoragePath() + "/update/updateV1.1.apk");
		try (ZipFile zip = new ZipFile(apk)) {
			// Reads update.txt from inside the downloaded package to confirm that it is the 1.1
			// package the server offered.
			String text = new String(zip.getInputStream(zip.getEntry("assets/update.txt")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(text, text.startsWith("移动办公 V1.1"));
		}
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheIntroAndThePrivacyPage() {
		MOASettingActivity settings = settings();
		// Row 7 opens the about screen, which shows the app name and the version.
		MOAAboutActivity about = Robolectric.buildActivity(MOAAboutActivity.class, tapRow(settings, 7)).setup().get();
		assertEquals(about.getString(R.string.app_name) + " V1.0",
				((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
		TestSupport.click(about, R.id.tv_initpage);
		assertEquals(MOAIntroActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		// Row 8 opens the privacy page.
		SecretActivity secret = Robolectric.buildActivity(SecretActivity.class, tapRow(settings, 8)).setup().get();
		// The privacy page loads a bundled asset rather than a page from the server.
		assertEquals("file:///android_asset/secret.html",
				shadowOf((WebView) secret.findViewById(R.id.wv_secret)).getLastLoadedUrl());
	}
}
