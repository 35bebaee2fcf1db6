package com.quaralia.frame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOALoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.OfficeServer;

/**
 * 测试辅助：启动服务器替身并把平台地址指向它，等待后台任务，读出提示文字。
 */
final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in on a free port of this machine and makes it the HTTP proxy. */
	static OfficeServer startServer() throws IOException {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "robolectric-device");
		OfficeServer server = OfficeServer.start(0, "stubs/standin/data.json");
		// FileProvider keeps the storage roots it read first, but each test has storage of its own
		try {
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// the app's fixed server addresses reach the stand-in through the JVM's HTTP proxy setting
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** The platform address as the setting screen saves it. */
	static void setPlatform(OfficeServer server) {
		FrmDBService.setConfigValue("MOAConfigKeys_SAVED_PLATFORM_ADDRESS", server.baseUrl());
	}

	/** The stand-in set as the platform, past the first start: where most jobs begin. */
	static OfficeServer startPlatform() throws IOException {
		OfficeServer server = startServer();
		setPlatform(server);
		pastFirstStart();
		return server;
	}

	/** The privacy agreement is accepted and the intro was seen, as after a first start. */
	static void pastFirstStart() {
		FrmDBService.setConfigValue("secretagree", "1");
		FrmDBService.setConfigValue("MOAConfigKeys_IntroOpened", "1");
	}

	/** Types the login on the login screen and taps 登录; the Intent it started, or null when it stayed. */
	static Intent logIn(String loginId, String password) {
		return logIn(Robolectric.buildActivity(MOALoginActivity.class).setup().get(), loginId, password);
	}

	/** The same on a login screen already open. */
	static Intent logIn(MOALoginActivity login, String loginId, String password) {
		((EditText) login.findViewById(R.id.etLoginId)).setText(loginId);
		((EditText) login.findViewById(R.id.etPsw)).setText(password);
		ShadowToast.reset();
		click(login, R.id.btLogin);
		waitFor(() -> login.isFinishing() || toastText() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Types the keyword into the screen's search bar and taps 搜索. */
	static void search(Activity screen, String key) {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.etSearchKeyword)).setText(key);
		screen.findViewById(R.id.btSearchBar).performClick();
	}

	/** Grants every permission the manifest asks for, as a user who allowed them all. */
	static void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** A tap; ButterKnife lets the next tap through only once the main looper has run. */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: tasks work on threads and post back. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A condition that reads a list while other threads add to it (e.g. the sent broadcasts) tries again. */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (ConcurrentModificationException e) {
			return false;
		}
	}

	/**
	 * Stops the stand-in once the app's threads have ended (3 s at most), running what they post
	 * meanwhile: a post left over would run while Robolectric sets up the next test, before that
	 * test has an instrumentation, and fail it.
	 */
	static void stop(OfficeServer server) {
		long end = System.currentTimeMillis() + 3000;
		while (appThreadRunning() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.quaralia.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The text of the latest toast (EpointToast shows its own view), or null. */
	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) toast.getView().findViewById(R.id.messageItem)).getText().toString();
	}
}
