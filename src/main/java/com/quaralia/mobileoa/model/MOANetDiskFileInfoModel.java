/*
 * Six public String fields with no logic; even IsFolder and FileLength are strings.
 */
package com.quaralia.mobileoa.model;

/**
 * 网盘中的文件或文件夹（ChildFilesList 的 ChildFilesInfo）。IsFolder "1" 为文件夹，FileLength 为字节数。
 */
public class MOANetDiskFileInfoModel {

	public String Guid;
	public String Name;
	public String IsFolder;
	public String FileLength;
	public String UpLoadDate;
	public String DownLoadUrl;
}
