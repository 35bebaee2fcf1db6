package com.quaralia.cmp.crm.model;

/**
 * 签到记录（GetWorkAttendanceRecord 的 dtAttendance 行）。AttendTime 形如 yyyy-MM-dd HH:mm:ss。
 */
public class AttendanceRecordModel {

	public String AttendTime;
	public String AttendLocation;
}
