/*
 * Supplies the layout and container ids of the shared base page.
 */
package com.quaralia.frame.core.app;

import com.quaralia.frame.R;

/**
 * 基础布局（导航栏、搜索栏、内容区、状态页）的资源id。
 */
public class BaseLayoutUtil {

	/**
	 * The layout that base pages inflate as their root.
	 */
	public static int getBaseLayoutId() {
		return R.layout.frm_baselayout;
	}

	/** 子类内容所在的FrameLayout */
	public static int getBaseContentId() {
		return R.id.subContent;
	}
}
