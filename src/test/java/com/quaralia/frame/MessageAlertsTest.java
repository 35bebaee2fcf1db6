/*
 * Drives the alerts tab of the main screen against a local server that is started fresh for each
 * test. Each test logs in and builds the main activity from the login's Intent. It waits until the
 * stored alert count is filled in, then taps the first tab and finds the alerts fragment and its
 * WebView. Assertions read the HTML that the fragment last loaded into the WebView, through
 * Robolectric's shadow, and pull out the data-id values in order to compare them with lists built
 * by alertRange. The no-remind test also reads the server's snapshot. Teardown destroys main, so
 * openAlertsTab must run in every test.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.frgs.FrmMessageAlertsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.OfficeServer;

/** The message alerts tab: the list and count, paging, no-remind and opening an alert's mail. */
@RunWith(RobolectricTestRunner.class)
public class MessageAlertsTest {

	private OfficeServer server;
	/**
	 * Set only by openAlertsTab and taken down in stop, so a test that never opens the tab leaves
	 * it unset for the teardown.
	 */
	private ActivityController<MOAMainActivity> main;
	/**
	 * Found by its tag, which is the fragment's class name, once the tab click has been run on the
	 * main looper.
	 */
	private FrmMessageAlertsFragment alerts;
	private WebView webView;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startPlatform();
	}

	@After
	public void stop() {
		// The screen goes through pause, stop and destroy in lifecycle order before the server is
		// stopped.
		main.pause().stop().destroy();
		TestSupport.stop(server);
	}

	/** Logs in, opens the main screen from the login's Intent and taps the 提醒 tab once the count came. */
	private void openAlertsTab(String loginId, String password) {
		main = Robolectric.buildActivity(MOAMainActivity.class, TestSupport.logIn(loginId, password)).setup();
		// The tab badge and the count assertions read this config value, so the tab is tapped only
		// after it is no longer empty.
		TestSupport.waitFor(() -> !"".equals(FrmDBService.getConfigValue("SYS_ALERT_MESSAGE")));
		tab(0).performClick();
		// Runs the work that the click posted, including the fragment transaction, so the fragment
		// can be looked up by tag on the next line.
		shadowOf(Looper.getMainLooper()).idle();
		alerts = (FrmMessageAlertsFragment) main.get().getFragmentManager()
				.findFragmentByTag(FrmMessageAlertsFragment.class.getName());
		webView = (WebView) alerts.getView().findViewById(R.id.moa_message_alert_webview);
	}

	/**
	 * Index 0 is the alerts tab; its tabTips view holds the badge count.
	 */
	private ViewGroup tab(int index) {
		return (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.llTabbar)).getChildAt(index);
	}

	private String page() {
		// Null until the fragment has rendered once, which page() turns into "" so that waits on
		// !page().isEmpty() end at the first render.
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
		return loaded == null ? "" : loaded.data;
	}

	/** The InfoGuids of the alerts on the page, in order, as "g1;g2;". */
	private String shownAlerts() {
		StringBuilder guids = new StringBuilder();
		// Matches single-quoted data-id attributes only; every GUID gets a trailing ';', so two
		// alerts read as "alert-0020;alert-0019;".
		Matcher m = Pattern.compile("data-id='([^']*)'").matcher(page());
		while (m.find()) {
			guids.append(m.group(1)).append(';');
		}
		return guids.toString();
	}

	private static String alertRange(int from, int to) {
		StringBuilder guids = new StringBuilder();
		// Counts down from from to to, both inclusive, with four-digit zero padding:
		// alertRange(20, 6) gives fifteen entries from "alert-0020;" to "alert-0006;", and from <
		// to gives "".
		for (int i = from; i >= to; i--) {
			guids.append(String.format("alert-%04d;", i));
		}
		return guids.toString();
	}

	@Test
	public void tabShowsTheCountAndTheNewestAlerts() {
		openAlertsTab("zhangsan", "111111");
		TestSupport.waitFor(() -> !page().isEmpty());
		assertEquals("20", ((TextView) tab(0).findViewById(R.id.tabTips)).getText().toString());
		// Twenty alerts at fifteen per page: page 1 holds 20 down to 6 and page 2 holds 5 down to
		// 1, which is why the marker reads 1/2.
		assertEquals(alertRange(20, 6), shownAlerts());
		String page = page();
		assertTrue(page, page.contains("巡检报告周三提交。</a>"));
		assertTrue(page, page.contains("来自邮件《机房巡检安排》的反馈"));
		assertTrue(page, page.contains("来自邮件《请提交本周工作总结》的反馈"));
		assertTrue(page, page.contains("<span class='mui-active'>1</span>/2"));
		assertTrue(page, page.contains("file:///android_asset/js/msg.js"));
	}

	@Test
	public void pagingStopsAtTheFirstAndTheLastPage() {
		openAlertsTab("zhangsan", "111111");
		TestSupport.waitFor(() -> !page().isEmpty());
		// Going back on page 1 only shows a toast.
		alerts.lastPage();
		assertEquals("已经是第一页", TestSupport.toastText());

		alerts.nextPage();
		TestSupport.waitFor(() -> page().contains("<span class='mui-active'>2</span>/2"));
		assertEquals(alertRange(5, 1), shownAlerts());
		// On page 2 of 2 a further next shows the last-page toast.
		alerts.nextPage();
		assertEquals("已经是最后一页", TestSupport.toastText());

		alerts.lastPage();
		TestSupport.waitFor(() -> page().contains("<span class='mui-active'>1</span>/2"));
		assertEquals(alertRange(20, 6), shownAlerts());
	}

	@Test
	public void noRemindMarksTheAlertsAndTheyLeaveTheList() {
		openAlertsTab("zhangsan", "111111");
		TestSupport.waitFor(() -> !page().isEmpty());
		alerts.nextPage();
		TestSupport.waitFor(() -> page().contains("<span class='mui-active'>2</span>/2"));
		alerts.onNBRight();
		// what msg.js hands over for the ticked alerts
		alerts.noReMind("alert-0003;alert-0020;");
		TestSupport.waitFor(() -> page().contains("<span class='mui-active'>1</span>/2"));

		// Every stored alert is checked, so an extra alert marked on the server would fail the
		// test, not only a missing mark.
		for (JsonElement e : server.snapshot().getAsJsonArray("alerts")) {
			String guid = e.getAsJsonObject().get("InfoGuid").getAsString();
			boolean marked = guid.equals("alert-0003") || guid.equals("alert-0020");
			assertEquals(guid, marked ? "1" : "0", e.getAsJsonObject().get("NoRemind").getAsString());
		}
		// back on page 1, the list and the count without them
		assertEquals(alertRange(19, 5), shownAlerts());
		// Twenty alerts less the two marked leave 18, so page 1 now runs from 19 down to 5
		// (fifteen entries), and 4, 2 and 1 move to page 2.
		assertEquals("18", FrmDBService.getConfigValue("SYS_ALERT_MESSAGE"));
		assertEquals("18", ((TextView) tab(0).findViewById(R.id.tabTips)).getText().toString());
		// the new page is in normal mode: the next tap turns no-remind on again
		alerts.onNBRight();
		// The toggle reaches the page as a javascript: URL, so it shows up as the last loaded URL
		// and not as HTML data.
		assertEquals("javascript:showWarn(true)", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void tappingAnAlertOpensItsMail() {
		openAlertsTab("zhangsan", "111111");
		TestSupport.waitFor(() -> !page().isEmpty());
		// itemClick takes the mail's GUID, which reaches MOAMailDetailActivity as the MAILGUID
		// extra.
		alerts.itemClick("mail-0005");
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MOAMailDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("mail-0005", next.getStringExtra("MAILGUID"));
	}

	@Test
	public void userWithoutAlertsSeesTheEmptyStatus() {
		openAlertsTab("wangwu", "123456");
		// This login has no alerts, so the fragment shows its status layout in place of a page.
		TestSupport.waitFor(() -> alerts.getView().findViewById(R.id.statusLayout).isShown());
		assertEquals("暂无消息提醒", ((TextView) alerts.getView().findViewById(R.id.statusInfo)).getText().toString());
		assertFalse(((TextView) tab(0).findViewById(R.id.tabTips)).isShown());
		// The WebView is never given HTML, so page() would stay "".
		assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
	}
}
