/*
 * Each test opens the main screen for a logged-in user and waits until the contact sync has
 * written three rows to MOA_User. It then switches to the third tab and keeps the contacts
 * fragment and its list. rows() renders each adapter row as text, so assertions compare plain
 * strings in list order. Searches go through the shared search screen: its intent is built into an
 * activity, and a finished search hands the keyword back to the fragment, which filters the list
 * and records the keyword for the user.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.frgs.FrmContactsFragment;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.OfficeServer;

/** The contacts tab: the first sync, departments, people by initials, search, a contact's call, mail and chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private OfficeServer server;
	private ActivityController<MOAMainActivity> main;
	private FrmContactsFragment contacts;
	private ListView lv;

	@Before
	public void openContactsTab() throws Exception {
		server = TestSupport.startPlatform();
		main = Robolectric.buildActivity(MOAMainActivity.class, TestSupport.logIn("zhangsan", "111111")).setup();
		// The tab is opened only after the sync has filled the user table, so the list is built
		// from synced data.
		TestSupport.waitFor(() -> count("MOA_User") == 3);
		((ViewGroup) main.get().findViewById(R.id.llTabbar)).getChildAt(2).performClick();
		// Idling runs the work the tab click posted, so the fragment can then be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		contacts = (FrmContactsFragment) main.get().getFragmentManager().findFragmentByTag(FrmContactsFragment.class.getName());
		lv = (ListView) contacts.getView().findViewById(R.id.lv);
	}

	@After
	public void stop() {
		// The controller takes the activity through pause, stop and destroy, in lifecycle order,
		// before the server is stopped.
		main.pause().stop().destroy();
		TestSupport.stop(server);
	}

	private static int count(String table) {
		// Try-with-resources closes the cursor after the rows are counted.
		try (Cursor c = FrmDBOpenHelper.getInstance().getReadableDatabase().rawQuery("select * from " + table, null)) {
			return c.getCount();
		}
	}

	/** The rows as the list draws them: "title|subtitle", with the letter header first where one shows. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Department rows and person rows use different ids, and whichever title id the row
			// has decides which pair is read.
			TextView title = (TextView) row.findViewById(row.findViewById(R.id.title) != null ? R.id.title : R.id.dept_title);
			TextView sub = (TextView) row.findViewById(row.findViewById(R.id.subtitle) != null ? R.id.subtitle : R.id.dept_subtitle);
			TextView letter = (TextView) row.findViewById(R.id.catalog);
			// For example, a person row with the letter L visible reads "L 李四|办公室:科员", while a
			// department row with a hidden subtitle reads only its name.
			rows.add((letter != null && letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "")
					+ title.getText() + (sub.getVisibility() == View.VISIBLE ? "|" + sub.getText() : ""));
		}
		return rows;
	}

	private void tapRow(int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private void tapSegment(String title) {
		// The segment buttons sit in the title bar's custom layout; the first Button whose text
		// matches is clicked, and the looper is idled so the list change runs.
		for (View v : contacts.getNbBar().nbCustomLayout.getTouchables()) {
			if (v instanceof Button && title.equals(((Button) v).getText().toString())) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no segment " + title);
	}

	/** Taps the search icon and opens the search screen it started. */
	private EpointCommonSearchActivity openSearch() {
		contacts.getNbBar().nbRight.performClick();
		// The search icon starts the search screen with a placeholder extra, which is checked
		// before the screen is built from that intent.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("姓名/拼音首字母", intent.getStringExtra(EpointCommonSearchActivity.PLACEHOLDER));
		return Robolectric.buildActivity(EpointCommonSearchActivity.class, intent).setup().get();
	}

	private void search(String keyWord) {
		EpointCommonSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.etKeyWord)).setText(keyWord);
		search.findViewById(R.id.btSearch).performClick();
		// A search with a keyword finishes the search screen.
		assertTrue(search.isFinishing());
	}

	/** Opens the detail of the list's row the way the row tap starts it. */
	private MOAContactsDetailActivity openDetail(int position) {
		tapRow(position);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MOAContactsDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MOAContactsDetailActivity.class, intent).setup().get();
	}

	@Test
	public void firstSyncFillsTheContactsAndDepartmentsBrowse() {
		// The sync fills three departments along with the three people.
		assertEquals(3, count("MOA_OU"));
		Intent progress = null;
		// Only the last sync-percent broadcast is kept, and it must report 1, the end of the sync.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (MOAContactAction.BroadCast_SynPercent_Action.equals(i.getAction())) {
				progress = i;
			}
		}
		assertEquals(1f, progress.getFloatExtra("Percent", 0), 0f);
		// A finished sync stores its time, so this config value is no longer empty.
		assertFalse("".equals(FrmDBService.getConfigValue(MOAContactAction.Key_Syn_Time)));

		assertEquals(Arrays.asList("总公司"), rows());
		// Each tap on a department goes down one level: first the root, then its two departments,
		// then the people of the first department.
		tapRow(0);
		assertEquals(Arrays.asList("办公室", "技术部"), rows());
		tapRow(0);
		assertEquals(Arrays.asList("张三|办公室:主任", "李四|办公室:科员"), rows());
		assertTrue(contacts.getNbBar().nbBack.isShown());

		// Back goes up one level at a time and hides itself again at the root.
		contacts.getNbBar().nbBack.performClick();
		assertEquals(Arrays.asList("办公室", "技术部"), rows());
		contacts.getNbBar().nbBack.performClick();
		assertEquals(Arrays.asList("总公司"), rows());
		assertFalse(contacts.getNbBar().nbBack.isShown());
	}

	@Test
	public void peopleAreSortedByTheirInitials() {
		tapSegment("人员");
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		// The rows are sorted by pinyin initial (L, W, Z), and the letter header shows on the
		// first row of each letter.
		assertEquals(Arrays.asList("L 李四|办公室:科员", "W 王五|技术部:工程师", "Z 张三|办公室:主任"), rows());
	}

	@Test
	public void searchShowsTheMatchesAndKeepsTheKeyword() {
		search("zs");
		assertEquals(Arrays.asList("张三|办公室:主任"), rows());
		assertTrue(contacts.getNbBar().nbBack.isShown());
		// The keyword is stored in the logged-in user's search history.
		assertEquals(Arrays.asList("zs"), FrmDBService.getSearchRecordByUserGuid("u-0001-zhangsan"));

		// the next search offers the keyword, newest first, then the row that clears them
		search("1390000000");
		EpointCommonSearchActivity search = openSearch();
		ListView history = (ListView) search.findViewById(R.id.lv);
		// Two keywords plus the clear-history row give three entries, with the newest at index 0.
		assertEquals(3, history.getAdapter().getCount());
		assertEquals("1390000000", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tvWord)).getText().toString());
		assertEquals("清除历史记录", ((TextView) history.getAdapter().getView(2, null, history).findViewById(R.id.tvWord)).getText().toString());
		// Row 1 is the older keyword, "zs", and picking it runs that search again.
		history.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("张三|办公室:主任"), rows());
	}

	@Test
	public void emptyKeywordIsIgnoredAndCancelGoesBackToTheRoot() {
		tapRow(0);
		EpointCommonSearchActivity search = openSearch();
		EditText keyWord = (EditText) search.findViewById(R.id.etKeyWord);
		// An empty keyword with the search key does not finish the screen, and the button reads
		// cancel.
		keyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(search.isFinishing());
		assertEquals("取消", ((Button) search.findViewById(R.id.btSearch)).getText().toString());

		search.findViewById(R.id.btSearch).performClick();
		// Cancel finishes without storing a keyword, and the list goes back to the root even
		// though a department was open.
		assertTrue(search.isFinishing());
		assertTrue(FrmDBService.getSearchRecordByUserGuid("u-0001-zhangsan").isEmpty());
		assertEquals(Arrays.asList("总公司"), rows());
	}

	@Test
	public void spokenKeywordFillsTheField() {
		EpointCommonSearchActivity search = openSearch();
		search.findViewById(R.id.ivVoice).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("李四。");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李四", ((EditText) search.findViewById(R.id.etKeyWord)).getText().toString());
		// With text in the field, the button switches from cancel to search.
		assertEquals("搜索", ((Button) search.findViewById(R.id.btSearch)).getText().toString());

		search.findViewById(R.id.btSearch).performClick();
		assertEquals(Arrays.asList("李四|办公室:科员"), rows());
	}

	@Test
	public void contactDetailCallsMailsAndChats() {
		tapSegment("人员");
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		// Row 0 of the people segment is the first contact by initial.
		MOAContactsDetailActivity detail = openDetail(0);
		assertEquals("李四", ((TextView) detail.findViewById(R.id.moa_contact_detail_header_name)).getText().toString());
		assertEquals("办公室", ((TextView) detail.findViewById(R.id.moa_contact_detail_deptname)).getText().toString());
		assertEquals("13900000002", ((TextView) detail.findViewById(R.id.moa_contact_detail_moible)).getText().toString());

		detail.findViewById(R.id.moa_contact_detail_moible_call).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call uses ACTION_CALL with a tel: URI built from the mobile number.
		assertEquals("tel:13900000002", call.getDataString());

		detail.findViewById(R.id.moa_contact_detail_header_oa_mail).performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals(MOAMailEditActivity.class.getName(), mail.getComponent().getClassName());
		// The contact reaches the mail screen as FROMDISPNAME and FromUserGuid of a mail model.
		MOAEmailDetailModel info = (MOAEmailDetailModel) mail.getSerializableExtra("detailInfo");
		assertEquals("李四", info.FROMDISPNAME);
		assertEquals("u-0002-lisi", info.FromUserGuid);

		detail.findViewById(R.id.moa_contact_detail_header_micro_message).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(IMChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened by the contact's sequence id, with type "0".
		assertEquals("1002", chat.getStringExtra("fromSequenceId"));
		assertEquals("李四", chat.getStringExtra("fromName"));
		assertEquals("0", chat.getStringExtra("type"));
	}

	@Test
	public void chattingWithOneselfIsRefused() {
		// Searching the logged-in user's own name leaves one row, for that same user.
		search("张三");
		MOAContactsDetailActivity detail = openDetail(0);
		detail.findViewById(R.id.moa_contact_detail_header_micro_message).performClick();
		assertEquals("您无法与自己聊天!", TestSupport.toastText());
		// A refused chat starts no screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
