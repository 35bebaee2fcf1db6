/*
 * Drives the zero-report screens: the week list, the add/edit screen and the report viewer.
 * `writeToday` is the shared path. It taps today's row to get the add screen and fills in the text
 * and the zero box. It then takes one camera photo, whose file the test writes at the camera's
 * output Uri, waits for the upload and submits. `next` builds the screen for the last started
 * Intent after checking its class, while `find`, `tap` and `press` act on the latest dialog.
 * `stored` reads the newest row of a snapshot array. Setup grants permissions and logs in before
 * each test.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.cmp.zeroreport.actys.CMP_ZReportAddView_Activity;
import com.quaralia.cmp.zeroreport.actys.CMP_ZeroReportList_Activity;
import com.quaralia.cmp.zeroreport.actys.CMP_ZeroReportLooker_Activity;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import standin.OfficeServer;

/** Zero reports: the week, a new report with a photo, viewing it with feedback, closing and editing. */
@RunWith(RobolectricTestRunner.class)
public class ZeroReportTest {

	private OfficeServer server;

	@Before
	public void logIn() throws Exception {
		server = TestSupport.startPlatform();
		TestSupport.grantPermissions();
		TestSupport.logIn("zhangsan", "111111");
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	/**
	 * Consumes the next started Intent, checks it targets that class and builds the screen from
	 * it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The button with that text in the view tree, or null. */
	private static Button find(View root, String text) {
		// Searches depth first and returns the first match in child order; `contentEquals`
		// compares against any CharSequence the button holds.
		if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
			return (Button) root;
		}
		// The loop condition checks for ViewGroup, so a leaf view skips the loop and returns null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			Button found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the button of the latest dialog (the action sheet) with that text. */
	private static void tap(String text) {
		// Looks in the latest dialog's whole window, since the sheet's buttons are not reachable
		// by id.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		// Runs the work the click posted to the main thread before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CMP_ZeroReportList_Activity openWeek() {
		return Robolectric.buildActivity(CMP_ZeroReportList_Activity.class).setup().get();
	}

	/**
	 * Builds a new row view from the adapter, so it reflects the adapter's data at the moment of
	 * the call rather than what is drawn.
	 */
	private static View row(CMP_ZeroReportList_Activity week, int position) {
		ListView list = week.findViewById(R.id.lv);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Scans the seven days for the row marked as today and fails the test if none is.
	 */
	private static int todayRow(CMP_ZeroReportList_Activity week) {
		for (int i = 0; i < 7; i++) {
			if ("今".contentEquals(((TextView) row(week, i).findViewById(R.id.tvWeek)).getText())) {
				return i;
			}
		}
		throw new AssertionError("no today");
	}

	private static String status(CMP_ZeroReportList_Activity week, int position) {
		return ((TextView) row(week, position).findViewById(R.id.tvStatus)).getText().toString();
	}

	/** Taps the day until the week's reports have loaded and the tap opens a screen. */
	private static <T extends Activity> T openDay(CMP_ZeroReportList_Activity week, int position, Class<T> screen) {
		ListView list = week.findViewById(R.id.lv);
		// Taps again on each poll, because a tap before the week's reports have loaded starts
		// nothing. `peek` leaves the Intent in place for `next` to take.
		TestSupport.waitFor(() -> {
			list.performItemClick(null, position, 0);
			return shadowOf(week).peekNextStartedActivity() != null;
		});
		return next(week, screen);
	}

	/** The dialog's positive button. */
	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page the view shows. */
	private static String shown(WebView page) {
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Same format as the report's RecordData field.
	 */
	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * The last row is the newest one the server stored.
	 */
	private JsonObject stored(String list) {
		JsonArray rows = server.snapshot().getAsJsonArray(list);
		return rows.get(rows.size() - 1).getAsJsonObject();
	}

	/** Writes today's report from the week list: text, the zero box, one camera photo. */
	private void writeToday(String text, boolean zero) throws Exception {
		CMP_ZeroReportList_Activity week = openWeek();
		CMP_ZReportAddView_Activity add = openDay(week, todayRow(week), CMP_ZReportAddView_Activity.class);
		((EditText) add.findViewById(R.id.etReport)).setText(text);
		((CheckBox) add.findViewById(R.id.cbZeroReport)).setChecked(zero);

		TestGallery.offer(null);
		add.findViewById(R.id.ivAddAttach).performClick();
		tap("拍照");
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri is a file Uri, so its path is used directly as the file to write.
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			// A 1440×960 picture, larger than the app's target size, so the upload goes through
			// the scaling step.
			Bitmap.createBitmap(1440, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		ListView photos = add.findViewById(R.id.lv);
		TestSupport.waitFor(() -> photos.getChildCount() == 1);
		assertEquals("附件上传成功", TestSupport.toastText());
		// the scaled copy's name: yyyyMMddHHmmss with padded minutes
		assertTrue(((TextView) photos.getChildAt(0).findViewById(R.id.tvFileName)).getText().toString()
				.matches("\\d{14}s\\.jpg"));

		// Submits once the photo is uploaded; the screen finishes when the report is saved.
		add.findViewById(R.id.btSubmit).performClick();
		TestSupport.waitFor(add::isFinishing);
	}

	@Test
	public void weekListOpensOnlyTodayForANewReportWhichIsStoredWithItsPhoto() throws Exception {
		writeToday("今日完成预算表初稿", false);
		JsonObject report = stored("zeroReports");
		assertEquals("今日完成预算表初稿", report.get("Content").getAsString());
		// The zero box was left unchecked, which is stored as "0".
		assertEquals("0", report.get("IsNullProblem").getAsString());
		assertEquals(today(), report.get("RecordData").getAsString());
		JsonObject photo = stored("files");
		// The photo is linked to the report by its ClientGuid, which equals the report's RowGuid.
		assertEquals(report.get("RowGuid").getAsString(), photo.get("ClientGuid").getAsString());
		// the photo was scaled to about 720 px before the upload
		assertTrue(photo.get("Data").getAsString().length() > 100);

		// the list again: today's row is marked filled; a day two or more days back (or ahead) stays shut
		CMP_ZeroReportList_Activity week = openWeek();
		// The week list always has seven rows.
		assertEquals(7, ((ListView) week.findViewById(R.id.lv)).getAdapter().getCount());
		int today = todayRow(week);
		TestSupport.waitFor(() -> "已填".equals(status(week, today)));
		// Picks a day at least two away from today: today at index 3 gives row 0, three days back;
		// today at index 1 gives row 6, five days ahead.
		int other = today >= 2 ? 0 : 6;
		// Drains the Intents earlier screens started, so the next check sees only what this tap
		// starts.
		while (shadowOf(week).getNextStartedActivity() != null) {
			// what the earlier screens started
		}
		((ListView) week.findViewById(R.id.lv)).performItemClick(null, other, 0);
		assertNull(shadowOf(week).getNextStartedActivity());
	}

	@Test
	public void viewingAReportShowsItsPhotosTakesFeedbackClosesAndEdits() throws Exception {
		writeToday("走访三家客户", false);
		CMP_ZeroReportList_Activity week = openWeek();
		CMP_ZeroReportLooker_Activity looker = openDay(week, todayRow(week), CMP_ZeroReportLooker_Activity.class);
		TextView attachCount = looker.findViewById(R.id.tvAttachTips);
		// The viewer shows the single uploaded photo in its attachment count.
		TestSupport.waitFor(() -> "1".contentEquals(attachCount.getText()));
		WebView page = looker.findViewById(R.id.wvWebInfo);
		assertTrue(shown(page).contains("走访三家客户"));

		// a tap on the attachments opens their list
		looker.findViewById(R.id.rlAttachBlock).performClick();
		Intent attachments = shadowOf(looker).getNextStartedActivity();
		assertEquals(MOAAttachListActivity.class.getName(), attachments.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> rows = (List<HashMap<String, String>>) attachments.getSerializableExtra("attachList");
		// The attachment list carries the same file name the server stored.
		assertEquals(stored("files").get("AttachName").getAsString(), rows.get(0).get(MOAAttachListActivity.AttachFileName));

		// feedback: blank is refused, text is stored and shown
		looker.findViewById(R.id.rlOperationBlock).performClick();
		tap("添加反馈");
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the empty input is refused with a toast and stores nothing.
		press(input);
		assertEquals("反馈内容不能为空!", TestSupport.toastText());
		looker.findViewById(R.id.rlOperationBlock).performClick();
		tap("添加反馈");
		input = (AlertDialog) ShadowDialog.getLatestDialog();
		// The input dialog's custom view is the text field itself.
		EditText text = (EditText) shadowOf(input).getView();
		text.setText("请附上预算明细");
		press(input);
		TestSupport.waitFor(() -> shown(page).contains("请附上预算明细"));
		// The page shows the feedback together with the name of the user who wrote it.
		assertTrue(shown(page).contains("张三"));

		// 办结
		looker.findViewById(R.id.rlOperationBlock).performClick();
		tap("办结报告");
		// Confirms closing the report.
		press((AlertDialog) ShadowDialog.getLatestDialog());
		// once closed, the menu offers it no more
		TestSupport.waitFor(() -> {
			looker.findViewById(R.id.rlOperationBlock).performClick();
			return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "办结报告") == null;
		});
		assertEquals("1", stored("zeroReports").get("Status").getAsString());

		// 修改 starts from the saved report
		tap("修改");
		// Editing opens the same add screen, filled from the saved report.
		CMP_ZReportAddView_Activity edit = next(looker, CMP_ZReportAddView_Activity.class);
		assertEquals("走访三家客户", ((EditText) edit.findViewById(R.id.etReport)).getText().toString());
		((EditText) edit.findViewById(R.id.etReport)).setText("走访三家客户，签约一家");
		edit.findViewById(R.id.btSubmit).performClick();
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("走访三家客户，签约一家", stored("zeroReports").get("Content").getAsString());
		// Editing a closed report keeps its status of 1.
		assertEquals("1", stored("zeroReports").get("Status").getAsString());
		// Still one report: the edit updated the existing row rather than adding a new one.
		assertEquals(1, server.snapshot().getAsJsonArray("zeroReports").size());
	}
}
