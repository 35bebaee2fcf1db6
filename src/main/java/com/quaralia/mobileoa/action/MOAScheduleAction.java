/*
 * Helpers for the schedule screens. They open chained date and time pickers that write the chosen
 * value into views, and convert the ScheduleList JSON into MOAScheduleModel lists. They also
 * filter schedules to a day, shift a month title, and look up a user's phone number in the local
 * MOA_User table. The date helpers compare dates as digit strings, so they rely on zero-padded
 * "yyyy-MM-dd" style input.
 */
package com.quaralia.mobileoa.action;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quaralia.androidmobile.core.control.EpointDatePickerDialog;
import com.quaralia.androidmobile.core.control.EpointTimePickerDialog;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 功能: mobileOA的Schedule
 * 
 * 
 */
public class MOAScheduleAction
{

	/**
	 * 选择日期
	 * 
	 * @param con
	 * @param view
	 */
	public static void chooseDate(final Context con, final View view, Date date)
	{
		// The picker opens on the given date; Calendar.MONTH is zero-based, as DatePickerDialog
		// expects.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		EpointDatePickerDialog dateDialog = new EpointDatePickerDialog(con,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker picker, int year, int monthOfYear,
							int dayOfMonth)
					{
						// The picker reports a zero-based month, so month index 4 becomes 5 and is
						// padded to "05".
						int month = monthOfYear + 1;
						// The tag keeps the full padded "yyyy-MM-dd" value, while the visible text
						// shows only year and month.
						view.setTag(year
								+ "-"
								+ (month<10? "0"+month: month)
								+ "-"
								+ (dayOfMonth<10?"0"+dayOfMonth:dayOfMonth));
						((TextView) view).setText(year + "年" + (month<10? "0"+month: month)
								+ "月");
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setTitle("选择日期");
		dateDialog.show();
	}

	public static void chooseDateAndTime(final Context con,
			final View[] views, Date date)
	{
		final Calendar now = Calendar.getInstance();
		now.setTime(date);
		EpointDatePickerDialog dateDialog = new EpointDatePickerDialog(con,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int monthOfYear,
							int dayOfMonth)
					{
						// A fresh Calendar keeps the current seconds, but the "yyyy-MM-dd HH:mm"
						// format below drops them.
						final Calendar cal = Calendar.getInstance();
						cal.set(year, monthOfYear, dayOfMonth);
						// The time dialog opens only after a date is set, and starts from the hour
						// and minute of the given date in 24-hour mode.
						EpointTimePickerDialog timeDialog = new EpointTimePickerDialog(
								con, new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker timePicker,
											int hourOfDay, int minute)
									{
										cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
										cal.set(Calendar.MINUTE, minute);
										final String dataTime = DateUtil
												.convertDate(cal.getTime(),
														"yyyy-MM-dd HH:mm");
										// Every view gets the same text, and each must be a
										// TextView or the cast throws.
										for (View view : views)
										{
											((TextView) view)
													.setText(dataTime);
										}
									}
								}, now.get(Calendar.HOUR_OF_DAY), now
										.get(Calendar.MINUTE), true);
						timeDialog.setTitle("选择时间");
						timeDialog.show();
					}
				}, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		dateDialog.setTitle("选择日期");
		dateDialog.show();
	}

	/**
	 * 方法描述：转换json为model集合
	 * 
	 * @param result
	 *            ，返回json对象
	 * @return
	 * @see MOAScheduleAction
	 */
	public static List<MOAScheduleModel> getScheduleList(Object result)
	{
		List<MOAScheduleModel> list = new ArrayList<MOAScheduleModel>();
		try
		{
			JsonObject jsonResult = (JsonObject) result;
			JsonObject jsonUser = jsonResult.getAsJsonObject("UserArea");
			JsonElement jsonSchedule = jsonUser.get("ScheduleList");
			// The exact class check accepts only a JsonArray. A missing ScheduleList gives null
			// here, the call throws, and the catch returns an empty list.
			Class elementClass = jsonSchedule.getClass();
			if (JsonArray.class == elementClass)
				list = JsonUtil.DocumentJson(
						jsonUser.getAsJsonArray("ScheduleList"),
						MOAScheduleModel.class, "ScheduleInfo");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 方法描述：按日期显示日程,用于日历中显示某一天被标记的schedule
	 * 
	 * @param souceList
	 *            ，原始的全部数据
	 * @param selectedDay
	 *            ，要显示的某天数据
	 * @return List<MOAScheduleModel>
	 */
	public static List<MOAScheduleModel> refreshDaySchedule(
			List<MOAScheduleModel> souceList, String selectedDay)
	{
		List<MOAScheduleModel> objList = new ArrayList<MOAScheduleModel>();
		for (MOAScheduleModel obj : souceList)
		{
			// Bounds are inclusive, so an event whose start or end date is the selected day is
			// kept.
			if (isIn2Dates(obj.FromDateTime, obj.ToDateTime, selectedDay))
			{
				objList.add(obj);
			}
		}
		return objList;
	}

	/**
	 * 
	 * 方法描述：判断时间date是否在from到to的区间内
	 * 
	 * @param from
	 * @param to
	 * @param date
	 * @return
	 */
	public static boolean isIn2Dates(String from, String to, String date)
	{
		long start;
		long end;
		long compare;
		try
		{
			// Only the part before the first space counts, and its dashes are removed. "yyyy-MM-dd
			// HH:mm" becomes the number yyyyMMdd, whose numeric order matches date order when
			// month and day are zero-padded.
			start = Long.parseLong(from.split(" ")[0].replaceAll("-", ""));
			end = Long.parseLong(to.split(" ")[0].replaceAll("-", ""));
			compare = Long.parseLong(date.split(" ")[0].replaceAll("-", ""));
		}
		catch (NumberFormatException e)
		{
			Log.e("Schedule", "date format error");
			e.printStackTrace();
			// Only unparsable numbers give false here; a null argument still throws.
			return false;
		}
		return compare <= end && compare >= start;
	}

	/**
	 * 更新date的title
	 * 
	 * @param title
	 * @param date
	 * @param isNext
	 *            ,是否加月
	 */
	public static void updateTitle(TextView title, String date, boolean isNext)
	{
		String[] strDate = date.split("-");
		int year = Integer.parseInt(strDate[0]);
		int month = Integer.parseInt(strDate[1]);
		if (isNext)
		{
			// December moves to January of the next year, and in the other branch January goes
			// back to December of the previous year.
			if (month == 12)
			{
				month = 1;
				year++;
			}
			else
			{
				month++;
			}
		}
		else
		{
			if (month == 1)
			{
				month = 12;
				year--;
			}
			else
			{
				month--;
			}
		}
		// The tag is reset to the first of the new month, and a month such as 3 is padded to "03".
		title.setTag(year + "-" + (month < 10?("0"+month):month) + "-01");
		title.setText(year + "年" + (month < 10?("0"+month):month) + "月");
	}

	/**
	 * 方法描述：通过用户唯一标示查询用户的一个可用的手机号码
	 * 
	 * @param UserGuid
	 *            ，用户唯一标示
	 * @return String，返回该用户的手机号
	 */
	public static String getMobileByUserGuid(String UserGuid)
	{
		String result = "";
		// 打开数据库
		SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
		// Only the first matching row is read, and an unknown UserGuid returns "".
		Cursor cur = db
				.rawQuery(
						"select Mobile,TelephoneHome,TelephoneOffice from MOA_User where UserGuid= ?",
						new String[]
						{ UserGuid });
		if (cur.moveToNext())
		{
			String mobile = cur.getString(0);
			String telHome = cur.getString(1);
			String telOfice = cur.getString(2);
			// The order is mobile, then home, then office; the first non-empty one wins.
			if (!TextUtils.isEmpty(mobile))
			{
				result = cur.getString(0);
			}
			else if (!TextUtils.isEmpty(telHome))
			{
				result = cur.getString(1);
			}
			else if (!TextUtils.isEmpty(telOfice))
			{
				result = cur.getString(2);
			}
		}
		cur.close();
		return result;
	}

	/**
	 * 方法描述：电话号码规范,只取纯0-9的项，非纯数字均转化成“;”号且不重复
	 * 
	 * @param numbers，原电话号码串
	 * @return String,重新规整后的号码串
	 */
	public static String formatMobile(String numbers)
	{
		String result = numbers.trim(); // 去除首尾空格
		char[] chars = result.toCharArray(); // 字符数组
		// Each non-digit character is replaced at every place it occurs. The array comes from the
		// trimmed string before any replacement, so every original separator is covered.
		for (int i = 0; i < chars.length; i++)
		{
			Pattern p = Pattern.compile("[0-9]*"); // 正则表达式
			Matcher m = p.matcher(String.valueOf(chars[i]));
			if (m.matches() == false) // 该字符不是纯数字
			{
				result = result.replace(String.valueOf(chars[i]), ";");
			}
		}
		// Runs of separators collapse to one. For example, "123, 456" first becomes "123;;456" and
		// then "123;456". A leading or trailing separator is kept, so "a1" gives ";1".
		while (result.contains(";;"))
		{
			result = result.replaceAll(";;", ";");
		}
		// A string made only of separators ends as ";" and is returned as "".
		if (";".equals(result))
			return "";
		return result;
	}
	
	/**
	 * 方法描述：日期转换
	 * @param dateTime
	 * @return
	 * @see MOAScheduleAction
	 */
	public static String formatDateTime(String dateTime){
		// The Chinese year and month markers become dashes and the day marker is dropped, turning
		// the on-screen form into dashed date text.
		String formatRes =  dateTime.replace("年","-");
		formatRes = formatRes.replace("月","-");
		formatRes = formatRes.replace("日","");
		return formatRes;
	}
	
	/**
	 * 方法描述：比较两个时间的大小
	 * @param date1
	 * @param date2
	 * @return:   1：date1>date2
	 * 			 -1：date1<=date2
	 * 			  0：格式错误
	 * @see MOAScheduleAction
	 */
	public static int formatDateTime(String date1,String date2){
		long left = 0;
		int result = 0;
		try
		{
			// Dashes, colons and spaces are all stripped, so "yyyy-MM-dd HH:mm" becomes a 12-digit
			// number. Both inputs need the same layout for the difference to follow date order.
			left = Long.parseLong((date1.replaceAll("-", "").replace(":", "").replace(" ", "")))-Long.parseLong((date2.replaceAll("-", "").replace(":", "").replace(" ", "")));
			// A difference of zero gives -1, so equal times report as not later; a parse failure
			// leaves the result at 0.
			result = left>0?1:-1;
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	
		return result;
	}

	
}
