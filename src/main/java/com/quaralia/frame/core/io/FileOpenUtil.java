/*
 * Opens a local file in whichever app handles its type; an APK gets the package-archive type so
 * the installer opens it. The file is passed as a FileProvider content Uri with read permission
 * granted. getMimeType tries the platform MimeTypeMap first, then the FrmDownLoadModel extension
 * lists.
 */
package com.quaralia.frame.core.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.utils.ToastUtil;

import java.io.File;

/**
 * 按文件类型打开文件（apk则安装），文件经FileProvider以content Uri交给其他应用。
 */
public class FileOpenUtil {

	private static final String APK_MIME = "application/vnd.android.package-archive";

	/**
	 * 打开本地文件。
	 */
	public static void doOpenFile(Context context, String path) {
		File file = new File(path);
		// The authority must match a FileProvider declared in the manifest whose paths cover this
		// file, otherwise getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".core.fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, getMimeType(file.getName()));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.toastShort(context, "没有可以打开此文件的应用");
		}
	}

	public static void openFile(Activity activity, File file) {
		doOpenFile(activity, file.getPath());
	}

	/**
	 * 由扩展名得到MIME类型，认不出的按任意类型。
	 */
	static String getMimeType(String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		if ("apk".equals(ext)) {
			return APK_MIME;
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime != null) {
			return mime;
		}
		// Reached only when the platform map has no entry for the extension.
		if (FrmDownLoadModel.photoList.contains(ext)) {
			return "image/*";
		} else if (FrmDownLoadModel.musicList.contains(ext)) {
			return "audio/*";
		} else if (FrmDownLoadModel.videoList.contains(ext)) {
			return "video/*";
		}
		return "*/*";
	}
}
