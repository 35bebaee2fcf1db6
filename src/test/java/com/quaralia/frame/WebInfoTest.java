/*
 * Drives the news module screens against a local office server, logged in as the test user. The
 * tests cover category drill-down and the category cache, the paged news list, search and read
 * marks, the detail page's HTML, feedback, link and attachment items, and collecting news and
 * mail. `openList` and `openDetail` build screens from Intents with the extras the app's own
 * navigation sends. `page` waits for the HTML the WebView was given. `readBy` and `favourites`
 * inspect the server's JSON snapshot. `pickFolder` drives the folder picker and returns the
 * request Intent, which the caller then hands back through `receiveResult`.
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
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOACollectionActivity;
import com.quaralia.mobileoa.actys.MOAFeedBackActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAWebInfoCategoryActivity;
import com.quaralia.mobileoa.actys.MOAWebInfoDetailActivity;
import com.quaralia.mobileoa.actys.MOAWebInfoListActivity;
import com.quaralia.mobileoa.model.MOAFavMoedl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.OfficeServer;

/** The news module (信息中心): categories, lists, detail with feedback, collecting news and mails. */
@RunWith(RobolectricTestRunner.class)
public class WebInfoTest {

	/**
	 * Started in setup before the login and stopped after each test; helpers read it through
	 * `snapshot()`.
	 */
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

	/**
	 * Delegates the row comparison to the helper in FavouriteTest so both tests check rows the
	 * same way.
	 */
	private static void assertRows(List<String> expected, ListView list, int textId) {
		FavouriteTest.assertRows(expected, list, textId);
	}

	/**
	 * On the category screen this steps up one level until the top is reached; only a back press
	 * at the top finishes the screen.
	 */
	private static void back(Activity screen) {
		screen.onBackPressed();
	}

	@Test
	public void categoriesDrillDownAndBackOneLevelAtATime() {
		MOAWebInfoCategoryActivity screen = Robolectric.buildActivity(MOAWebInfoCategoryActivity.class,
				new Intent().putExtra("viewtitle", "信息中心")).setup().get();
		ListView list = screen.findViewById(R.id.lv);
		int name = R.id.tvWebInfoCategoryName;
		assertRows(List.of("通知公告", "新闻动态", "规章制度"), list, name);
		// Positions refer to the level currently shown, so position 1 here is the second top-level
		// category.
		list.performItemClick(null, 1, 1);
		assertRows(List.of("公司新闻", "行业资讯"), list, name);
		list.performItemClick(null, 0, 0);
		assertRows(List.of("总部新闻", "分公司新闻"), list, name);
		// Back returns to the parent level inside the same screen, not to the previous screen.
		back(screen);
		assertRows(List.of("公司新闻", "行业资讯"), list, name);
		// a leaf opens its list
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MOAWebInfoListActivity.class.getName(), next.getComponent().getClassName());
		// A category without children opens the news list for its own guid, with its name as the
		// title.
		assertEquals("wic-0202", next.getStringExtra("CategoryGuid"));
		assertEquals("行业资讯", next.getStringExtra("viewtitle"));
		// Back from the second level returns to the top list, and the screen must still be open.
		back(screen);
		assertRows(List.of("通知公告", "新闻动态", "规章制度"), list, name);
		assertFalse(screen.isFinishing());
		back(screen);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void categoriesAreShownFromTheCacheFirst() {
		// The first screen loads from the server, which also fills the local cache.
		ListView list = Robolectric.buildActivity(MOAWebInfoCategoryActivity.class).setup().get().findViewById(R.id.lv);
		assertRows(List.of("通知公告", "新闻动态", "规章制度"), list, R.id.tvWebInfoCategoryName);
		// With the server gone, the second screen can only get its rows from that cache.
		server.stop();
		list = Robolectric.buildActivity(MOAWebInfoCategoryActivity.class).setup().get().findViewById(R.id.lv);
		assertRows(List.of("通知公告", "新闻动态", "规章制度"), list, R.id.tvWebInfoCategoryName);
	}

	private static MOAWebInfoListActivity openList(String category) {
		return Robolectric.buildActivity(MOAWebInfoListActivity.class,
				new Intent().putExtra("CategoryGuid", category).putExtra("viewtitle", "x")).setup().get();
	}

	@Test
	public void newsListComesInPagesOfTwenty() {
		MOAWebInfoListActivity screen = openList("wic-020102");
		ListView list = screen.findViewById(R.id.lv);
		// The first page holds 20 rows, newest first, so row 0 is issue 23.
		assertEquals("分公司简讯第23期", FavouriteTest.rows(list, R.id.tvWebInfoTitle, 20).get(0));
		// The footer stays on the list while more pages may follow.
		assertEquals(1, list.getFooterViewsCount());
		list.setSelection(list.getAdapter().getCount() - 1);
		TestSupport.waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		// The next page loads from the idle scroll callback once the last row is visible, so the
		// test calls that callback directly after scrolling to the end.
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 23 items split into 20 plus 3, so after the second page row 22 is issue 1 and no further
		// page exists.
		assertEquals("分公司简讯第1期", FavouriteTest.rows(list, R.id.tvWebInfoTitle, 23).get(22));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void newsListSearchesAndShowsWhatWasRead() {
		MOAWebInfoListActivity screen = openList("wic-01");
		ListView list = screen.findViewById(R.id.lv);
		int title = R.id.tvWebInfoTitle;
		assertRows(List.of("关于2024年端午节放假安排的通知", "办公区网络维护公告", "年度考核办法（附件）"), list, title);
		// zhangsan read the second one before: unread titles are red
		TextView first = list.getAdapter().getView(0, null, list).findViewById(title);
		// Red marks unread and black marks read; only the second item was read before, as the
		// seeded data gives it.
		assertEquals(Color.RED, first.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) list.getAdapter().getView(1, null, list).findViewById(title)).getCurrentTextColor());
		// opening an item marks it read, on the server too
		list.performItemClick(null, 0, 0);
		// The detail screen is started with the tapped item's InfoGuid.
		assertEquals("info-0001", shadowOf(screen).getNextStartedActivity().getStringExtra("InfoGuid"));
		// The row turns black as soon as it is opened, without reloading the list.
		assertEquals(Color.BLACK, ((TextView) list.getAdapter().getView(0, null, list).findViewById(title)).getCurrentTextColor());

		// A search that finds matches narrows the list to them.
		TestSupport.search(screen, "网络");
		assertRows(List.of("办公区网络维护公告"), list, title);
		TestSupport.search(screen, "没有这样的信息");
		// A search with no match shows the empty toast and leaves no rows.
		TestSupport.waitFor(() -> "搜索为空!".equals(TestSupport.toastText()));
		assertEquals(0, FavouriteTest.rowCount(list));
		// a blank key is no key: the whole list, no toast
		TestSupport.search(screen, "  ");
		assertRows(List.of("关于2024年端午节放假安排的通知", "办公区网络维护公告", "年度考核办法（附件）"), list, title);
		assertNull(TestSupport.toastText());
	}

	private static MOAWebInfoDetailActivity openDetail(String infoGuid) {
		return Robolectric.buildActivity(MOAWebInfoDetailActivity.class,
				new Intent().putExtra("InfoGuid", infoGuid).putExtra("viewtitle", "信息详情")).setup().get();
	}

	/** The page the detail shows once it has loaded it. */
	private static String page(MOAWebInfoDetailActivity detail) {
		// Waits for the first `loadDataWithBaseURL` call and returns the latest one, so after a
		// font switch it returns the reloaded page.
		WebView web = detail.findViewById(R.id.mail_detail_webview);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Returns the ReadBy value as JSON text, so a `contains` check on a user guid works whatever
	 * its shape; it returns "" when the guid is not in the snapshot.
	 */
	private static String readBy(OfficeServer server, String infoGuid) {
		for (JsonElement e : server.snapshot().getAsJsonArray("webInfos")) {
			if (e.getAsJsonObject().get("InfoGuid").getAsString().equals(infoGuid)) {
				return e.getAsJsonObject().get("ReadBy").toString();
			}
		}
		return "";
	}

	@Test
	public void detailShowsContentFeedbackAndLargeFont() {
		MOAWebInfoDetailActivity detail = openDetail("info-0001");
		String html = page(detail);
		assertTrue(html.contains("关于2024年端午节放假安排的通知"));
		assertTrue(html.contains("根据国家规定，端午节放假时间为6月8日至6月10日"));
		assertTrue(html.contains("李四"));
		// Both feedbacks appear, with the earlier one placed before the later one.
		assertTrue(html.contains("收到，已安排值班。") && html.indexOf("收到，已安排值班。") < html.indexOf("已知悉。"));
		// The normal-size stylesheet is used first; the nav-bar button switches the page to the
		// large one.
		assertTrue(html.contains("css/mail.css"));
		// opened: read by zhangsan on the server
		assertTrue(readBy(server, "info-0001").contains("u-0001-zhangsan"));
		// no attachment: the attach button is grey and has no count
		assertFalse(detail.findViewById(R.id.tvTips).isShown());
		// the nav right switches to the large font
		detail.getNbBar().nbRight.performClick();
		assertTrue(page(detail).contains("css/mail2.css"));
	}

	@Test
	public void feedbackIsAddedThroughTheFeedbackScreen() {
		MOAWebInfoDetailActivity detail = openDetail("info-0001");
		// Waits for the page so that the detail has loaded before the feedback button is tapped.
		page(detail);
		TestSupport.click(detail, R.id.ivRight);
		// The feedback screen is started for a result, so its request Intent is taken from the
		// for-result queue.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		MOAFeedBackActivity feedback = Robolectric.buildActivity(MOAFeedBackActivity.class, intent).setup().get();
		// Clears earlier toasts so the toast checked next is the one for the empty feedback.
		ShadowToast.reset();
		feedback.getNbBar().nbRightText.performClick();
		assertEquals("反馈信息不能为空", TestSupport.toastText());
		((EditText) feedback.findViewById(R.id.etFeedback)).setText("我负责6月9日值班。");
		feedback.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(feedback::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
		// Handing back RESULT_OK makes the detail reload its page, which then contains the new
		// feedback.
		shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> page(detail).contains("我负责6月9日值班。"));
		assertEquals("反馈成功！", TestSupport.toastText());
		// The loop leaves `stored` at the last element, the most recently added feedback.
		JsonObject stored = null;
		for (JsonElement e : server.snapshot().getAsJsonArray("webInfoFeedbacks")) {
			stored = e.getAsJsonObject();
		}
		assertEquals("u-0001-zhangsan", stored.get("UserGuid").getAsString());
		assertEquals("info-0001", stored.get("InfoGuid").getAsString());
	}

	@Test
	public void linkItemLoadsItsAddressWithoutFeedback() {
		MOAWebInfoDetailActivity detail = openDetail("info-0004");
		WebView web = detail.findViewById(R.id.mail_detail_webview);
		// A link item is loaded by URL rather than as HTML data, and its feedback button is
		// disabled.
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://oa.example/webinfo/link/info-0004", shadowOf(web).getLastLoadedUrl());
		assertFalse(detail.findViewById(R.id.ivRight).isEnabled());
	}

	@Test
	public void attachmentItemListsItsFiles() throws Exception {
		MOAWebInfoDetailActivity detail = openDetail("info-0003");
		TextView tips = detail.findViewById(R.id.tvTips);
		// The count label shows the number of attachments, here 2.
		TestSupport.waitFor(() -> "2".equals(tips.getText().toString()));
		assertFalse(detail.findViewById(R.id.ivRight).isEnabled());
		TestSupport.click(detail, R.id.ivLeft);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(MOAAttachListActivity.class.getName(), intent.getComponent().getClassName());
		// The attachment list is told its source through the "type" extra.
		assertEquals("CLASSITFY", intent.getStringExtra("type"));
		ListView files = Robolectric.buildActivity(MOAAttachListActivity.class, intent).setup().get().findViewById(R.id.lv);
		assertRows(List.of("年度考核办法.txt", "考核评分表.txt"), files, R.id.tvFileName);
		// the address given is the stored file
		@SuppressWarnings("unchecked")
		String url = ((List<java.util.Map<String, String>>) intent.getSerializableExtra("attachList")).get(1).get("AttachDownLoadUrl");
		// Reads the second file straight from its download address to prove the address points at
		// the stored content.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("序号,项目,分值"));
		}
	}

	/**
	 * Counts favourites whose RelationGuid matches, so the tests see a single entry after
	 * collecting and none after removal.
	 */
	private static int favourites(OfficeServer server, String relation) {
		int n = 0;
		for (JsonElement e : server.snapshot().getAsJsonArray("favorites")) {
			n += e.getAsJsonObject().get("RelationGuid").getAsString().equals(relation) ? 1 : 0;
		}
		return n;
	}

	/** The folder picker the tap started, with a tap on its folder at that row; the result it gave. */
	private static Intent pickFolder(Activity from, int row) {
		// The detail starts the picker for a result; its request Intent also carries the favourite
		// being saved, in the "fileinfo" extra.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(MOACollectionActivity.class.getName(), intent.getComponent().getClassName());
		MOACollectionActivity picker = Robolectric.buildActivity(MOACollectionActivity.class, intent).setup().get();
		ListView folders = picker.findViewById(R.id.lvCollection);
		// Asks for the two folder rows before tapping, so the tap lands on a loaded list.
		FavouriteTest.rows(folders, R.id.tvCategoryName, 2);
		folders.performItemClick(null, row, row);
		TestSupport.waitFor(picker::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Returns the request Intent, not the result, because the caller's `receiveResult` needs
		// the Intent it started.
		return intent;
	}

	@Test
	public void newsIsCollectedAndUncollected() {
		MOAWebInfoDetailActivity detail = openDetail("info-0001");
		page(detail);
		ImageView collect = detail.findViewById(R.id.ivMiddle);
		// The collect icon is compared by the resource it was created from: the plain icon means
		// not collected, the other means collected.
		assertEquals(R.drawable.moa_email_collect_btn, shadowOf(collect.getDrawable()).getCreatedFromResId());
		TestSupport.click(detail, R.id.ivMiddle);
		Intent picked = pickFolder(detail, 1);
		MOAFavMoedl fav = (MOAFavMoedl) picked.getSerializableExtra("fileinfo");
		// News favourites have FavType "2"; mail favourites, checked below, have "1".
		assertEquals("2", fav.FavType);
		// The picker has already stored the favourite on the server before the detail gets its
		// result.
		assertEquals(1, favourites(server, "info-0001"));
		// Only the handed-back result makes the detail show its toast and switch the icon.
		shadowOf(detail).receiveResult(picked, Activity.RESULT_OK, null);
		assertEquals("收藏成功！", TestSupport.toastText());
		assertEquals(R.drawable.moa_email_collected_btn, shadowOf(collect.getDrawable()).getCreatedFromResId());

		// tapped again: asked, then uncollected
		TestSupport.click(detail, R.id.ivMiddle);
		// Tapping a collected item asks for confirmation first; the positive button removes the
		// favourite.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "已取消收藏！".equals(TestSupport.toastText()));
		assertEquals(0, favourites(server, "info-0001"));
		assertEquals(R.drawable.moa_email_collect_btn, shadowOf(collect.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void mailIsCollectedFromTheMailDetail() {
		MOAMailDetailActivity detail = Robolectric.buildActivity(MOAMailDetailActivity.class,
				new Intent().putExtra("MAILGUID", "mail-0002").putExtra("boxType", "100000")).setup().get();
		ImageView collect = detail.findViewById(R.id.ivMiddle);
		// The mail detail keeps the icon's resource id in the view's tag, so the test waits for
		// both the tag and the loaded title.
		TestSupport.waitFor(() -> collect.getTag() != null && ((TextView) detail.findViewById(R.id.mail_detail_MailTitle)).length() > 0);
		assertEquals(R.drawable.moa_email_collect_btn, collect.getTag());
		TestSupport.click(detail, R.id.ivMiddle);
		Intent picked = pickFolder(detail, 0);
		assertEquals("1", ((MOAFavMoedl) picked.getSerializableExtra("fileinfo")).FavType);
		// The favourite is stored under the folder of row 0 with the mail's title as its name.
		assertTrue(server.snapshot().getAsJsonArray("favorites").toString()
				.contains("\"CategoryGuid\":\"fav-cat-0001\",\"FavName\":\"系统升级方案（征求意见稿）\""));
		shadowOf(detail).receiveResult(picked, Activity.RESULT_OK, null);
		assertEquals(R.drawable.moa_email_collected_btn, collect.getTag());
	}

	@Test
	public void collectedNewsShowsAsCollected() {
		MOAWebInfoDetailActivity detail = openDetail("info-0002");
		ImageView collect = detail.findViewById(R.id.ivMiddle);
		// This item is collected in the seeded data, so its icon opens as collected without any
		// tap.
		TestSupport.waitFor(() -> collect.getTag() != null);
		assertEquals(R.drawable.moa_email_collected_btn, collect.getTag());
		TextView tips = detail.findViewById(R.id.tvTips);
		// It also has one attachment, so the count label is visible and shows 1.
		TestSupport.waitFor(() -> "1".equals(tips.getText().toString()));
		assertEquals(View.VISIBLE, tips.getVisibility());
	}
}
