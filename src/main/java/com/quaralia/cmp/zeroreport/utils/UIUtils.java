/*
 * Shows a modal dialog with a multi-line text box, a caller-chosen submit button and a cancel
 * button, and passes the typed text to a callback when submit is pressed.
 */
package com.quaralia.cmp.zeroreport.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 零报告界面辅助：带输入框的对话框。
 */
public class UIUtils {

	/**
	 * 输入对话框的提交回调
	 */
	public interface IEpointInputDialog {
		void submit(String content);
	}

	/**
	 * 弹出带多行输入框的对话框；点提交按钮时把输入的文字（原样，可能为空）交给callback，点取消则什么也不做。
	 */
	public static void showInputDialog(Activity activity, String title, String buttonText, final IEpointInputDialog callback) {
		final EditText input = new EditText(activity);
		// Sets a minimum height of three text lines, even when the box is empty.
		input.setMinLines(3);
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(input)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read when the button is pressed, so the callback gets
						// exactly what is in the box at that moment.
						callback.submit(input.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
