/*
 * Four public String fields with no logic; unset fields stay null.
 */
package com.quaralia.mobileoa.model;

/**
 * 收藏分类（Favorite_GetCategoryList_V6 的一项）。
 */
public class MOACollectCategoryInfoModel {

	public String CateGoryGuid;
	public String CateGoryName;
	public String ParentCategoryGuid;
	public String CategoryDes;
}
