package com.quaralia.cmp.kaoqin.model;

/**
 * 考勤记录（GetKaoQinRecords 返回的 UserArea.KaoQinRecords 数组项，由Gson填充）。
 */
public class Model_KaoQinRecord {

	public String AttendTime;
	public String AttendLocation;
}
