package com.quaralia.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quaralia.cmp.busapply.CMP_BusApply_Activity;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOADJSettingActivity;
import com.quaralia.mobileoa.actys.MOATodoDetailActivity;
import com.quaralia.mobileoa.actys.MOATodoListActivity;
import com.quaralia.mobileoa.actys.MOATodoStepActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.OfficeServer;

/** The todo module: the list, a todo's detail, steps, attachments and PDF, the bus application, the pen settings. */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {

	/**
	 * Set in startServer before each test and stopped in stopServer; the tests read its snapshot
	 * and base URL.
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

	/** Logs the user in and opens the todo module as the app grid does. */
	static MOATodoListActivity openList(String user, String password) {
		// The Intent logIn returns is ignored; the list is built here with the viewtitle extra.
		TestSupport.logIn(user, password);
		MOATodoListActivity list = Robolectric.buildActivity(MOATodoListActivity.class,
				new Intent().putExtra("viewtitle", "待办事宜")).setup().get();
		TestSupport.waitFor(() -> !titles(list).isEmpty());
		return list;
	}

	/** The titles the list shows. */
	static List<String> titles(MOATodoListActivity list) {
		ListView lv = list.findViewById(R.id.lv);
		List<String> titles = new ArrayList<String>();
		// Rows come from handleAdapter with no convertView, so every row the adapter holds counts,
		// not only those the ListView has laid out.
		for (int i = 0; i < list.handleAdapter.getCount(); i++) {
			View row = list.handleAdapter.getView(i, null, lv);
			titles.add(((TextView) row.findViewById(R.id.tvTodoTitle)).getText().toString());
		}
		return titles;
	}

	static void waitForTitles(MOATodoListActivity list, String... expected) {
		try {
			// waitFor's plain timeout failure is caught and replaced by an equality check that
			// reports the expected and the actual titles.
			TestSupport.waitFor(() -> titles(list).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), titles(list));
		}
	}

	/** The first view under root showing the text (a button, a row). */
	static View withText(View root, String text) {
		// Depth-first, returning the first TextView (buttons included) whose whole text equals the
		// text; partial matches do not count, and null means none.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void tap(View view) {
		view.performClick();
		// Like TestSupport.click, but it takes the view itself, for views inside dialogs, popups
		// or rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item of the list's type filter popup. */
	private static void filter(MOATodoListActivity list, String item) {
		// nbRight opens the filter popup; the application's latest popup window is read, so this
		// must follow the click directly.
		list.getNbBar().nbRight.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView icons = popup.getContentView().findViewById(R.id.gvIcon);
		// Every cell showing the item is clicked, not only the first, with 0 passed as the item
		// id.
		for (int i = 0; i < icons.getAdapter().getCount(); i++) {
			View cell = icons.getAdapter().getView(i, null, icons);
			if (withText(cell, item) != null) {
				icons.performItemClick(cell, i, 0);
			}
		}
	}

	private static void tapRow(MOATodoListActivity list, String title) {
		ListView lv = list.findViewById(R.id.lv);
		int i = titles(list).indexOf(title);
		// The title's index in titles serves both to build the row view and as the click's
		// position and id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** Taps the row of the list and opens the screen it starts. */
	static <T extends Activity> T openRow(MOATodoListActivity list, String title, Class<T> screen) {
		tapRow(list, title);
		Intent next = shadowOf(list).getNextStartedActivity();
		// A tap that opened another screen fails here with both class names shown.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The detail of the user's todo opened from the list, once its detail arrived. */
	static MOATodoDetailActivity openDetail(String user, String password, String title) {
		MOATodoDetailActivity detail = openRow(openList(user, password), title, MOATodoDetailActivity.class);
		// Ready only when btnOperate is visible and the main looper has nothing queued, so later
		// steps do not run while posts remain.
		TestSupport.waitFor(() -> detail.findViewById(R.id.btnOperate).getVisibility() == View.VISIBLE
				&& shadowOf(Looper.getMainLooper()).isIdle());
		return detail;
	}

	/** The step/attachment popup the detail opens by itself. */
	static PopupWindow operateMenu() {
		// Advancing 600 ms of looper time lets the detail show its popup by itself; the assertion
		// fails if it is not showing by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void listSegmentsTypeFilterAndSearch() throws Exception {
		MOATodoListActivity list = openList("zhangsan", "111111");
		waitForTitles(list, "李四的请假申请", "市财政局关于预算调整的来文", "关于印发《2024年度工作要点》的通知");
		filter(list, "审批");
		waitForTitles(list, "李四的请假申请");
		filter(list, "全部");
		waitForTitles(list, "李四的请假申请", "市财政局关于预算调整的来文", "关于印发《2024年度工作要点》的通知");
		((EditText) list.findViewById(R.id.etSearchKeyword)).setText("印发");
		TestSupport.click(list, R.id.btSearchBar);
		waitForTitles(list, "关于印发《2024年度工作要点》的通知");
		// the done segment starts without the search, and so does its pull to refresh
		tap(withText(list.getNbBar().nbCustomLayout, "已办"));
		waitForTitles(list, "办公用品采购申请");
		android.support.v4.widget.SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
		// The refresh listener is private, so it is read by reflection and called as a pull would
		// call it; setRefreshing(true) first means the wait ends only when the list turns the
		// indicator off.
		java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		TestSupport.waitFor(() -> !swipe.isRefreshing());
		assertEquals(Arrays.asList("办公用品采购申请"), titles(list));
		tap(withText(list.getNbBar().nbCustomLayout, "待办"));
		waitForTitles(list, "李四的请假申请", "市财政局关于预算调整的来文", "关于印发《2024年度工作要点》的通知");
	}

	@Test
	public void listPagesOfTwentyAndTodosForThePc() {
		MOATodoListActivity list = openList("wangwu", "123456");
		// The first page holds 20 rows.
		TestSupport.waitFor(() -> titles(list).size() == 20);
		assertEquals("关于开展网络安全检查的通知", titles(list).get(0));
		// scrolled to the end: the next page, the last one
		ListView lv = list.findViewById(R.id.lv);
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Checks that the last row is in view before the idle scroll state is reported.
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		ShadowToast.reset();
		// Called directly with SCROLL_STATE_IDLE; the next page adds 2 rows for 22 in all, and its
		// 没有更多数据! toast marks it as the last.
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> titles(list).size() == 22);
		assertEquals("没有更多数据!", TestSupport.toastText());
		// CanHanle "0": only a hint, the todo stays closed; "-1": the hint, then it opens to be read
		ShadowToast.reset();
		tapRow(list, "关于开展消防演练的通知");
		assertEquals("该待办请在PC端处理!", TestSupport.toastText());
		assertNull(shadowOf(list).getNextStartedActivity());
		ShadowToast.reset();
		tapRow(list, "办公软件正版化采购审批");
		assertEquals("该待办请在PC端处理!", TestSupport.toastText());
		assertEquals("todo-0110", shadowOf(list).getNextStartedActivity().getStringExtra("messageitemguid"));
	}

	@Test
	public void detailShowsTheFormAndTheSteps() throws Exception {
		MOATodoDetailActivity detail = openDetail("zhangsan", "111111", "李四的请假申请");
		String form = shadowOf((WebView) detail.findViewById(R.id.webForm)).getLastLoadedUrl();
		// The form is loaded as a URL on the server; fetching that URL again reads the same page,
		// so its body can be checked for 回老家探亲。.
		assertEquals(server.baseUrl() + "/todo/form?MessageItemGuid=todo-0003", form);
		try (InputStream page = new URL(form).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("回老家探亲。"));
		}
		assertTrue(detail.getNbBar().nbRightText.isShown());
		// no attachments: the popup offers the steps only
		View menu = operateMenu().getContentView();
		// The attachment button is kept INVISIBLE, not GONE, when there are no attachments.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.btn_operatemenu_attach).getVisibility());
		tap(menu.findViewById(R.id.btn_operatemenu_step));
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MOATodoStepActivity.class.getName(), next.getComponent().getClassName());
		MOATodoStepActivity steps = Robolectric.buildActivity(MOATodoStepActivity.class, next).setup().get();
		// The step history is loaded as HTML data with a base URL, so the data string itself is
		// searched.
		String html = shadowOf((WebView) steps.findViewById(R.id.webStep)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("申请年假三天。") && html.contains("李四[申请]"));
	}

	/** A PDF todo: GW.pdf from the server in the signing view; the licence address refuses and no licence is kept. */
	@Test
	public void pdfTodoOpensTheSigningViewAndTheLicenceIsRefused() throws Exception {
		MOATodoDetailActivity detail = openDetail("zhangsan", "111111", "关于印发《2024年度工作要点》的通知");
		ViewGroup pdfForm = detail.findViewById(R.id.pdfForm);
		// The signing view is ready once pdfForm's first child is a DJContentView.
		TestSupport.waitFor(() -> pdfForm.getChildCount() > 0 && pdfForm.getChildAt(0) instanceof DJContentView);
		try (InputStream pdf = new URL(server.baseUrl() + "/OAWebService/ReadPDF_V6?MessageItemGuid=todo-0001").openStream()) {
			assertArrayEquals(pdf.readAllBytes(), Files.readAllBytes(Paths.get(MOATodoAction.getPDFFilePath())));
		}
		// Advancing 600 ms lets the licence request go out; exactly one is logged, with Result
		// refused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		JsonArray requests = server.snapshot().getAsJsonArray("licenceRequests");
		assertEquals(1, requests.size());
		assertEquals("refused", requests.get(0).getAsJsonObject().get("Result").getAsString());
		assertEquals("", detail.getSharedPreferences("djsignDemo", 0).getString("", ""));
	}

	/** The handwriting panel's 设置 on a PDF todo: the pen's width and colour go back to the signing view. */
	@Test
	public void penSettingsReturnWidthAndColour() {
		MOATodoDetailActivity detail = openDetail("zhangsan", "111111", "关于印发《2024年度工作要点》的通知");
		// Waits until the handwriting panel's linSetting exists before tapping it.
		TestSupport.waitFor(() -> detail.findViewById(R.id.linSetting) != null);
		TestSupport.click(detail, R.id.linSetting);
		ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MOADJSettingActivity.class.getName(), open.intent.getComponent().getClassName());
		MOADJSettingActivity pen = Robolectric.buildActivity(MOADJSettingActivity.class, open.intent).setup().get();
		SeekBar width = pen.findViewById(R.id.sb_widthpen);
		// Setting 5 and then 0: 0 is refused with a toast, and tvWidth keeps 5, the last accepted
		// width.
		width.setProgress(5);
		ShadowToast.reset();
		width.setProgress(0);
		assertEquals("宽度不能为0!", TestSupport.toastText());
		assertEquals("5", ((TextView) pen.findViewById(R.id.tvWidth)).getText().toString());
		// The width returned below is 4, the last accepted progress.
		width.setProgress(4);
		TestSupport.click(pen, R.id.ib_dj_blue);
		pen.onNBRight();
		assertEquals(Activity.RESULT_OK, shadowOf(pen).getResultCode());
		Intent result = shadowOf(pen).getResultIntent();
		assertEquals(4, result.getIntExtra("width", -1));
		// The colour extra packs 102, 153 and 255 into the low, middle and high bytes: 102 + 39168
		// + 16711680 = 16750950, the value the blue button sets.
		assertEquals(102 + 153 * 256 + 255 * 65536, result.getIntExtra("color", -1));
		// Handing the result to the detail must leave it open.
		shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, result);
		assertFalse(detail.isFinishing());
	}

	/** The attachments of a todo whose step may delete them (AttachCompetence "30"): a swipe's 删除 removes one. */
	@Test
	public void attachmentListAndDeletingOne() {
		MOATodoDetailActivity detail = openDetail("zhangsan", "111111", "市财政局关于预算调整的来文");
		tap(operateMenu().getContentView().findViewById(R.id.btn_operatemenu_attach));
		Intent next = shadowOf(detail).getNextStartedActivity();
		// attachtype carries the step's AttachCompetence, 30 here, under which the list offers
		// deletion.
		assertEquals("30", next.getStringExtra("attachtype"));
		MOAAttachListActivity attach = Robolectric.buildActivity(MOAAttachListActivity.class, next).setup().get();
		ListView lv = attach.findViewById(R.id.lv);
		// Two attachments at first; row 0 is the ListView's first laid-out child.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getChildAt(0);
		assertEquals("财政局来文.txt", ((TextView) row.findViewById(R.id.tvFileName)).getText().toString());
		ShadowToast.reset();
		// The tap goes to the parent of the TextView that shows 删除.
		tap((View) withText(row, "删除").getParent());
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		assertEquals("删除成功!", TestSupport.toastText());
		assertEquals(1, lv.getAdapter().getCount());
		List<String> files = new ArrayList<String>();
		for (JsonElement f : server.snapshot().getAsJsonArray("files")) {
			if ("todo-0002".equals(f.getAsJsonObject().get("ClientGuid").getAsString())) {
				files.add(f.getAsJsonObject().get("AttachName").getAsString());
			}
		}
		assertEquals(Arrays.asList("预算调整明细表.txt"), files);
	}

	/** The bus todo opens the bus application; its menu offers the steps and the attachments. */
	@Test
	public void busApplicationFromTheList() {
		MOATodoListActivity list = openList("lisi", "222222");
		CMP_BusApply_Activity bus = openRow(list, "公务用车申请（登记里程数）", CMP_BusApply_Activity.class);
		// Ready once the applicant name has text and btnOperate is visible, since both fill in
		// only after the data arrives.
		TestSupport.waitFor(() -> ((TextView) bus.findViewById(R.id.et_applyPerson)).getText().length() > 0
				&& bus.findViewById(R.id.btnOperate).getVisibility() == View.VISIBLE);
		assertEquals("登记里程数", bus.getNbBar().nbTitle.getText().toString());
		assertEquals("李四", ((TextView) bus.findViewById(R.id.et_applyPerson)).getText().toString());
		assertEquals("办公室", ((TextView) bus.findViewById(R.id.tvapplyDep)).getText().toString());
		assertEquals("苏A·12345", ((TextView) bus.findViewById(R.id.tvusingbus)).getText().toString());
		assertEquals("参加预算工作会议", ((TextView) bus.findViewById(R.id.etbusreason)).getText().toString());
		TestSupport.click(bus, R.id.btnOperate);
		// The operate menu is the application's latest popup after the click.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(menu.findViewById(R.id.btn_operatemenu_attach));
		Intent attach = shadowOf(bus).getNextStartedActivity();
		assertEquals(MOAAttachListActivity.class.getName(), attach.getComponent().getClassName());
		MOAAttachListActivity files = Robolectric.buildActivity(MOAAttachListActivity.class, attach).setup().get();
		assertEquals("用车路线.txt", ((TextView) ((ListView) files.findViewById(R.id.lv)).getChildAt(0)
				.findViewById(R.id.tvFileName)).getText().toString());
		// After the attachments were opened, the same menu still shows its step button.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_operatemenu_step).getVisibility());
	}
}
