/*
 * Walks the app from launch to the screen after login as a user would, printing each screen it
 * reaches. It starts a local server with IM, grants permissions, and show() turns each started
 * intent into a running activity. Idling the main looper lets the launcher's delayed start run.
 * The first-start intro and the privacy dialog are handled only if they appear. The platform
 * address is set on the settings screen first, and the kept login activity's fields are then
 * filled to log in.
 */
package com.quaralia.frame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quaralia.mobileoa.actys.MOAMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.OfficeServer;

/**
 * The program's start (README), not part of the test run: starts the stand-in servers, launches the
 * manifest's launcher under Robolectric and goes on as a new user would (agree, set the platform
 * address on its screen, log in as zhangsan / 111111), printing every screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		OfficeServer server = TestSupport.startServer();
		server.startIm();
		System.out.println("stand-in servers at " + server.baseUrl() + ", IM server at http://127.0.0.1:5880");
		TestSupport.grantPermissions();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = show(launcher);
		// Lets the launcher's two-second delay pass so that it starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		screen = show(shadowOf(screen).getNextStartedActivity());
		Intent intro = shadowOf(screen).getNextStartedActivity();
		// The intro shows only on a first start; it is printed but not built.
		if (intro != null) {
			System.out.println("screen: " + intro.getComponent().getShortClassName() + " (first start)");
		}
		if (ShadowDialog.getLatestDialog() != null) {
			System.out.println("dialog: privacy agreement, 同意");
			ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
		}
		// The login activity is kept because the settings screen returns to it and its fields are
		// filled afterwards.
		Activity login = screen;

		TestSupport.click(login, R.id.ivSetPlatform);
		screen = show(shadowOf(login).getNextStartedActivity());
		((EditText) screen.findViewById(R.id.etPlatformUrl)).setText(server.baseUrl());
		System.out.println("typed platform address " + server.baseUrl() + ", 测试连接");
		TestSupport.click(screen, R.id.btTestConnect);
		// The connection test answers with a toast some time later, so the test waits until any
		// toast text exists.
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		System.out.println("toast: " + TestSupport.toastText());
		TestSupport.click(screen, R.id.btSave);
		System.out.println("保存, back to the login screen");

		((EditText) login.findViewById(R.id.etLoginId)).setText("zhangsan");
		((EditText) login.findViewById(R.id.etPsw)).setText("111111");
		System.out.println("typed zhangsan / 111111, 登录");
		TestSupport.click(login, R.id.btLogin);
		// A successful login finishes the login screen, and its next started intent is the screen
		// that follows.
		TestSupport.waitFor(() -> login.isFinishing());
		show(shadowOf(login).getNextStartedActivity());
		server.stop();
	}

	private static Activity show(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the screen's startup code has run by the time
		// it is printed.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + type.getSimpleName());
		return activity;
	}
}
