/*
 * Static helpers that format, parse and slice date and time values and name weekdays.
 */
package com.quaralia.frame.core.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。
 */
public class DateUtil {

	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

	/**
	 * 按pattern格式化日期，如 convertDate(date, "yyyy-MM-dd")。
	 */
	public static String convertDate(Date date, String pattern) {
		// A new formatter is made on each call, in the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按pattern解析日期，解析失败返回null。
	 */
	public static Date convertString2Date(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure gives null rather than an exception, so callers must check for it.
			return null;
		}
	}

	/**
	 * 当前时间，"yyyy-MM-dd HH:mm:ss"。
	 */
	public static String getCurrentTime() {
		return convertDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 当前时间，"HH:mm"。
	 */
	public static String getCurrentTimeHM() {
		return convertDate(new Date(), "HH:mm");
	}

	/**
	 * 某年某月（1-12）的天数。
	 */
	public static int getMonthLastDay(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear() resets every field, so only the year, the month and day 1 set below decide the
		// result.
		cal.clear();
		// Calendar months start at 0, so month 2 becomes 1. In a leap year that gives 29 days.
		cal.set(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * 日期时间字符串的日期部分，如"2020-01-02 08:30:00"得到"2020-01-02"。
	 */
	public static String getDateStr(String dateTime) {
		int space = dateTime.indexOf(' ');
		// Without a space, the whole string is returned as the date part.
		return space < 0 ? dateTime : dateTime.substring(0, space);
	}

	/**
	 * 日期时间字符串的时分，如"2020-01-02 08:30:00"得到"08:30"；没有时间部分时返回""。
	 */
	public static String getTimeByDateTimeStr(String dateTime) {
		int space = dateTime.indexOf(' ');
		if (space < 0) {
			return "";
		}
		String time = dateTime.substring(space + 1).trim();
		int first = time.indexOf(':');
		// second is the position of the second colon. For a time part "08:30:15" it is 5, giving
		// "08:30". For "08:30" it is -1, so the time is returned unchanged.
		int second = first < 0 ? -1 : time.indexOf(':', first + 1);
		return second < 0 ? time : time.substring(0, second);
	}

	/**
	 * 星期几的单字名称："日"、"一"…"六"。
	 */
	public static String getWeekNameByDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// WEEK_NAMES starting at "日".
		return WEEK_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 补足两位，如 5 得到"05"。
	 */
	public static String switchDay(int day) {
		// Numbers 10 and above are unchanged, for example 12 gives "12".
		return day < 10 ? "0" + day : String.valueOf(day);
	}
}
