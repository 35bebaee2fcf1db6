/*
 * Four public String fields, no logic; unset fields stay null.
 */
package com.quaralia.mobileoa.model;

/**
 * 邮件反馈的一条。
 */
public class MOAEmailFeedBackModel {

	public String UserGuid;
	public String DISPNAME;
	public String Content;
	public String BackTime;
}
