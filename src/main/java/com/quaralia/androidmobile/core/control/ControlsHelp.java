/*
 * Static helpers for form controls: an empty spinner adapter with the platform's stock layouts,
 * and a blank-field check that warns the user.
 */
package com.quaralia.androidmobile.core.control;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.quaralia.frame.core.controls.EpointToast;

/**
 * 控件辅助方法
 */
public class ControlsHelp {

	/**
	 * 空的下拉框适配器，由调用方add选项。
	 */
	public static ArrayAdapter<String> getSPAdapter(Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * 输入框为空（或只有空白）时提示warn并返回true。
	 */
	public static boolean Check_EditText_Blank_Warning(EditText editText, String warn) {
		// trim() drops leading and trailing whitespace, so "   " counts as blank, shows the toast
		// and returns true; callers stop when it returns true.
		if (editText.getText().toString().trim().length() == 0) {
			EpointToast.showWorning(editText.getContext(), warn);
			return true;
		}
		return false;
	}
}
