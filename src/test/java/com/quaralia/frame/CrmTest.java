/*
 * Drives the CRM screens under Robolectric against a local server that each test starts after
 * logging in, and stops afterwards. A test opens the list, follows each screen it starts by
 * building the activity from the intent it last started (next), and passes picker results back
 * through the shadow's receiveResult (handBack). It then checks the toast that submit waits for
 * and the records the server holds, which stored reads from a fresh snapshot. openList sets the
 * shared list field that segment and the submit flows use, so it must run first in every test that
 * touches the list.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.cmp.crm.actys.CMP_CallRecordChoose_Activity;
import com.quaralia.cmp.crm.actys.CMP_CheckTimeChoose_Activity;
import com.quaralia.cmp.crm.actys.CMP_ContactChoose_Activity;
import com.quaralia.cmp.crm.actys.CMP_CrmActionAdd_Activity;
import com.quaralia.cmp.crm.actys.CMP_CrmContactAdd_Activity;
import com.quaralia.cmp.crm.actys.CMP_CrmCustomerAdd_Activity;
import com.quaralia.cmp.crm.actys.CMP_CrmDetail_Activity;
import com.quaralia.cmp.crm.actys.CMP_CrmMainList_Activity;
import com.quaralia.cmp.crm.actys.CMP_CustomerChoose_Activity;
import com.quaralia.cmp.tripplan.actys.CMP_RegionChoose_Activity;
import com.quaralia.cmp.tripplan.db.CompanyDbManager;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.OfficeServer;

/** The CRM module: the list, adding customers, contacts and actions with their pickers, the detail. */
@RunWith(RobolectricTestRunner.class)
public class CrmTest {

	/**
	 * Formatted once, as yyyy-MM-dd, when the class loads. checkIn appends a time to it, so a
	 * check-in at 11:40:26 reads TODAY followed by a space and 11:40:26, which is the form the
	 * action stores as RealStartTime.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private OfficeServer server;
	/**
	 * Set only by openList. segment and the list's 新增 button read it, so calling them before
	 * openList fails with a NullPointerException.
	 */
	private CMP_CrmMainList_Activity list;

	@Before
	public void logIn() throws Exception {
		// the code-list database manager is a process-wide singleton: each test starts with the app's own
		ReflectionHelpers.setStaticField(CompanyDbManager.class, "instance", null);
		// The returned server is kept so stop can shut it down and stored can take snapshots of
		// what the app sent it.
		server = TestSupport.startPlatform();
		// Logs in before each test so every screen opens as the first test user, whose id the
		// saved records carry as creator.
		TestSupport.logIn("zhangsan", "111111");
	}

	@After
	public void stop() {
		TestSupport.stop(server);
	}

	/** The CRM list as the grid opens it, once its first page shows. */
	private CMP_CrmMainList_Activity openList() {
		// Passes the same viewtitle extra the grid's tile sends. setup runs create, start and
		// resume, so the first page request has already gone out when waitFor starts polling for
		// rows.
		list = Robolectric.buildActivity(CMP_CrmMainList_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), CMP_CrmMainList_Activity.class).putExtra("viewtitle", "客户管理"))
				.setup().get();
		TestSupport.waitFor(() -> rows(lv(list)) > 0);
		return list;
	}

	private static ListView lv(Activity a) {
		return a.findViewById(R.id.lv);
	}

	/** The data rows of a list, without its footer. */
	private static int rows(ListView lv) {
		Adapter a = lv.getAdapter();
		// Once the list has a footer, its adapter is wrapped and getCount includes the footer.
		// Unwrapping counts only data rows: a full page reads 20 here, where the wrapper reports
		// 21.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	private static String text(ListView lv, int row, int id) {
		// getView with a null convertView inflates a fresh row, so any row can be read even when
		// it is not laid out on screen.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if the
	 * screen has no such view.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Scrolls to the last row and lets the list report the scroll's end, as a finger would. */
	private static void scrollToEnd(ListView lv) {
		// Moving the selection alone does not change the visible range. The measure and layout at
		// a fixed 480 by 800 make the list place its children at the new position.
		lv.setSelection(lv.getCount() - 1);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		// The listener is the private field of AbsListView, read by reflection because ListView
		// has no getter for it. Reporting SCROLL_STATE_IDLE is what the tests expect to trigger
		// the next page. When no listener is set, nothing happens.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		if (l != null) {
			l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/**
	 * Depth-first and in child order, so the first TextView whose whole text equals the argument
	 * wins. Returns null when none matches, including inside a non-group view.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void segment(String title) {
		// The segment titles are TextViews inside the nav bar's custom layout. A title that is not
		// there makes withText return null, and performClick then throws.
		withText(list.getNbBar().nbCustomLayout, title).performClick();
	}

	private static String submit(BaseActivity a) {
		// Clears earlier toasts so the wait below is met only by the toast this tap produces, not
		// by one left over from an earlier step.
		ShadowToast.reset();
		a.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		return TestSupport.toastText();
	}

	/** Builds the screen the activity started last (for a result when it asked for one). */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Uses peek, so the started intent stays queued. The intent form of handBack later peeks
		// the same one as the request to answer.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the finished picker's result back to the screen that started it for a result. */
	private static void handBack(Activity from, Activity picker) {
		// A picker that has not called finish has not set its result, so the hand-back would carry
		// nothing.
		assertTrue(picker.isFinishing());
		// The picker's own intent is the one the caller started it with, so the shadow matches it
		// to the caller's request code and calls the caller's onActivityResult.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Hands a picker's result made here back to the screen (the picker itself is tried elsewhere). */
	private static void handBack(Activity from, Intent result) {
		// The picker is never built here. The answer goes to the intent the screen started last,
		// which next has left queued because it only peeks.
		shadowOf(from).receiveResult(shadowOf(from).peekNextStartedActivity(), Activity.RESULT_OK, result);
	}

	private JsonObject stored(String list, String field, String value) {
		// Takes a new snapshot on each call, so it sees what the app has sent so far. It returns
		// the first record whose field compares equal as a string, or null when none has that
		// field and value.
		for (JsonElement e : server.snapshot().getAsJsonArray(list)) {
			if (e.getAsJsonObject().has(field) && e.getAsJsonObject().get(field).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static Map<String, String> detail(Activity a) {
		Map<String, String> rows = new HashMap<String, String>();
		// Each child of llDetail is one label and value row. When two rows share a label, the
		// later row's value stays in the map.
		LinearLayout ll = a.findViewById(R.id.llDetail);
		for (int i = 0; i < ll.getChildCount(); i++) {
			rows.put(((TextView) ll.getChildAt(i).findViewById(R.id.tvLabel)).getText().toString(),
					((TextView) ll.getChildAt(i).findViewById(R.id.tvValue)).getText().toString());
		}
		return rows;
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Idling the main looper runs the spinner's selection listener before the test reads the
		// views that depend on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String selected(Activity a, int spinner) {
		return ((Spinner) a.findViewById(spinner)).getSelectedItem().toString();
	}

	/** The action screen from the list's 新增, once its three code lists are in. */
	private CMP_CrmActionAdd_Activity openActionAdd() {
		openList();
		list.getNbBar().nbRightText.performClick();
		CMP_CrmActionAdd_Activity add = next(list, CMP_CrmActionAdd_Activity.class);
		// The status spinner reaching three entries marks that the screen's code lists have
		// arrived, so positions chosen later map to real codes.
		TestSupport.waitFor(() -> ((Spinner) add.findViewById(R.id.crmadd_actionsate)).getCount() == 3);
		return add;
	}

	/** Picks the customer through its picker. */
	private static void pickCustomer(Activity add, int field, String name) {
		add.findViewById(field).performClick();
		// The customer field starts the picker for a result, so handBack can return the chosen
		// customer to it.
		CMP_CustomerChoose_Activity choose = next(add, CMP_CustomerChoose_Activity.class);
		TestSupport.waitFor(() -> rows(lv(choose)) > 0);
		ListView lv = lv(choose);
		for (int i = 0; i < rows(lv); i++) {
			if (text(lv, i, R.id.tvInfo).equals(name)) {
				lv.performItemClick(null, i, 0);
			}
		}
		handBack(add, choose);
	}

	/** The contacts picker's result for one contact. */
	private static void pickContact(Activity add, String name, String guid) {
		add.findViewById(R.id.crmadd_contactname).performClick();
		ArrayList<HashMap<String, String>> picked = new ArrayList<HashMap<String, String>>();
		// The contacts picker's result is a list of maps under the extra datalist, each map
		// holding the shown name as ItemText and the id as ItemValue.
		picked.add(new HashMap<String, String>(Map.of("ItemText", name, "ItemValue", guid)));
		handBack(add, new Intent().putExtra("datalist", picked));
	}

	private static Intent checkIn(String time, String location) {
		return new Intent().putExtra("checkTime", TODAY + " " + time).putExtra("checkLocation", location);
	}

	@Test
	public void listShowsActionsCustomersAndContactsInPagesOfTwenty() {
		// the grid's 客户管理 opens the list
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class, TestSupport.logIn("zhangsan", "111111")).setup().get();
		GridView grid = main.findViewById(R.id.gv);
		TestSupport.waitFor(() -> grid.getChildCount() > 0);
		View crm = withText(grid, "客户管理");
		// The tile is located by its text, so the click works wherever the grid places it.
		int position = grid.getPositionForView(crm);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		// getNextStartedActivity consumes the intent. openList builds the list on its own rather
		// than from this intent.
		assertEquals(CMP_CrmMainList_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		openList();
		ListView lv = lv(list);
		// zhangsan's actions, newest first, with their texts; the 预计划 one is marked
		assertEquals(5, rows(lv));
		assertEquals("天元电子合同洽谈", text(lv, 0, R.id.crm_tv1));
		assertEquals("商务洽谈", text(lv, 0, R.id.crm_tv5));
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.ivUnfinished).getVisibility());

		// customers: a page of 20, the next page at the end, then no footer
		segment("客户");
		// Switching to customers reloads the adapter with the first page of 20.
		TestSupport.waitFor(() -> rows(lv) == 20);
		assertEquals("苏州恒信科技有限公司", text(lv, 0, R.id.crm_tv1));
		// While more pages remain, one footer sits below the rows.
		assertEquals(1, lv.getFooterViewsCount());
		scrollToEnd(lv);
		// The second page adds two rows, 20 + 2 = 22. With the last page in, the footer is
		// removed.
		TestSupport.waitFor(() -> rows(lv) == 22);
		assertEquals("丹阳眼镜城商贸有限公司", text(lv, 21, R.id.crm_tv1));
		assertEquals(0, lv.getFooterViewsCount());
		// a customer's detail: the texts of its type and region
		lv.performItemClick(null, 0, 0);
		CMP_CrmDetail_Activity customer = next(list, CMP_CrmDetail_Activity.class);
		TestSupport.waitFor(() -> !detail(customer).isEmpty());
		assertEquals("潜在客户", detail(customer).get("客户类型"));
		assertEquals("虎丘区", detail(customer).get("地区"));
		// Only an action's detail offers writing the work diary, so a customer's detail hides that
		// button.
		assertFalse(customer.findViewById(R.id.btWriteDiary).isShown());

		// contacts; a row opens its detail
		segment("联系人");
		// The customer page also has 20 rows, so the count alone would not show that the contacts
		// page has replaced it. The first name is checked as well.
		TestSupport.waitFor(() -> rows(lv) == 20 && text(lv, 0, R.id.crm_tv1).equals("黄海"));
		lv.performItemClick(null, 0, 0);
		CMP_CrmDetail_Activity contact = next(list, CMP_CrmDetail_Activity.class);
		TestSupport.waitFor(() -> !detail(contact).isEmpty());
		assertEquals("联系人详情", contact.getNbBar().nbTitle.getText().toString());
		assertEquals("无锡华辰软件有限公司", detail(contact).get("所属客户"));
	}

	@Test
	public void addCustomerWithTypeAndRegion() {
		openList();
		segment("客户");
		list.getNbBar().nbRightText.performClick();
		CMP_CrmCustomerAdd_Activity add = next(list, CMP_CrmCustomerAdd_Activity.class);
		// Four customer types mark that the type code list has loaded.
		TestSupport.waitFor(() -> ((Spinner) add.findViewById(R.id.cus_type)).getCount() == 4);
		// An empty form is refused with the completeness toast.
		assertEquals("请填写完整！", submit(add));

		type(add, R.id.cus_name, "苏州云帆网络有限公司");
		type(add, R.id.cus_contact, "高远");
		type(add, R.id.cus_tel, "13962100001");
		type(add, R.id.cus_address, "苏州工业园区金鸡湖大道88号");
		select(add, R.id.cus_type, 2);
		// With all text fields filled and a type chosen, the form is still refused while the
		// region is empty.
		assertEquals("请填写完整！", submit(add));
		// the region: province, city, district
		add.findViewById(R.id.cus_area).performClick();
		CMP_RegionChoose_Activity region = next(add, CMP_RegionChoose_Activity.class);
		ListView lv = region.findViewById(R.id.lv);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
		// Each click on the first row goes one level deeper, from province to city to district,
		// reusing the same ListView.
		for (int level = 0; level < 3; level++) {
			lv.performItemClick(null, 0, 0);
		}
		// Read after the third click, this is the district the region field should show once the
		// picker returns.
		String district = text(lv, 0, R.id.tvInfo);
		region.getNbBar().nbRightText.performClick();
		handBack(add, region);
		assertEquals(district, text(add, R.id.cus_area));

		assertEquals("新增成功!", submit(add));
		assertTrue(add.isFinishing());
		JsonObject customer = stored("crmCustomers", "CusName", "苏州云帆网络有限公司");
		// Type position 2 is saved as code 03, the third entry's code.
		assertEquals("03", customer.get("CusType").getAsString());
		// The region is saved as a six-character code, not as the district's text.
		assertEquals(6, customer.get("LocusID").getAsString().length());
		assertEquals("u-0001-zhangsan", customer.get("CreateUserGuid").getAsString());

		// back in the list, a search shows it first
		TestSupport.click(list, R.id.btSearchBar);
		TestSupport.waitFor(() -> rows(lv(list)) > 0 && text(lv(list), 0, R.id.crm_tv1).equals("苏州云帆网络有限公司"));
		assertEquals("13962100001", text(lv(list), 0, R.id.crm_tv3));
	}

	@Test
	public void addContactThroughTheCustomerPicker() throws Exception {
		openList();
		segment("联系人");
		list.getNbBar().nbRightText.performClick();
		CMP_CrmContactAdd_Activity add = next(list, CMP_CrmContactAdd_Activity.class);
		type(add, R.id.con_name, "高远");
		type(add, R.id.con_phone1, "13962100002");
		assertEquals("请填写完整！", submit(add));

		// the picker pages on without repeating rows when it comes back to the front
		add.findViewById(R.id.con_cusguid).performClick();
		// The intent is peeked so that handBack, which uses the picker's own intent, still finds
		// the matching request.
		Intent request = shadowOf(add).peekNextStartedActivity();
		ActivityController<CMP_CustomerChoose_Activity> chooser =
				Robolectric.buildActivity(CMP_CustomerChoose_Activity.class, request).setup();
		ListView lv = lv(chooser.get());
		TestSupport.waitFor(() -> rows(lv) == 20);
		scrollToEnd(lv);
		TestSupport.waitFor(() -> rows(lv) == 22);
		// A pause and resume stands in for the picker coming back to the front.
		chooser.pause().resume();
		// time for a request the resume might have sent
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Still 22 rows after the resume, so no page was loaded again or appended twice.
		assertEquals(22, rows(lv));
		// Row 1 is the second customer, which is why the contact is saved with the second
		// customer's id.
		lv.performItemClick(null, 1, 0);
		handBack(add, chooser.get());
		assertEquals("无锡华辰软件有限公司", text(add, R.id.con_cusguid));

		// Sex position 1 is saved as "2".
		select(add, R.id.con_sex, 1);
		type(add, R.id.con_tel, "0510-82345000");
		// the task gets the contact
		assertEquals("新增成功！", submit(add));
		JsonObject contact = stored("crmContacts", "UserName", "高远");
		assertEquals("cus-0002", contact.get("CustomerGuid").getAsString());
		assertEquals("2", contact.get("Sex").getAsString());
		assertEquals("u-0001-zhangsan", contact.get("CreateByGuid").getAsString());
	}

	@Test
	public void addActionWithCustomerContactsAndCheckIns() {
		CMP_CrmActionAdd_Activity add = openActionAdd();
		// the second and third types show under the first
		assertEquals("上门(技术交流)", ((Spinner) add.findViewById(R.id.crmadd_type)).getItemAtPosition(1).toString());
		assertEquals("请填选行动主题", submit(add));
		type(add, R.id.crmadd_title, "恒信二期上线培训");
		pickCustomer(add, R.id.crmadd_cusname, "苏州恒信科技有限公司");
		assertEquals("请填选联系人", submit(add));

		// the contacts of that customer: the footer is no row, the next page loads
		add.findViewById(R.id.crmadd_contactname).performClick();
		CMP_ContactChoose_Activity contacts = next(add, CMP_ContactChoose_Activity.class);
		ListView lv = lv(contacts);
		TestSupport.waitFor(() -> rows(lv) == 20);
		// Position 20 is the footer, below the 20 rows. Clicking it selects nothing, as the count
		// of two on the confirm button shows later.
		lv.performItemClick(null, 20, 0);
		scrollToEnd(lv);
		TestSupport.waitFor(() -> rows(lv) == 22);
		// The first row and the last row of the second page, so the button counts two.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 21, 0);
		assertEquals("确定(2)", contacts.getNbBar().nbRightText.getText().toString());
		contacts.getNbBar().nbRightText.performClick();
		handBack(add, contacts);
		// Chosen names are joined with ';', and a ';' follows the last name as well.
		assertEquals("张弛;陈明;", text(add, R.id.crmadd_contactname));

		// 已完成 on site needs both check-ins, from the same place
		select(add, R.id.crmadd_actionsate, 2);
		assertEquals("请填选实际开始时间", submit(add));
		add.findViewById(R.id.crmadd_rsdtfrom).performClick();
		CMP_CheckTimeChoose_Activity times = next(add, CMP_CheckTimeChoose_Activity.class);
		ExpandableListView el = times.findViewById(R.id.expandable_list);
		TestSupport.waitFor(() -> el.getExpandableListAdapter() != null);
		// The check-in picker groups by day, and the third group is today, holding three
		// check-ins.
		assertEquals(TODAY, el.getExpandableListAdapter().getGroup(2));
		assertEquals(3, el.getExpandableListAdapter().getChildrenCount(2));
		el.expandGroup(2);
		// The flat position of group 2's first child is valid only after the group is expanded.
		el.performItemClick(null, el.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		handBack(add, times);
		// Picking the start check-in also fills its address into the location field.
		assertEquals("苏州工业园区星湖街328号", text(add, R.id.crmadd_rslocation));
		add.findViewById(R.id.crmadd_redtfrom).performClick();
		// An end check-in from another address is refused on submit, so the end is picked again
		// from the start's address.
		handBack(add, checkIn("15:12:03", "苏州高新区狮山路18号"));
		assertEquals("开始签到地址与结束签到地址不符，请重新选择", submit(add));
		add.findViewById(R.id.crmadd_redtfrom).performClick();
		handBack(add, checkIn("11:40:26", "苏州工业园区星湖街328号"));

		// Action position 1 is saved as code 02.
		select(add, R.id.crmadd_action, 1);
		assertEquals("新增成功", submit(add));
		JsonObject action = stored("crmActions", "ActionName", "恒信二期上线培训");
		// the new action carries its creator and the codes of the spinners
		assertEquals("u-0001-zhangsan", action.get("CreateUserGuid").getAsString());
		assertEquals("01", action.get("ActionType").getAsString());
		assertEquals("02", action.get("Action").getAsString());
		assertEquals("03", action.get("ActionSate").getAsString());
		assertEquals("cus-0001", action.get("CusGuid").getAsString());
		assertEquals("con-0022;con-0001;", action.get("ContactGuids").getAsString());
		// The real start time is the first check-in of today's group.
		assertEquals(TODAY + " 08:52:10", action.get("RealStartTime").getAsString());
	}

	@Test
	public void callRecordPickerAsksForTheLogAndCountsWholeMinutes() {
		CMP_CrmActionAdd_Activity add = openActionAdd();
		// Type position 3, saved as code 04, hides the visit fields and shows the call fields.
		select(add, R.id.crmadd_type, 3);
		assertEquals(View.GONE, add.findViewById(R.id.action_ll1).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.action_ll7).getVisibility());

		// the phone's log: a call of exactly two minutes today
		CallLogProvider.log = new MatrixCursor(new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION,
				CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME });
		CallLogProvider.log.addRow(new Object[] { "13712340101", "120", "2", String.valueOf(System.currentTimeMillis()), "黄海" });
		// Registering the provider under the call log authority sends the picker's query to
		// CallLogProvider.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		add.findViewById(R.id.crmadd_startcalltime).performClick();
		CMP_CallRecordChoose_Activity calls = next(add, CMP_CallRecordChoose_Activity.class);
		assertEquals("选择通话记录", calls.getNbBar().nbTitle.getText().toString());
		// the log is read once the user allows it
		assertEquals(Manifest.permission.READ_CALL_LOG, shadowOf(calls).getLastRequestedPermission().requestedPermissions[0]);
		ExpandableListView el = calls.findViewById(R.id.expandable_list);
		assertEquals(0, el.getExpandableListAdapter().getGroupCount());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// The test sends the permission result itself, with request code 1, after granting the
		// permission in the shadow application.
		calls.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_CALL_LOG },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// Today's call lands in group 2, the same day grouping the check-in picker uses.
		assertEquals(1, el.getExpandableListAdapter().getChildrenCount(2));
		el.expandGroup(2);
		el.performItemClick(null, el.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		handBack(add, calls);
		// 120 seconds give 2 whole minutes as the duration.
		assertEquals("2", text(add, R.id.crmadd_callduration));
		assertEquals("13712340101", text(add, R.id.crmadd_callphone));

		type(add, R.id.crmadd_title, "华辰续约电话沟通");
		pickCustomer(add, R.id.crmadd_cusname, "无锡华辰软件有限公司");
		// The contact comes back as a made-up result, without building the contacts picker.
		pickContact(add, "黄海", "con-0101");
		select(add, R.id.crmadd_actionsate, 2);
		assertEquals("新增成功", submit(add));
		JsonObject action = stored("crmActions", "ActionName", "华辰续约电话沟通");
		assertEquals("04", action.get("ActionType").getAsString());
		assertEquals("2", action.get("CallDuration").getAsString());
		assertEquals("13712340101", action.get("Phone").getAsString());
		// CallType is taken from the log's type column, "2".
		assertEquals("2", action.get("CallType").getAsString());
		assertEquals("黄海;", action.get("ContactName").getAsString());
	}

	/** The system's call log provider, answering a query with the log. */
	public static class CallLogProvider extends ContentProvider {
		/**
		 * Static, so it must be set before the picker queries. It keeps its value across tests.
		 */
		static MatrixCursor log;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return log;
		}

		// nothing else is asked of it
		@Override public boolean onCreate() { return true; }
		/**
		 * Only query is used, so the other methods do nothing and return null, zero or true.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void actionChecksCustomerPlanAndRealTimes() {
		CMP_CrmActionAdd_Activity add = openActionAdd();
		type(add, R.id.crmadd_title, "天元电子技术交流");
		assertEquals("请填选客户", submit(add));
		pickCustomer(add, R.id.crmadd_cusname, "常州天元电子有限公司");
		pickContact(add, "陈明", "con-0001");

		// 预计划 needs a planned start, and the planned end may not come before it
		assertEquals("预计划", selected(add, R.id.crmadd_actionsate));
		assertEquals("请填选计划开始时间", submit(add));
		// DatePickerDialog months count from 0, so 0 is January.
		pickDate(add, R.id.crmadd_pstarttime, 2027, 0, 5);
		// A planned end one day before the planned start is refused on submit. The same day is
		// then accepted.
		pickDate(add, R.id.crmadd_pendtime, 2027, 0, 4);
		assertEquals("2027-01-05", text(add, R.id.crmadd_pstarttime));
		assertEquals("计划结束时间不能在计划开始时间之前，请重新选择", submit(add));
		pickDate(add, R.id.crmadd_pendtime, 2027, 0, 5);

		// the real end may not come before the real start
		select(add, R.id.crmadd_actionsate, 1);
		add.findViewById(R.id.crmadd_rsdtfrom).performClick();
		handBack(add, checkIn("11:40:26", "苏州工业园区星湖街328号"));
		add.findViewById(R.id.crmadd_redtfrom).performClick();
		handBack(add, checkIn("08:52:10", "苏州工业园区星湖街328号"));
		assertEquals("实际结束时间不能在实际开始时间之前，请重新选择", submit(add));
		// A refused submit leaves nothing on the server.
		assertNull(stored("crmActions", "ActionName", "天元电子技术交流"));
	}

	private static void pickDate(Activity a, int field, int year, int month, int day) {
		a.findViewById(field).performClick();
		// The field's click opens the date dialog, which is the latest dialog shown.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		// The positive button hands the date to the dialog's listener. Idling runs what the
		// listener posts, so the field shows the date afterwards.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void detailShowsTheRecordEditsTheActionAndWritesTheDiary() {
		openList();
		ListView lv = lv(list);
		// Row 4 is the oldest action, the completed one.
		assertEquals("恒信协同办公方案演示", text(lv, 4, R.id.crm_tv1));
		lv.performItemClick(null, 4, 0);
		// The controller is kept so the detail can later be paused and resumed.
		ActivityController<CMP_CrmDetail_Activity> shown = Robolectric.buildActivity(CMP_CrmDetail_Activity.class,
				shadowOf(list).peekNextStartedActivity()).setup();
		CMP_CrmDetail_Activity detail = shown.get();
		TestSupport.waitFor(() -> !detail(detail).isEmpty());
		assertEquals("上门", detail(detail).get("行动类型"));
		assertEquals("已完成", detail(detail).get("状态"));
		assertEquals("2026-12-10 09:05:12", detail(detail).get("实际开始时间"));

		// 修改 opens the action with its saved values chosen
		assertEquals("修改", detail.getNbBar().nbRightText.getText().toString());
		detail.getNbBar().nbRightText.performClick();
		// 修改 opens the same screen used for adding, under an edit title.
		CMP_CrmActionAdd_Activity edit = next(detail, CMP_CrmActionAdd_Activity.class);
		TestSupport.waitFor(() -> ((Spinner) edit.findViewById(R.id.crmadd_actionsate)).getCount() == 3);
		assertEquals("修改相关行动", edit.getNbBar().nbTitle.getText().toString());
		assertEquals("上门", selected(edit, R.id.crmadd_type));
		assertEquals("方案演示", selected(edit, R.id.crmadd_action));
		assertEquals("已完成", selected(edit, R.id.crmadd_actionsate));
		assertEquals("2026-12-10", text(edit, R.id.crmadd_pstarttime));
		// The planned end time spinner is restored to the saved time.
		assertEquals("12:00", selected(edit, R.id.crmadd_pedtfrom));
		type(edit, R.id.crmadd_title, "恒信协同办公方案二次演示");
		assertEquals("修改成功", submit(edit));
		JsonObject action = stored("crmActions", "RowGuid", "act-0001");
		assertEquals("恒信协同办公方案二次演示", action.get("ActionName").getAsString());
		// Code 03 was restored into the action spinner and sent back unchanged with the new title.
		assertEquals("03", action.get("Action").getAsString());
		// The saved contacts go back with the edit.
		assertEquals("con-0001;con-0002;", action.get("ContactGuids").getAsString());

		// the detail shows the edit when it is back in front
		shown.pause().resume();
		TestSupport.waitFor(() -> "恒信协同办公方案二次演示".equals(detail(detail).get("行动主题")));

		// the work diary of the action's day gets it, once
		ShadowToast.reset();
		detail.findViewById(R.id.btWriteDiary).performClick();
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		assertEquals("已写入工作日志", TestSupport.toastText());
		// The diary entry is filed under the action's own day, not under today.
		JsonObject diary = stored("diaries", "RZDate", "2026-12-10");
		assertNotNull(diary);
		assertEquals("u-0001-zhangsan", diary.get("UserGuid").getAsString());
		// The entry's first work item carries the action's title, hours and a complete percent.
		JsonObject item = diary.getAsJsonArray("Details").get(0).getAsJsonObject();
		assertTrue(item.get("GongZuoNR").getAsString().contains("恒信协同办公方案二次演示"));
		assertEquals("2.5", item.get("GongZuoSJ").getAsString());
		assertEquals("100", item.get("CompletePercent").getAsString());
		ShadowToast.reset();
		// Writing the same action again is refused, and the day's diary keeps one item.
		detail.findViewById(R.id.btWriteDiary).performClick();
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		assertEquals("写入工作日志失败", TestSupport.toastText());
		assertEquals(1, stored("diaries", "RZDate", "2026-12-10").getAsJsonArray("Details").size());
	}

	/** An action of a type shown under the first one's text opens with that type chosen and keeps it. */
	@Test
	public void editKeepsATypeShownUnderTheFirst() {
		openList();
		ListView lv = lv(list);
		assertEquals("天元电子合同洽谈", text(lv, 0, R.id.crm_tv1));
		lv.performItemClick(null, 0, 0);
		CMP_CrmDetail_Activity detail = next(list, CMP_CrmDetail_Activity.class);
		TestSupport.waitFor(() -> !detail(detail).isEmpty());
		detail.getNbBar().nbRightText.performClick();
		CMP_CrmActionAdd_Activity edit = next(detail, CMP_CrmActionAdd_Activity.class);
		TestSupport.waitFor(() -> ((Spinner) edit.findViewById(R.id.crmadd_actionsate)).getCount() == 3);
		// The saved type code 03 is the bracketed 商务洽谈 sub-type, which the spinner shows selected.
		assertEquals("上门(商务洽谈)", selected(edit, R.id.crmadd_type));
		assertEquals("修改成功", submit(edit));
		// Saving without changes sends the same code back.
		assertEquals("03", stored("crmActions", "RowGuid", "act-0005").get("ActionType").getAsString());
	}
}
