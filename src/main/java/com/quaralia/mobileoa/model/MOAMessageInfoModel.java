/*
 * Six public String fields with no logic; unset fields stay null.
 */
package com.quaralia.mobileoa.model;

/**
 * 系统提醒消息（SystemMessage.InfoList 的 Info）。
 */
public class MOAMessageInfoModel {

	public String InfoGuid;
	public String MailGuid;
	public String Subject;
	public String Content;
	public String DisplayName;
	public String FeedBackTime;
}
