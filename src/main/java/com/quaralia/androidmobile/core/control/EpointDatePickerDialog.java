/*
 * Thin subclass of DatePickerDialog that hands all arguments straight to the platform dialog, so
 * January is passed as 0.
 */
package com.quaralia.androidmobile.core.control;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框（month从0开始）。
 */
public class EpointDatePickerDialog extends DatePickerDialog {

	public EpointDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
}
