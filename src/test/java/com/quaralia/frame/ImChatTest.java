package com.quaralia.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.actys.*;
import com.quaralia.mobileim.db.IMDBOpenHelper;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.actys.*;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.frgs.IMChatFragment;
import com.quaralia.mqtt.EpointMqttController;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import standin.ImServer;
import standin.OfficeServer;

/** Instant messaging over the broker: transport, recent chats, person chat, receiving, records, gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {

	static OfficeServer server;
	static ImServer im;
	static ActivityController<MOAMainActivity> main;
	static final String MARK = " #" + UUID.randomUUID().toString().substring(0, 6);

	@Before
	public void start() throws Exception {
		server = TestSupport.startPlatform();
		startIm();
	}

	/** The IM server's fixed port works as a lock: another JVM's IM test (and its relay) is let finish first. */
	static void startIm() throws Exception {
		for (long end = System.currentTimeMillis() + 300000;;) {
			try {
				im = server.startIm();
				return;
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@After
	public void stop() {
		EpointMqttController.setNull();
		TestSupport.stop(server);
	}

	/**
	 * Android hands a registered receiver the context that registered it, here the screen; Robolectric hands the
	 * sender's. The screen's chat receiver gets the screen while it lives.
	 */
	static <T extends Activity> T receiving(T screen) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			BroadcastReceiver receiver = w.broadcastReceiver;
			if (receiver instanceof UIDataReceiver && w.context == screen.getBaseContext()) {
				w.broadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (!screen.isDestroyed()) {
							receiver.onReceive(screen, intent);
						}
					}
				};
			}
		}
		return screen;
	}

	/** The screen opened last. */
	static ActivityController<? extends Activity> opened;

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
		opened = controller;
		receiving(controller.get());
		controller.start().postCreate(null).resume().visible();
		loaded(controller.get());
		return controller.get();
	}

	/** Waits until the screen's loading (e.g. the first page of a chat) is done. */
	static void loaded(Activity screen) {
		TestSupport.waitFor(() -> {
			Dialog loading = ReflectionHelpers.getField(screen, "progressDialog");
			return loading == null || !loading.isShowing();
		});
	}

	/** Logs the user in, opens the main screen and runs the MQTT service it starts until the IM login is acknowledged. */
	static MOAMainActivity logInOnBroker(String loginId, String password) {
		Application app = RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(MOAMainActivity.class, TestSupport.logIn(loginId, password)).create();
		receiving(main.get());
		main.start().postCreate(null).resume().visible();
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(app).peekNextStartedService() != null;
		});
		Robolectric.buildService(FrmMqttService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
		TestSupport.waitFor(() -> "1".equals(FrmDBService.getConfigValue("LOGIN_STATE"))
				&& !FrmDBService.getConfigValue("IM_Server_TIME").isEmpty());
		return main.get();
	}

	static void logOut() {
		TestSupport.click(Robolectric.buildActivity(MOASettingActivity.class).setup().get(), R.id.quitButton);
		main.pause().stop().destroy();
	}

	/** The chat the contact detail's 微消息 opens. */
	static IMChattingActivity chatWith(String userGuid) {
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), MOAContactsDetailActivity.class);
		detail.putExtra("userMap", new MOAContactAction(main.get()).getUserDetailByGuid(userGuid));
		MOAContactsDetailActivity contact = Robolectric.buildActivity(MOAContactsDetailActivity.class, detail).setup().get();
		contact.findViewById(R.id.moa_contact_detail_header_micro_message).performClick();
		return open(IMChattingActivity.class, shadowOf(contact).getNextStartedActivity());
	}

	/** The chat of a group ("我的群") or room ("讨论组") that the groups screen opens. */
	static IMChattingActivity groupChat(int segment, int position) {
		IMGroupsActivity groups = Robolectric.buildActivity(IMGroupsActivity.class).setup().get();
		ListView lv = groups.findViewById(segment == 0 ? R.id.im_group_lv : R.id.im_room_lv);
		groups.segAction(segment);
		lv.performItemClick(null, position, position);
		return open(IMChattingActivity.class, shadowOf(groups).getNextStartedActivity());
	}

	static IMChatFragment chatTab() {
		((ViewGroup) main.get().findViewById(R.id.llTabbar)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (IMChatFragment) FrmMainTabbarFragment.tabModels[3].fragment;
	}

	/** Taps an item of the side menu that the nav bar's right button opened last. */
	static void sideMenu(int position) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) ((ViewGroup) menu.getContentView()).findViewById(R.id.listIcon);
		items.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The chat's messages as the list holds them. */
	@SuppressWarnings("unchecked")
	static List<IMChatMsgModel> messages(IMChattingActivity chat) {
		return (List<IMChatMsgModel>) ReflectionHelpers.getField(chat, "mDataArrays");
	}

	static void send(IMChattingActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** Picks a new picture from the gallery; its path. */
	static String sendPhoto(IMChattingActivity chat) throws IOException {
		String picture = RuntimeEnvironment.getApplication().getExternalCacheDir() + "/pic" + System.nanoTime() + ".png";
		write(new File(picture), picture.getBytes());
		TestGallery.offer(new File(picture));
		chat.findViewById(R.id.btn_image).performClick();
		shadowOf(chat).receiveResult(startedForResult(chat, Intent.ACTION_PICK), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		return picture;
	}

	/** The screen started for a result with that action or class. */
	static Intent startedForResult(Activity screen, String actionOrClass) {
		for (ShadowActivity.IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null;) {
			if (actionOrClass.equals(next.intent.getAction()) || next.intent.getComponent() != null
					&& actionOrClass.equals(next.intent.getComponent().getClassName())) {
				return next.intent;
			}
		}
		throw new AssertionError("not started: " + actionOrClass);
	}

	/** Chooses a file in the file chooser. */
	static void sendFile(IMChattingActivity chat, File file) {
		chat.findViewById(R.id.btn_file).performClick();
		shadowOf(chat).receiveResult(startedForResult(chat, IMFileChooseActivity.class.getName()), Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
	}

	/** Holds 按住说话 for the given time; the recorder's file gets some bytes. */
	static void speak(IMChattingActivity chat, long millis) throws Exception {
		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		speak.performLongClick();
		write(new File(IMChatAction.getImCachePath() + ReflectionHelpers.getField(chat, "voiceFileName")), new byte[800]);
		Thread.sleep(millis);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static void write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	/** Publishes to the IM server as another device of the user does. */
	static void peer(String... messages) throws Exception {
		MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "peer-" + UUID.randomUUID(), new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setMaxInflight(100);
		client.connect(options);
		for (String json : messages) {
			client.publish("EpointMsgServerTopic", json.getBytes(StandardCharsets.UTF_8), 1, false);
		}
		client.disconnect();
		client.close();
	}

	static String title(Activity screen) {
		return ((MOABaseActivity) screen).getNbBar().nbTitle.getText().toString();
	}

	/** A row of the chat as the list shows it. */
	static View row(Activity screen, int position) {
		ListView lv = screen.findViewById(R.id.lv);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 8000);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Long-presses a message and taps copy, delete or forward in its menu. */
	static void longPress(IMChattingActivity chat, int position, int button) {
		View row = row(chat, position);
		View content = row.findViewById(R.id.tv_chatcontent) != null ? row.findViewById(R.id.tv_chatcontent)
				: row.findViewById(R.id.ll_file_container) != null ? row.findViewById(R.id.ll_file_container)
						: row.findViewById(R.id.iv_sendPicture);
		content.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the chooser's rows by name (departments, then the person). */
	static void choose(Activity chat, String... names) {
		MOAChoosePersonActivity chooser = Robolectric.buildActivity(MOAChoosePersonActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView lv = chooser.findViewById(R.id.lvChoosePerson);
		for (String name : names) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				Map<?, ?> item = (Map<?, ?>) lv.getAdapter().getItem(i);
				if (name.equals(item.get("OUName")) && "ou".equals(item.get("type")) || name.equals(item.get("DisplayName"))) {
					lv.performItemClick(null, i, i);
					break;
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every message of the chat is sent. */
	static void allSent(IMChattingActivity chat, int count) {
		TestSupport.waitFor(() -> messages(chat).size() == count
				&& messages(chat).stream().allMatch(m -> "1".equals(sendState(m.msgid))));
	}

	/** A time after the server time the app took at login. */
	static String later(int seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L));
	}

	/** A message as a client publishes it: kind "chat" to a person, "groupchat" to a group. */
	static String message(String kind, String to, String from, String content, String time) {
		return "{\"" + kind + "\":{\"sendmessage\":{\"" + ("chat".equals(kind) ? "receiver" : "groupid") + "\":\"" + to
				+ "\",\"id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\",\"content\":\"" + content
				+ "\",\"sender\":\"" + from + "\",\"sendtime\":\"" + time + "\"}}}";
	}

	/** The server's store list (empty when none). */
	static List<JsonObject> stored(String list, String field, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		JsonObject store = server.snapshot();
		for (JsonElement e : store.has(list) ? store.getAsJsonArray(list) : new JsonArray()) {
			if (e.getAsJsonObject().get(field).getAsString().startsWith(value)) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	static String sendState(String msgId) {
		try (Cursor c = IMDBOpenHelper.getInstance().getReadableDatabase()
				.rawQuery("select IsSend from im_imessage where MsgId=?", new String[] { msgId })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** The recent chats: "name|last message|badge". */
	static List<String> recent(IMChatFragment tab) {
		ListView lv = tab.getView().findViewById(R.id.im_lv);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView tips = row.findViewById(R.id.im_tvTips);
			rows.add(((TextView) row.findViewById(R.id.user_name)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.last_msg)).getText() + "|"
					+ (tips.getVisibility() == View.VISIBLE ? tips.getText() : ""));
		}
		return rows;
	}

	static String tabBadge() {
		TextView tips = ((ViewGroup) main.get().findViewById(R.id.llTabbar)).getChildAt(3).findViewById(R.id.tabTips);
		return tips.getVisibility() == View.VISIBLE ? tips.getText().toString() : "";
	}

	/** Connect and log in with the server time kept; a lost broker shows the bar; logout fails the unsent and tells the server. */
	@Test
	public void transportLogsInReconnectsAndFailsTheUnsentAtLogout() throws Exception {
		logInOnBroker("zhangsan", "111111");
		assertEquals("2", stored("imLogins", "userid", "1001").get(0).get("logintype").getAsString());
		View bar = chatTab().getView().findViewById(R.id.ll_reconncet);
		assertEquals(View.GONE, bar.getVisibility());
		// another client takes the app's client id: the broker drops the app, which reconnects after a while
		MqttClient taker = new MqttClient("tcp://127.0.0.1:1883", FrmMqttService.getMqttClientId(), new MemoryPersistence());
		taker.connect();
		taker.disconnect();
		taker.close();
		TestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
		Thread.sleep(5000);
		TestSupport.waitFor(() -> bar.getVisibility() == View.GONE);

		// a photo whose chat closed before the server took it stays unsent until logout marks it failed
		IMChattingActivity photoChat = chatWith("u-0002-lisi");
		sendPhoto(photoChat);
		String msgId = messages(photoChat).get(0).msgid;
		opened.pause().stop().destroy();
		TestSupport.waitFor(() -> stored("imMessages", "Id", msgId).size() == 1);
		assertEquals("", sendState(msgId));
		logOut();
		assertEquals("0", sendState(msgId));
		// the IM server is told, so others see the user offline
		TestSupport.waitFor(() -> stored("imLogins", "userid", "1001").isEmpty());
	}
	/** A row per person and group with the newest message and unread badges; mark read, delete, clear all. */
	@Test
	public void recentChatsShowBadgesMarkReadDeleteAndClear() throws Exception {
		logInOnBroker("lisi", "222222");
		IMChatFragment tab = chatTab();
		peer(message("chat", "1002", "1001", "第一条" + MARK, later(1)));
		TestSupport.waitFor(() -> "1".equals(tabBadge()));
		peer(message("chat", "1002", "1001", "第二条" + MARK, later(2)), message("groupchat", "2001", "1003", "大家好" + MARK, later(3)));
		TestSupport.waitFor(() -> recent(tab).size() == 2 && "3".equals(tabBadge()));
		assertEquals(List.of("项目组|王五：大家好" + MARK + "|1", "张三|第二条" + MARK + "|2"), recent(tab));
		ListView lv = tab.getView().findViewById(R.id.im_lv);
		swipe(lv, 1, 0);
		assertEquals("张三|第二条" + MARK + "|", recent(tab).get(1));
		assertEquals("1", tabBadge());
		swipe(lv, 0, 1);
		assertEquals(List.of("张三|第二条" + MARK + "|"), recent(tab));

		tab.onNBRight();
		sideMenu(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("清空消息列表后聊天记录依然保存，确定清空？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), recent(tab));
		assertEquals("", tabBadge());
	}

	/** Taps a button of a row's swipe menu (0 标为已读, 1 删除). */
	static void swipe(ListView lv, int position, int item) {
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(position, null, lv);
		((ViewGroup) row.getChildAt(1)).getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Text, photo, file and voice sent by zhangsan reach lisi, who gets the photo and voice at once, the file on a tap. */
	@Test
	public void personChatSendsTextPhotoFileAndVoiceThatArriveAtThePeer() throws Exception {
		logInOnBroker("zhangsan", "111111");
		IMChattingActivity chat = chatWith("u-0002-lisi");
		assertEquals("李四(离线)", title(chat));
		String text = "他说\"好的\"\n明天见\\" + MARK;
		send(chat, text);
		String picture = sendPhoto(chat);
		File doc = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "方案.txt");
		write(doc, "方案内容".getBytes(StandardCharsets.UTF_8));
		sendFile(chat, doc);
		allSent(chat, 3);
		speak(chat, 1100);
		allSent(chat, 4);
		assertEquals(text, messages(chat).get(0).content);
		assertEquals(1, stored("imFiles", "Path", "/photo/user/").size());
		assertEquals(2, stored("imFiles", "Path", "/file/user/1001/").size());
		logOut();

		logInOnBroker("lisi", "222222");
		IMChatFragment tab = chatTab();
		TestSupport.waitFor(() -> recent(tab).size() == 1 && recent(tab).get(0).endsWith("|4"));
		((ListView) tab.getView().findViewById(R.id.im_lv)).performItemClick(null, 0, 0);
		IMChattingActivity got = open(IMChattingActivity.class, shadowOf(main.get()).getNextStartedActivity());
		List<IMChatMsgModel> rows = messages(got);
		assertEquals(4, rows.size());
		// each arrival is stored by its own thread: found by kind
		assertTrue(rows.stream().anyMatch(m -> text.equals(m.content)));
		IMChatMsgModel image = rows.stream().filter(m -> IMChatAction.hasPic(m.content)).findFirst().get();
		IMChatMsgModel voice = rows.stream().filter(m -> IMChatAction.isVoiceMSg(m.content)).findFirst().get();
		int file = rows.indexOf(rows.stream().filter(m -> IMChatAction.isFileMSg(m.content)).findFirst().get());
		TestSupport.waitFor(() -> "3".equals(ImDBFrameUtil.getFileState(image.msgid)) && "3".equals(ImDBFrameUtil.getFileState(voice.msgid)));
		assertEquals(picture, new String(Files.readAllBytes(new File(IMChatAction.getLocalPathFromContent(image.content)).toPath())));
		assertEquals("1", voice.duration);
		assertTrue(new File(IMChatAction.getImCachePath() + IMChatAction.getFileNameFromContent(voice.content)).exists());
		assertEquals("　未下载", ((TextView) row(got, file).findViewById(R.id.tv_file_state)).getText().toString());
		row(got, file).findViewById(R.id.ll_file_container).performClick();
		TestSupport.waitFor(() -> "下载成功".equals(((TextView) row(got, file).findViewById(R.id.tv_file_state)).getText().toString()));
		assertEquals("方案内容", new String(Files.readAllBytes(
				new File(IMChatAction.getImCachePath() + "方案.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** Blank text and short voice refused; a text failed offline is sent again by a tap; copy, delete, delete the chat. */
	@Test
	public void personChatRefusesBlankAndShortVoiceResendsCopiesAndDeletes() throws Exception {
		logInOnBroker("zhangsan", "111111");
		assertEquals("王五(电脑在线)", title(chatWith("u-0003-wangwu")));
		IMChattingActivity chat = chatWith("u-0002-lisi");
		send(chat, "   ");
		assertEquals("不能发送空白消息", TestSupport.toastText());
		speak(chat, 0);
		assertEquals("录音时间过短", TestSupport.toastText());

		FrmMqttService.getEpointMqttController().disconnectAsy();
		TestSupport.waitFor(() -> !FrmMqttService.isConncet());
		send(chat, "稍后再发" + MARK);
		assertEquals("0", sendState(messages(chat).get(0).msgid));
		View failed = row(chat, 0).findViewById(R.id.msg_status);
		assertEquals(View.VISIBLE, failed.getVisibility());
		Robolectric.buildService(FrmMqttService.class).create().startCommand(0, 0);
		TestSupport.waitFor(FrmMqttService::isConncet);
		failed.performClick();
		allSent(chat, 1);
		TestSupport.waitFor(() -> stored("imMessages", "Content", "稍后再发" + MARK).size() == 1);

		send(chat, "复制我" + MARK);
		allSent(chat, 2);
		longPress(chat, 1, R.id.pop_copy);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我" + MARK, clip.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(chat, 0, R.id.pop_delete);
		assertEquals(1, messages(chat).size());
		chat.onNBRight();
		sideMenu(1);
		assertEquals(0, messages(chat).size());
		assertEquals(0, ImDBFrameUtil.getRecordImessageNumByGuid("1002", "0"));
	}

	/** A message for the open chat shows there; else it is notified, as the push settings allow; an image whose upload never comes fails after 30 s. */
	@Test
	public void receivedMessagesShowInTheOpenChatOrAreNotifiedAndAnImageTimesOut() throws Exception {
		logInOnBroker("zhangsan", "111111");
		ShadowNotificationManager notes = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		IMChattingActivity chat = chatWith("u-0002-lisi");
		peer(message("chat", "1001", "1002", "[Msg_Image]img-1.png[/Msg_Image]", later(1)), message("chat", "1001", "1002", "在吗" + MARK, later(1)));
		TestSupport.waitFor(() -> messages(chat).size() == 2);
		assertTrue(messages(chat).stream().anyMatch(m -> ("在吗" + MARK).equals(m.content)));
		assertEquals(0, notes.size());

		opened.pause().stop();
		peer(message("chat", "1001", "1002", "看到请回复" + MARK, later(2)));
		TestSupport.waitFor(() -> notes.size() == 1);
		assertEquals("李四", shadowOf(notes.getAllNotifications().get(0)).getContentTitle().toString());
		assertEquals("看到请回复 #" + MARK.substring(2, 5) + "...", shadowOf(notes.getAllNotifications().get(0)).getContentText().toString());

		MOASettingMessagePushActivity settings = Robolectric.buildActivity(MOASettingMessagePushActivity.class).setup().get();
		((Switch) settings.findViewById(R.id.switchNotify)).setChecked(false);
		peer(message("chat", "1001", "1002", "还在吗" + MARK, later(3)));
		TestSupport.waitFor(() -> messages(chat).size() == 4);
		assertEquals(1, notes.size());

		String image = messages(chat).stream().filter(m -> IMChatAction.hasPic(m.content)).findFirst().get().msgid;
		Thread.sleep(27000);
		TestSupport.waitFor(() -> "2".equals(ImDBFrameUtil.getFileState(image)));
	}

	/** Group records in pages of 30, a page jump, and a search hit opening its page. */
	@Test
	public void groupRecordsPageJumpAndOpenASearchHitsPage() throws Exception {
		logInOnBroker("zhangsan", "111111");
		String[] texts = new String[31];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = message("groupchat", "2001", "1002", String.format("记录%02d", i + 1) + MARK, later(1));
		}
		peer(texts);
		Thread.sleep(5000);
		TestSupport.waitFor(() -> ImDBFrameUtil.getUnReadCountByGuid("2001", "1") == 31);
		IMChattingActivity chat = groupChat(0, 0);
		assertEquals("项目组", title(chat));
		chat.onNBRight();
		sideMenu(1);
		IMChatRecordActivity records = open(IMChatRecordActivity.class, shadowOf(chat).getNextStartedActivity());
		TextView page = records.findViewById(R.id.tv_pagenum);
		ListView lv = records.findViewById(R.id.lv);
		assertEquals("2/2", page.getText().toString());
		assertEquals(1, lv.getAdapter().getCount());
		String onPage2 = ((IMChatMsgModel) lv.getAdapter().getItem(0)).content;
		((EditText) records.findViewById(R.id.et_pagenum)).setText("1");
		records.findViewById(R.id.btn_gotopage).performClick();
		assertEquals("1/2", page.getText().toString());
		assertEquals(30, lv.getAdapter().getCount());

		((EditText) records.findViewById(R.id.etSearchKeyword)).setText(onPage2.substring(0, 4));
		records.findViewById(R.id.btSearchBar).performClick();
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1
				&& !(lv.getAdapter().getItem(0) instanceof IMChatMsgModel));
		lv.performItemClick(null, 0, 0);
		assertEquals("2/2", page.getText().toString());
		assertEquals(onPage2, ((IMChatMsgModel) lv.getAdapter().getItem(0)).content);
		// a tap on the page's message is no search hit
		lv.performItemClick(null, 0, 0);
		assertEquals("2/2", page.getText().toString());
	}

	/** An image opens the gallery of the chat's images on disk; one not on disk is not found. */
	@Test
	public void imagesOpenTheGalleryAndAMissingOneIsNotFound() throws Exception {
		logInOnBroker("zhangsan", "111111");
		IMChattingActivity chat = chatWith("u-0002-lisi");
		sendPhoto(chat);
		String second = sendPhoto(chat);
		allSent(chat, 2);
		new File(second).delete();
		while (shadowOf(chat).getNextStartedActivity() != null) {
		}
		row(chat, 0).findViewById(R.id.iv_sendPicture).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivity();
		assertEquals(IMGalleryPreviewActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(0, gallery.getIntExtra("ID", -1));
		row(chat, 1).findViewById(R.id.iv_sendPicture).performClick();
		assertNull(shadowOf(chat).getNextStartedActivity());
		assertEquals("文件未找到", TestSupport.toastText());
	}
}
