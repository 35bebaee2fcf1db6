/*
 * Starts the system camera with a FileProvider Uri as its output. The target path is kept in this
 * instance so handleCamera() can return it after onActivityResult.
 */
package com.quaralia.frame.core.utils;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.quaralia.frame.core.app.AppUtil;

/**
 * 调用系统相机拍照，照片存放在存储目录的upload下。
 */
public class PhotoSelector {

	/**
	 * 最近一次拍照的文件路径。
	 */
	private String cameraPath;

	/**
	 * 打开系统相机，结果回到activity的onActivityResult(requestCode)。
	 */
	public void requestSysCamera(Activity activity, int requestCode) {
		// The timestamp gives each shot its own file name under upload in the storage path.
		File file = new File(AppUtil.getStoragePath() + "/upload", "camera_" + System.currentTimeMillis() + ".jpg");
		cameraPath = file.getPath();
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".core.fileprovider", file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Write permission lets the camera app save into the Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 拍照成功后调用，返回照片路径。
	 */
	public String handleCamera() {
		// Returns the last requested path even when capture was cancelled, so check resultCode
		// before using the file.
		return cameraPath;
	}
}
