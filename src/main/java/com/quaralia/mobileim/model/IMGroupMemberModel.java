package com.quaralia.mobileim.model;

/**
 * 群或讨论组成员；memberid、ismanager 来自接口 XML，groupid、name 由本地数据库填写。
 */
public class IMGroupMemberModel {

	public String memberid;

	/** "1" 管理员 */
	public String ismanager;

	public String groupid;

	public String name;
}
