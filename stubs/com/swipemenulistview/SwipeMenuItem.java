/* Stand-in for the swipe-menu ListView library's SwipeMenuItem: one button of a row's swipe menu (background, width, title, icon). */
package com.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One swipe menu button. The width is in pixels, the title size in sp.
 */
public class SwipeMenuItem {

	private final Context context;
	Drawable background;
	int width;
	String title;
	int titleSize;
	int titleColor;
	Drawable icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setIcon(int resId) {
		this.icon = context.getResources().getDrawable(resId, context.getTheme());
	}
}
