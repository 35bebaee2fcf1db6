/*
 * Four public String fields; unlike the mail attachment it does not implement Serializable.
 */
package com.quaralia.mobileoa.model;

/**
 * 信息附件（AttachFiles 的 SingleFile）。
 */
public class MOAWebInfolAttachModel {

	public String AttFileName;
	public String DownLoadUrl;
	public String isBigFile;
	public String AttachLength;
}
