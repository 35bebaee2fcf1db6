package com.quaralia.frame;

import static com.quaralia.frame.ImChatTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.actys.IMGroupsActivity;
import com.quaralia.mobileim.actys.IMGroupsMemberActivity;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mqtt.EpointMqttController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** IM groups and rooms: their chats, the groups and members screens, and the server's login and group events. */
@RunWith(RobolectricTestRunner.class)
public class ImGroupsTest {

	@Before
	public void start() throws Exception {
		server = TestSupport.startPlatform();
		startIm();
	}

	@After
	public void stop() {
		EpointMqttController.setNull();
		TestSupport.stop(server);
	}

	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			names.add(item instanceof IMGroupInfoModel ? ((IMGroupInfoModel) item).groupname
					: ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_title)).getText().toString());
		}
		return names;
	}

	/**
	 * A group's text, file (named without extension) and photo and a room's text
	 * reach the other members; a photo forwarded from the group to a person goes as his; not to oneself, no file.
	 */
	@Test
	public void groupAndRoomChatsReachTheOtherMembersAndAPhotoForwardsToAPerson() throws Exception {
		logInOnBroker("zhangsan", "111111");
		IMChattingActivity group = groupChat(0, 0);
		assertEquals("项目组", title(group));
		send(group, "周会改到周二" + MARK);
		File doc = new File(group.getExternalCacheDir(), "议程");
		write(doc, "议程".getBytes(StandardCharsets.UTF_8));
		sendFile(group, doc);
		allSent(group, 2);
		sendPhoto(group);
		allSent(group, 3);
		assertEquals("[Msg_ShareFile]议程[/Msg_ShareFile]",
				stored("imMessages", "Type", "groupsharefiles/uploadfile").get(0).get("Content").getAsString());
		assertEquals(1, stored("imFiles", "Path", "/file/group/2001/").size());
		assertEquals(1, stored("imFiles", "Path", "/photo/group/2001/").size());
		// held for lisi and wangwu (text, file, photo and its upload), none for the sender
		assertEquals(4, stored("imHeld", "UserId", "1002").size());
		assertEquals(4, stored("imHeld", "UserId", "1003").size());
		assertEquals(0, stored("imHeld", "UserId", "1001").size());

		longPress(group, 1, R.id.pop_forward);
		assertEquals("暂不支持文件转发", TestSupport.toastText());
		longPress(group, 0, R.id.pop_forward);
		choose(group, "总公司", "办公室", "张三");
		assertEquals("您无法与自己聊天", TestSupport.toastText());
		longPress(group, 2, R.id.pop_forward);
		choose(group, "总公司", "技术部", "王五");
		TestSupport.waitFor(() -> stored("imMessages", "Type", "chat/uploadsuperobject").size() == 1);
		assertEquals("1003", stored("imMessages", "Type", "chat/uploadsuperobject").get(0).get("Receiver").getAsString());
		assertEquals(1, stored("imFiles", "Path", "/photo/user/").size());

		IMChattingActivity room = groupChat(1, 0);
		assertEquals("周报讨论", title(room));
		send(room, "本周周报" + MARK);
		allSent(room, 1);
		assertEquals(5, stored("imHeld", "UserId", "1002").size());
		assertEquals(6, stored("imHeld", "UserId", "1003").size());
	}

	/** 我的群 and 讨论组 from the chat tab's menu and their refresh; a dissolved group; members and a member's contact. */
	@Test
	public void groupsListRefreshAndDissolveAndMembersOpenTheirContact() throws Exception {
		logInOnBroker("lisi", "222222");
		chatTab().onNBRight();
		sideMenu(0);
		IMGroupsActivity groups = open(IMGroupsActivity.class, shadowOf(main.get()).getNextStartedActivity());
		ListView lv = groups.findViewById(R.id.im_group_lv);
		assertEquals(List.of("项目组", "技术部"), names(lv));
		assertEquals(List.of("周报讨论"), names(groups.findViewById(R.id.im_room_lv)));
		groups.onNBRight();
		loaded(groups);
		assertEquals(List.of("项目组", "技术部"), names(lv));

		im.removeGroup("1", "2002", null);
		TestSupport.waitFor(() -> "群组技术部已被解散".equals(TestSupport.toastText()));
		lv.performItemClick(null, 1, 1);
		assertEquals("该群组已被解散!", TestSupport.toastText());
		assertEquals(List.of("项目组"), names(lv));

		lv.performItemClick(null, 0, 0);
		IMChattingActivity chat = open(IMChattingActivity.class, shadowOf(groups).getNextStartedActivity());
		chat.onNBRight();
		sideMenu(0);
		IMGroupsMemberActivity members = open(IMGroupsMemberActivity.class, shadowOf(chat).getNextStartedActivity());
		ListView memberList = members.findViewById(R.id.im_lv);
		TestSupport.waitFor(() -> names(memberList).equals(List.of("张三(管理员)", "李四", "王五")));
		memberList.performItemClick(null, 2, 2);
		Intent contact = shadowOf(members).getNextStartedActivity();
		assertEquals(MOAContactsDetailActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals("王五", ((HashMap<?, ?>) contact.getSerializableExtra("userMap")).get("DisplayName"));
	}

	/** A peer's login and logout retitle the chat with that peer only; a dissolved group's chat closes; a removal is told. */
	@Test
	public void loginsRetitleThatPeersChatAndGroupEventsCloseOrTell() throws Exception {
		logInOnBroker("zhangsan", "111111");
		IMChattingActivity lisi = chatWith("u-0002-lisi");
		assertEquals("李四(离线)", title(lisi));
		// events count when later than the server time the app took at login
		Thread.sleep(1100);
		peer("{\"users\":{\"login\":{\"userid\":\"1002\",\"logintype\":\"1\"}}}");
		TestSupport.waitFor(() -> "李四(电脑在线)".equals(title(lisi)));
		// user 100 is not user 1002
		peer("{\"users\":{\"login\":{\"userid\":\"100\",\"logintype\":\"3\"}}}");
		TestSupport.waitFor(() -> stored("imLogins", "logintype", "3").size() == 1);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李四(电脑在线)", title(lisi));
		peer("{\"users\":{\"logout\":{\"userid\":\"1002\"}}}");
		TestSupport.waitFor(() -> "李四(离线)".equals(title(lisi)));

		IMChattingActivity group = groupChat(0, 0);
		im.removeGroup("1", "2001", null);
		TestSupport.waitFor(group::isFinishing);
		assertEquals("群组项目组已被解散", TestSupport.toastText());
		assertFalse(ImDBFrameUtil.isGroupExist("2001", "1"));
		im.removeGroup("2", "3001", "1001");
		TestSupport.waitFor(() -> "您已被移除群组周报讨论".equals(TestSupport.toastText()));
		assertFalse(ImDBFrameUtil.isGroupExist("3001", "2"));
	}
}
