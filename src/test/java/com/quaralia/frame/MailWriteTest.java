/*
 * Robolectric tests of writing mail on the OfficeServer: choosing receivers, checks before
 * sending, uploading files, reply, forward, and the sender's sign list with take back. Every test
 * starts from a server with zhangsan logged in and the contacts synced, because the people chooser
 * reads the stored users. openEdit builds the compose screen from the Intent that the previous
 * screen recorded. send taps 发送 and waits until the screen finishes or a toast appears. parceled
 * copies Intents the way they would cross between screens, and files collects the stored
 * attachments of one mail. Assertions read both the screens and the server's snapshot.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quaralia.frame.MailSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quaralia.mobileoa.actys.MOAAttachUploadActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAMailListActivity;
import com.quaralia.mobileoa.actys.MOAMailSignListActivity;
import com.quaralia.mobileoa.utils.EpointEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.OfficeServer;

/** Writing mail: receivers, files, reply and forward; a sent mail signed, its sign state, take back. */
@RunWith(RobolectricTestRunner.class)
public class MailWriteTest {

	private OfficeServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startPlatform();
		// Runs after the server starts, since the login and the contacts sync both talk to it.
		logInWithContacts("zhangsan", "111111");
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	private static MOAMailEditActivity openEdit(Activity from) {
		// Takes the next recorded Intent, so it must be called right after the tap that started
		// the compose screen, before anything else starts an activity.
		return Robolectric.buildActivity(MOAMailEditActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** 发送; waits for the screen to close or a toast. */
	private static void send(MOAMailEditActivity edit) {
		// Clears earlier toasts so toastText is null until this send shows one; otherwise an old
		// toast would end the wait at once.
		ShadowToast.reset();
		edit.getNbBar().nbRightText.performClick();
		// A successful send finishes the screen, while a failed check or upload shows a toast and
		// leaves it open. The caller tells the two apart by the toast text.
		TestSupport.waitFor(() -> edit.isFinishing() || TestSupport.toastText() != null);
	}

	/** The Intent as another screen gets it: through a Parcel, its lists copied (Robolectric hands the same objects on). */
	private static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			// Writes the Intent with its extras, rewinds to position 0 to read it back as a new
			// Intent, and recycles the parcel in finally even if reading fails.
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/** The stored files sent with the mail. */
	private List<JsonObject> files(JsonObject mail) {
		// A mutable copy of the server's files array, so removeIf can drop the entries that belong
		// to other mails.
		List<JsonObject> files = new ArrayList<JsonObject>();
		server.snapshot().getAsJsonArray("files").forEach(e -> files.add(e.getAsJsonObject()));
		// Keeps the files whose ClientGuid equals the mail's OutboxGuid; Gson's JsonElement.equals
		// compares values, not identity.
		files.removeIf(f -> !f.get("ClientGuid").equals(mail.get("OutboxGuid")));
		return files;
	}

	@Test
	public void sentMailIsSignedByOneReceiverAndTakenBackFromTheOther() {
		MOAMailListActivity list = openMail("zhangsan", "111111");
		list.getNbBar().nbRight.performClick();
		MOAMailEditActivity edit = openEdit(list);
		TestSupport.click(edit, R.id.etReceiver);
		// Two paths give two receivers, and the To array holds their ids in the order they were
		// chosen.
		choose(edit, "总公司/办公室/李四", "总公司/技术部/王五");
		type(edit, R.id.etSubject, "周末加班安排");
		type(edit, R.id.etContent, "本周六上午加班。");
		send(edit);
		assertEquals("邮件发送成功!", TestSupport.toastText());
		JsonObject mail = mail(server, "周末加班安排");
		assertEquals("[\"u-0002-lisi\",\"u-0003-wangwu\"]", mail.getAsJsonArray("To").toString());
		assertEquals("本周六上午加班。", mail.get("MailContent").getAsString());

		// lisi finds it unread on top of her inbox and signs it
		MOAMailListActivity hers = openMail("lisi", "222222");
		// The rows string is also the failure message, so a wrong order shows up in the report.
		assertTrue(rows(lv(hers)), rows(lv(hers)).startsWith("*周末加班安排;"));
		longPress(lv(hers), "周末加班安排");
		// The long press left only this row chosen, so 签收 signs just this mail.
		tap(hers, "签收");
		TestSupport.waitFor(() -> "签收成功!".equals(TestSupport.toastText()));

		// the sender: the sign state of one chosen mail
		MOAMailListActivity mine = openMail("zhangsan", "111111");
		tap(mine, "已发送");
		// The new mail is on top and red, because wangwu has not signed yet.
		awaitRows(mine, "*周末加班安排;机房巡检安排;*请提交本周工作总结;");
		longPress(lv(mine), "周末加班安排");
		// With two mails chosen, 签收情况 only toasts, since it needs exactly one; tapping 机房巡检安排
		// again unchooses it.
		tapRow(lv(mine), "机房巡检安排");
		tap(mine, "签收情况");
		assertEquals("请选择一封邮件!", TestSupport.toastText());
		tapRow(lv(mine), "机房巡检安排");
		tap(mine, "签收情况");
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals(MOAMailSignListActivity.class.getName(), intent.getComponent().getClassName());
		MOAMailSignListActivity signs = Robolectric.buildActivity(MOAMailSignListActivity.class, intent).setup().get();
		ListView receivers = lv(signs);
		// The receivers load asynchronously, in To order, which puts lisi at position 0 and wangwu
		// at 1.
		TestSupport.waitFor(() -> receivers.getAdapter().getCount() == 2);
		View lisi = receivers.getAdapter().getView(0, null, receivers);
		View wangwu = receivers.getAdapter().getView(1, null, receivers);
		assertEquals("李四", text(lisi, R.id.user_name));
		// The sign time shown equals the one the server stored when lisi signed.
		assertEquals(mail(server, "周末加班安排").getAsJsonObject("Signs").get("u-0002-lisi").getAsString(),
				text(lisi, R.id.time));
		// A signed receiver has no radio button, so only unsigned ones can be picked for take
		// back; an unsigned one shows no time.
		assertEquals(View.GONE, lisi.findViewById(R.id.rb).getVisibility());
		assertEquals("王五", text(wangwu, R.id.user_name));
		assertEquals(View.GONE, wangwu.findViewById(R.id.time).getVisibility());

		// take back from the chosen unsigned receiver
		signs.getNbBar().nbRightText.performClick();
		// With nothing picked, the take-back button only toasts and asks for no confirmation.
		assertEquals("请选择要收回的收件人!", TestSupport.toastText());
		wangwu.findViewById(R.id.rb).performClick();
		signs.getNbBar().nbRightText.performClick();
		tapInDialog("确定");
		// Waits for both the toast and the list to drop to one receiver, since the reload follows
		// the reply.
		TestSupport.waitFor(() -> "收回成功!".equals(TestSupport.toastText()) && receivers.getAdapter().getCount() == 1);
		JsonObject stored = mail(server, "周末加班安排");
		assertEquals("[\"u-0002-lisi\"]", stored.getAsJsonArray("To").toString());
		// Take back removes the id from To and records it under TakenBack.
		assertEquals("[\"u-0003-wangwu\"]", stored.getAsJsonArray("TakenBack").toString());
		MOAMailListActivity his = openMail("wangwu", "123456");
		// wangwu's inbox, reloaded after his login, no longer contains the mail.
		assertFalse(rows(lv(his)).contains("周末加班安排"));
	}

	@Test
	public void replyQuotesTheOriginalAndForwardKeepsItsFiles() {
		MOAMailListActivity list = openMail("zhangsan", "111111");
		MOAMailDetailActivity detail = openRow(list, "系统升级方案（征求意见稿）");
		TestSupport.click(detail, R.id.ivRight);
		tapInDialog("回复");
		MOAMailEditActivity reply = openEdit(detail);
		// Reply fills the subject with the 回复: prefix and sets the receiver to the original
		// sender's id.
		assertEquals("回复:系统升级方案（征求意见稿）", text(reply, R.id.etSubject));
		assertEquals(Arrays.asList("u-0003-wangwu"), ((EpointEditTextView) reply.findViewById(R.id.etReceiver)).getGuidList());
		type(reply, R.id.etContent, "同意，按方案执行。");
		send(reply);
		String quoted = mail(server, "回复:系统升级方案（征求意见稿）").get("MailContent").getAsString();
		// The stored body is the typed text, then a quoted header naming the sender, then the
		// original HTML body at the end.
		assertTrue(quoted, quoted.startsWith("同意，按方案执行。<br><br><hr><br><b>原始邮件:</b><br><br><b>发件人：</b>王五"));
		assertTrue(quoted, quoted.endsWith("<p>附上系统升级方案，请审阅并提出意见。</p>"));

		TestSupport.click(detail, R.id.ivRight);
		tapInDialog("转发");
		MOAMailEditActivity forward = openEdit(detail);
		// Forward brings along the original's one file without adding it again, and
		// tvAddAttachTips shows that count.
		assertEquals("1", text(forward, R.id.tvAddAttachTips));
		TestSupport.click(forward, R.id.etReceiver);
		choose(forward, "总公司/办公室/李四");
		send(forward);
		assertEquals("邮件发送成功!", TestSupport.toastText());
		JsonObject sent = mail(server, "转发:系统升级方案（征求意见稿）");
		assertTrue(sent.get("MailContent").getAsString().contains("附上系统升级方案"));
		List<JsonObject> files = files(sent);
		assertEquals(1, files.size());
		assertEquals("系统升级方案.txt", files.get(0).get("AttachName").getAsString());
		// The forwarded file is stored with the same Data as the original's file.
		assertEquals(files(mail(server, "系统升级方案（征求意见稿）")).get(0).get("Data"), files.get(0).get("Data"));
	}

	@Test
	public void writingChecksReceiverAndSubjectAndUploadsTheFilesFirst() throws Exception {
		MOAMailListActivity list = openMail("zhangsan", "111111");
		list.getNbBar().nbRight.performClick();
		MOAMailEditActivity edit = openEdit(list);
		// With no receiver and no subject, the receiver check is the one that fires; the subject
		// is checked only after receivers are set.
		send(edit);
		assertEquals("请选择收件人!", TestSupport.toastText());
		EpointEditTextView receivers = edit.findViewById(R.id.etReceiver);
		TestSupport.click(edit, R.id.etReceiver);
		choose(edit, "总公司/办公室/李四", "总公司/技术部/王五");
		// removing a later receiver keeps the earlier one
		find(receivers, "王五").performClick();
		receivers.onKey(receivers, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		receivers.onKey(receivers, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals(Arrays.asList("u-0002-lisi"), receivers.getGuidList());
		TestSupport.click(edit, R.id.etReceiver);
		choose(edit, "总公司/技术部/王五");
		// removing one chosen receiver keeps the other chosen when the chooser opens again
		find(receivers, "李四").performClick();
		receivers.onKey(receivers, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		receivers.onKey(receivers, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals(Arrays.asList("u-0003-wangwu"), receivers.getGuidList());
		TestSupport.click(edit, R.id.etReceiver);
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		// The chooser Intent passes the already chosen receivers as the keys of the CheckObjct
		// HashMap, so they start out checked.
		assertEquals("[u-0003-wangwu]", ((HashMap<?, ?>) chooser.getSerializableExtra("CheckObjct")).keySet().toString());
		send(edit);
		assertEquals("主题不能为空!", TestSupport.toastText());
		type(edit, R.id.etSubject, "会议纪要");

		// a local file through the attachment screen
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "会议纪要.txt");
		Files.write(file.toPath(), "纪要正文".getBytes(StandardCharsets.UTF_8));
		TestSupport.click(edit, R.id.btnAddAttach);
		Intent toUpload = shadowOf(edit).getNextStartedActivity();
		// The upload screen gets a parceled copy, so it sees the compose screen's file list only
		// through the result it hands back.
		MOAAttachUploadActivity upload = Robolectric.buildActivity(MOAAttachUploadActivity.class, parceled(toUpload)).setup().get();
		upload.getNbBar().nbRightText.performClick();
		// 本地文件 starts a file picker, and its result is faked with the file's path in the path
		// extra.
		tapInDialog("本地文件");
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("path", file.getPath()));
		// Going back finishes the upload screen with the result that is then passed, parceled, to
		// the compose screen.
		upload.onBackPressed();
		shadowOf(edit).receiveResult(toUpload, Activity.RESULT_OK, parceled(shadowOf(upload).getResultIntent()));
		assertEquals("1", text(edit, R.id.tvAddAttachTips));

		// the file gone before sending: the upload fails and nothing is sent
		assertTrue(file.delete());
		send(edit);
		assertEquals("附件上传失败!", TestSupport.toastText());
		// mail() returns null when no stored mail has that subject, so this proves nothing was
		// sent.
		assertEquals(null, mail(server, "会议纪要"));

		// With the file written again, sending runs the upload first and then stores the mail.
		Files.write(file.toPath(), "纪要正文".getBytes(StandardCharsets.UTF_8));
		send(edit);
		assertEquals("邮件发送成功!", TestSupport.toastText());
		JsonObject mail = mail(server, "会议纪要");
		assertEquals("[\"u-0003-wangwu\"]", mail.getAsJsonArray("To").toString());
		List<JsonObject> files = files(mail);
		assertEquals(1, files.size());
		assertEquals("会议纪要.txt", files.get(0).get("AttachName").getAsString());
		// Files sent with a mail are stored with the Type DBMail.
		assertEquals("DBMail", files.get(0).get("Type").getAsString());
	}
}
