/*
 * Holds the data for one tab: title, two icon resources and the Fragment to show.
 */
package com.quaralia.frame.core.controls.model;

import android.app.Fragment;

/**
 * 主页选项卡的一项：标题、普通/选中图标和对应的Fragment。
 */
public class FrmTabIconModel {

	public String title;

	/**
	 * Drawable resource id shown when the tab is not selected; FrmTabbar sets it in create() and
	 * changeSelectedIcon.
	 */
	public int normalIcon;

	public int selectedIcon;

	public Fragment fragment;

	public FrmTabIconModel(String title, int normalIcon, int selectedIcon, Fragment fragment) {
		this.title = title;
		this.normalIcon = normalIcon;
		this.selectedIcon = selectedIcon;
		this.fragment = fragment;
	}
}
