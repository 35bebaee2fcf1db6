/*
 * Starts the request that uploads the error log.
 */
package com.quaralia.frame.action;

import com.quaralia.frame.task.FrmUploadLogRequestor;

/**
 * 异常日志处理
 */
public class FrmExceptionAction {

	/**
	 * 上传最近一条错误日志到平台（没有日志时不请求，返回内容只记日志）。
	 */
	public static void uploadErrorLog() {
		new FrmUploadLogRequestor().start();
	}
}
