/*
 * Exercises the net disk screens against a local server that is started and logged into before
 * each test. Each test begins on the root screen with its three roots. openRoot taps a root and
 * builds the folder activity from the Intent that the tap started. Helpers read rows through the
 * list adapter, tap the nav-bar popup and the action-sheet dialog, and look records up in the
 * server's snapshot. Screens started for a result are built as activities of their own, and their
 * result is handed back by hand with receiveResult. Uploads are checked by the row shown and by
 * the stored bytes, downloads by the file written to app storage.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.mobileim.actys.IMFileChooseActivity;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.actys.MOAChooseAttachListActivity;
import com.quaralia.mobileoa.actys.MOAChooseAttachManagerActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;
import com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivity;
import com.quaralia.mobileoa.actys.MOANetDiskCreateFolderActivity;
import com.quaralia.mobileoa.actys.MOANetdiskActivity;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import standin.OfficeServer;

/** The net disk: browsing, folders, sharing, deleting, uploading and downloading files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class NetDiskTest {

	private OfficeServer server;
	private MOANetdiskActivity roots;

	@Before
	public void openNetDisk() throws Exception {
		server = TestSupport.startPlatform();
		TestSupport.logIn("zhangsan", "111111");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOANetdiskActivity.class).putExtra("viewtitle", "网络硬盘");
		roots = Robolectric.buildActivity(MOANetdiskActivity.class, intent).setup().get();
		ListView lv = roots.findViewById(R.id.lvNetDisk);
		// The setup waits for all three roots (my files, my shares, shared with me) to be listed,
		// so each test starts with the root list loaded.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	/** Taps a root folder and opens the folder screen it started, once its list has come. */
	private MOANetDiskChildFilesActivity openRoot(int position) {
		ListView lv = roots.findViewById(R.id.lvNetDisk);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// Builds the folder screen from the last Intent started by roots, so it only works right
		// after a tap that starts one.
		MOANetDiskChildFilesActivity folder = Robolectric
				.buildActivity(MOANetDiskChildFilesActivity.class, shadowOf(roots).getNextStartedActivity()).setup().get();
		// The progress view going to GONE marks that the folder's list request has finished.
		TestSupport.waitFor(() -> folder.findViewById(R.id.baseProgress).getVisibility() == View.GONE);
		return folder;
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.lvNetDisk);
	}

	/** The rows' names, a file's followed by "|size". */
	private static List<String> rows(Activity a) {
		ListView lv = list(a);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Folder rows carry tvFolderName and file rows tvFileName; the size is added only when
			// the row has a tvFileSize view, giving "报告.pdf|68.36K" for a file and just the name
			// for a folder.
			TextView name = row.findViewById(row.findViewById(R.id.tvFolderName) != null ? R.id.tvFolderName : R.id.tvFileName);
			TextView size = row.findViewById(R.id.tvFileSize);
			rows.add(name.getText() + (size == null ? "" : "|" + size.getText()));
		}
		return rows;
	}

	private static void tapRow(Activity a, int position) {
		ListView lv = list(a);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Taps an item of the nav-right popup (创建文件夹, 上传文件). */
	private static void popup(MOANetDiskChildFilesActivity folder, int item) {
		folder.getNbBar().nbRight.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView icons = popup.getContentView().findViewById(R.id.gvIcon);
		// The grid item is clicked with id 0 whatever its position; position 0 is create folder
		// and 1 is upload.
		icons.performItemClick(icons.getAdapter().getView(item, null, icons), item, 0);
	}

	/** Taps an item of the action sheet on screen. */
	private static void sheet(String title) {
		// Scans the buttons of the newest dialog and clicks the first whose text matches; a
		// missing title throws, so a sheet without that choice fails at once.
		for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && title.equals(((Button) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	/** The stored record of the list whose field has the value, or null. */
	private JsonObject stored(String list, String field, String value) {
		// A new snapshot is taken on each call, so it reflects the server's state at that moment;
		// a list the store lacks counts as empty, and the first matching record wins.
		JsonObject store = server.snapshot();
		for (JsonElement e : store.has(list) ? store.getAsJsonArray(list) : new com.google.gson.JsonArray()) {
			if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject item(String name) {
		// Looks up net disk records by Name, so with two items of one name only the first is
		// returned.
		return stored("netdisk", "Name", name);
	}

	/** A file in the device's storage, as the file chooser lists it. */
	private static File localFile(String name, byte[] bytes) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Written to the root of external storage, where the file chooser lists it; a file of the
		// same name is overwritten.
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** 上传文件 → 本地文件: picks the file in the file chooser and hands its result back. */
	private static void uploadLocal(MOANetDiskChildFilesActivity folder, File file) {
		// Upload is the popup's second item; the local-file choice then starts the chooser for a
		// result.
		popup(folder, 1);
		sheet("本地文件");
		Intent choose = shadowOf(folder).getNextStartedActivityForResult().intent;
		IMFileChooseActivity chooser = Robolectric.buildActivity(IMFileChooseActivity.class, choose).setup().get();
		ListView lv = chooser.findViewById(R.id.im_file_choose_lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The adapter's items are plain file names, so the file is matched by name.
			if (file.getName().equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
			}
		}
		assertTrue(chooser.isFinishing());
		// Hands the chooser's result code and Intent back to the folder screen, as the system
		// would once the chooser finishes.
		shadowOf(folder).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void rootFoldersAndFoldersBrowse() {
		assertEquals(Arrays.asList("我的文件", "我的共享", "共享给我的"), rows(roots));
		MOANetDiskChildFilesActivity mine = openRoot(0);
		assertEquals(View.VISIBLE, mine.getNbBar().nbRight.getVisibility());
		assertEquals(Arrays.asList("个人", "工作资料"), rows(mine));
		// Opening a sub-folder reloads the same activity's list, and no new screen is started;
		// back climbs one level and, at the top, finishes the screen.
		tapRow(mine, 1);
		TestSupport.waitFor(() -> rows(mine).equals(Arrays.asList("2026年")));
		mine.getNbBar().nbBack.performClick();
		TestSupport.waitFor(() -> rows(mine).equals(Arrays.asList("个人", "工作资料")));
		mine.getNbBar().nbBack.performClick();
		assertTrue(mine.isFinishing());

		// lisi shares 规章制度 with all; wangwu shares 技术文档 with his own department only
		MOANetDiskChildFilesActivity shared = openRoot(2);
		assertEquals(Arrays.asList("规章制度"), rows(shared));
		assertFalse(shared.getNbBar().nbRight.isShown());
		tapRow(shared, 0);
		TestSupport.waitFor(() -> rows(shared).equals(Arrays.asList("考勤")));
	}

	@Test
	public void createFolderChecksTheNameAndShowsTheFolder() {
		MOANetDiskChildFilesActivity mine = openRoot(0);
		popup(mine, 0);
		Intent create = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(MOANetDiskCreateFolderActivity.class.getName(), create.getComponent().getClassName());
		MOANetDiskCreateFolderActivity form = Robolectric.buildActivity(MOANetDiskCreateFolderActivity.class, create).setup().get();
		EditText name = form.findViewById(R.id.etFolderName);
		assertTrue(form.getNbBar().nbRightText.isShown());
		// Two refusals are checked: an empty name and a name of 51 characters, built by replacing
		// the NULs of a 51-char array. Each one only shows its toast.
		String[][] checks = { { "", "请输入文件夹名称" }, { new String(new char[51]).replace('\0', '文'), "文件夹名称过长!" } };
		for (String[] check : checks) {
			name.setText(check[0]);
			form.getNbBar().nbRightText.performClick();
			assertEquals(check[1], TestSupport.toastText());
		}
		// The stored count is unchanged after both refusals, so neither one reached the server.
		assertEquals(6, server.snapshot().getAsJsonArray("netdisk").size());
		name.setText("项目A");
		form.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(form::isFinishing);
		// A folder created at the top of my files is stored under the parent GUID "user" and with
		// the logged-in user's GUID.
		assertEquals("user", item("项目A").get("ParentFolderGuid").getAsString());
		assertEquals("u-0001-zhangsan", item("项目A").get("UserGuid").getAsString());
		// The form's result is passed back with no Intent; the result code alone makes the folder
		// screen reload, and the new folder is listed last.
		shadowOf(mine).receiveResult(create, shadowOf(form).getResultCode(), null);
		TestSupport.waitFor(() -> rows(mine).size() == 3);
		assertEquals(Arrays.asList("个人", "工作资料", "项目A"), rows(mine));
	}

	@Test
	public void shareToTheDepartmentOrAllAndUnshareKeepsTheFolder() {
		MOANetDiskChildFilesActivity mine = openRoot(0);
		ScheduleTest.swipeMenu(list(mine), 0, 0);
		sheet("仅对本部门");
		TestSupport.waitFor(() -> "共享成功!".equals(TestSupport.toastText()));
		// Sharing with the department is stored as ShareOus, and full sharing as ShareRoles "ALL";
		// until it is stored the field is absent, hence the has() guard below.
		assertEquals("ou-0001", item("个人").get("ShareOus").getAsString());
		ScheduleTest.swipeMenu(list(mine), 1, 0);
		sheet("完全公开");
		TestSupport.waitFor(() -> "ALL".equals(item("工作资料").has("ShareRoles") ? item("工作资料").get("ShareRoles").getAsString() : ""));

		MOANetDiskChildFilesActivity shares = openRoot(1);
		assertEquals(Arrays.asList("个人", "工作资料"), rows(shares));
		ScheduleTest.swipeMenu(list(shares), 0, 0);
		sheet("取消共享");
		// Unsharing finishes the my-shares screen, so the list is checked again from a freshly
		// opened one.
		TestSupport.waitFor(shares::isFinishing);
		assertEquals("取消共享成功!", TestSupport.toastText());
		// Only the share field goes; the folder record itself stays, as item() still finds it.
		assertFalse(item("个人").has("ShareOus"));
		assertEquals(Arrays.asList("工作资料"), rows(openRoot(1)));
	}

	@Test
	public void deleteRemovesTheFolderWithWhatItHolds() {
		MOANetDiskChildFilesActivity mine = openRoot(0);
		ScheduleTest.swipeMenu(list(mine), 1, 1);
		// The row is gone from the list before the server's success toast is awaited.
		assertEquals(Arrays.asList("个人"), rows(mine));
		TestSupport.waitFor(() -> "删除成功!".equals(TestSupport.toastText()));
		assertNull(item("工作资料"));
		// The folder's child folder is deleted with it.
		assertNull(item("2026年"));
		assertEquals(Arrays.asList("个人"), rows(openRoot(0)));
	}

	@Test
	public void uploadedLocalFileIsStoredAndListed() throws Exception {
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			// A repeating byte pattern, so any shift or lost chunk in the stored data fails the
			// byte comparison.
			bytes[i] = (byte) (i * 31);
		}
		File file = localFile("报告.pdf", bytes);
		MOANetDiskChildFilesActivity mine = openRoot(0);
		// The first folder is empty, so after the upload the list holds only the new file.
		tapRow(mine, 0);
		TestSupport.waitFor(() -> rows(mine).isEmpty());
		uploadLocal(mine, file);
		TestSupport.waitFor(() -> rows(mine).size() == 1);
		assertEquals("上传成功!", TestSupport.toastText());
		// 70000 bytes / 1024 = 68.359…, shown as 68.36K.
		assertEquals(Arrays.asList("报告.pdf|68.36K"), rows(mine));
		JsonObject report = item("报告.pdf");
		// The file is stored under the GUID of the folder that was open.
		assertEquals("nd-0003", report.get("ParentFolderGuid").getAsString());
		// The stored file data is Base64, and it decodes back to the exact bytes uploaded.
		String data = stored("files", "AttachGuid", report.get("AttachGuid").getAsString()).get("Data").getAsString();
		assertArrayEquals(bytes, Base64.getDecoder().decode(data));
	}

	@Test
	public void cameraPhotoAndGalleryPictureAreUploaded() throws Exception {
		MOANetDiskChildFilesActivity mine = openRoot(0);
		popup(mine, 1);
		sheet("拍照");
		Intent camera = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs, so the test writes the photo itself to the upload path under app
		// storage, where the screen reads it after RESULT_OK; 7 bytes are shown as 7.00B.
		Files.write(new File(AppUtil.getStoragePath() + "/upload/temp.png").toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> rows(mine).contains("temp.png|7.00B"));
		assertEquals("上传成功!", TestSupport.toastText());

		// The 5-byte picture offered here is the one that the content URI returned below leads to,
		// listed as 5.00B.
		TestGallery.offer(localFile("合影.jpg", new byte[] { (byte) 0xFF, (byte) 0xD8, 9, 9, 9 }));
		popup(mine, 1);
		sheet("相册");
		Intent gallery = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(mine).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		TestSupport.waitFor(() -> rows(mine).contains("合影.jpg|5.00B"));
	}

	@Test
	public void failedUploadIsNotReportedAsDoneAndOversizeFileIsRefused() throws Exception {
		MOANetDiskChildFilesActivity mine = openRoot(0);
		// the file is gone by the time the upload reads it
		File file = localFile("草稿.txt", new byte[] { 1, 2, 3 });
		uploadLocal(mine, file);
		// Deleted after the chooser has returned but before the upload reads the file, so the
		// upload itself fails.
		assertTrue(file.delete());
		TestSupport.waitFor(() -> TestSupport.toastText() != null);
		assertEquals("上传失败!", TestSupport.toastText());
		// Nothing is stored and the folder list is unchanged, so a failed upload leaves no trace.
		assertNull(stored("files", "AttachName", "草稿.txt"));
		assertEquals(Arrays.asList("个人", "工作资料"), rows(openRoot(0)));

		File big = new File(Environment.getExternalStorageDirectory(), "录像.mp4");
		try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
			// setLength makes a file of 8405001 bytes without writing its content.
			out.setLength(8405001);
		}
		int items = server.snapshot().getAsJsonArray("netdisk").size();
		uploadLocal(mine, big);
		// The refusal toast is already there with no wait, so it comes before any request is sent.
		assertEquals("文件过大,无法上传!", TestSupport.toastText());
		// Runs any pending main-looper work before checking that the stored item count has not
		// grown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(items, server.snapshot().getAsJsonArray("netdisk").size());
	}

	@Test
	public void downloadGivesTheUploadedFileBackByteForByte() throws Exception {
		// Nine characters of three UTF-8 bytes each, so 27 bytes are waited for below.
		byte[] bytes = "网络硬盘的文件内容".getBytes("UTF-8");
		MOANetDiskChildFilesActivity mine = openRoot(0);
		uploadLocal(mine, localFile("说明.txt", bytes));
		TestSupport.waitFor(() -> rows(mine).size() == 3);
		tapRow(mine, 2);
		Intent manager = shadowOf(mine).getNextStartedActivity();
		assertEquals(MOADownloadAttachManagerActivity.class.getName(), manager.getComponent().getClassName());
		// Net disk downloads land under attach/netdisk in app storage, named after the file.
		File local = new File(AppUtil.getStoragePath() + "/attach/netdisk/说明.txt");
		TestSupport.waitFor(() -> local.length() == bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

		// an https address is taken as it is
		MOANetDiskFileInfoModel remote = new MOANetDiskFileInfoModel();
		remote.Name = "远程.txt";
		remote.IsFolder = "0";
		remote.FileLength = "10";
		remote.DownLoadUrl = "https://files.invalid/远程.txt";
		// The model is added straight to the screen's list field, so tapping row 3 uses a
		// DownLoadUrl that no upload produced.
		mine.netDiskFilesLst.add(remote);
		tapRow(mine, 3);
		assertEquals("远程.txt", new MOADownLoadAction(mine).getDownloadModelByUrl(remote.DownLoadUrl).Name);
	}

	@Test
	public void fileFromTheAttachmentLibraryIsUploaded() throws Exception {
		// a finished net disk download, as the attachment library lists it
		File kept = new File(AppUtil.getStoragePath() + "/attach/netdisk/说明.txt");
		kept.getParentFile().mkdirs();
		// A 4-byte file, listed as 4.00B once it has been uploaded.
		Files.write(kept.toPath(), new byte[] { 5, 6, 7, 8 });
		FrmDownLoadModel download = new FrmDownLoadModel();
		download.Name = kept.getName();
		download.Type = MOADownLoadAction.DOWNLOAD_TYPE_NETDISK;
		download.Status = 4;
		download.LocalPath = kept.getPath();
		download.Url = "http://127.0.0.1/files/x/说明.txt";
		// Records the download where the attachment library reads its entries.
		new MOADownLoadAction(roots).addLocalBD(download);

		MOANetDiskChildFilesActivity mine = openRoot(0);
		tapRow(mine, 0);
		TestSupport.waitFor(() -> rows(mine).isEmpty());
		popup(mine, 1);
		sheet("附件库");
		// The library's kind screen is started with no result expected, while the file list below
		// is started for one.
		Intent library = shadowOf(mine).getNextStartedActivity();
		MOAChooseAttachManagerActivity kinds = Robolectric.buildActivity(MOAChooseAttachManagerActivity.class, library).setup().get();
		ListView kindList = kinds.findViewById(R.id.moa_attach_manager_listview);
		// Position 3 of the kind list is the net disk kind that leads to this download.
		kindList.performItemClick(null, 3, 3);
		Intent netdisk = shadowOf(kinds).getNextStartedActivityForResult().intent;
		MOAChooseAttachListActivity files = Robolectric.buildActivity(MOAChooseAttachListActivity.class, netdisk).setup().get();
		ListView fileList = files.findViewById(R.id.moa_attach_manager_listview);
		TestSupport.waitFor(() -> fileList.getAdapter() != null && fileList.getAdapter().getCount() == 1);
		fileList.performItemClick(fileList.getAdapter().getView(0, null, fileList), 0, 0);
		// Picking the file and confirming through the nav-bar text uploads it into the folder that
		// is open.
		files.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(() -> rows(mine).size() == 1);
		assertEquals(Arrays.asList("说明.txt|4.00B"), rows(mine));
		assertEquals("nd-0003", item("说明.txt").get("ParentFolderGuid").getAsString());
	}
}
