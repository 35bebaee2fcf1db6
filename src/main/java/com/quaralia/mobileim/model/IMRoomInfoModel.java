/*
 * Holds one discussion group's attributes as public strings. Unlike the group model, it has no
 * type field.
 */
package com.quaralia.mobileim.model;

/**
 * 讨论组信息；字段名即接口返回的 XML 元素名。
 */
public class IMRoomInfoModel {

	public String roomid;

	public String roomname;

	public String introduction;

	public String notice;

	public String joinsetting;

	public String creatorid;

	public String ownerid;

	public String ownerusertype;

	public String createtime;
}
