package com.quaralia.mobileim.model;

import java.io.Serializable;

/**
 * 一条即时消息（im_imessage 的一行）。
 * chattype: "0" 个人, "1" 群, "2" 讨论组；msgtype: "0" 文本或图片, "1" 文件或语音；
 * issend: "" 发送中, "1" 已发送/已接收, "0" 发送失败, "2" 上传失败；isshow: "0" 未读, "1" 已读；
 * filestate: "1" 未下载, "2" 失败, "3" 完成, "4" 下载中。
 */
public class IMChatMsgModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String msgid;

	public String sender_userid;

	public String sendtime;

	public String receiver_userid;

	public String content;

	/** 语音时长（秒） */
	public String duration;

	public String msgtype;

	public String issend;

	public String isshow;

	public String filesize;

	public String filestate;

	public String chattype;

	/** 数据库行 Id，-1 表示尚无 */
	public int rowid = -1;
}
