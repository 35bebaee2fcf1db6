package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOASettingMessagePushActivity;
import com.quaralia.mobileoa.actys.MOATodoListActivity;
import com.quaralia.mqtt.EpointMqttController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

import standin.OfficeServer;

/** Push: the MQTT service started by the main screen, todo and mail notifications, logging out. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private OfficeServer server;
	private Application app;
	private ShadowNotificationManager notifications;
	private EpointMqttController controller;

	/** Logs zhangsan in, opens the main screen and runs the service it starts until it is subscribed. */
	@Before
	public void logInAndConnect() throws Exception {
		server = TestSupport.startPlatform();
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ActivityController<MOAMainActivity> main = Robolectric.buildActivity(MOAMainActivity.class,
				TestSupport.logIn("zhangsan", "111111")).setup();
		// the contacts are synced first; the progress ring runs on to 100 before the service starts
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(app).peekNextStartedService() != null;
		});
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FrmMqttService.class.getName(), start.getComponent().getClassName());
		// the user leaves the app, the service stays; (under Robolectric the main screen's chat receiver gets
		// the ContextImpl, not the screen, and could not take the connection broadcast)
		main.pause().stop().destroy();
		Robolectric.buildService(FrmMqttService.class, start).create().startCommand(0, 0);
		controller = FrmMqttService.getEpointMqttController();
		assertEquals("tcp://127.0.0.1:1883", controller.getServerURI());
		// subscribed: the service tells the screens the connection is up
		TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "02".equals(i.getStringExtra("MQTTSTATE"))));
	}

	@After
	public void disconnect() {
		EpointMqttController.setNull();
		TestSupport.stop(server);
	}

	private Notification waitForNotification() {
		TestSupport.waitFor(() -> notifications.size() > 0);
		List<Notification> all = notifications.getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void todoPushShowsANotificationThatOpensTheTodoList() throws Exception {
		server.pushNewest("u-0001-zhangsan", "1");
		Notification n = waitForNotification();
		assertEquals("待办事宜", shadowOf(n).getContentTitle().toString());
		assertEquals("李四的请假申请", shadowOf(n).getContentText().toString());
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MOATodoListActivity.class.getName(), open.getComponent().getClassName());
	}

	/** The push settings screen's switches decide sound and vibration; another user's push shows nothing. */
	@Test
	public void mailPushOpensTheMailAndFollowsThePushSettings() throws Exception {
		MOASettingMessagePushActivity settings = Robolectric.buildActivity(MOASettingMessagePushActivity.class).setup().get();
		((Switch) settings.findViewById(R.id.switchSound)).setChecked(false);
		// lisi's push goes first and the broker keeps the order: one notification means it was dropped
		server.pushNewest("u-0002-lisi", "1");
		server.pushNewest("u-0001-zhangsan", "2");
		Notification n = waitForNotification();
		assertEquals("新邮件", shadowOf(n).getContentTitle().toString());
		assertEquals("系统升级方案（征求意见稿）", shadowOf(n).getContentText().toString());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MOAMailDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("mail-0002", open.getStringExtra("MAILGUID"));
	}

	@Test
	public void logoutStopsTheServiceAndDisconnects() {
		MOASettingActivity settings = Robolectric.buildActivity(MOASettingActivity.class).setup().get();
		TestSupport.click(settings, R.id.quitButton);
		assertEquals(FrmMqttService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		TestSupport.waitFor(() -> !controller.isConnected());
	}
}
