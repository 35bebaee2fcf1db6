/*
 * Starts the user-settings tasks for user info, personal details, password and avatar, with the
 * owning activity as the callback. Changing the avatar takes two steps: startPicZoom opens a
 * square crop with request code SetPhotoZoomRequestCode, then the activity hands the result intent
 * to setPicToView. That method JPEG-encodes and Base64-encodes the bitmap and uploads it through
 * changeHeadImg. Two helpers supply image-loader options and fetch a bitmap over HTTP.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.task.MOAUserSetChangePasswordTask;
import com.quaralia.mobileoa.task.MOAUserSetEditPersonalMobileTask;
import com.quaralia.mobileoa.task.MOAUserSetGetUserInfoTask;
import com.quaralia.mobileoa.task.MOAUserSetPhotoTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MOAUserSetAction extends MOABaseAction {
	public final static int GetUserInfoTaskId = 1;
	public final static int ChangePhoneTaskId = 2;
	public final static int ChangePwdTaskId = 3;
	public final static int ChangePhotoTaskId = 4;
	public final static int ChangeUserInfoTaskId = 5;

	public MOAUserSetAction(MOABaseActivity activity) {
		super(activity);
	}

	public void getUserInfo() {
		MOAUserSetGetUserInfoTask task = new MOAUserSetGetUserInfoTask(GetUserInfoTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.start();
	}

	public void changeUserInfo(String flag, String newValue) {
		// The result of this request reports under ChangePhoneTaskId, whatever flag is passed.
		MOAUserSetEditPersonalMobileTask task = new MOAUserSetEditPersonalMobileTask(ChangePhoneTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		task.flag = flag;
		task.newValue = newValue;
		task.start();
	}

	public void changPwd(String newPwd, String oldPwd) {
		MOAUserSetChangePasswordTask task = new MOAUserSetChangePasswordTask(ChangePwdTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		// The login ID comes from stored config. Both passwords go through MDUtil.authPassword
		// before being sent, never as typed.
		task.LoginID = FrmDBService.getConfigValue("MOAConfigKeys_LoginId");
		task.NewPwd = MDUtil.authPassword(newPwd);
		task.OldPwd = MDUtil.authPassword(oldPwd);
		task.start();
	}

	/**
	 * 上传头像
	 * 
	 * @param picContent
	 */
	public void changeHeadImg(String picContent) {
		MOAUserSetPhotoTask task = new MOAUserSetPhotoTask(ChangePhotoTaskId, (BaseTask.BaseTaskCallBack) activity);
		// ".jpg" matches the JPEG encoding done in setPicToView.
		task.picContentType = ".jpg";
		task.picContent = picContent;
		task.start();
	}

	/**
	 * 上传裁剪后的图片
	 * 
	 * @param picdata
	 */
	public void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			// A missing extras bundle or a missing "data" bitmap ends the method without uploading
			// anything.
			if (photo == null) return;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] byteArrayImage = baos.toByteArray();
			// Base64.DEFAULT inserts line breaks into the encoded text, and the upload receives it
			// that way.
			String encodedImage = new String(Base64.encodeToString(byteArrayImage, Base64.DEFAULT));
			Log.i("Base64", encodedImage);
			changeHeadImg(encodedImage);// 上传头像
		}
	}

	public final static int SetPhotoZoomRequestCode = 11;

	public void startPicZoom(String filePath) {
		Context cxt = AppUtil.getApplicationContext();
		// The authority must match a FileProvider declared in the manifest, otherwise
		// getUriForFile throws. The grant flags let the crop app read and write that content URI.
		Uri uri = FileProvider.getUriForFile(cxt, cxt.getPackageName() + ".core.fileprovider", new File(filePath));
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高

		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		intent.putExtra("scale", true);
		// return-data为true时，会直接返回bitmap数据，但是大图裁剪时会出现问题；
		//
		// 为false时会将裁剪好的图片以URI的方式回调，需要在intent中添加切图保存的路径

		intent.putExtra("return-data", true);// true:返回的是bitmap；false:返回的是URI

		intent.putExtra("noFaceDetection", true);// 去除面部识别

		activity.startActivityForResult(intent, SetPhotoZoomRequestCode);// 要在ActitvityResult中用

	}

	/**
	 * 获取ImageLoader配置
	 * 
	 * @return
	 */
	public static DisplayImageOptions getImageLoaderOptions() {
		// The same placeholder image is shown while loading, for an empty URI and on failure. Disk
		// caching is turned off.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_man_head_bg)
				.showImageForEmptyUri(R.drawable.img_man_head_bg).showImageOnFail(R.drawable.img_man_head_bg)
				.cacheOnDisk(false).build();
	}

	/**
	 * 获取网络图片的方法
	 * 
	 * @param imgurl
	 * @return
	 */
	public Bitmap returnBitMap(final String imgurl) {
		// Performs blocking network I/O, so it must run off the main thread, where Android rejects
		// network calls. The 6000 ms limit applies only to connecting. Any exception returns null,
		// and so does a stream that cannot be decoded as an image.
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(imgurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6000);// 设置超时
			conn.setDoInput(true);
			conn.setUseCaches(false);// 不缓存
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);// 返回网络图片
			is.close();// 关闭输入流
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
