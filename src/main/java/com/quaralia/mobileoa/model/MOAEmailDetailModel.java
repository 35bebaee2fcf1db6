/*
 * Serializable holder of a mail's header, body and attachments; attachList holds
 * MOAEmailAttachModel, which is also Serializable, so the whole detail serializes when the list
 * implementation does.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;
import java.util.List;

/**
 * 邮件详情（Mail_GetDetail_V6）。NeedTaskMonitor "1" 为任务邮件，"2" 为任务已结束；attachList 为 null 表示无附件。
 */
public class MOAEmailDetailModel implements Serializable {

	public String Subject;
	public String FROMDISPNAME;
	public String FromUserGuid;
	public String ToUserDispNameList;
	public String ChaoSongUserDispNameList;
	public String SecretUserDispNameList;
	public String SENDTIME;
	public String MailContent;
	public String NeedTaskMonitor;
	public List<MOAEmailAttachModel> attachList;
}
