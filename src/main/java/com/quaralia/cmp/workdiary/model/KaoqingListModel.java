/*
 * Plain holder for one attendance check-in: place and time.
 */
package com.quaralia.cmp.workdiary.model;

/**
 * 审核详情中的考勤记录（KaoQinDetails 的行）。
 */
public class KaoqingListModel {

	public String AttendLocation;
	public String AttendTime;
}
