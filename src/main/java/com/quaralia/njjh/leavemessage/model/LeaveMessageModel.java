package com.quaralia.njjh.leavemessage.model;

/**
 * 留言列表的一项（InfoList 的 Info）。
 */
public class LeaveMessageModel {

	/** 留言guid，删除时用 */
	public String InfoGuid;
	public String Content;
	/** yyyy-MM-dd HH:mm */
	public String StartTime;
	public String EndTime;
	/** 详情页面地址 */
	public String DetailUrl;
}
