package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 附件上传：拍照、相册选图，以及不带文件内容的附件提交。
 * The camera answers under request code 0 and the gallery under request code 1.
 */
public class MOAAttachUploadAction {
	public final static int CameraRequestCode = 0;
	public final static int PicRequestCode = 1;

	/**
	 * 打开相机，照片写入 out
	 */
	public static void openCamera(Activity activity, File out) {
		out.getParentFile().mkdirs();
		// The camera app writes through a content Uri of the provider the manifest declares.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".core.fileprovider", out);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, CameraRequestCode);
	}

	/**
	 * 打开相册，结果为图片的 content Uri
	 */
	public static void openPic(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, PicRequestCode);
	}

	/**
	 * 文件大小（字节），文件不存在时为 0
	 */
	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	/**
	 * POST to url without a body; the attachment is named by the query (AttachGuid). Returns the
	 * reply text, or null when the request fails.
	 */
	public static String PostAttachToService(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(0);
			conn.getOutputStream().close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
