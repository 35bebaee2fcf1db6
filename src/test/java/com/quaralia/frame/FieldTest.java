/*
 * Drives the field-work screens through Robolectric against a local server that is started before
 * each test, with a user already logged in. The tests cover a check-in at a nearby place and
 * today's records, a refused check-in, a trip plan with a region, the car query, and leave
 * messages. A screen's next started intent is taken from its shadow and opened as the next screen,
 * so each step runs on the intent the app itself built. Results are checked on the views and in
 * the server's stored JSON from snapshot().
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.cmp.carquery.actys.CMP_CarQuery_Activity;
import com.quaralia.cmp.kaoqin.actys.CMPKaoqinActivty;
import com.quaralia.cmp.tripplan.actys.CMP_AddTripPlan_Activity;
import com.quaralia.cmp.tripplan.actys.CMP_BusinessTripPlan_Activity;
import com.quaralia.cmp.tripplan.actys.CMP_RegionChoose_Activity;
import com.quaralia.cmp.tripplan.actys.CMP_TripPlanList_Activity;
import com.quaralia.frame.actys.FrmCaseContentActivity;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.njjh.leavemessage.NJJH_LeaveMessageAddActivity;
import com.quaralia.njjh.leavemessage.NJJH_LeaveMessageDetailActivity;
import com.quaralia.njjh.leavemessage.NJJH_LeaveMessageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.OfficeServer;

/** Attendance, trip plans, car query and leave messages. */
@RunWith(RobolectricTestRunner.class)
public class FieldTest {

	/**
	 * Set before each test and stopped after it; tests read its stored lists through snapshot() to
	 * see what the app sent.
	 */
	private OfficeServer server;

	/**
	 * Order matters here: the server starts first, then permissions are granted, then the user
	 * logs in, so every test begins logged in.
	 */
	@Before
	public void logIn() throws Exception {
		server = TestSupport.startPlatform();
		TestSupport.grantPermissions();
		TestSupport.logIn("zhangsan", "111111");
	}

	/**
	 * Runs after each test whether it passed or failed, so the server from logIn is always
	 * stopped.
	 */
	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	/**
	 * setup() takes the activity through create, start, postCreate, resume and visible, so its
	 * views are laid out when this returns.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen the activity started last. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// This consumes the shadow's queue of started intents, so it reads only the most recent
		// start not yet taken.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class names are compared first, so a wrong target fails here before any screen is
		// built from the intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		// getChildAt takes the index of a laid-out child, so the position must be among the rows
		// currently on screen.
		list.performItemClick(list.getChildAt(position), position, 0);
		// Idling the main looper runs the work the click posted, such as a dialog or a started
		// screen, before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String today() {
		// The yyyy-MM-dd form that the record and trip rows print in front of their times.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Opens the attendance screen with a GPS fix and waits for the nearby place. */
	private static CMPKaoqinActivty openAttendance() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled and a last known fix is set before the screen opens, because the screen
		// is built with that fix already in place.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.04);
		fix.setLongitude(118.78);
		// The fix carries the current time.
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		CMPKaoqinActivty attendance = open(CMPKaoqinActivty.class, new Intent());
		ListView places = attendance.findViewById(R.id.poiList);
		// Both conditions are needed: checkIn taps getChildAt(0), which only exists once the list
		// has laid out its rows, not just once the adapter has data.
		TestSupport.waitFor(() -> places.getAdapter().getCount() > 0 && places.getChildCount() > 0);
		return attendance;
	}

	/** Taps the first nearby place and 签到 in its dialog; the toast. */
	private static String checkIn(CMPKaoqinActivty attendance) {
		// Earlier toasts are cleared so that the wait below is met only by a toast that this
		// check-in shows.
		ShadowToast.reset();
		tapRow(attendance.findViewById(R.id.poiList), 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the check-in to show a toast and returns its text, such as 签到成功 or 签到失败.
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		return TestSupport.toastText();
	}

	@Test
	public void checkInAtANearbyPlaceThenTodaysRecordsListIt() {
		CMPKaoqinActivty attendance = openAttendance();
		String place = text(((ListView) attendance.findViewById(R.id.poiList)).getChildAt(0), R.id.tvDispName);
		// The first place's name begins with the fix's latitude to five decimals: 32.04 is shown
		// as 32.04000.
		assertTrue(place.startsWith("纬度32.04000"));
		assertEquals("签到成功", checkIn(attendance));
		JsonArray checkIns = server.snapshot().getAsJsonArray("checkIns");
		// New check-ins are appended, so the last element of checkIns is the one just made.
		JsonObject stored = checkIns.get(checkIns.size() - 1).getAsJsonObject();
		// The server stores the place name with 附近 appended.
		assertEquals(place + "附近", stored.get("AttendLocation").getAsString());
		assertEquals("u-0001-zhangsan", stored.get("UserGuid").getAsString());

		// 今日记录: today's check-ins, the three seeded for today and the new one, not the one of 2024-05-06
		attendance.findViewById(R.id.navRightTextItem).performClick();
		// next also asserts that the nav bar's right item started the records screen.
		FrmCaseContentActivity records = next(attendance, FrmCaseContentActivity.class);
		ListView list = records.findViewById(R.id.listView);
		// Waits for the adapter to be set and for at least one row to be laid out, because the
		// records load after the screen opens.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is read through the adapter's getView rather than the laid-out children, so
			// rows below the visible area are counted too.
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		assertEquals(4, rows.size());
		assertTrue(rows.contains(today() + " 08:52:10\n苏州工业园区星湖街328号"));
		// The new row has the same form as the seeded row: the time the server stored, a newline,
		// then the place with 附近.
		assertTrue(rows.contains(stored.get("AttendTime").getAsString() + "\n" + place + "附近"));
	}

	@Test
	public void aRefusedCheckInIsNotReportedAsDone() {
		CMPKaoqinActivty attendance = openAttendance();
		// The count is taken before the check-in so the test can show that a refusal adds no
		// record.
		int before = server.snapshot().getAsJsonArray("checkIns").size();
		// The stored user guid is replaced with one the server does not know; the check-in must
		// then report 签到失败.
		FrmDBService.setConfigValue("MOAConfigKeys_UserGuid", "no-such-user");
		assertEquals("签到失败", checkIn(attendance));
		assertEquals(before, server.snapshot().getAsJsonArray("checkIns").size());
	}

	@Test
	public void tripPlanAddedWithARegionShowsOnItsDay() {
		CMP_BusinessTripPlan_Activity days = open(CMP_BusinessTripPlan_Activity.class, new Intent());
		ListView dayList = days.findViewById(R.id.lv);
		// The day list has six rows.
		assertEquals(6, dayList.getAdapter().getCount());
		// yesterday, then today
		assertEquals("今", text(dayList.getAdapter().getView(1, null, dayList), R.id.tvWeek));

		days.findViewById(R.id.navRightTextItem).performClick();
		CMP_AddTripPlan_Activity add = next(days, CMP_AddTripPlan_Activity.class);
		((EditText) add.findViewById(R.id.etGznr)).setText("走访客户");
		// The first save has work content but no region, so it is refused with the region toast.
		add.findViewById(R.id.navRightTextItem).performClick();
		assertEquals("请选择出差地区！", ShadowToast.getTextOfLatestToast());

		// the region: the codes come from the server on the first visit, then province, city, district
		add.findViewById(R.id.llCcdq).performClick();
		// The region screen is started for a result, so its intent comes from the for-result
		// queue, and the same intent is passed back to receiveResult below.
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		CMP_RegionChoose_Activity regions = open(CMP_RegionChoose_Activity.class, choose);
		ListView regionList = regions.findViewById(R.id.lv);
		// Two top-level entries, both laid out, because tapRow uses getChildAt.
		TestSupport.waitFor(() -> regionList.getAdapter().getCount() == 2 && regionList.getChildCount() == 2);
		assertEquals("江苏省", text(regionList.getChildAt(1), R.id.tvInfo));
		// The province at row 1, then the first city, after which the list shows that city's
		// districts with 玄武区 at row 0.
		tapRow(regionList, 1);
		tapRow(regionList, 0);
		assertEquals("玄武区", text(regionList.getChildAt(0), R.id.tvInfo));
		tapRow(regionList, 0);
		// The nav bar's right item confirms the choice and sets the screen's result.
		regions.findViewById(R.id.navRightTextItem).performClick();
		// Robolectric does not deliver the result by itself, so the region screen's result code
		// and intent are handed to the add screen by hand; the region then reads as the district
		// followed by a semicolon.
		shadowOf(add).receiveResult(choose, shadowOf(regions).getResultCode(),
				shadowOf(regions).getResultIntent());
		assertEquals("玄武区;", ((TextView) add.findViewById(R.id.tvCcdq)).getText().toString());

		// the end hour before the start hour on the same day
		Spinner end = add.findViewById(R.id.spJssj);
		// End position 7 falls before the start hour on the same day, so the save is refused.
		end.setSelection(7);
		add.findViewById(R.id.navRightTextItem).performClick();
		assertEquals("出差截止时间不能在起始时间之前，请重新选择！", ShadowToast.getTextOfLatestToast());
		// Position 17 is accepted; it shows as 17:00 in the traveller row, next to the default
		// start of 08:00.
		end.setSelection(17);
		add.findViewById(R.id.navRightTextItem).performClick();
		// A successful save finishes the add screen, and the toast is read only after that.
		TestSupport.waitFor(add::isFinishing);
		assertEquals("添加成功", TestSupport.toastText());

		// Position 1 of the original day list is today's row.
		tapRow(dayList, 1);
		CMP_TripPlanList_Activity travellers = next(days, CMP_TripPlanList_Activity.class);
		ListView list = travellers.findViewById(R.id.lv);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// A single traveller row, the logged-in user, holding the department, region, time range
		// and content that were entered.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("张三", text(row, R.id.tvPersonName));
		assertEquals("办公室", text(row, R.id.tvDept));
		assertEquals("玄武区;", text(row, R.id.tvArea));
		assertEquals(today() + " 08:00 至 " + today() + " 17:00", text(row, R.id.tvDate));
		assertEquals("走访客户", text(row, R.id.tvContent));
	}

	@Test
	public void carQueryFindsByKeywordAndOpensTheOwner() {
		CMP_CarQuery_Activity cars = open(CMP_CarQuery_Activity.class, new Intent());
		ListView list = cars.findViewById(R.id.lv);
		// The search bar's button with no keyword lists all three cars.
		cars.findViewById(R.id.btSearchBar).performClick();
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
		// The keyword narrows the list to the two plates that contain it.
		TestSupport.search(cars, "苏A");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("李四", text(list.getChildAt(1), R.id.tvDispName));
		assertEquals("苏A67890", text(list.getChildAt(1), R.id.tvCarNumber));
		tapRow(list, 1);
		// Only the intent is checked; the contact screen is not built, and the owner's guid
		// travels as the userguid extra.
		Intent detail = shadowOf(cars).getNextStartedActivity();
		assertEquals(MOAContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("u-0002-lisi", detail.getStringExtra("userguid"));
	}

	/** The swipe menu's button of the row. */
	private static void tapSwipeButton(ListView list, int position) {
		// Child 1 of a laid-out row is its swipe menu, and that menu's child 0 is the button
		// tapped here.
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(1);
		menu.getChildAt(0).performClick();
	}

	@Test
	public void leaveMessagesListSearchDetailAddAndDelete() {
		NJJH_LeaveMessageListActivity messages = open(NJJH_LeaveMessageListActivity.class, new Intent());
		ListView list = messages.findViewById(R.id.lv);
		TestSupport.waitFor(() -> list.getChildCount() > 0);
		// zhangsan's two, the newest first, and no footer for a short page
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("明天上午外出办事", text(list.getChildAt(0), R.id.tvContent));

		// The search narrows the list to the single message containing 预算.
		TestSupport.search(messages, "预算");
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		tapRow(list, 0);
		NJJH_LeaveMessageDetailActivity detail = next(messages, NJJH_LeaveMessageDetailActivity.class);
		WebView page = detail.findViewById(R.id.webView);
		// The detail screen loads the server's detail page by the message's InfoGuid, which shows
		// that the hit is lm-0001.
		assertEquals(server.baseUrl() + "/leavemessage/detail?InfoGuid=lm-0001", shadowOf(page).getLastLoadedUrl());

		messages.findViewById(R.id.navRightTextItem).performClick();
		NJJH_LeaveMessageAddActivity add = next(messages, NJJH_LeaveMessageAddActivity.class);
		((EditText) add.findViewById(R.id.contentEt)).setText("周五下午培训");
		add.findViewById(R.id.navRightTextItem).performClick();
		// Saving finishes the add screen; the toast is checked after that.
		TestSupport.waitFor(add::isFinishing);
		assertEquals("新增成功", TestSupport.toastText());

		// The list still shows the search result, so row 0 is lm-0001, and deleting it leaves the
		// list empty.
		tapSwipeButton(list, 0);
		TestSupport.waitFor(() -> "删除成功!".equals(TestSupport.toastText()));
		assertEquals(0, list.getAdapter().getCount());
		JsonArray stored = server.snapshot().getAsJsonArray("leaveMessages");
		// Three messages remain on the server, with the new one appended last and lm-0001 among
		// none of them.
		assertEquals(3, stored.size());
		assertEquals("周五下午培训", stored.get(2).getAsJsonObject().get("Content").getAsString());
		for (int i = 0; i < stored.size(); i++) {
			assertTrue(!"lm-0001".equals(stored.get(i).getAsJsonObject().get("InfoGuid").getAsString()));
		}
	}
}
