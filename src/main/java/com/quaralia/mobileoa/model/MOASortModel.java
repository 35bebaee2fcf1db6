/*
 * Person entry for the letter-sorted contact list. The name, subtitle and sort letter are private
 * behind accessors, while photoUrl, UserGuid and the database row map userMap are public fields.
 * The subtitle can only be set through setTitle, which takes a department and a title together.
 */
package com.quaralia.mobileoa.model;

import java.util.HashMap;

/**
 * 按字母排序的通讯录人员：姓名、"部门:职务" 副标题、排序字母（A-Z 或 "#"），以及该人员在 MOA_User 中的整行。
 */
public class MOASortModel {

	private String name;
	private String title;
	private String sortLetters;

	public String photoUrl;
	public String UserGuid;
	public HashMap<String, Object> userMap;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 副标题为 "部门:职务"，职务为空时只有部门。
	 */
	public void setTitle(String ouName, String title) {
		this.title = (title == null || title.length() == 0) ? ouName : ouName + ":" + title;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
