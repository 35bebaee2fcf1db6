/*
 * Drives the work diary screens under Robolectric against a local server started for each test,
 * logging in again as other users where a test needs to. open consumes the intent the screen
 * started last and builds that screen, and loaded waits until its first load has hidden the
 * progress circle. The test reaches each week, day, editor, picker and audit screen by these two
 * steps, and passes picker results back with receiveResult. Results are checked in the toasts that
 * save and tap wait for, and in the diaries of the server snapshot, looked up by user id and day.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.cmp.workdiary.actys.BudgetListActivity;
import com.quaralia.cmp.workdiary.actys.CGFYAddActivity;
import com.quaralia.cmp.workdiary.actys.CMP_CodeItem_Activity;
import com.quaralia.cmp.workdiary.actys.QTFYAddActivity;
import com.quaralia.cmp.workdiary.actys.WorkAuditDetailActivity;
import com.quaralia.cmp.workdiary.actys.WorkAuditMainActivity;
import com.quaralia.cmp.workdiary.actys.WorkAuditPersonChooseActivity;
import com.quaralia.cmp.workdiary.actys.WorkContentActivity;
import com.quaralia.cmp.workdiary.actys.WorkContentAddActivity;
import com.quaralia.cmp.workdiary.actys.WorkDiaryMainActivity;
import com.quaralia.cmp.workdiary.actys.WorkDiaryWriteMainActivity;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOACommonAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.OfficeServer;

/** The work diary: the week, a day's diary, work items, expenses and the audit. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	/**
	 * ISO form yyyy-MM-dd, the same form the server stores in RZDate.
	 */
	private static final String TODAY = LocalDate.now().toString();
	/** Today's row in the week list (Monday first). */
	private static final int TODAY_ROW = LocalDate.now().getDayOfWeek().getValue() - 1;

	private OfficeServer server;

	@Before
	public void logIn() throws Exception {
		server = TestSupport.startPlatform();
		TestSupport.logIn("zhangsan", "111111");
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	private static void as(String loginId, String password) {
		// Logs out first so the next login replaces the current user.
		MOACommonAction.quitLogin();
		TestSupport.logIn(loginId, password);
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		// Unlike peeking, this consumes the intent, so a later getNextStartedActivity returns null
		// unless the screen starts something new.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		return open(from, screen).get();
	}

	/** Waits until the screen's first load has hidden its progress circle. */
	private static <T extends Activity> T loaded(T screen) {
		// Waiting on the progress circle rather than on row counts also fits screens that may load
		// empty.
		TestSupport.waitFor(() -> screen.findViewById(R.id.baseProgress).getVisibility() == View.GONE);
		return screen;
	}

	private static void tapRow(Activity a, int list, int row) {
		((ListView) a.findViewById(list)).performItemClick(null, row, 0);
		// Idling runs what the item click posts before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rowText(Activity a, int list, int row, int id) {
		ListView lv = a.findViewById(list);
		// A fresh row view is inflated for the given position, so rows off screen can be read too.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	/** All the texts shown under the view, one a line. */
	private static String texts(View v) {
		// Depth-first and in child order, each TextView adding its text and a line break. A
		// TextView is not a ViewGroup, so its loop never runs.
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Taps 保存/提交 and returns the toast it gives. */
	private static String save(BaseActivity a) {
		// Clears earlier toasts so only this tap's toast ends the wait.
		ShadowToast.reset();
		a.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		return TestSupport.toastText();
	}

	/** Taps the button and returns the toast it gives. */
	private static String tap(Activity a, int button) {
		ShadowToast.reset();
		TestSupport.click(a, button);
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		return TestSupport.toastText();
	}

	/** Waits until the week shown has its states again. */
	private static void reloaded(WorkDiaryWriteMainActivity week) {
		// mData is the week's row data, read by reflection. After a week change the first row has
		// a guid key only once that week's states have arrived.
		TestSupport.waitFor(() -> ReflectionHelpers.<List<Map<String, Object>>>getField(week, "mData").get(0).containsKey("guid"));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void handBack(Activity from, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks the leaf at that row of the code list picker the button opens. */
	private static void pickCode(Activity from, int button, int row) {
		TestSupport.click(from, button);
		// The code picker is taken from the intent the button started, and handBack then returns
		// the leaf chosen at that row.
		CMP_CodeItem_Activity codes = next(from, CMP_CodeItem_Activity.class);
		// Waits until the list holds the wanted row, because the codes arrive after the screen
		// opens.
		TestSupport.waitFor(() -> ((ListView) codes.findViewById(R.id.lv)).getAdapter().getCount() > row);
		tapRow(codes, R.id.lv, row);
		codes.getNbBar().nbRightText.performClick();
		handBack(from, codes);
	}

	private static void pickBudget(Activity from, int row) {
		TestSupport.click(from, R.id.iv_yusuan);
		// The budget picker returns as soon as a row is tapped, with no confirm button.
		BudgetListActivity budgets = loaded(next(from, BudgetListActivity.class));
		tapRow(budgets, R.id.lv, row);
		handBack(from, budgets);
	}

	/** 工作日志 → 填写, once the week's states are in. */
	@SuppressWarnings("unchecked")
	private static WorkDiaryWriteMainActivity openWeek() {
		WorkDiaryMainActivity main = Robolectric.buildActivity(WorkDiaryMainActivity.class).setup().get();
		// Row 0 of the diary menu is 填写, the week.
		tapRow(main, R.id.lv, 0);
		WorkDiaryWriteMainActivity week = loaded(next(main, WorkDiaryWriteMainActivity.class));
		// One row for each day of the week.
		assertEquals(7, ((ListView) week.findViewById(R.id.lv_rz)).getAdapter().getCount());
		return week;
	}

	private static String state(WorkDiaryWriteMainActivity week, int row) {
		// The state text sits in the row's mainmail_number view.
		return rowText(week, R.id.lv_rz, row, R.id.mainmail_number);
	}

	private static ActivityController<WorkContentActivity> openDay(WorkDiaryWriteMainActivity week, int row) {
		// The day opens only for days that are allowed, so open fails on the class check
		// otherwise.
		tapRow(week, R.id.lv_rz, row);
		ActivityController<WorkContentActivity> day = open(week, WorkContentActivity.class);
		loaded(day.get());
		return day;
	}

	/** Back on the day from a screen it opened: it reloads the tab shown. */
	private static WorkContentActivity back(ActivityController<WorkContentActivity> day, String shows) {
		// Pausing and resuming makes the day reload the tab it shows. The text is looked for in
		// both tabs, since either may be showing.
		day.pause().resume();
		TestSupport.waitFor(() -> texts(day.get().findViewById(R.id.ll_workcontent_gznr)).contains(shows)
				|| texts(day.get().findViewById(R.id.ll_workcontent_drfy)).contains(shows));
		return day.get();
	}

	/** Taps the n-th row of the list layout and the menu item (0 编辑, 1 删除). */
	private static void menu(Activity a, int rows, int n, int item) {
		((LinearLayout) a.findViewById(rows)).getChildAt(n).performClick();
		// The long list's row opens an item menu, where 0 edits and 1 deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(String typed) {
		// The latest dialog's view is its single EditText. With null, the dialog is confirmed
		// without typing.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (typed != null) {
			((EditText) shadowOf(dialog).getView()).setText(typed);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JsonObject diary(String user, String day) {
		for (JsonElement e : server.snapshot().getAsJsonArray("diaries")) {
			JsonObject d = e.getAsJsonObject();
			// The first diary that matches both the user id and the day, or null when there is
			// none.
			if (d.get("UserGuid").getAsString().equals(user) && d.get("RZDate").getAsString().equals(day)) {
				return d;
			}
		}
		return null;
	}

	private JsonArray todays(String rows) {
		// Assumes today's diary already exists on the server, and fails with a
		// NullPointerException otherwise.
		return diary("u-0001-zhangsan", TODAY).getAsJsonArray(rows);
	}

	private static String field(JsonArray rows, int i, String name) {
		return rows.get(i).getAsJsonObject().get(name).getAsString();
	}

	@Test
	public void weekShowsEachDaysStateAndOpensOnlyPastDaysAReviewedOneReadOnly() {
		// A user whose today is already reviewed.
		as("lisi", "222222");
		WorkDiaryWriteMainActivity week = openWeek();
		// Today's row shows 今 and 天 on two lines where the other rows show their day.
		assertEquals("今\n天", rowText(week, R.id.lv_rz, TODAY_ROW, R.id.mainmail_ivIcon));
		assertEquals("已审", state(week, TODAY_ROW));

		// a reviewed day: its items, nothing to submit, add or change
		WorkContentActivity day = openDay(week, TODAY_ROW).get();
		assertTrue(texts(day.findViewById(R.id.ll_gznr)).contains("整理2023年度合同档案"));
		// A reviewed day hides submit and disables adding items and expenses. Tapping an item
		// opens no edit menu.
		assertEquals(View.GONE, day.getNbBar().nbRightText.getVisibility());
		assertFalse(day.findViewById(R.id.bt_gznr_add).isEnabled());
		assertFalse(day.findViewById(R.id.btn_workcontent_qtfy).isEnabled());
		((LinearLayout) day.findViewById(R.id.ll_gznr)).getChildAt(0).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// next week: every day is ahead and does not open
		TestSupport.click(week, R.id.iv_log_date_right);
		reloaded(week);
		tapRow(week, R.id.lv_rz, 0);
		assertNull(shadowOf(week).getNextStartedActivity());
	}

	@Test
	public void aDayKeepsTheDraftExperienceUntilItIsSubmitted() {
		WorkDiaryWriteMainActivity week = openWeek();
		// A day not yet written shows an empty state and has no items, and submitting it is
		// refused.
		assertEquals("", state(week, TODAY_ROW));
		WorkContentActivity day = openDay(week, TODAY_ROW).get();
		assertEquals(0, ((LinearLayout) day.findViewById(R.id.ll_gznr)).getChildCount());
		assertEquals("请先填写工作内容", save(day));

		// The experience button opens an input dialog, and press types and confirms the text.
		TestSupport.click(day, R.id.btn_workcontent_xinde);
		press("先和财务确认口径再写方案");
		assertTrue(texts(day.findViewById(R.id.ll_gznr)).contains("先和财务确认口径再写方案"));
		// the draft stays on the phone: the day opened again shows it
		day = openDay(week, TODAY_ROW).get();
		assertTrue(texts(day.findViewById(R.id.ll_gznr)).contains("先和财务确认口径再写方案"));

		assertEquals("提交成功", save(day));
		assertTrue(day.isFinishing());
		assertEquals("先和财务确认口径再写方案", diary("u-0001-zhangsan", TODAY).get("Experience").getAsString());
		// After submit the local draft, stored under the user's id followed by today's date, is
		// empty.
		assertEquals("", FrmDBService.getConfigValue("u-0001-zhangsan" + TODAY));
		assertEquals("已填", state(openWeek(), TODAY_ROW));
	}

	/** The add screen from the day's button, once its work types and missions are in. */
	private static WorkContentAddActivity openAdd(WorkContentActivity day, int button) {
		TestSupport.click(day, button);
		WorkContentAddActivity add = next(day, WorkContentAddActivity.class);
		// Three work types and three missions mark that both lists have loaded.
		TestSupport.waitFor(() -> ((Spinner) add.findViewById(R.id.sp_wrokcontent_gongzuoleixing)).getCount() == 3
				&& ((Spinner) add.findViewById(R.id.sp_wrokcontent_renwuguanlian)).getCount() == 3);
		return add;
	}

	private static String percent(Activity add) {
		return ((Spinner) add.findViewById(R.id.sp_wrokcontent_wanchengbili)).getSelectedItem().toString();
	}

	@Test
	public void workItemsAreCheckedAddedAsWorkOrOvertimeEditedAndDeleted() {
		ActivityController<WorkContentActivity> day = openDay(openWeek(), TODAY_ROW);
		WorkContentAddActivity add = openAdd(day.get(), R.id.bt_gznr_add);
		assertEquals("请选择关联任务", save(add));
		// Choosing mission position 2 fills its project name and sets the percent to 100%.
		select(add, R.id.sp_wrokcontent_renwuguanlian, 2);
		assertEquals("客户服务平台", ((EditText) add.findViewById(R.id.et_wrokcontent_projectname)).getText().toString());
		assertEquals("100%", percent(add));
		assertEquals("类别明细必选", save(add));
		// Code row 0 is 客户拜访, saved as work type 0101.
		pickCode(add, R.id.img_down, 0);
		assertEquals("客户拜访", ((EditText) add.findViewById(R.id.et_wrokcontent_leibiemingxi)).getText().toString());
		assertEquals("工作时间必填", save(add));
		// Each missing field is refused in turn, so the fields are filled one at a time.
		type(add, R.id.et_wrokcontent_gongzuoshijian, "3");
		assertEquals("工作内容必填", save(add));
		type(add, R.id.et_wrokcontent_gongzuoneirong, "回访三家客户");
		assertEquals("添加成功", save(add));
		JsonArray items = todays("Details");
		assertEquals("0101", field(items, 0, "GZDWorkType"));
		assertEquals("ms-0002", field(items, 0, "MissionGuid"));
		assertEquals("100", field(items, 0, "CompletePercent"));

		// overtime on the other mission, whose percent follows
		add = openAdd(back(day, "回访三家客户"), R.id.btn_intradaycost_jiaban);
		select(add, R.id.sp_wrokcontent_renwuguanlian, 1);
		// Percent position 4 is saved as 40, and the server then shows that percent on its first
		// mission.
		select(add, R.id.sp_wrokcontent_wanchengbili, 4);
		pickCode(add, R.id.img_down, 1);
		type(add, R.id.et_wrokcontent_gongzuoshijian, "2");
		type(add, R.id.et_wrokcontent_gongzuoneirong, "晚上电话沟通需求");
		assertEquals("添加成功", save(add));
		items = todays("Details");
		assertEquals("1", field(items, 1, "IsExtraWork"));
		assertEquals("0102", field(items, 1, "GZDWorkType"));
		assertEquals("40", server.snapshot().getAsJsonArray("missions").get(0).getAsJsonObject().get("CompletePercent").getAsString());

		// edit starts from the saved item, its percent as saved
		menu(back(day, "晚上电话沟通需求"), R.id.ll_gznr, 0, 0);
		WorkContentAddActivity edit = next(day.get(), WorkContentAddActivity.class);
		// Idling lets the editor set its saved values into the spinners before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("100%", percent(edit));
		assertEquals("3", ((EditText) edit.findViewById(R.id.et_wrokcontent_gongzuoshijian)).getText().toString());
		// (under Robolectric a spinner's setSelection reports at once, which empties the detail here)
		pickCode(edit, R.id.img_down, 0);
		type(edit, R.id.et_wrokcontent_gongzuoshijian, "4");
		assertEquals("修改成功!", save(edit));
		assertEquals("4", field(todays("Details"), 0, "GongZuoSJ"));
		assertEquals("100", field(todays("Details"), 0, "CompletePercent"));

		// 4小时 shows that the day has reloaded with the edited hours.
		WorkContentActivity shown = back(day, "4小时");
		// Deleting row 1 removes the overtime item and leaves one on the server.
		menu(shown, R.id.ll_gznr, 1, 1);
		TestSupport.waitFor(() -> "删除成功!".equals(TestSupport.toastText()));
		assertEquals(1, todays("Details").size());
		assertFalse(texts(shown.findViewById(R.id.ll_gznr)).contains("晚上电话沟通需求"));
	}

	@Test
	public void expensesNeedABudgetAndTheirItemsAndAreUpdatedAndDeleted() {
		ActivityController<WorkContentActivity> day = openDay(openWeek(), TODAY_ROW);
		TestSupport.click(day.get(), R.id.btn_workcontent_cgfy);
		CGFYAddActivity regular = next(day.get(), CGFYAddActivity.class);
		// An expense is refused until a budget is linked, then until an allowance is ticked.
		assertEquals("请关联预算", save(regular));
		pickBudget(regular, 0);
		assertEquals("请选择补贴项!", save(regular));
		TestSupport.click(regular, R.id.cb_ss);
		// Ticking cb_ss asks for the overnight place. The test ticks two other boxes and types 120
		// instead.
		assertEquals("宿舍过夜发生地不可为空!", save(regular));
		TestSupport.click(regular, R.id.cb_lt);
		TestSupport.click(regular, R.id.cb_70);
		type(regular, R.id.et_cgfy_zsbt, "120");
		assertEquals("添加成功!", save(regular));
		// The stored amount, 190, is more than the 120 typed, so the ticked boxes add to it.
		assertEquals("190", field(todays("Expenses"), 0, "BXMoney"));
		assertEquals("bg-0001", field(todays("Expenses"), 0, "BudgetGuid"));

		TestSupport.click(day.get(), R.id.btn_workcontent_qtfy);
		QTFYAddActivity other = next(day.get(), QTFYAddActivity.class);
		// The other-expense screen shows its save button on a day that can still take expenses.
		assertEquals(View.VISIBLE, other.getNbBar().nbRightText.getVisibility());
		assertEquals("请关联预算", save(other));
		pickBudget(other, 1);
		assertEquals("请输入报销金额", save(other));
		type(other, R.id.money, "58");
		assertEquals("请选择报销类别", save(other));
		// Category row 1, saved as 公车加油, shows the mileage row.
		pickCode(other, R.id.iv_bxlb, 1);
		assertEquals(View.VISIBLE, other.findViewById(R.id.ll_qtfy_gls).getVisibility());
		type(other, R.id.et_qtfy_gls, "35");
		// The place picker is not built. Its result arrives under RegionSelectedData and is stored
		// with a trailing ';'.
		TestSupport.click(other, R.id.iv_fsd);
		ArrayList<HashMap<String, String>> place = new ArrayList<HashMap<String, String>>();
		place.add(new HashMap<String, String>(Map.of("ItemText", "南京市", "ItemValue", "3201")));
		shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("RegionSelectedData", place));
		assertEquals("添加成功", save(other));
		JsonArray expenses = todays("Expenses");
		assertEquals("公车加油", field(expenses, 1, "BXType"));
		assertEquals("35", field(expenses, 1, "KMnum"));
		assertEquals("南京市;", field(expenses, 1, "FaShengDi"));

		// the day's expense tab: edit the other expense, delete the regular one
		TestSupport.click(day.get(), R.id.btn_workcontent_drfy);
		// The expense tab lists both expenses once they have loaded.
		TestSupport.waitFor(() -> ((LinearLayout) day.get().findViewById(R.id.ll_drfy)).getChildCount() == 2);
		// Row 1 is the other expense. Its editor opens with the saved mileage.
		menu(day.get(), R.id.ll_drfy, 1, 0);
		QTFYAddActivity edit = next(day.get(), QTFYAddActivity.class);
		assertEquals("35", ((EditText) edit.findViewById(R.id.et_qtfy_gls)).getText().toString());
		type(edit, R.id.money, "60");
		// another category hides the mileage, which is then not sent
		pickCode(edit, R.id.iv_bxlb, 0);
		assertEquals("修改成功", save(edit));
		assertEquals("60", field(todays("Expenses"), 1, "BXMoney"));
		// Another category hides the mileage, so the record goes back with KMnum 0.
		assertEquals("0", field(todays("Expenses"), 1, "KMnum"));
		// Row 0 is the regular expense. Deleting it leaves one expense on the server.
		menu(back(day, "60元"), R.id.ll_drfy, 0, 1);
		TestSupport.waitFor(() -> todays("Expenses").size() == 1);

		// a day three or more days back takes no expense
		WorkDiaryWriteMainActivity week = openWeek();
		// Row 0 of the previous week is its Monday, at least seven days back, so it is past the
		// three-day limit.
		TestSupport.click(week, R.id.iv_log_date_left);
		reloaded(week);
		WorkContentActivity past = openDay(week, 0).get();
		assertEquals("逾期不能添加!", tap(past, R.id.btn_workcontent_qtfy));
		// The refused tap opens no editor.
		assertNull(shadowOf(past).getNextStartedActivity());
	}

	/** 工作日志 → 审核 → today → the tab's person, once the detail is in. */
	private static WorkAuditDetailActivity openAudit(int tab, String person) {
		WorkDiaryMainActivity main = Robolectric.buildActivity(WorkDiaryMainActivity.class).setup().get();
		// Row 1 of the diary menu is 审核.
		tapRow(main, R.id.lv, 1);
		WorkAuditMainActivity days = loaded(next(main, WorkAuditMainActivity.class));
		// Today's row counts the one diary waiting for review.
		assertEquals("待审核 1", rowText(days, R.id.lv, TODAY_ROW, R.id.tvNum));
		tapRow(days, R.id.lv, TODAY_ROW);
		WorkAuditPersonChooseActivity people = loaded(next(days, WorkAuditPersonChooseActivity.class));
		// The tab button switches the list of people, and the wait holds until it shows only the
		// given person.
		TestSupport.click(people, tab);
		ListView lv = people.findViewById(R.id.lv_rz);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1
				&& rowText(people, R.id.lv_rz, 0, R.id.tv_personchoose_username).equals(person));
		assertEquals("未审核", rowText(people, R.id.lv_rz, 0, R.id.tv_personchoose_status));
		tapRow(people, R.id.lv_rz, 0);
		return loaded(next(people, WorkAuditDetailActivity.class));
	}

	@Test
	public void anAuditorReturnsADiaryWithAReasonAndApprovesTheHoursOfItsItems() {
		// The auditor opens the writer's diary, which lists both the check-in address and the work
		// item.
		WorkAuditDetailActivity detail = openAudit(R.id.btn_xmry, "王五");
		String shown = texts(detail.findViewById(R.id.ll_gznr));
		assertTrue(shown.contains("苏州工业园区金鸡湖大道88号"));
		assertTrue(shown.contains("联调预算接口"));
		// Returning asks for a reason in a dialog. The screen finishes once the return is saved.
		TestSupport.click(detail, R.id.btreturn);
		press("请写明联调结果");
		TestSupport.waitFor(detail::isFinishing);
		assertEquals("退回", diary("u-0003-wangwu", TODAY).get("RZStatus").getAsString());

		// the writer sees the return and its reason, and submits again
		as("wangwu", "123456");
		WorkDiaryWriteMainActivity week = openWeek();
		assertEquals("退回", state(week, TODAY_ROW));
		WorkContentActivity day = openDay(week, TODAY_ROW).get();
		assertTrue(texts(day.findViewById(R.id.ll_gznr)).contains("请写明联调结果"));
		assertEquals("提交成功", save(day));

		as("zhangsan", "111111");
		detail = openAudit(R.id.btn_xmry, "王五");
		LinearLayout gznr = detail.findViewById(R.id.ll_gznr);
		// the item's block follows the check-in's; its hours row is third from last, the box its second half's input
		LinearLayout item = (LinearLayout) gznr.getChildAt(1);
		// The hours box accepts numbers only.
		EditText hours = (EditText) ((LinearLayout) ((LinearLayout) item.getChildAt(item.getChildCount() - 3)).getChildAt(1)).getChildAt(1);
		assertEquals(InputType.TYPE_CLASS_NUMBER, hours.getInputType() & InputType.TYPE_MASK_CLASS);
		hours.setText("6");
		((EditText) ((LinearLayout) gznr.getChildAt(gznr.getChildCount() - 1)).getChildAt(1)).setText("联调顺利");
		assertEquals("审核成功!", tap(detail, R.id.btcheck));
		JsonObject checked = diary("u-0003-wangwu", TODAY);
		// The approved hours are saved per item in CheckWorkSJ.
		assertEquals("6", field(checked.getAsJsonArray("Details"), 0, "CheckWorkSJ"));
		assertEquals("联调顺利", checked.get("LDPS").getAsString());

		as("wangwu", "123456");
		// Once reviewed, the writer's week shows 评审结果 for the day.
		assertEquals("评审结果", state(openWeek(), TODAY_ROW));
	}
}
