package com.quaralia.frame.action;

import com.quaralia.frame.core.task.EpointTaskResponse;

/**
 * 带状态码的任务返回结果，状态码见FrmTaskCode。
 */
public class FrmAppTaskResponse extends EpointTaskResponse {

	/**
	 * 状态码（FrmTaskCode），返回报文没有ReturnInfo时为0。
	 */
	public int taskcode;

	/**
	 * 接口返回的错误描述。
	 */
	public String description;
}
