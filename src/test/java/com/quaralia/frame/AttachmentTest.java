/*
 * Each test logs in against a fresh server and resets the download manager first. The first test
 * taps an attachment row and follows the manager until it starts the category list and then the
 * viewer. It checks the saved bytes against the server's and shows that a second tap opens the
 * finished file directly. The upload tests drive the add sheet for camera, gallery, attachment
 * library and local files, answering each started intent with receiveResult. They check the list
 * that builds up, the list handed back on back, and the refusals for an oversized or missing file.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.mobileim.actys.IMFileChooseActivity;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOAAttachUploadActivity;
import com.quaralia.mobileoa.actys.MOAChooseAttachListActivity;
import com.quaralia.mobileoa.actys.MOAChooseAttachManagerActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachListActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.FileService;
import standin.OfficeServer;

/** An attachment list downloads and opens its files; picking files to upload. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

	private OfficeServer server;

	@Before
	public void logIn() throws Exception {
		server = TestSupport.startPlatform();
		TestSupport.logIn("zhangsan", "111111");
		// Reset so that download state from one test does not reach the next.
		DownloadTest.freshManager();
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	private static Intent waitStarted(Activity activity) {
		// Downloads run in the background, so this waits with the longer timeout for a started
		// intent and then takes it from the queue.
		DownloadTest.waitLong(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void attachmentRowDownloadsThenOpensAndAFinishedFileOpensAtOnce() throws Exception {
		MOAAttachListActivity list = DownloadTest.attachList(server, "TODO", "file-0002-summary");
		ListView lv = list.findViewById(R.id.lv);
		assertEquals("年度工作总结.docx", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvFileName)).getText().toString());
		MOADownloadAttachManagerActivity manager = DownloadTest.tap(server, list, 0, null);
		// done: the manager shows the todo attachments and opens the file
		Intent category = waitStarted(manager);
		assertEquals(MOADownloadAttachListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("TODO", category.getStringExtra("type"));
		Intent open = waitStarted(manager);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getData().getPath().endsWith("/attach/todo/年度工作总结.docx"));
		assertArrayEquals(FileService.bytes(DownloadTest.file(server, "file-0002-summary")),
				Files.readAllBytes(new File(AppUtil.getStoragePath() + "/attach/todo/年度工作总结.docx").toPath()));
		// a second tap opens the finished file at once, without the manager
		lv.performItemClick(null, 0, 0);
		Intent again = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, again.getAction());
		assertEquals(open.getData(), again.getData());
		// The second tap started only the viewer, with no manager screen after it.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** Taps the item of the action sheet shown last. */
	private static void sheet(String item) {
		// The sheet's content view holds a single layout whose children are the item TextViews, so
		// the search goes one level down.
		ViewGroup panel = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		panel = (ViewGroup) panel.getChildAt(0);
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (item.equals(((TextView) panel.getChildAt(i)).getText().toString())) {
				panel.getChildAt(i).performClick();
				return;
			}
		}
		// A missing item fails the test instead of doing nothing.
		throw new AssertionError("no item " + item);
	}

	private static MOAAttachUploadActivity openUpload() {
		return Robolectric.buildActivity(MOAAttachUploadActivity.class, new Intent().putExtra("viewtitle", "附件")).setup().get();
	}

	private static void add(MOAAttachUploadActivity upload, String item) {
		// The add sheet opens from the right-hand text button in the title bar.
		upload.getNbBar().nbRightText.performClick();
		sheet(item);
	}

	/** The camera's output file, from the content address it was handed. */
	private static File cameraFile(Intent camera) {
		Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output address's path starts with /external/, and the rest is taken as relative to
		// external storage: for example, /external/a/b.jpg becomes <sd>/a/b.jpg.
		return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
	}

	/** Picks the file of that name in the local file chooser. */
	private static void choose(MOAAttachUploadActivity upload, String name) {
		Intent next = shadowOf(upload).getNextStartedActivity();
		IMFileChooseActivity chooser = Robolectric.buildActivity(IMFileChooseActivity.class, next).setup().get();
		ListView lv = chooser.findViewById(R.id.im_file_choose_lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The chooser's items are plain file names, and every matching item is tapped, not
			// just the first.
			if (name.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
			}
		}
		// Hands the chooser's result code and intent back to the upload screen, as if the chooser
		// had returned.
		shadowOf(upload).receiveResult(next, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	private static String names(MOAAttachUploadActivity upload) {
		ListView lv = upload.findViewById(R.id.lv);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each upload row is a map, and its name entry is appended followed by ';', so a list
			// with no rows gives an empty result.
			sb.append(((HashMap<?, ?>) lv.getAdapter().getItem(i)).get("name")).append(";");
		}
		return sb.toString();
	}

	@Test
	public void uploadPicksFromCameraGalleryLibraryAndLocalFilesAndBackReturnsThem() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// earlier downloaded mail attachments: a photo, then a document
		MOADownLoadAction downloads = new MOADownLoadAction(RuntimeEnvironment.getApplication());
		String[] library = { "现场.jpg", "方案.docx" };
		// Two mail downloads are recorded against real files of 100 and 101 bytes, with ids 100
		// and 101, so that the attachment library has entries; FileSize is the file's actual
		// length.
		for (int i = 0; i < library.length; i++) {
			File f = new File(AppUtil.getStoragePath() + "/attach/mail", library[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[100 + i]);
			FrmDownLoadModel m = new FrmDownLoadModel();
			m.DownLoadId = 100 + i;
			m.Name = library[i];
			m.Type = "MAIL";
			m.Status = 4;
			m.LocalPath = f.getPath();
			m.Url = "http://oa.example/files/" + i;
			m.FileSize = String.valueOf(f.length());
			downloads.addLocalBD(m);
		}
		Files.write(new File(sd, "会议纪要.pdf").toPath(), new byte[300]);
		Files.write(new File(sd, "合影.png").toPath(), new byte[400]);
		// The PNG is offered to TestGallery before the screen opens, and the gallery result below
		// points at the same file.
		TestGallery.offer(new File(sd, "合影.png"));

		MOAAttachUploadActivity upload = openUpload();
		// camera
		add(upload, "拍照");
		Intent camera = shadowOf(upload).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = cameraFile(camera);
		// The photo is written at the path the camera was given, as a camera app would do.
		Files.write(photo.toPath(), new byte[200]);
		// The result is RESULT_OK with no data, so the upload screen has to find the photo at the
		// address it handed out.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		// gallery
		add(upload, "相册");
		Intent gallery = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/images" + new File(sd, "合影.png").getPath())));
		// the attachment library: mail; the 文档 tab, a tick, then 全部 starts without ticks
		add(upload, "附件库");
		MOAChooseAttachManagerActivity categories = Robolectric.buildActivity(MOAChooseAttachManagerActivity.class,
				shadowOf(upload).getNextStartedActivity()).setup().get();
		ListView cats = categories.findViewById(R.id.moa_attach_manager_listview);
		// Row 1 of the category list is mail, which holds both recorded files.
		cats.performItemClick(null, 1, 1);
		MOAChooseAttachListActivity choose = Robolectric.buildActivity(MOAChooseAttachListActivity.class,
				shadowOf(categories).getNextStartedActivity()).setup().get();
		ListView files = choose.findViewById(R.id.moa_attach_manager_listview);
		assertEquals(2, files.getAdapter().getCount());
		choose.findViewById(R.id.moa_attach_manager_list_doc).performClick();
		// The document tab keeps only the .docx, so one row is left.
		assertEquals(1, files.getAdapter().getCount());
		files.performItemClick(null, 0, 0);
		choose.findViewById(R.id.moa_attach_manager_list_all).performClick();
		// the count starts anew with the ticks
		assertEquals("确定(0)", choose.getNbBar().nbRightText.getText().toString());
		// After switching back to all, row 1 is the document again, and the count reads 1.
		files.performItemClick(null, 1, 1);
		assertEquals("确定(1)", choose.getNbBar().nbRightText.getText().toString());
		choose.getNbBar().nbRightText.performClick();
		// The library answers with result code 1000, not RESULT_OK.
		assertEquals(1000, shadowOf(choose).getResultCode());
		// a local file
		add(upload, "本地文件");
		choose(upload, "会议纪要.pdf");

		// The list keeps the order in which files were added: camera photo, gallery image, library
		// document, then the local file.
		assertEquals(photo.getName() + ";合影.png;方案.docx;会议纪要.pdf;", names(upload));
		// back hands the list to the mail
		upload.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		// The result carries the chosen rows as a serializable list of maps, each with a path
		// entry.
		List<?> chosen = (List<?>) shadowOf(upload).getResultIntent().getSerializableExtra("selectedAttach");
		assertEquals(4, chosen.size());
		// Index 3 is the local file, the last one added.
		assertEquals(new File(sd, "会议纪要.pdf").getPath(), ((HashMap<?, ?>) chosen.get(3)).get("path"));
	}

	@Test
	public void fileOver8MOrMissingIsRefused() throws Exception {
		try (RandomAccessFile big = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "录像.mp4"), "rw")) {
			// One byte past 8 × 1024 × 1024 = 8388608, so the file is 8388609 bytes.
			big.setLength(8 * 1024 * 1024 + 1);
		}
		MOAAttachUploadActivity upload = openUpload();
		add(upload, "本地文件");
		choose(upload, "录像.mp4");
		assertEquals("请选择小于8M的文件!", TestSupport.toastText());
		// the camera came back without a photo
		add(upload, "拍照");
		// RESULT_OK comes back without any file written at the output address, which triggers the
		// second refusal.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("您选择的文件不存在!", TestSupport.toastText());
		// Neither refused file reached the list.
		assertEquals("", names(upload));
	}
}
