/*
 * Plain data holder with eleven public String fields and no constructor or methods, so every field
 * is null until set.
 */
package com.quaralia.mobileoa.model;

/**
 * 应用配置项：app config XML 的一行（元素名即字段名），也存于 Frame_AppInfo。type "1"/"2" 内置页面，"3" 第三方应用；configValue、tips 仅客户端使用。
 */
public class MOAAppConfigModel {

	public String moduleId;
	public String moduleName;
	public String type;
	public String className;
	public String packageName;
	public String imageUrl;
	public String webUrl;
	public String appUrl;
	public String params;
	public String configValue;
	public String tips;
}
