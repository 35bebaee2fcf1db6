/*
 * Five public String fields with no logic; unset fields stay null.
 */
package com.quaralia.mobileoa.model;

/**
 * 平台 checkLoginInfo 的答复。
 */
public class MOAPlatformLoginModel {

	public String Status;
	public String Description;
	public String BusinessWebServiceUrl;
	public String needHandwrite;
	public String mqttServer;
}
