/*
 * Downloads the app config from MOABaseInfo.getAppConfigUrl, parses the XML into MOAAppConfigModel
 * items and hands a non-empty list to MOAMainPageAction.setAppInfo. execute returns a Boolean,
 * which is true only after setAppInfo has been called.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.mobileoa.action.MOAMainPageAction;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.List;

/**
 * 加载App配置信息
 */
public class MOALoadAppConfigTask extends BaseTask
{

	public MOALoadAppConfigTask(int taskID, BaseTaskCallBack callBack)
	{
		super(taskID, callBack);
	}

	@Override
	public Object execute()
	{
		// 获取接口数据
		String result = HttpUtil.get(MOABaseInfo.getAppConfigUrl());
		if (result == null)
		{// 失败
			return false;
		}
		else
		{
			// 解析并返回结果
			@SuppressWarnings("unchecked")
			List<MOAAppConfigModel> configList = (List<MOAAppConfigModel>) XMLUtil.getList(result,
					MOAAppConfigModel.class);
			// A null or empty parse result returns false without calling setAppInfo, the same
			// result as a failed download.
			if (configList != null && configList.size() > 0)
			{// 有数据
				MOAMainPageAction.setAppInfo(configList);
				return true;
			}
		}
		return false;
	}
}
