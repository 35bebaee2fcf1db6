/*
 * Drives the launcher activity directly. After checking the manifest's application class, it idles
 * the main looper two seconds so that the delayed permission request fires. It then grants every
 * requested permission and feeds the grant back through onRequestPermissionsResult. Only then does
 * the launcher start the login screen and finish itself, and that intent is built into a running
 * activity.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quaralia.frame.application.FrmApplication;
import com.quaralia.mobileoa.actys.MOAInitActivity;
import com.quaralia.mobileoa.actys.MOALoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The program's start: the app from its manifest, the launcher's delay and permission request,
 * then the login screen when nobody is logged in. It prints the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensLoginWhenNobodyIsLoggedIn() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof FrmApplication);
		MOAInitActivity init = Robolectric.buildActivity(MOAInitActivity.class).setup().get();
		System.out.println("screen: " + init.getClass().getSimpleName());
		ShadowActivity shadow = shadowOf(init);

		// The permission request comes after a delay, so the looper is advanced before the request
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertNotNull(request);
		shadowOf(init.getApplication()).grantPermissions(request.requestedPermissions);
		init.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[request.requestedPermissions.length]);

		Intent next = shadow.getNextStartedActivity();
		assertEquals(MOALoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(init.isFinishing());
		MOALoginActivity login = Robolectric.buildActivity(MOALoginActivity.class, next).setup().get();
		System.out.println("screen: " + login.getClass().getSimpleName());
	}
}
