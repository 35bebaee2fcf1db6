/*
 * Two static helpers that build and show standard dialogs: a tappable list menu, and a date picker
 * that opens on a given date or today.
 */
package com.quaralia.androidmobile.core.control;

import java.util.Calendar;
import java.util.Date;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 常用弹出框
 */
public class AlertUtil {

	/**
	 * 列表菜单，点击某项后回调listener（which为序号）。
	 */
	public static void showAlertMenu(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		// The listener's `which` argument is the 0-based index into items.
		new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).show();
	}

	/**
	 * 日期选择框。
	 * 
	 * @param date
	 *            初始日期，为null时取当天
	 */
	public static void showDatePickDialog(Context context, DatePickerDialog.OnDateSetListener listener, Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// Calendar.MONTH is 0-based, as the dialog expects, so it is passed on unchanged; the
		// listener likewise gets a 0-based month.
		new EpointDatePickerDialog(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
