/*
 * Robolectric tests that drive the mail screens against an OfficeServer, checking both what the
 * screens show and what the server stored, read back through snapshot(). Each test logs in, then
 * builds every next screen itself from the Intent that the previous screen recorded as started.
 * Robolectric records these Intents and does not launch them. Loads and requests finish
 * asynchronously, so the tests wait with waitFor, awaitRows or await before asserting. Results
 * that a child screen returns are delivered by hand with receiveResult. Row strings use the
 * MailSupport.rows form: "*" for a red title, "+" for the attach icon, ";" after each row.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quaralia.frame.MailSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOACollectionActivity;
import com.quaralia.mobileoa.actys.MOAFeedBackActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAMailListActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.OfficeServer;

/** Mail: the boxes, sign and delete, the detail, task mails, adding a receiver, feedback, collecting. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	/**
	 * Set by startServer before each test and handed to stopServer after it; the mail() and
	 * snapshot() lookups read what this server stored.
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

	@Test
	public void mailModuleShowsTheBoxesSearchesAndOpensMails() {
		// Logs in with TestSupport.logIn instead of openMail, so the mail module is reached
		// through the app grid the way a user reaches it.
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class, TestSupport.logIn("zhangsan", "111111")).setup().get();
		GridView grid = main.findViewById(R.id.gv);
		// The grid fills asynchronously, and position 1 is the item tapped next, so the test waits
		// until at least two children exist.
		TestSupport.waitFor(() -> grid.getChildCount() > 1);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		// The list is built from this recorded Intent, so it gets the viewtitle extra that the
		// grid set, which the title assertion then checks.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MOAMailListActivity.class.getName(), opened.getComponent().getClassName());
		MOAMailListActivity list = Robolectric.buildActivity(MOAMailListActivity.class, opened).setup().get();
		assertEquals("电子邮件", list.getNbBar().nbTitle.getText().toString());
		// the inbox, newest first: unread ones red, the one with a file shows the clip
		awaitRows(list, "*系统升级方案（征求意见稿）+;*关于召开季度工作会议的通知;五月份值班安排;");
		// Each box tab reloads the list from the server; 未读 keeps only the two red rows of the
		// inbox.
		tap(list, "未读");
		awaitRows(list, "*系统升级方案（征求意见稿）+;*关于召开季度工作会议的通知;");
		// sent mails are red until every receiver signed
		tap(list, "已发送");
		awaitRows(list, "机房巡检安排;*请提交本周工作总结;");
		tap(list, "任务");
		awaitRows(list, "五月份值班安排;");
		// Search runs on the inbox, so the test goes back to 收件箱 first; the keyword leaves two of
		// its three rows.
		tap(list, "收件箱");
		((EditText) list.findViewById(R.id.etSearchKeyword)).setText("李四");
		TestSupport.click(list, R.id.btSearchBar);
		awaitRows(list, "*关于召开季度工作会议的通知;五月份值班安排;");

		// The tap only records the detail Intent, and the test checks its MAILGUID and boxType
		// extras without opening it.
		tapRow(lv(list), "五月份值班安排");
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("mail-0003", detail.getStringExtra("MAILGUID"));
		assertEquals("100000", detail.getStringExtra("boxType"));
		// nbRight is the compose button; its Intent carries the 写邮件 title.
		list.getNbBar().nbRight.performClick();
		Intent write = shadowOf(list).getNextStartedActivity();
		assertEquals(MOAMailEditActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("写邮件", write.getStringExtra("viewtitle"));
	}

	@Test
	public void chosenMailsAreSignedAndDeleted() {
		MOAMailListActivity list = openMail("zhangsan", "111111");
		// The long press starts choose mode with this row chosen, the tap adds a second row, and
		// the operate bar shows while any row is chosen.
		longPress(lv(list), "系统升级方案（征求意见稿）");
		tapRow(lv(list), "关于召开季度工作会议的通知");
		assertTrue(list.findViewById(R.id.llMailOperate).isShown());
		tap(list, "签收");
		// After signing, neither chosen row is red, the server's Signs object gains the user's id
		// as a key, and choose mode ends, hiding the bar.
		awaitRows(list, "系统升级方案（征求意见稿）+;关于召开季度工作会议的通知;五月份值班安排;");
		assertEquals("签收成功!", TestSupport.toastText());
		assertTrue(mail(server, "关于召开季度工作会议的通知").getAsJsonObject("Signs").has("u-0001-zhangsan"));
		assertFalse(list.findViewById(R.id.llMailOperate).isShown());

		// nothing chosen: nothing sent
		longPress(lv(list), "五月份值班安排");
		tapRow(lv(list), "五月份值班安排");
		tap(list, "删除");
		assertEquals("请选择邮件!", TestSupport.toastText());
		// Chosen again, 删除 asks for a confirmation dialog before any request goes out.
		tapRow(lv(list), "五月份值班安排");
		tap(list, "删除");
		tapInDialog("确定");
		awaitRows(list, "系统升级方案（征求意见稿）+;关于召开季度工作会议的通知;");
		assertEquals("删除成功!", TestSupport.toastText());
		// The mail stays stored on the server; deleting only adds the user's id to its DeletedBy
		// array.
		assertTrue(mail(server, "五月份值班安排").getAsJsonArray("DeletedBy").toString().contains("u-0001-zhangsan"));
	}

	@Test
	public void detailShowsTheMailItsPeopleFilesAndFeedback() {
		MOAMailListActivity list = openMail("zhangsan", "111111");
		// openRow returns only once the web view has loaded a page, so the header fields below are
		// already filled.
		MOAMailDetailActivity detail = openRow(list, "系统升级方案（征求意见稿）");
		assertEquals("系统升级方案（征求意见稿）", text(detail, R.id.mail_detail_MailTitle));
		assertEquals("王五", text(detail, R.id.mail_detail_sendPersons));
		assertEquals("张三", text(detail, R.id.mail_detail_receivePersons));
		assertEquals(View.GONE, detail.findViewById(R.id.mail_detail_llCC).getVisibility());
		assertTrue(page(detail).contains("附上系统升级方案，请审阅并提出意见。"));
		// Opening the detail also marks the mail read on the server, under ReadBy.
		assertTrue(mail(server, "系统升级方案（征求意见稿）").getAsJsonArray("ReadBy").toString().contains("u-0001-zhangsan"));
		// its file
		assertEquals("1", text(detail, R.id.tvTips));
		// ivLeft opens the attachment list, and the file data rides in the Intent as a
		// serializable list of maps.
		TestSupport.click(detail, R.id.ivLeft);
		Intent files = shadowOf(detail).getNextStartedActivity();
		assertEquals(MOAAttachListActivity.class.getName(), files.getComponent().getClassName());
		assertEquals("MAIL", files.getStringExtra("type"));
		@SuppressWarnings("unchecked")
		Map<String, Object> file = ((List<Map<String, Object>>) files.getSerializableExtra("attachList")).get(0);
		assertEquals("系统升级方案.txt", file.get("AttachFileName"));
		// The download URL is built from the server's baseUrl, so only its prefix is compared.
		assertTrue(file.get("AttachDownLoadUrl").toString().startsWith(server.baseUrl() + "/files/attach-mail-0002/"));

		// a sent mail: its copy and hidden receivers, the feedback of the receivers
		tap(list, "已发送");
		awaitRows(list, "机房巡检安排;*请提交本周工作总结;");
		MOAMailDetailActivity sent = openRow(list, "请提交本周工作总结");
		assertEquals("王五", text(sent, R.id.mail_detail_misongPersons));
		// With no files, tvTips is hidden instead of showing "0".
		assertEquals(View.GONE, sent.findViewById(R.id.tvTips).getVisibility());
		assertTrue(page(sent).contains("已全部提交。"));
		// the hidden receiver reading it in his inbox does not see himself there
		MOAMailListActivity hisList = openMail("wangwu", "123456");
		MOAMailDetailActivity his = openRow(hisList, "请提交本周工作总结");
		assertEquals(View.GONE, his.findViewById(R.id.mail_detaul_ll_misong).getVisibility());
		assertEquals("李四", text(his, R.id.mail_detail_receivePersons));
	}

	@Test
	public void mailBecomesATaskThatEndsAndGetsAReceiver() {
		// The contacts sync must finish first, because the people chooser used by 添加收件人 reads the
		// stored users.
		logInWithContacts("zhangsan", "111111");
		MOAMailDetailActivity detail = openRow(openMail("zhangsan", "111111"), "五月份值班安排");
		// Each step holds the action-sheet item, its toast and the value stored under Tasks for
		// zhangsan. The mail starts as a task mail, since it appears in the 任务 box, so ending it
		// comes first and gives "2"; turning it back gives "1".
		String[][] steps = { { "结束任务邮件", "已结束任务邮件！", "2" }, { "转任务邮件", "已转为任务邮件！", "1" } };
		for (String[] step : steps) {
			TestSupport.click(detail, R.id.ivRight);
			tapInDialog(step[0]);
			// The request is asynchronous, so the test waits for the toast instead of reading it
			// at once.
			TestSupport.waitFor(() -> step[1].equals(TestSupport.toastText()));
			assertEquals(step[2], mail(server, "五月份值班安排").getAsJsonObject("Tasks").get("u-0001-zhangsan").getAsString());
		}
		TestSupport.click(detail, R.id.ivRight);
		tapInDialog("添加收件人");
		// choose walks the organisation tree by tapping 总公司, then 技术部, then 王五, and finally taps
		// 确定.
		choose(detail, "总公司/技术部/王五");
		TestSupport.waitFor(() -> "添加收件人成功！".equals(TestSupport.toastText()));
		// The receiver line updates only after the server replies; await reports the last text it
		// saw if it never matches.
		await("张三;王五", () -> text(detail, R.id.mail_detail_receivePersons));
	}

	@Test
	public void feedbackIsKeptShownAndAlertsTheSender() {
		// Alert count taken before the action, so the later check is relative to any alerts
		// already stored.
		int alerts = server.snapshot().getAsJsonArray("alerts").size();
		MOAMailListActivity list = openMail("lisi", "222222");
		MOAMailDetailActivity detail = openRow(list, "请提交本周工作总结");
		TestSupport.click(detail, R.id.ivRight);
		tapInDialog("反馈");
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(MOAFeedBackActivity.class.getName(), intent.getComponent().getClassName());
		MOAFeedBackActivity feedback = Robolectric.buildActivity(MOAFeedBackActivity.class, intent).setup().get();
		// Sending with an empty text is refused locally with a toast, and the screen stays open.
		feedback.getNbBar().nbRightText.performClick();
		assertEquals("反馈信息不能为空", TestSupport.toastText());
		((EditText) feedback.findViewById(R.id.etFeedback)).setText("下周一前补交");
		// tbNotice is switched on, which brings in the second alert counted below.
		feedback.findViewById(R.id.tbNotice).performClick();
		feedback.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(feedback::isFinishing);
		// -1 is Activity.RESULT_OK, set before the feedback screen finishes.
		assertEquals(-1, shadowOf(feedback).getResultCode());
		// the sender and, noticed, the hidden receiver wangwu get an alert
		assertEquals(alerts + 2, server.snapshot().getAsJsonArray("alerts").size());

		// The result is handed to the detail by hand; on RESULT_OK it shows a toast and reloads
		// its page, which then contains the new feedback.
		shadowOf(detail).receiveResult(intent, -1, null);
		assertEquals("反馈成功！", TestSupport.toastText());
		TestSupport.waitFor(() -> page(detail).contains("下周一前补交"));
	}

	@Test
	public void mailIsUncollectedAndCollectedIntoAChosenFolder() {
		MOAMailListActivity list = openMail("zhangsan", "111111");
		MOAMailDetailActivity detail = openRow(list, "关于召开季度工作会议的通知");
		// collected already: a tap takes it out of the favourites
		TestSupport.click(detail, R.id.ivMiddle);
		tapInDialog("确定");
		TestSupport.waitFor(() -> "已取消收藏！".equals(TestSupport.toastText()));
		assertFalse(server.snapshot().getAsJsonArray("favorites").toString().contains("\"mail-0001\""));

		// Now that the mail is not collected, the same button opens the folder picker with flag
		// "2" instead of a confirmation.
		TestSupport.click(detail, R.id.ivMiddle);
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(MOACollectionActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("2", pick.getStringExtra("flag"));
		MOACollectionActivity folders = Robolectric.buildActivity(MOACollectionActivity.class, pick).setup().get();
		ListView lv = folders.findViewById(R.id.lvCollection);
		// Folders load asynchronously, so the test waits for at least one row before tapping one.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
		tapRow(lv, "工作资料");
		TestSupport.waitFor(folders::isFinishing);
		// The picker's own result code is passed on, so the detail reacts the same way it would to
		// the real return.
		shadowOf(detail).receiveResult(pick, shadowOf(folders).getResultCode(), null);
		assertEquals("收藏成功！", TestSupport.toastText());
		JsonObject kept = null;
		// Keeps the last favorite whose RelationGuid is mail-0001; the loop does not stop early.
		for (JsonElement e : server.snapshot().getAsJsonArray("favorites")) {
			if (e.getAsJsonObject().get("RelationGuid").getAsString().equals("mail-0001")) {
				kept = e.getAsJsonObject();
			}
		}
		assertEquals("关于召开季度工作会议的通知", kept.get("FavName").getAsString());
		assertEquals("1", kept.get("FavType").getAsString());
		assertEquals("fav-cat-0001", kept.get("CategoryGuid").getAsString());
	}
}
