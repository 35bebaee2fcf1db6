/*
 * Holds the resource names that make up one visual theme.
 */
package com.quaralia.frame.action.theme;

/**
 * 主题项，图片和颜色都是资源名称。
 */
public class ThemeItem {
	/**
	 * Identifies the theme among the available themes.
	 */
	public String themeId;
	/** 主题设置页显示的图片 */
	public String showImage;
	/** 导航栏背景 */
	public String topbarImage;
	/** 导航栏返回按钮 */
	public String topbarBackImage;
	/** 左侧菜单背景 */
	public String leftMenuImage;
	/** 导航栏图标着色 */
	public String topbarFilterColor;
}
