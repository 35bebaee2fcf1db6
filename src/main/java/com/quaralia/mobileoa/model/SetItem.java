/*
 * One settings row: the constructor sets the title, icon and click listener, and tips stays null
 * until it is assigned.
 */
package com.quaralia.mobileoa.model;

import android.graphics.drawable.Drawable;

/**
 * 设置列表的一行：标题、右侧提示文字和点击动作。
 */
public class SetItem {

	public String title;
	public Drawable icon;
	public String tips;
	public SetItemClickListener listener;

	public SetItem(String title, Drawable icon, SetItemClickListener listener) {
		this.title = title;
		this.icon = icon;
		this.listener = listener;
	}

	public interface SetItemClickListener {
		void click();
	}
}
