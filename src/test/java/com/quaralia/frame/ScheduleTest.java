/*
 * Robolectric tests that drive the schedule calendar and the schedule edit screen against a local
 * office server, which is started and logged into as zhangsan before each test and stopped after
 * it. Helpers open the calendar, move it to a month through the title's date dialog, and read the
 * grid cells and the selected day's rows back as plain strings. Other helpers fill the edit form
 * through its date and time dialogs. Each test checks the screen and also the server's snapshot of
 * stored schedules. The edit screen is built by hand from the intent the calendar started, and its
 * result is fed back with receiveResult so the calendar reloads.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.mobileoa.actys.MOAScheduleActivity;
import com.quaralia.mobileoa.actys.MOAScheduleEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.OfficeServer;

/** The schedule: the month calendar with lunar days and marked days, adding, editing and deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ScheduleTest {

	/**
	 * Replaced for every test; its snapshot is the stored state that schedule() and
	 * scheduleCount() read.
	 */
	private OfficeServer server;
	/**
	 * Set by openCalendar, together with the grid and list views looked up from it; tests that
	 * never open the calendar leave all three null.
	 */
	private MOAScheduleActivity calendar;
	private GridView grid;
	private ListView list;

	@Before
	public void logIn() throws Exception {
		// A fresh server per test means every test starts from the same seeded schedules; the
		// tests expect four of them.
		server = TestSupport.startPlatform();
		TestSupport.logIn("zhangsan", "111111");
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	/** The calendar as the grid's 日程安排 opens it, once its first list has come. */
	private void openCalendar() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOAScheduleActivity.class).putExtra("viewtitle", "日程安排");
		calendar = Robolectric.buildActivity(MOAScheduleActivity.class, intent).setup().get();
		grid = calendar.findViewById(R.id.gvCalendar);
		list = calendar.findViewById(R.id.lv);
		// The first load ends when the progress view is hidden; reading cells or rows before then
		// would see an empty month.
		TestSupport.waitFor(() -> calendar.findViewById(R.id.baseProgress).getVisibility() == View.GONE);
	}

	/** Taps the button of a laid-out row's swipe menu (index in the order the menu creator added them). */
	static void swipeMenu(ListView list, int row, int index) {
		// Idling the main looper lays out the rows, because getChildAt only returns laid-out
		// children; child 1 of a row is taken as the menu's button container.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).getChildAt(index).performClick();
	}

	private TextView title() {
		// The title reads as year and month, such as 2026年03月.
		return calendar.getNbBar().nbCustomLayout.findViewById(R.id.title);
	}

	/** Picks a day in the date dialog the title opens. */
	private void pickDay(int year, int month, int day) {
		title().performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The helper takes a 1-based month but the dialog wants a 0-based one, so March (3) is
		// passed as 2.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the calendar handle the picked date before the caller reads the grid.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The grid's cells as "day lunar", "*" added where a schedule marks it. */
	private List<String> cells() {
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built fresh through getView with no convert view, so every position
			// counts, including cells that are not laid out.
			View cell = grid.getAdapter().getView(i, null, grid);
			cells.add(((TextView) cell.findViewById(R.id.tvCalendarDay)).getText() + " "
					+ ((TextView) cell.findViewById(R.id.tvCalendarChineseDay)).getText()
					+ (cell.findViewById(R.id.vCalendarScheduleDot).getVisibility() == View.VISIBLE ? "*" : ""));
		}
		return cells;
	}

	/** The selected day's schedules as "subject|time|place". */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter in the same way, so the result does not depend on
			// the list's layout.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tvScheduleSubject)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tvScheduleTime)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tvScheduleLocation)).getText());
		}
		return rows;
	}

	private void tapCell(int position) {
		// The position is passed as both the position and the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Opens the March 2026 of the seeded schedules on its 10th. */
	private void openMarch() {
		openCalendar();
		pickDay(2026, 3, 10);
		// Index 9 is March 10 because the March grid begins on Sunday the 1st; its dot shows once
		// the month's schedules have loaded.
		TestSupport.waitFor(() -> cells().get(9).endsWith("*"));
	}

	private MOAScheduleEditActivity openEdit(Intent intent) {
		// setup() runs create, start and resume, so the form is already filled from the intent.
		return Robolectric.buildActivity(MOAScheduleEditActivity.class, intent).setup().get();
	}

	/** Picks a date and time in the dialogs a time field opens. */
	private void pickTime(Activity edit, int id, int year, int month, int day, int hour, int minute) {
		edit.findViewById(id).performClick();
		// The field opens a date dialog first and, once that is confirmed, a time dialog, so the
		// two must be answered in this order.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month - 1, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the field show the picked value before the next step reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps 保存 and waits for the screen to close with RESULT_OK. */
	private static void save(MOAScheduleEditActivity edit) {
		// The save action lives in the navigation bar's right text and has to be visible to be
		// tapped.
		assertTrue(edit.getNbBar().nbRightText.isShown());
		edit.getNbBar().nbRightText.performClick();
		// Saving goes through the server, so the test waits for the screen to finish rather than
		// checking at once.
		TestSupport.waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	private JsonObject schedule(String subject) {
		// Returns the first stored schedule with this subject, or null when none matches.
		for (JsonElement e : server.snapshot().getAsJsonArray("schedules")) {
			if (subject.equals(e.getAsJsonObject().get("Subject").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private int scheduleCount() {
		return server.snapshot().getAsJsonArray("schedules").size();
	}

	@Test
	public void calendarMarksScheduledDaysWithLunarDaysAndMovesByMonth() {
		openCalendar();
		// Before any pick, the calendar opens on the current month.
		assertEquals(DateUtil.convertDate(new Date(), "yyyy年MM月"), title().getText().toString());
		pickDay(2026, 3, 10);
		TestSupport.waitFor(() -> cells().get(9).endsWith("*"));
		assertEquals("2026年03月", title().getText().toString());
		List<String> cells = cells();
		// March 2026 starts on a Sunday; the grid ends with April 1-4, whose schedules count too
		assertEquals(35, cells.size());
		assertEquals(Arrays.asList("1 十三", "5 惊蛰", "10 廿二*", "12 廿四", "19 二月", "20 春分", "24 初六*", "25 初七*",
				"26 初八*", "27 初九", "2 十五*"),
				Arrays.asList(cells.get(0), cells.get(4), cells.get(9), cells.get(11), cells.get(18), cells.get(19),
						cells.get(23), cells.get(24), cells.get(25), cells.get(26), cells.get(32)));
		// With March 10 selected, its one seeded schedule is listed, showing times only because it
		// starts and ends on that day.
		assertEquals(Arrays.asList("部门例会|09:00 - 10:30|三楼会议室"), rows());
		tapCell(24);
		// Index 24 is March 25, inside the trip from the 24th to the 26th; a schedule that spans
		// days shows full dates on both ends.
		assertEquals(Arrays.asList("上海出差|2026-03-24 08:00 - 2026-03-26 18:00|上海"), rows());

		// a swipe to the left shows April, its grid starting with March 29-31
		long now = SystemClock.uptimeMillis();
		// The pointer goes down at x=400 and up at x=100 within 100 ms, a leftward fling that
		// moves to the next month.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 50, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 50, 0));
		assertEquals("2026年04月", title().getText().toString());
		TestSupport.waitFor(() -> cells().get(4).endsWith("*"));
		// April 1, 2026 is a Wednesday, so the grid opens with March 29 to 31 and index 4 is April
		// 2.
		assertEquals(Arrays.asList("29 十一", "30 十二", "31 十三", "1 十四", "2 十五*"), cells().subList(0, 5));
		tapCell(4);
		assertEquals(Arrays.asList("植树活动|13:30 - 17:00|紫金山"), rows());
	}

	@Test
	public void addingFromTheCalendarStoresTheScheduleAndShowsIt() {
		openMarch();
		View addButton = calendar.getNbBar().nbCustomLayout.findViewById(R.id.rightAdd);
		assertTrue(addButton.isShown());
		addButton.performClick();
		// Captures the intent the add button started for a result, so the same intent can be given
		// back later.
		Intent add = shadowOf(calendar).getNextStartedActivityForResult().intent;
		// The new schedule's date starts on the selected day, March 10.
		assertTrue(add.getStringExtra("date").startsWith("2026-03-10 "));
		MOAScheduleEditActivity edit = openEdit(add);
		type(edit, R.id.etSubject, "项目评审");
		type(edit, R.id.etLocation, "五楼");
		edit.findViewById(R.id.tvImportance_high).performClick();
		pickTime(edit, R.id.tvStartTime, 2026, 3, 10, 14, 0);
		pickTime(edit, R.id.tvEndTime, 2026, 3, 10, 15, 30);
		edit.findViewById(R.id.tbNotice).performClick();
		// Turning the reminder on reveals the mobile number field.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.etNoticeMobile).getVisibility());
		// the reminder time followed the start; it is moved a quarter earlier
		assertEquals("2026-03-10 14:00", text(edit, R.id.tvNoticeTime));
		pickTime(edit, R.id.tvNoticeTime, 2026, 3, 10, 13, 45);
		type(edit, R.id.etNoticeMobile, "13900000001");
		save(edit);

		JsonObject stored = schedule("项目评审");
		assertEquals("u-0001-zhangsan", stored.get("UserGuid").getAsString());
		// The high-importance tap is stored as "2" and the reminder switch as "1"; times are
		// stored as yyyy-MM-dd HH:mm.
		assertEquals(Arrays.asList("五楼", "2", "2026-03-10 14:00", "2026-03-10 15:30", "1", "2026-03-10 13:45", "13900000001"),
				Arrays.asList(stored.get("Location").getAsString(), stored.get("Importance").getAsString(),
						stored.get("FromDateTime").getAsString(), stored.get("ToDateTime").getAsString(),
						stored.get("IFNotice").getAsString(), stored.get("SendTime").getAsString(),
						stored.get("TXMobile").getAsString()));
		// Returning RESULT_OK to the calendar makes it reload March 10, where the new 14:00
		// schedule follows the 09:00 one.
		shadowOf(calendar).receiveResult(add, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> rows().size() == 2);
		assertEquals("项目评审|14:00 - 15:30|五楼", rows().get(1));
	}

	@Test
	public void editingARowUpdatesTheSchedule() {
		openMarch();
		// Opens the first row of March 10, the seeded 部门例会.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(calendar).getNextStartedActivityForResult().intent;
		assertEquals("修改日程", open.getStringExtra("viewtitle"));
		MOAScheduleEditActivity edit = openEdit(open);
		assertEquals("部门例会", text(edit, R.id.etSubject));
		// The form shows dates as yyyy年MM月dd日 HH:mm, while the server stores yyyy-MM-dd HH:mm.
		assertEquals("2026年03月10日 10:30", text(edit, R.id.tvEndTime));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.etNoticeMobile).getVisibility());
		type(edit, R.id.etLocation, "六楼");
		pickTime(edit, R.id.tvEndTime, 2026, 3, 11, 16, 0);
		// a field already picked opens its dialogs at its own time again
		edit.findViewById(R.id.tvEndTime).performClick();
		DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(11, again.getDatePicker().getDayOfMonth());
		// Dismissing without confirming keeps the 16:00 value that was already picked.
		again.dismiss();
		save(edit);

		JsonObject stored = schedule("部门例会");
		assertEquals("s-0001", stored.get("ActivityID").getAsString());
		assertEquals("六楼", stored.get("Location").getAsString());
		assertEquals("2026-03-11 16:00", stored.get("ToDateTime").getAsString());
		// The count stays at four because an edit updates the schedule that has the same
		// ActivityID.
		assertEquals(4, scheduleCount());
		shadowOf(calendar).receiveResult(open, Activity.RESULT_OK, null);
		// The end now falls on March 11 (index 10), so after the reload that day gets a dot as
		// well.
		TestSupport.waitFor(() -> cells().get(10).endsWith("*"));
		assertEquals(Arrays.asList("部门例会|2026-03-10 09:00 - 2026-03-11 16:00|六楼"), rows());
	}

	@Test
	public void newScheduleFromTheMainScreenStartsNowAndShowsToday() {
		// Without a date extra, the form starts at the current time.
		MOAScheduleEditActivity edit = openEdit(new Intent(RuntimeEnvironment.getApplication(), MOAScheduleEditActivity.class)
				.putExtra("viewtitle", "添加日程"));
		String start = text(edit, R.id.tvStartTime);
		Calendar c = Calendar.getInstance();
		c.setTime(DateUtil.convertString2Date(start, "yyyy年MM月dd日 HH:mm"));
		// The form keeps only minutes, so the start may differ from the test's clock by up to two
		// minutes.
		assertTrue(Math.abs(c.getTimeInMillis() - System.currentTimeMillis()) < 120000);
		c.add(Calendar.HOUR_OF_DAY, 1);
		// The end defaults to one hour after the start.
		assertEquals(DateUtil.convertDate(c.getTime(), "yyyy年MM月dd日 HH:mm"), text(edit, R.id.tvEndTime));
		type(edit, R.id.etSubject, "写周报");
		type(edit, R.id.etLocation, "办公室");
		save(edit);
		// Replacing 年 and 月 with "-" and dropping 日 turns the form's format into the stored one,
		// for example 2026年05月06日 09:00 into 2026-05-06 09:00.
		assertEquals(start.replace("年", "-").replace("月", "-").replace("日", ""),
				schedule("写周报").get("FromDateTime").getAsString());

		openCalendar();
		TestSupport.waitFor(() -> rows().stream().anyMatch(r -> r.startsWith("写周报|")));
		// Today's cell shows 今天 instead of its day number and is marked by the new schedule.
		assertTrue(cells().stream().anyMatch(cell -> cell.startsWith("今天 ") && cell.endsWith("*")));
	}

	@Test
	public void theFormsChecksStopTheSaveWithTheirMessage() {
		MOAScheduleEditActivity edit = openEdit(new Intent(RuntimeEnvironment.getApplication(), MOAScheduleEditActivity.class)
				.putExtra("date", "2026-05-06 09:00"));
		// Each step fills one more field, so the checks are met in order: subject, then location,
		// then the start-before-end rule.
		String[][] steps = { { "", "", "请输入主题!" }, { "会议", "", "请输入地点!" }, { "会议", "会议室", "开始时间不能晚于结束时间!" } };
		for (String[] step : steps) {
			type(edit, R.id.etSubject, step[0]);
			type(edit, R.id.etLocation, step[1]);
			if (step[2].startsWith("开始")) {
				// An end of 08:59 falls before the 09:00 start.
				pickTime(edit, R.id.tvEndTime, 2026, 5, 6, 8, 59);
			}
			edit.getNbBar().nbRightText.performClick();
			assertEquals(step[2], TestSupport.toastText());
		}
		// An end equal to the start passes, so the next taps reach the reminder checks.
		pickTime(edit, R.id.tvEndTime, 2026, 5, 6, 9, 0);
		edit.findViewById(R.id.tbNotice).performClick();
		// "——" is not empty, so it reaches the format check instead of the empty check.
		String[][] notices = { { "", "请输入号码!" }, { "——", "号码格式不正确!" } };
		for (String[] notice : notices) {
			type(edit, R.id.etNoticeMobile, notice[0]);
			edit.getNbBar().nbRightText.performClick();
			assertEquals(notice[1], TestSupport.toastText());
		}
		type(edit, R.id.etNoticeMobile, "13900000001");
		// A reminder at 09:01 is later than the 09:00 start.
		pickTime(edit, R.id.tvNoticeTime, 2026, 5, 6, 9, 1);
		edit.getNbBar().nbRightText.performClick();
		assertEquals("提醒时间不能晚于开始时间!", TestSupport.toastText());
		// Each failed check kept the form open and stored nothing, so the seeded four remain.
		assertEquals(4, scheduleCount());
		assertTrue(!edit.isFinishing());
	}

	@Test
	public void deletingARowRemovesTheScheduleFromTheCalendar() {
		openMarch();
		tapCell(24);
		// the row's swipe menu: its one button deletes
		swipeMenu(list, 0, 0);
		// The trip's days lose their dots once the list reloads; the 23rd was never marked.
		TestSupport.waitFor(() -> !cells().get(24).endsWith("*"));
		assertEquals(Arrays.asList(), rows());
		assertEquals("23 初五", cells().get(22));
		assertEquals(null, schedule("上海出差"));
		// The schedule is gone from the server as well, leaving three.
		assertEquals(3, scheduleCount());
	}
}
