package com.quaralia.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.download.FrmDownLoadThread;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachListActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FileService;
import standin.OfficeServer;

/** The download manager: Range blocks and plain answers, five at once, pause and resume, the lists by category. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private OfficeServer server;
	private MOAAttachListActivity list;
	private MOADownloadAttachManagerActivity manager;

	@Before
	public void logIn() throws Exception {
		server = TestSupport.startPlatform();
		TestSupport.logIn("zhangsan", "111111");
		freshManager();
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	/** The download manager as in a new app process: no manager and no listener yet. */
	static void freshManager() throws Exception {
		Field instance = FrmDownLoadManager.class.getDeclaredField("downLoadManager");
		instance.setAccessible(true);
		instance.set(null, null);
		FrmDownLoadThread.setDownloadListener(null);
	}

	/** A stored file of the stand-in. */
	static JsonObject file(OfficeServer server, String guid) {
		for (JsonElement e : server.snapshot().getAsJsonArray("files")) {
			if (guid.equals(e.getAsJsonObject().get("AttachGuid").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no file " + guid);
	}

	/** The attachment list as the todo detail opens it, one row per file. */
	static MOAAttachListActivity attachList(OfficeServer server, String type, String... guids) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (String guid : guids) {
			JsonObject f = file(server, guid);
			HashMap<String, String> row = new HashMap<String, String>();
			row.put(MOAAttachListActivity.AttachFileName, f.get("AttachName").getAsString());
			row.put(MOAAttachListActivity.AttachDownLoadUrl, FileService.url(server, f));
			row.put(MOAAttachListActivity.AttachFileSize, String.valueOf(FileService.bytes(f).length));
			rows.add(row);
		}
		Intent intent = new Intent().putExtra("attachList", rows).putExtra("type", type);
		return Robolectric.buildActivity(MOAAttachListActivity.class, intent).setup().get();
	}

	/**
	 * Taps a row. The first download opens the manager screen, which listens to the downloads; the server
	 * answers once it is open, as on a phone where the screen opens before the answer comes.
	 */
	static MOADownloadAttachManagerActivity tap(OfficeServer server, MOAAttachListActivity list, int row,
			MOADownloadAttachManagerActivity manager) {
		ListView lv = list.findViewById(R.id.lv);
		synchronized (server) {
			lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
			Intent next = shadowOf(list).getNextStartedActivity();
			if (manager == null) {
				manager = Robolectric.buildActivity(MOADownloadAttachManagerActivity.class, next).setup().get();
			}
		}
		return manager;
	}

	/** Runs the main looper and its clock until the condition holds (downloads poll once a second). */
	static void waitLong(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 90000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static FrmDownLoadModel row(Activity activity, String url) {
		FrmDownLoadModel model = new MOADownLoadAction(activity).getDownloadModelByUrl(url);
		return model == null ? new FrmDownLoadModel() : model;
	}

	private String url(String guid) {
		return FileService.url(server, file(server, guid));
	}

	private void assertStored(String guid, String localPath) throws Exception {
		assertArrayEquals(guid, FileService.bytes(file(server, guid)), Files.readAllBytes(new File(localPath).toPath()));
	}

	private List<Long> finishBroadcasts() {
		List<Long> ids = new ArrayList<Long>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (FrmDownLoadManager.Brocast_Action_Download_Finish.equals(i.getAction())) {
				ids.add(i.getLongExtra(FrmDownLoadManager.DownloadId, 0));
			}
		}
		return ids;
	}

	@Test
	public void rangeBlocksAndPlainAnswersGiveTheWholeFileListedByCategory() throws Exception {
		// 11 MB in three Range blocks; 6 MB from a server that ignores Range; 1025 bytes (one block, one byte past 1 KB)
		String[] guids = { "file-0004-plan", "file-0003-rules", "file-0001-notice" };
		list = attachList(server, "MAIL", guids);
		for (int i = 0; i < guids.length; i++) {
			manager = tap(server, list, i, manager);
		}
		for (String guid : guids) {
			waitLong(() -> row(list, url(guid)).Status == 4);
			assertStored(guid, row(list, url(guid)).LocalPath);
		}
		// the mail category lists the finished files; a row opens its file
		MOADownloadAttachListActivity mails = Robolectric.buildActivity(MOADownloadAttachListActivity.class,
				new Intent().putExtra("type", "MAIL")).setup().get();
		ListView lv = mails.findViewById(R.id.moa_attach_manager_listview);
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 2, 2);
		Intent open = shadowOf(mails).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getData().getPath().endsWith("/attach/mail/放假通知.txt"));
	}

	@Test
	public void fiveRunAtOnceAndTheSixthWaitsItsTurn() throws Exception {
		String[] guids = { "file-0004-plan", "file-0005-photo", "file-0006-video", "file-0007-audio", "file-0008-sheet",
				"file-0009-archive" };
		list = attachList(server, "NETDISK", guids);
		for (int i = 0; i < 5; i++) {
			manager = tap(server, list, i, manager);
			String url = url(guids[i]);
			waitLong(() -> row(list, url).Status == 0);
		}
		manager = tap(server, list, 5, manager);
		assertEquals(3, row(list, url(guids[5])).Status);
		List<Long> ids = new ArrayList<Long>();
		for (String guid : guids) {
			waitLong(() -> row(list, url(guid)).Status == 4);
			assertStored(guid, row(list, url(guid)).LocalPath);
			ids.add(row(list, url(guid)).DownLoadId);
		}
		// every thread, the queued one too, tells that it finished
		waitLong(() -> finishBroadcasts().containsAll(ids));
	}

	@Test
	public void pausedAndCutDownloadResumesWithoutGapOrSurplus() throws Exception {
		// exactly 15 MB, three blocks
		String url = url("file-0007-audio");
		list = attachList(server, "TODO", "file-0007-audio");
		manager = tap(server, list, 0, manager);
		waitLong(() -> row(list, url).Status == 0);
		// the manager shows the downloading list; tapping the row pauses it
		ListView lv = manager.findViewById(R.id.moa_attach_manager_listview);
		waitLong(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		waitLong(() -> row(list, url).Status == 1);
		Thread.sleep(1500);
		// only 3 MB and 5 bytes reached the disk before the app was closed
		String path = row(list, url).LocalPath;
		try (RandomAccessFile cut = new RandomAccessFile(path, "rw")) {
			cut.setLength(Math.min(cut.length(), 3 * 1024 * 1024 + 5));
		}
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(null, 0, 0);
		waitLong(() -> row(list, url).Status == 4);
		assertStored("file-0007-audio", path);
		long id = row(list, url).DownLoadId;
		waitLong(() -> finishBroadcasts().contains(id));
	}
}
