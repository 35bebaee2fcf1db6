/*
 * Searches the locally stored messages using fromSequenceId, key and type, which must be set
 * before the task runs, and returns the matching rows as maps. An exception is printed and does
 * not propagate.
 */
package com.quaralia.mobileim.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.utils.ImDBFrameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短信记录查询
 */
public class GetRecordSearchTask extends BaseTask {

    public GetRecordSearchTask(int taskType, BaseTaskCallBack callBack) {
        super(taskType, callBack);
    }

    public String fromSequenceId;
    public String key;
    public String type;

    @Override
    public Object execute() {
        // Because the list starts out empty, a search that throws yields an empty list instead of
        // null.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            result = ImDBFrameUtil.searchRecordImessage(fromSequenceId, key, type);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
