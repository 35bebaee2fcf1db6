package com.quaralia.mobileoa.model;

/**
 * 网盘根目录的一项（FolderList 的 FolderInfo）。FolderID 既是目录 guid 也是类型（"user" 个人网盘，"myshare" 我的共享）；FolderName 为显示名。
 */
public class MOANetDiskFolderInfoModel {

	public String FolderID;
	public String FolderName;
}
