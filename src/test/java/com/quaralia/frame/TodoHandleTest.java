package com.quaralia.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOATodoDetailActivity;
import com.quaralia.mobileoa.actys.MOATodoListActivity;
import com.quaralia.mobileoa.actys.MOATodoNextStepActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.OfficeServer;

/** Handling a todo: operations, routes, opinions, transactors, SMS and urgency, the PDF upload. */
@RunWith(RobolectricTestRunner.class)
public class TodoHandleTest {

	/**
	 * Set in startServer before each test and stopped in stopServer; the snapshot helpers read
	 * through it, so they only work inside a test.
	 */
	private OfficeServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startPlatform();
	}

	@After
	public void stopServer() {
		// Stopping waits for the app's threads and runs their posts first, so a late callback from
		// this test cannot run during the next test's setup.
		TestSupport.stop(server);
	}

	/** Taps the button of the latest dialog (an action sheet) showing the text. */
	private static void tapInDialog(String text) {
		// getLatestDialog is the most recently shown dialog, so this must follow the tap that
		// opens the sheet; a text not found makes withText return null and the tap throw
		// NullPointerException.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TodoTest.tap(TodoTest.withText(dialog.getWindow().getDecorView(), text));
	}

	/** 下一步 and the operation: the screen the detail opens for it. */
	private static Intent chooseOperation(MOATodoDetailActivity detail, String operation) {
		// The navigation bar's right text opens the operation action sheet that tapInDialog then
		// searches.
		TodoTest.tap(detail.getNbBar().nbRightText);
		tapInDialog(operation);
		// getNextStartedActivity takes the Intent off the shadow's queue, so a second call gives a
		// later Intent or null.
		return shadowOf(detail).getNextStartedActivity();
	}

	private static MOATodoNextStepActivity nextStep(Intent intent) {
		// A wrong screen fails here with both class names shown; no started activity at all fails
		// with NullPointerException instead.
		assertEquals(MOATodoNextStepActivity.class.getName(), intent.getComponent().getClassName());
		// setup brings the activity through create, start and resume, so the step rows exist
		// before targets or addUser walk the views.
		return Robolectric.buildActivity(MOATodoNextStepActivity.class, intent).setup().get();
	}

	/** The rows of the target steps on the handling screen. */
	private static List<View> rows(View v, List<View> rows) {
		// A row is found through its tvActvityName TextView and is that view's grandparent, so the
		// row layout must keep the name two levels deep; the walk does not go below a match.
		if (v.getId() == R.id.tvActvityName) {
			rows.add((View) v.getParent().getParent());
		} else if (v instanceof ViewGroup) {
			// Depth-first in child order, so rows come out in screen order, which the list
			// comparisons in the tests depend on.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				rows(((ViewGroup) v).getChildAt(i), rows);
			}
		}
		// The list passed in is filled and returned, which lets callers pass a new ArrayList
		// inline.
		return rows;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.tvActvityName)).getText().toString();
	}

	/** The target steps the handling screen offers, by name. */
	private static List<String> targets(MOATodoNextStepActivity next) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(next.findViewById(R.id.linAllView), new ArrayList<View>())) {
			// Only VISIBLE rows count, so routes the screen hides (GONE or INVISIBLE) drop out of
			// the multi-route assertions.
			if (row.getVisibility() == View.VISIBLE) {
				names.add(name(row));
			}
		}
		return names;
	}

	/** The add-person button of the target step's row. */
	private static View addUser(MOATodoNextStepActivity next, String target) {
		for (View row : rows(next.findViewById(R.id.linAllView), new ArrayList<View>())) {
			// The first row whose name matches wins; null when none does, and tapping that null
			// throws.
			if (name(row).equals(target)) {
				return row.findViewById(R.id.ibAddUser);
			}
		}
		return null;
	}

	/** Taps the chooser's row of the person or department. */
	private static void choose(MOAChoosePersonActivity chooser, String name) {
		ListView people = chooser.findViewById(R.id.lvChoosePerson);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			// Each row is built by the adapter with no convertView, and the click passes the
			// position i also as the item id.
			View row = people.getAdapter().getView(i, null, people);
			if (TodoTest.withText(row, name) != null) {
				people.performItemClick(row, i, i);
				return;
			}
		}
		// Fails with the name when no row shows it, rather than the test going on without a
		// choice.
		throw new AssertionError("no " + name + " to choose");
	}

	/** 提交, waiting for the toast it ends with. */
	private static String submit(MOATodoNextStepActivity next) {
		// Cleared first so the wait sees only the toast this submit produces; an earlier toast
		// would end the wait at once.
		ShadowToast.reset();
		// Called directly instead of tapping a view; it ends in a toast, either a refusal such as
		// 请填写意见 or 处理完成!.
		next.onNBRight();
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		return TestSupport.toastText();
	}

	private JsonObject todo(String guid) {
		for (JsonElement t : server.snapshot().getAsJsonArray("todos")) {
			if (guid.equals(t.getAsJsonObject().get("MessageItemGuid").getAsString())) {
				return t.getAsJsonObject();
			}
		}
		return null;
	}

	/** The signed PDF the stand-in received, if any. */
	private JsonObject pdfUpload() {
		JsonObject uploaded = null;
		// If several files are typed PDF, the last one wins; null means the server received no
		// PDF.
		for (JsonElement f : server.snapshot().getAsJsonArray("files")) {
			if ("PDF".equals(f.getAsJsonObject().get("Type").getAsString())) {
				uploaded = f.getAsJsonObject();
			}
		}
		return uploaded;
	}

	private JsonObject onlyHandle() {
		List<JsonElement> handles = new ArrayList<JsonElement>();
		// The JsonArray is copied into a list to count it; exactly one handle proves a single
		// handling request, so the earlier refused submit sent nothing.
		server.snapshot().getAsJsonArray("todoHandles").forEach(handles::add);
		assertEquals(1, handles.size());
		return handles.get(0).getAsJsonObject();
	}

	/** One route: the required opinion, a common opinion, a transactor among the allowed, SMS and urgency; the todo moves to done. */
	@Test
	public void handleATodo() throws Exception {
		MOATodoListActivity list = TodoTest.openList("zhangsan", "111111");
		MOATodoDetailActivity detail = TodoTest.openRow(list, "李四的请假申请", MOATodoDetailActivity.class);
		// Waits for the navigation bar's right text to show before the operation sheet is opened
		// from it.
		TestSupport.waitFor(() -> detail.getNbBar().nbRightText.isShown());
		MOATodoNextStepActivity next = nextStep(chooseOperation(detail, "同意"));
		assertEquals("人事备案", ((TextView) next.findViewById(R.id.moa_todonext_currenttarget)).getText().toString());
		// An empty opinion is refused with this toast and nothing is sent.
		assertEquals("请填写意见", submit(next));
		// the common opinions, one picked
		TestSupport.click(next, R.id.btncommOpinion);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog opinions = (AlertDialog) ShadowDialog.getLatestDialog();
		// The server offers three common opinions; clicking item 0 fills the opinion field with
		// 同意。.
		assertEquals(3, opinions.getListView().getCount());
		shadowOf(opinions).clickOnItem(0);
		assertEquals("同意。", ((EditText) next.findViewById(R.id.etTodoOpinion)).getText().toString());
		// the transactor, from those the step allows
		TodoTest.tap(addUser(next, "人事备案"));
		Intent choose = shadowOf(next).getNextStartedActivity();
		MOAChoosePersonActivity chooser = Robolectric.buildActivity(MOAChoosePersonActivity.class, choose).setup().get();
		// The chooser offers only the two people the step allows, unlike the 阅读 step in
		// readersChosenFromTheContacts.
		assertEquals(2, ((ListView) chooser.findViewById(R.id.lvChoosePerson)).getAdapter().getCount());
		choose(chooser, "王五");
		chooser.onNBRight();
		// SMS on becomes SendSms 1, and picking 紧急 from the urgency sheet becomes SendSms_JJCD 3
		// in the handle below.
		TestSupport.click(next, R.id.tbsendMessage);
		TestSupport.click(next, R.id.linImport);
		tapInDialog("紧急");
		// a PDF left from an earlier PDF todo is not this form todo's
		Files.createDirectories(Paths.get(MOATodoAction.getPDFFilePath()).getParent());
		Files.write(Paths.get(MOATodoAction.getPDFFilePath()), new byte[] { '%' });
		assertEquals("处理完成!", submit(next));
		assertNull(pdfUpload());
		// RESULT_OK is the result handed back to the list below.
		assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
		JsonObject handle = onlyHandle();
		assertEquals("op-qj-ty", handle.get("OperationGuid").getAsString());
		assertEquals("同意。", handle.get("Opinion").getAsString());
		assertEquals("1", handle.get("SendSms").getAsString());
		assertEquals("3", handle.get("SendSms_JJCD").getAsString());
		assertEquals("[{\"ActivityGuid\":\"act-qj-rs\",\"HandlePersons\":[\"u-0003-wangwu\"]}]", handle.get("Targets").toString());
		// back on the list: the todo has moved to the done segment
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		TodoTest.waitForTitles(list, "市财政局关于预算调整的来文", "关于印发《2024年度工作要点》的通知");
		TodoTest.tap(TodoTest.withText(list.getNbBar().nbCustomLayout, "已办"));
		TodoTest.waitForTitles(list, "李四的请假申请", "办公用品采购申请");
	}

	/** With the signing view on a PDF, the PDF goes up first and the handling follows. */
	@Test
	public void pdfTodoUploadsThePdfThenHandles() throws Exception {
		MOATodoDetailActivity detail = TodoTest.openDetail("zhangsan", "111111", "关于印发《2024年度工作要点》的通知");
		// Waits for pdfForm to gain a child view before choosing 签发.
		TestSupport.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.pdfForm)).getChildCount() > 0);
		MOATodoNextStepActivity next = nextStep(chooseOperation(detail, "签发"));
		((EditText) next.findViewById(R.id.etTodoOpinion)).setText("同意印发。");
		assertEquals("处理完成!", submit(next));
		JsonObject handle = onlyHandle();
		// PdfOrNodes pdf marks a handling done on the PDF; the upload itself is checked after.
		assertEquals("pdf", handle.get("PdfOrNodes").getAsString());
		assertEquals("[{\"ActivityGuid\":\"act-fw-yf\",\"HandlePersons\":[\"u-0002-lisi\"]}]", handle.get("Targets").toString());
		JsonObject uploaded = pdfUpload();
		assertEquals("todo-0001", uploaded.get("ClientGuid").getAsString());
		assertEquals("GW.pdf", uploaded.get("AttachName").getAsString());
		// Data carries the PDF as Base64; decoding it must give exactly the bytes of the file at
		// getPDFFilePath.
		assertArrayEquals(Files.readAllBytes(Paths.get(MOATodoAction.getPDFFilePath())),
				Base64.getDecoder().decode(uploaded.get("Data").getAsString()));
	}

	/** Several routes (SplitType "20"): only the routes checked when confirming go on, each dialog anew. */
	@Test
	public void multiRouteSendsOnlyTheCheckedRoutes() {
		MOATodoDetailActivity detail = TodoTest.openDetail("zhangsan", "111111", "市财政局关于预算调整的来文");
		// Taps {0, 1, 0} check route 0, check route 1 and uncheck route 0, leaving only 财务科办理; tap
		// {0} leaves only 办公室拟办. The second round starts from no checks.
		for (int[] taps : new int[][] { { 0, 1, 0 }, { 0 } }) {
			TodoTest.tap(detail.getNbBar().nbRightText);
			tapInDialog("分送");
			AlertDialog routes = (AlertDialog) ShadowDialog.getLatestDialog();
			for (int i : taps) {
				shadowOf(routes).clickOnItem(i);
			}
			// The positive button confirms the checked routes and starts the handling screen.
			TodoTest.tap(routes.getButton(AlertDialog.BUTTON_POSITIVE));
			Intent intent = shadowOf(detail).getNextStartedActivity();
			MOATodoNextStepActivity next = nextStep(intent);
			assertEquals(taps.length == 3 ? List.of("财务科办理") : List.of("办公室拟办"), targets(next));
		}
		// with no route checked the todo is still submitted
		TodoTest.tap(detail.getNbBar().nbRightText);
		tapInDialog("分送");
		TodoTest.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("处理完成!", submit(nextStep(shadowOf(detail).getNextStartedActivity())));
	}

	/** An operation that sends to readers adds the 阅读 step, whose people are chosen from all contacts. */
	@Test
	public void readersChosenFromTheContacts() {
		// lisi logs in without openList because the main screen must sync the contacts before the
		// list is opened.
		TestSupport.logIn("lisi", "222222");
		// the contacts come to the phone with the main screen's first sync
		Robolectric.buildActivity(MOAMainActivity.class).setup();
		// Polls until MOA_User holds 3 rows; try-with-resources closes each poll's cursor.
		TestSupport.waitFor(() -> {
			try (Cursor c = FrmDBOpenHelper.getInstance().getReadableDatabase().rawQuery("select * from MOA_User", null)) {
				return c.getCount() == 3;
			}
		});
		MOATodoListActivity list = Robolectric.buildActivity(MOATodoListActivity.class).setup().get();
		TestSupport.waitFor(() -> TodoTest.titles(list).contains("技术部设备采购审批"));
		MOATodoDetailActivity detail = TodoTest.openRow(list, "技术部设备采购审批", MOATodoDetailActivity.class);
		TestSupport.waitFor(() -> detail.getNbBar().nbRightText.isShown());
		MOATodoNextStepActivity next = nextStep(chooseOperation(detail, "送批阅"));
		// 送批阅 puts 阅读 ahead of 领导批办 in screen order.
		assertEquals(List.of("阅读", "领导批办"), targets(next));
		TodoTest.tap(addUser(next, "阅读"));
		Intent choose = shadowOf(next).getNextStartedActivity();
		// No TransactorFilterUserGuids extra, so the chooser gets no list of allowed people.
		assertNull(choose.getStringExtra("TransactorFilterUserGuids"));
		MOAChoosePersonActivity chooser = Robolectric.buildActivity(MOAChoosePersonActivity.class, choose).setup().get();
		// The two department rows are tapped before the person row, and only 王五's guid ends up in
		// YueDuUsers.
		for (String name : new String[] { "总公司", "技术部", "王五" }) {
			choose(chooser, name);
		}
		chooser.onNBRight();
		assertEquals("处理完成!", submit(next));
		JsonObject handle = onlyHandle();
		assertEquals("[\"u-0003-wangwu\"]", handle.get("YueDuUsers").toString());
		assertEquals("[\"u-0001-zhangsan\"]", handle.get("PiBanUsers").toString());
		assertEquals("1", todo("todo-0005").get("Handled").getAsString());
	}
}
