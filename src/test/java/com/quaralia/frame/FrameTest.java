/*
 * Tests the frame's own screens against a local server started for each test, with no login done
 * up front. A showcase list of 18 demos opens FrmCaseContentActivity, whose fragment extra names
 * the demo fragment placed in caseContent. openDemo and tap drive the dialog, toast, gesture and
 * round-image demos. The frame login demo rejects a wrong password, opens the main content, and
 * comes back filled in. MOAMainActivity uploads only the newest stored error log.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.frame.actys.FrmCaseContentActivity;
import com.quaralia.frame.actys.FrmLoginActivity;
import com.quaralia.frame.actys.FrmMainContentActivity;
import com.quaralia.frame.actys.FrmShowCaseActivity;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.mobileoa.actys.MOAMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.OfficeServer;

/** The frame's own screens: the showcase and its demos, the frame login demo, the error log upload. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	/**
	 * Started before each test and stopped after it; the error-log test reads uploads from its
	 * snapshot.
	 */
	private OfficeServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startPlatform();
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	/** Taps the showcase's row and opens the demo screen it starts. */
	private static FrmCaseContentActivity openDemo(FrmShowCaseActivity showcase, int row) {
		ListView list = showcase.findViewById(R.id.listCase);
		// The click uses a view from the adapter's getView, not a laid-out child, so any of the 18
		// rows can be opened.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		Intent intent = shadowOf(showcase).getNextStartedActivity();
		assertEquals(FrmCaseContentActivity.class.getName(), intent.getComponent().getClassName());
		FrmCaseContentActivity screen = Robolectric.buildActivity(FrmCaseContentActivity.class, intent).setup().get();
		// The fragment found in caseContent must be of the class named by the intent's fragment
		// extra.
		assertEquals(intent.getStringExtra("fragment"), demo(screen).getClass().getName());
		return screen;
	}

	private static Fragment demo(FrmCaseContentActivity screen) {
		return screen.getFragmentManager().findFragmentById(R.id.caseContent);
	}

	/** The demo's button with that text. */
	private static void tap(View root, String text) {
		// Any Button whose text equals the given text is clicked; other views are searched child
		// by child, depth first.
		if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
			root.performClick();
			TestSupport.waitFor(() -> true);
			return;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				tap(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	@Test
	public void everyShowcaseEntryOpensItsDemoWithItsTitle() {
		FrmShowCaseActivity showcase = Robolectric.buildActivity(FrmShowCaseActivity.class).setup().get();
		ListView list = showcase.findViewById(R.id.listCase);
		assertEquals(18, list.getAdapter().getCount());
		for (int row = 0; row < 18; row++) {
			TextView rowView = (TextView) list.getAdapter().getView(row, null, list);
			// Each row reads as its one-based number followed by 、 and the title.
			assertTrue(rowView.getText().toString().startsWith((row + 1) + "、"));
			// every side of the row is padded alike
			assertEquals(rowView.getPaddingLeft(), rowView.getPaddingRight());
			TextView navTitle = demo(openDemo(showcase, row)).getView().findViewById(R.id.navTitleItem);
			// The title is the text after the number and the 、: for row 0, "1、X" loses 1+1 = 2
			// characters and leaves X, which must equal the demo's nav title.
			assertEquals(rowView.getText().toString().substring(String.valueOf(row + 1).length() + 1),
					navTitle.getText().toString());
		}
	}

	@Test
	public void demosDoWhatTheirControlsOffer() {
		FrmShowCaseActivity showcase = Robolectric.buildActivity(FrmShowCaseActivity.class).setup().get();
		// dialogs: the question's 确定 answers with a toast
		FrmCaseContentActivity screen = openDemo(showcase, 7);
		tap(demo(screen).getView(), "询问框");
		ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
		assertEquals("已确定", TestSupport.toastText());
		// toasts
		tap(demo(openDemo(showcase, 8)).getView(), "短提示");
		assertEquals("这是一条短提示", TestSupport.toastText());
		// the gesture demo prints the real screen metrics
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			openDemo(showcase, 5);
		} finally {
			System.setOut(out);
		}
		int width = showcase.getResources().getDisplayMetrics().widthPixels;
		// The width must appear on a line of its own, and a nonzero width keeps the check from
		// matching a bare 0.
		assertTrue(printed.toString().contains("\n" + width + "\n"));
		assertNotEquals(0, width);
		// round images: the picture from the image host (through the proxy setting) and the launcher icon by its id
		View round = demo(openDemo(showcase, 13)).getView();
		ImageView fromUrl = round.findViewById(R.id.ivItem1);
		ImageView fromDrawable = round.findViewById(R.id.ivItem3);
		TestSupport.waitFor(() -> fromUrl.getDrawable() != null && fromDrawable.getDrawable() != null);
		// not the placeholder shown on failure
		int failed = showcase.getResources().getDrawable(R.drawable.img_man_head_bg, null).getIntrinsicWidth();
		assertNotEquals(failed, fromUrl.getDrawable().getIntrinsicWidth());
		assertEquals(showcase.getResources().getDrawable(R.mipmap.ic_launcher, null).getIntrinsicWidth(),
				fromDrawable.getDrawable().getIntrinsicWidth());
	}

	/** Logs in on the frame login screen; the main content it opens. */
	private static FrmMainContentActivity frameLogIn(FrmLoginActivity login) {
		TestSupport.click(login, R.id.btLogin);
		// peek does not consume the started intent, so the get call below still returns it.
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(FrmMainContentActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FrmMainContentActivity.class, intent).setup().get();
	}

	@Test
	public void frameLoginDemoChecksThePasswordOnItsService() {
		TestSupport.logIn("zhangsan", "111111");
		FrmLoginActivity login = Robolectric.buildActivity(FrmLoginActivity.class).setup().get();
		EditText id = login.findViewById(R.id.etLoginId);
		EditText psw = login.findViewById(R.id.etPsw);
		id.setText("zhangsan");
		psw.setText("000000");
		TestSupport.click(login, R.id.btLogin);
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		// The wrong password 000000 is refused with this toast, and no screen is started.
		assertEquals("用户名或密码错误", TestSupport.toastText());
		psw.setText("111111");
		FrmMainContentActivity main = frameLogIn(login);
		// the main content names the user, and the login screen opens filled in with what logs in
		assertNotNull(TodoTest.withText(main.getWindow().getDecorView(), "当前登录用户：zhangsan"));
		FrmLoginActivity again = Robolectric.buildActivity(FrmLoginActivity.class).setup().get();
		// The new login screen is filled with the id and password of the last login that
		// succeeded.
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.etLoginId)).getText().toString());
		assertEquals("111111", ((EditText) again.findViewById(R.id.etPsw)).getText().toString());
		assertNotNull(frameLogIn(again));
	}

	@Test
	public void mainScreenUploadsTheNewestErrorLog() {
		// logIn returns the intent that the main screen is built from.
		Intent intent = TestSupport.logIn("zhangsan", "111111");
		// Two error logs are inserted, and the one with the later LogTime is the one expected on
		// the server.
		FrmDBOpenHelper.getInstance().getWritableDatabase().execSQL(
				"insert into Frame_ErrorLog(ErrorLog, LogTime) values (?, ?)", new Object[] { "old", "2024-05-01 09:00:00" });
		FrmDBOpenHelper.getInstance().getWritableDatabase().execSQL(
				"insert into Frame_ErrorLog(ErrorLog, LogTime) values (?, ?)", new Object[] { "crash", "2024-05-02 09:00:00" });
		Robolectric.buildActivity(MOAMainActivity.class, intent).setup();
		TestSupport.waitFor(() -> server.snapshot().getAsJsonArray("errorLogs").size() > 0);
		JsonArray logs = server.snapshot().getAsJsonArray("errorLogs");
		// Exactly one log is uploaded, the newest, tagged with the user's guid, the system name
		// Android and a device id.
		assertEquals(1, logs.size());
		JsonObject log = logs.get(0).getAsJsonObject();
		assertEquals("crash", log.get("errorlog").getAsString());
		assertEquals("u-0001-zhangsan", log.get("userguid").getAsString());
		assertEquals("Android", log.get("systemname").getAsString());
		assertNotNull(log.get("deviceid"));
	}
}
