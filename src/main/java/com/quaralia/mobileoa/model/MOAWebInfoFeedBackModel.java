/*
 * Four public String fields, no logic; unset fields stay null.
 */
package com.quaralia.mobileoa.model;

/**
 * 信息反馈的一条（FeedBackList 的 FeedBack）。
 */
public class MOAWebInfoFeedBackModel {

	public String UserGuid;
	public String DispName;
	public String FeedBackContent;
	public String BackTime;
}
