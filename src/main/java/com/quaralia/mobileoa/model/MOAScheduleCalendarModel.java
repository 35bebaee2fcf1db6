/*
 * Seven public String fields read by the calendar adapter, with the flags compared as strings
 * through equals.
 */
package com.quaralia.mobileoa.model;

/**
 * 日程页日历格子（客户端生成）。isShowMonth "0" 为非本月，其余标志 "1" 为是。
 */
public class MOAScheduleCalendarModel {

	public String dateStr;
	public String dayofmonth;
	public String chineseDay;
	public String isShowMonth;
	public String isToday;
	public String isSelected;
	public String hasSchedule;
}
