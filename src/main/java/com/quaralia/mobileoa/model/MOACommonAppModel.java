/*
 * Three public String fields, no logic; unset fields stay null.
 */
package com.quaralia.mobileoa.model;

/**
 * 常用应用：图标、名称和安装包下载地址。
 */
public class MOACommonAppModel {

	public String icon;
	public String name;
	public String url;
}
