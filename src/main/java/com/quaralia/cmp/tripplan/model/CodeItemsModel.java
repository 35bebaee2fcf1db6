package com.quaralia.cmp.tripplan.model;

/**
 * 码表项（Select_CodeItems_By_CodeName 的 CodeItems 行），缓存在 code_items 表中。
 * ItemValue 的长度表示层级（2/4/6位）。
 */
public class CodeItemsModel {

	public String ItemValue;
	public String ItemText;
	public String ItemID;
	public String CodeID;
	public String CodeName;
}
