package com.quaralia.mobileoa.model;

/**
 * 信息栏目（CateGoryList 的 CateGoryInfo），存入 MOA_Webinfo_Category 表。顶层栏目的 ParentCategoryGuid 为空。
 */
public class MOAWebInfoCateGoryModel {

	public String CategoryGuid;
	public String CategoryName;
	public String ParentCategoryGuid;
	public String IsTongzhiGongGao;
}
