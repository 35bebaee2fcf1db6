/*
 * Plain holder for one phone call read from the system call log.
 */
package com.quaralia.cmp.crm.model;

/**
 * 手机通话记录的一条，从系统通话记录读出。
 */
public class CallRecordModel {

	public String name;
	public String number;
	/** 通话分钟数 */
	public String duration;
	/** CallLog.Calls.TYPE */
	public String type;
	/** yyyy-MM-dd HH:mm:ss */
	public String time;
}
