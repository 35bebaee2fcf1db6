/*
 * Checks whether the caller-set testUrl answers. It sends one GET and turns any non-null reply
 * into the string "Success"; otherwise it returns null.
 */
package com.quaralia.frame.task;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseRequestor;

/**
 * 测试平台地址能否连接：对输入的地址发GET请求，有应答时返回"Success"，否则返回null。
 */
public class FrmPlatfornConnectTestRequestor extends BaseRequestor {

	/**
	 * 要测试的平台地址
	 */
	public String testUrl;

	@Override
	public Object execute() {
		return HttpUtil.get(testUrl) != null ? "Success" : null;
	}
}
