package com.quaralia.mobileim.task;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileim.utils.ImDBFrameUtil;

/**
 * 从本地读取一页聊天记录（并标记为已读）：rowId 为空取最新 pageSize 条，否则取 rowId 之前的 pageSize 条。
 * 结果为按时间正序的 List&lt;IMChatMsgModel&gt;。
 */
public class GetChatDataTask extends BaseRequestor {

	public String chatType;

	public String fromSequenceId;

	public String rowId;

	public int pageSize;

	@Override
	public Object execute() {
		return ImDBFrameUtil.getImessageByGuid(fromSequenceId, rowId, pageSize, false, chatType);
	}
}
