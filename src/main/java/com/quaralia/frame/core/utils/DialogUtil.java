/*
 * Builds and shows a two-button confirmation AlertDialog in one call.
 */
package com.quaralia.frame.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class DialogUtil {

	/**
	 * 显示带“确定”“取消”按钮的对话框。
	 * 
	 * @param cancelable
	 *            点击返回键或对话框外部时是否可关闭
	 * @param positive
	 *            “确定”的处理
	 * @param negative
	 *            “取消”的处理，可为null（只关闭对话框）
	 */
	public static void showDialog(Context context, String title, String message, boolean cancelable,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		builder.setPositiveButton("确定", positive);
		builder.setNegativeButton("取消", negative);
		// Showing a dialog needs a window token, so context should be an Activity, and the call
		// must run on the UI thread.
		builder.create().show();
	}
}
