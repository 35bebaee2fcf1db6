/*
 * Plain holder for one skin: name, resource ids and default flag.
 */
package com.quaralia.androidmobile.core.xml;

/**
 * 皮肤信息，对应皮肤配置xml中的一个skin节点。
 */
public class SkinInfo {
	public String name;
	/** 皮肤名称的资源id */
	public int skinName;
	/** 背景图的资源id */
	public int bgDrawable;
	public int textColor;
	/** 是否默认皮肤 */
	public boolean isDefault;
}
