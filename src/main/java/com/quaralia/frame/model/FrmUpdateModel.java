package com.quaralia.frame.model;

/**
 * 版本更新信息
 */
public class FrmUpdateModel {
	/** 最新版本号 */
	public String version;
	/** 更新说明 */
	public String updateinfo;
}
