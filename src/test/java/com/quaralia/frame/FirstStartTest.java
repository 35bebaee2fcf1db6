/*
 * Checks the login screen's first-start behaviour without any server: the intro screen is started
 * only on the first start, and a SecretDialog privacy prompt shows the bundled policy. Cancelling
 * the prompt finishes the screen and stores 0 under secretagree; committing dismisses it, and a
 * later login screen shows no dialog. Within one test, state carries from one login screen to the
 * next, which the repeat-start checks rely on. A separate policy screen loads the same asset with
 * its commit button hidden.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAIntroActivity;
import com.quaralia.mobileoa.actys.MOALoginActivity;
import com.quaralia.mobileoa.actys.SecretActivity;
import com.quaralia.mobileoa.widget.SecretDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A first start: the intro pages once, and the privacy agreement until it is accepted. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void introOpensOnlyOnTheFirstStart() {
		MOALoginActivity first = Robolectric.buildActivity(MOALoginActivity.class).setup().get();
		assertEquals(MOAIntroActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		MOALoginActivity second = Robolectric.buildActivity(MOALoginActivity.class).setup().get();
		// The second login screen in the same test starts nothing, because the intro has already
		// been shown.
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void refusingThePrivacyPolicyClosesTheScreen() {
		MOALoginActivity login = Robolectric.buildActivity(MOALoginActivity.class).setup().get();
		// The privacy dialog is already showing as soon as the login screen is set up.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SecretDialog);
		dialog.findViewById(R.id.bt_cancel).performClick();
		assertTrue(login.isFinishing());
		// The refusal is stored as 0 under the config key secretagree.
		assertEquals("0", FrmDBService.getConfigValue("secretagree"));
	}

	@Test
	public void acceptedPrivacyPolicyIsNotAskedAgain() {
		Robolectric.buildActivity(MOALoginActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("file:///android_asset/secret.html",
				shadowOf((WebView) dialog.findViewById(R.id.wv_secret)).getLastLoadedUrl());
		dialog.findViewById(R.id.bt_commit).performClick();
		assertFalse(dialog.isShowing());

		// Clears the recorded dialogs, so the null check below sees only what the second login
		// screen shows.
		ShadowDialog.reset();
		Robolectric.buildActivity(MOALoginActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void policyPageShowsTheBundledPolicy() throws Exception {
		SecretActivity page = Robolectric.buildActivity(SecretActivity.class).setup().get();
		assertEquals("file:///android_asset/secret.html",
				shadowOf((WebView) page.findViewById(R.id.wv_secret)).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.bt_commit).getVisibility());
		// read() returns -1 at the end of a stream, so a positive first byte shows the asset
		// exists and is not empty.
		assertTrue(RuntimeEnvironment.getApplication().getAssets().open("secret.html").read() > 0);
	}
}
