/*
 * Thin subclass of TimePickerDialog; hourOfDay runs 0 to 23 and is24HourView picks the clock
 * format.
 */
package com.quaralia.androidmobile.core.control;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 时间选择对话框。
 */
public class EpointTimePickerDialog extends TimePickerDialog {

	public EpointTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}
}
