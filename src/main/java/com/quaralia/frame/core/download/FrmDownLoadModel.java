/*
 * Plain record for one download row, plus shared extension lists for classifying files.
 * FileOpenUtil reads the photo, music and video lists as its MIME fallback.
 */
package com.quaralia.frame.core.download;

import java.util.Arrays;
import java.util.List;

/**
 * 下载记录（Frame_DownLoad表的一行）。
 */
public class FrmDownLoadModel {

	/** 按扩展名（不含点，小写）归类文件：办公文档、图片、音频、视频。 */
	public static List<String> officeList = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx",
			"pdf", "txt", "wps", "et", "dps", "rtf");
	public static List<String> photoList = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	public static List<String> musicList = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "mid");
	public static List<String> videoList = Arrays.asList("mp4", "3gp", "avi", "rmvb", "rm", "mkv", "wmv",
			"flv", "mov");

	public long DownLoadId;
	/** 0 下载中, 1 暂停, 2 失败, 3 排队, 4 完成 */
	public int Status;
	/** TODO, CLASSITFY, MAIL, NETDISK, IM */
	public String Type;
	/**
	 * The size is kept as text and must be parsed before any arithmetic.
	 */
	public String FileSize;
	public String LocalPath;
	public String Name;
	public String Url;
	public String fileDir;
	/** FILE_TYPE_OFFICE, FILE_TYPE_PHOTO, FILE_TYPE_MUSIC, FILE_TYPE_VIDEO, FILE_TYPE_OTHER */
	public String FileType;
}
