package com.quaralia.mobileoa.model;

/**
 * 信息列表的一项（InfoList 的 Info）。IsRead "1" 为已读。
 */
public class MOAWebInfoModel {

	public String InfoGuid;
	public String Title;
	public String InfoDate;
	public String IsRead;
}
