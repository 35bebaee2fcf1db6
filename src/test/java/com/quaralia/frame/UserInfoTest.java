/*
 * Drives the user info screen against a local office server, logged in as the test user. Each test
 * starts from a loaded screen: setup logs in, builds the screen and waits until the mobile number
 * has arrived. Every edit takes the same path. Tapping a row stores the Intent it started in
 * `request`, an edit screen is built from that Intent, and its save button is tapped and the toast
 * read. `giveBack` then feeds the edit screen's result to the info screen under that same
 * `request`. Server-side effects are read from a fresh JSON snapshot of the server, whose first
 * user is the logged-in one.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.mobileoa.actys.MOALoginActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOAUserInfoSetActivity;
import com.quaralia.mobileoa.actys.MOAUserInfoShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.OfficeServer;

/** The user's own information: phones and e-mail, the password, the photo. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	/**
	 * Started anew for each test before login and stopped after it, so no test sees another's
	 * changes.
	 */
	private OfficeServer server;
	/**
	 * The info screen under test; the photo test replaces it with a fresh instance to see the
	 * reloaded image, and `text` always reads the current one.
	 */
	private MOAUserInfoShowActivity show;
	/** The edit screen's Intent the user info screen started. */
	private Intent request;

	/**
	 * The order is required: the platform must run before the login, and the screen must be built
	 * after it. The wait is needed because the screen fills its fields asynchronously.
	 */
	@Before
	public void openUserInfo() throws Exception {
		server = TestSupport.startPlatform();
		TestSupport.logIn("zhangsan", "111111");
		show = Robolectric.buildActivity(MOAUserInfoShowActivity.class).setup().get();
		TestSupport.waitFor(() -> text(R.id.tv_userset_mobile).length() > 0);
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	private String text(int id) {
		return ((TextView) show.findViewById(id)).getText().toString();
	}

	/**
	 * Takes a new snapshot on each call, so it reflects every save made so far; it assumes the
	 * logged-in user is element 0 of "users".
	 */
	private JsonObject zhangsan() {
		return server.snapshot().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/** Taps the row and opens the edit screen it asks for. */
	private MOAUserInfoSetActivity edit(int rowId) {
		TestSupport.click(show, rowId);
		// Consumes the started Intent; `giveBack` must later pass this exact Intent so the result
		// reaches the request the info screen made.
		request = shadowOf(show).getNextStartedActivity();
		return Robolectric.buildActivity(MOAUserInfoSetActivity.class, request).setup().get();
	}

	/** Taps 保存; the toast it shows. */
	private static String save(MOAUserInfoSetActivity set) {
		// Clears any earlier toast so the wait below ends only on the toast produced by this tap,
		// not on the previous save's.
		ShadowToast.reset();
		set.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		return TestSupport.toastText();
	}

	/** Hands the edit screen's result back to the user info screen. */
	private void giveBack(Activity screen) {
		// Replays whatever result code and data the edit screen set before it finished.
		shadowOf(show).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void phonesAndMailAreShownAndChanged() {
		// These values come from the server's seeded data for the user.
		assertEquals("13900000001", text(R.id.tv_userset_mobile));
		assertEquals("025-84000001", text(R.id.tv_userset_office));
		assertEquals("025-86000001", text(R.id.tv_userset_home));
		assertEquals("zhangsan@example.com", text(R.id.tv_userset_email));

		MOAUserInfoSetActivity set = edit(R.id.lin_userset_mobile);
		EditText value = set.findViewById(R.id.et_setuserinfo);
		assertEquals("13900000001", value.getText().toString());
		// An empty mobile number is refused with a toast; this screen stays open and is simply
		// abandoned, since the loop opens a fresh one per row.
		value.setText("");
		assertEquals("手机号码不能为空!", save(set));

		// Four parallel arrays, all read with the same index: the row to tap, the view that shows
		// the value, the server field and the new value. For example, i = 1 taps the office row
		// and expects TelephoneOffice to become 025-84001234.
		int[] rows = { R.id.lin_userset_mobile, R.id.lin_userset_office, R.id.lin_userset_home, R.id.lin_userset_email };
		int[] shown = { R.id.tv_userset_mobile, R.id.tv_userset_office, R.id.tv_userset_home, R.id.tv_userset_email };
		String[] fields = { "Mobile", "TelephoneOffice", "TelephoneHome", "Email" };
		String[] values = { "13911112222", "025-84001234", "025-86004321", "zs@example.org" };
		for (int i = 0; i < rows.length; i++) {
			set = edit(rows[i]);
			((EditText) set.findViewById(R.id.et_setuserinfo)).setText(values[i]);
			assertEquals("修改完成", save(set));
			assertTrue(set.isFinishing());
			giveBack(set);
			// Copied into locals because the lambda below cannot capture the changing loop
			// variable `i`.
			int id = shown[i];
			String expected = values[i];
			// Waits for the info screen to show the value it got back; only then is the server
			// field checked.
			TestSupport.waitFor(() -> text(id).equals(expected));
			assertEquals(expected, zhangsan().get(fields[i]).getAsString());
		}
	}

	@Test
	public void passwordChangeIsCheckedAndTheNextLoginNeedsTheNewOne() {
		MOAUserInfoSetActivity set = edit(R.id.lin_userset_password);
		// Each case is old, new, confirm and the expected toast. The cases run on one open screen
		// in the order the checks fire, from an empty old password to a mismatch, an unchanged
		// password and a wrong old one. Only the last succeeds.
		String[][] cases = { { "", "", "", "旧密码不能为空!" }, { "111111", "", "", "新密码不能为空!" },
				{ "111111", "654321", "", "确认新密码不能为空!" }, { "111111", "654321", "654320", "两次密码不同!请重新输入!" },
				{ "111111", "111111", "111111", "新密码不能与旧密码相同" }, { "000000", "654321", "654321", "旧密码错误" },
				{ "111111", "654321", "654321", "修改完成" } };
		for (String[] c : cases) {
			((EditText) set.findViewById(R.id.et_oldpwd)).setText(c[0]);
			((EditText) set.findViewById(R.id.et_newpwd1)).setText(c[1]);
			((EditText) set.findViewById(R.id.et_newpwd2)).setText(c[2]);
			assertEquals(c[3], save(set));
		}
		// The server stores the hashed form produced by `MDUtil.authPassword`, not the plain text.
		assertEquals(MDUtil.authPassword("654321"), zhangsan().get("Password").getAsString());
		// the next start's re-check sends the new one
		assertEquals(MDUtil.authPassword("654321"), FrmDBService.getConfigValue("MOAConfigKeys_Psw"));
		MOASettingActivity settings = Robolectric.buildActivity(MOASettingActivity.class).setup().get();
		// Quitting from settings logs out and sends the app back to the login screen.
		TestSupport.click(settings, R.id.quitButton);
		assertEquals(MOALoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The old password no longer logs in: `logIn` returns no Intent and the failure toast
		// shows.
		assertNull(TestSupport.logIn("zhangsan", "111111"));
		assertEquals("用户名或密码错误", TestSupport.toastText());
		assertEquals(MOAMainActivity.class.getName(),
				TestSupport.logIn("zhangsan", "654321").getComponent().getClassName());
	}

	@Test
	public void photoFromTheCameraIsCroppedStoredAndShown() throws Exception {
		// the left menu's head image has shown the stand-in's own square, 96 px wide
		ActivityController<MOAMainActivity> main = Robolectric.buildActivity(MOAMainActivity.class).setup();
		ImageView menuHead = main.get().findViewById(R.id.headImageView);
		// Before the change the menu head shows the server's default photo, 96 px wide.
		TestSupport.waitFor(() -> menuHead.getDrawable().getIntrinsicWidth() == 96);
		TestSupport.click(show, R.id.lin_userset_headimg);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The sheet's content view wraps one container whose children are the choices; child 0 is
		// the camera option.
		ViewGroup items = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("拍照", ((TextView) items.getChildAt(0)).getText().toString());
		items.getChildAt(0).performClick();

		// the camera writes its picture where it was asked to
		Intent camera = shadowOf(show).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Maps the output Uri's path onto external storage by dropping its leading "/external/"
		// segment; "/external/a/b.jpg" becomes <external storage>/a/b.jpg.
		File picture = new File(Environment.getExternalStorageDirectory(), out.getPath().replaceFirst("^/external/", ""));
		// The camera would normally create the folder; the test must create it itself before
		// writing.
		picture.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(picture)) {
			// A blank 640×480 JPEG serves as the camera's picture.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// No data Intent is passed, because the picture is already at the EXTRA_OUTPUT location.
		shadowOf(show).receiveResult(camera, Activity.RESULT_OK, null);

		// the crop asks for a 150×150 square of that picture and gets it back as data
		Intent crop = shadowOf(show).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture.getName(), crop.getData().getLastPathSegment());
		assertEquals(150, crop.getIntExtra("outputX", 0));
		assertEquals(150, crop.getIntExtra("outputY", 0));
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop result carries the 150×150 bitmap in the "data" extra, which the screen uploads
		// before it finishes and shows the success toast.
		shadowOf(show).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		TestSupport.waitFor(show::isFinishing);
		assertEquals("头像修改成功!", TestSupport.toastText());

		assertEquals(".jpg", zhangsan().get("PhotoType").getAsString());
		// the stored 150 px photo, sampled down by half to the views' size, in the left menu and the user info
		main.pause().resume();
		TestSupport.waitFor(() -> menuHead.getDrawable().getIntrinsicWidth() == 75);
		// The old info screen has finished, so a new one is built to load the stored photo.
		show = Robolectric.buildActivity(MOAUserInfoShowActivity.class).setup().get();
		ImageView shown = show.findViewById(R.id.userset_headImageView);
		TestSupport.waitFor(() -> shown.getDrawable().getIntrinsicWidth() == 75);
	}
}
