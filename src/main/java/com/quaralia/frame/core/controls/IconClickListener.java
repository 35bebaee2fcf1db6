/*
 * Defines the click callback for popup menus, reporting the position of the chosen entry.
 */
package com.quaralia.frame.core.controls;

/**
 * 弹出菜单（九宫格、下拉列表）的点击回调。
 */
public interface IconClickListener {
	void iconClick(int position);
}
