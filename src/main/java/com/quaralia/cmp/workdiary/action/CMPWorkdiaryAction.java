/*
 * Static helpers shared by the work-diary screens. getTaskParams builds each request's base
 * parameters, chooseDate reports a picked date to a Handler as text, getLagWeek counts
 * Monday-based weeks between two such dates, and deletedata drops a locally saved draft.
 */
package com.quaralia.cmp.workdiary.action;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.DatePicker;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 工作日志辅助类：任务参数、日期选择、周差计算、本地草稿清理。
 */
public class CMPWorkdiaryAction {

	/**
	 * 工作日志接口（EMWebService）的命名空间
	 */
	private static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * 86 400 000 ms; in UTC every day is exactly this long, which getLagWeek relies on.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 每次返回一个新的参数表，已放入当前用户 "UserGuid" 和接口命名空间 "namespace"，调用方再放入各接口的参数。
	 */
	public static Map<String, Object> getTaskParams() {
		// A new map on each call, so one caller adding its own keys does not affect another
		// request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserGuid", MOABaseInfo.getUserGuid());
		params.put("namespace", NAMESPACE);
		return params;
	}

	/**
	 * 弹出日期选择框，初始为calendar的日期；选定后向handler发送 what=0、obj="yyyy-MM-dd" 的消息。
	 */
	public static void chooseDate(Context context, Calendar calendar, final Handler handler) {
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based, so year 2000, month 0, day 5 gives "2000-01-05";
				// Locale.US keeps the digits ASCII.
				String date = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
				handler.sendMessage(handler.obtainMessage(0, date));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 两个日期（yyyy-MM-dd）所在周（周一至周日）相差的周数：同一周为0，toDate在后为正，在前为负。
	 */
	public static int getLagWeek(String fromDate, String toDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Parsing in UTC puts midnight on an exact multiple of DAY_MILLIS; in a zone such as
		// UTC+8, local midnight falls on the previous UTC day and the division would be one day
		// short. A malformed date throws ParseException to the caller.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long fromDay = format.parse(fromDate).getTime() / DAY_MILLIS;
		// Day 3, a Sunday, gives floorDiv(6, 7) = 0, the same week as day 0; day 4, a Monday,
		// gives 1. floorDiv keeps days before 1970 right: day -4 gives -1, where plain division
		// would give 0.
		long toDay = format.parse(toDate).getTime() / DAY_MILLIS;
		// 1970-01-01 是星期四，加3后按7整除即得以周一开始的周序号
		return (int) (Math.floorDiv(toDay + 3, 7) - Math.floorDiv(fromDay + 3, 7));
	}

	/**
	 * 删除本地保存的配置项（日志心得草稿，键为 userguid+日期）。
	 */
	public static void deletedata(String key) {
		// The key is the one the draft was saved under.
		FrmDBService.deleteConfigValue(key);
	}
}
