/*
 * Robolectric tests of the favourite folder and favourites screens, each run against an
 * OfficeServer that TestSupport starts and logs "zhangsan" into before the test and stops after
 * it. The tests drive the activities by tapping list rows, swipe-menu buttons and the editor's
 * save button, then check both what the ListView shows and what the server's snapshot JSON holds.
 * List contents arrive only after the main looper runs, so the helpers poll with waitFor or their
 * own loop instead of reading rows at once.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.mobileoa.actys.MOACollectCreateCategoryActivity;
import com.quaralia.mobileoa.actys.MOACollectFavActivity;
import com.quaralia.mobileoa.actys.MOACollectionActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAWebInfoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.OfficeServer;

/** Favourite folders and the favourites in them, opened from the left menu. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	/**
	 * A new server per test, so every test starts from the same initial folders and favourites.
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

	/** The texts of the list's rows (their TextView of that id) once it shows the count. */
	static List<String> rows(ListView list, int textId, int count) {
		// Besides the row count (headers and footers excluded), it waits for at least one laid-out
		// child, because performItemClick and swipeMenu reach rows through getChildAt, which sees
		// only laid-out views.
		TestSupport.waitFor(() -> list.getAdapter() != null && rowCount(list) == count && list.getChildCount() > 0);
		return texts(list, textId);
	}

	static List<String> texts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Builds each row view through the adapter instead of reading laid-out children, so
		// off-screen rows are read too; with no adapter the result is an empty list.
		for (int i = 0; list.getAdapter() != null && i < rowCount(list); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Waits until the list shows these texts (a reload replaces the rows later). */
	static void assertRows(List<String> expected, ListView list, int textId) {
		// Fifteen-second budget; on timeout the loop just ends and the assertEquals below reports
		// expected against actual texts.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !(expected.equals(texts(list, textId)) && list.getChildCount() > 0)) {
			// Runs the queued main-looper tasks, such as a finished reload; the sleep gives
			// background threads time to post theirs.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals(expected, texts(list, textId));
	}

	static int rowCount(ListView list) {
		// For example, a first page of 20 favourites plus the loading footer gives an adapter
		// count of 21 and a row count of 20.
		return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	/** Taps the button of a row's swipe menu (index in the order the menu creator added them). */
	static void swipeMenu(ListView list, int row, int index) {
		// The row's second child is taken as its menu container and its children as the buttons;
		// getChildAt counts only visible rows, so the row must be on screen.
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1);
		menu.getChildAt(index).performClick();
	}

	private static JsonObject folder(OfficeServer server, String name) {
		for (JsonElement e : server.snapshot().getAsJsonArray("favoriteCategories")) {
			if (e.getAsJsonObject().get("CateGoryName").getAsString().equals(name)) {
				return e.getAsJsonObject();
			}
		}
		// Null when no folder has that name, which the delete check relies on.
		return null;
	}

	private static int favourites(OfficeServer server, String categoryGuid) {
		int n = 0;
		for (JsonElement e : server.snapshot().getAsJsonArray("favorites")) {
			// Counts favourites whose CategoryGuid matches, to show that deleting a folder also
			// removes its contents on the server.
			n += e.getAsJsonObject().get("CategoryGuid").getAsString().equals(categoryGuid) ? 1 : 0;
		}
		return n;
	}

	/** Saves the folder editor the intent opens with the name and description; returns the editor. */
	private static Activity saveFolder(Intent intent, String name, String des) {
		MOACollectCreateCategoryActivity edit = Robolectric.buildActivity(MOACollectCreateCategoryActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.etCategoryName)).setText(name);
		((EditText) edit.findViewById(R.id.etCategoryDes)).setText(des);
		// The nav bar's right text is the save action.
		edit.getNbBar().nbRightText.performClick();
		return edit;
	}

	@Test
	public void foldersAreListedAddedEditedAndDeleted() {
		MOACollectionActivity folders = Robolectric.buildActivity(MOACollectionActivity.class).setup().get();
		ListView list = folders.findViewById(R.id.lvCollection);
		assertRows(List.of("工作资料", "学习"), list, R.id.tvCategoryName);

		// add: nav right opens the editor for a new top folder; saving stores it and the list reloads
		folders.getNbBar().nbRight.performClick();
		Intent create = shadowOf(folders).getNextStartedActivityForResult().intent;
		Activity edit = saveFolder(create, "项目文档", "各项目的资料");
		TestSupport.waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("各项目的资料", folder(server, "项目文档").get("CategoryDes").getAsString());
		// Robolectric does not hand the editor's result back by itself; feeding RESULT_OK to the
		// folder list is what makes it reload.
		shadowOf(folders).receiveResult(create, Activity.RESULT_OK, null);
		assertRows(List.of("工作资料", "学习", "项目文档"), list, R.id.tvCategoryName);

		// edit: the swipe menu's 修改 opens the editor filled with the folder
		swipeMenu(list, 0, 0);
		Intent change = shadowOf(folders).getNextStartedActivityForResult().intent;
		MOACollectCreateCategoryActivity filled = Robolectric.buildActivity(MOACollectCreateCategoryActivity.class, change).setup().get();
		assertEquals("工作资料", ((EditText) filled.findViewById(R.id.etCategoryName)).getText().toString());
		assertEquals("会议与通知", ((EditText) filled.findViewById(R.id.etCategoryDes)).getText().toString());
		edit = saveFolder(change, "工作", "会议");
		TestSupport.waitFor(edit::isFinishing);
		// Saving an edit keeps the folder's guid, so the renamed folder is the same record as
		// before.
		assertEquals("fav-cat-0001", folder(server, "工作").get("CateGoryGuid").getAsString());
		shadowOf(folders).receiveResult(change, Activity.RESULT_OK, null);
		assertRows(List.of("工作", "学习", "项目文档"), list, R.id.tvCategoryName);

		// delete: the folder and the favourites in it go
		swipeMenu(list, 1, 1);
		assertRows(List.of("工作", "项目文档"), list, R.id.tvCategoryName);
		assertNull(folder(server, "学习"));
		assertEquals(0, favourites(server, "fav-cat-0002"));
	}

	@Test
	public void folderNeedsAName() {
		// A name of one space counts as missing: a toast appears, the editor stays open and the
		// server keeps its three categories.
		Activity edit = saveFolder(new Intent().putExtra("guid", ""), " ", "");
		assertEquals("请输入收藏夹名称", TestSupport.toastText());
		assertFalse(edit.isFinishing());
		assertEquals(3, server.snapshot().getAsJsonArray("favoriteCategories").size());
	}

	@Test
	public void tappingAFolderOpensItsFavourites() {
		MOACollectionActivity folders = Robolectric.buildActivity(MOACollectionActivity.class).setup().get();
		ListView list = folders.findViewById(R.id.lvCollection);
		rows(list, R.id.tvCategoryName, 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(folders).getNextStartedActivity();
		assertEquals(MOACollectFavActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("fav-cat-0002", next.getStringExtra("guid"));
		assertEquals("学习", next.getStringExtra("viewtitle"));
	}

	private static MOACollectFavActivity openFolder(String guid) {
		return Robolectric.buildActivity(MOACollectFavActivity.class,
				new Intent().putExtra("guid", guid).putExtra("viewtitle", "x")).setup().get();
	}

	@Test
	public void favouritesAreListedSearchedAndOpened() {
		MOACollectFavActivity favs = openFolder("fav-cat-0001");
		ListView list = favs.findViewById(R.id.lvCollection);
		// newest first, with their kind
		assertRows(List.of("办公区网络维护公告", "关于召开季度工作会议的通知"), list, R.id.tvFavName);
		assertRows(List.of("信息", "邮件"), list, R.id.tvFavType);

		// a mail opens the mail, a news item the news
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent mail = shadowOf(favs).getNextStartedActivity();
		assertEquals(MOAMailDetailActivity.class.getName(), mail.getComponent().getClassName());
		assertEquals("mail-0001", mail.getStringExtra("MAILGUID"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent info = shadowOf(favs).getNextStartedActivity();
		assertEquals(MOAWebInfoDetailActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("info-0002", info.getStringExtra("InfoGuid"));

		TestSupport.search(favs, "会议");
		assertRows(List.of("关于召开季度工作会议的通知"), list, R.id.tvFavName);
		TestSupport.search(favs, "不存在的标题");
		// A search with no match shows a toast and leaves the list with no rows.
		TestSupport.waitFor(() -> "搜索为空!".equals(TestSupport.toastText()));
		assertEquals(0, rowCount(list));
	}

	@Test
	public void favouritesComeInPagesAndDeleteReloads() {
		MOACollectFavActivity favs = openFolder("fav-cat-0002");
		ListView list = favs.findViewById(R.id.lvCollection);
		// The first page holds 20 rows, newest first, so issue 21 leads and a footer marks that
		// more may follow.
		assertEquals("分公司简讯第21期", rows(list, R.id.tvFavName, 20).get(0));
		assertEquals(1, list.getFooterViewsCount());
		// scrolled to the end: the second page brings the last one and the footer goes
		list.setSelection(list.getAdapter().getCount() - 1);
		// setSelection takes effect only after layout, so it waits until the last row is visible
		// and then calls the idle-scroll callback directly, which is what asks for the next page.
		TestSupport.waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		favs.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds the one remaining favourite, issue 1, as row 21, and the footer is
		// removed because nothing is left.
		assertEquals("分公司简讯第1期", rows(list, R.id.tvFavName, 21).get(20));
		assertEquals(0, list.getFooterViewsCount());

		// delete from the swipe menu: the server forgets it and the list starts again from page 1
		list.setSelection(0);
		TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
		// Deletes row 0, issue 21; the server then holds 20 and the reload from page 1 starts with
		// issue 20.
		swipeMenu(list, 0, 0);
		assertEquals("分公司简讯第20期", rows(list, R.id.tvFavName, 20).get(0));
		assertEquals(20, favourites(server, "fav-cat-0002"));
	}
}
