/*
 * Holds one group's attributes as public strings with no behavior. Every field, type included,
 * keeps the raw string value.
 */
package com.quaralia.mobileim.model;

/**
 * 群信息；字段名即接口返回的 XML 元素名。type: "1" 群, "2" 讨论组（只由本地数据库填写）。
 */
public class IMGroupInfoModel {

	public String groupid;

	public String groupname;

	public String introduction;

	public String notice;

	public String joinsetting;

	public String creatorid;

	public String ownerid;

	public String ownerusertype;

	public String createtime;

	public String type;
}
