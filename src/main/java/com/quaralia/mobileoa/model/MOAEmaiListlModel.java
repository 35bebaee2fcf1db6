/*
 * Seven public String fields with no logic; the flags are strings, so comparisons use equals.
 */
package com.quaralia.mobileoa.model;

/**
 * 邮件列表的一项。haveread / IsAllSign / HasAttach 为 "1" 表示是。
 */
public class MOAEmaiListlModel {

	public String MailGuid;
	public String Subject;
	public String FROMDISPNAME;
	public String SENDTIME;
	public String haveread;
	public String IsAllSign;
	public String HasAttach;
}
