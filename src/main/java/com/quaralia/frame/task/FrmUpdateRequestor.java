/*
 * Downloads the update description from FrmUpdateAction's URL. It reads version and updateinfo out
 * of the text with StringHelp.getXMLAtt and returns them in an FrmUpdateModel.
 */
package com.quaralia.frame.task;

import com.quaralia.frame.action.FrmUpdateAction;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.model.FrmUpdateModel;

/**
 * 获取平台上的版本更新信息（update_androidphone.xml 中的 version、updateinfo）。
 * 网络错误或内容中没有版本号时返回null。
 */
public class FrmUpdateRequestor extends BaseRequestor {

	@Override
	public Object execute() {
		String xml = HttpUtil.get(FrmUpdateAction.getUpdateUrl());
		if (xml == null) {
			return null;
		}
		FrmUpdateModel model = new FrmUpdateModel();
		model.version = StringHelp.getXMLAtt(xml, "version");
		model.updateinfo = StringHelp.getXMLAtt(xml, "updateinfo");
		// An empty version gives null, even when updateinfo was read.
		if (model.version.length() == 0) {
			return null;
		}
		return model;
	}
}
