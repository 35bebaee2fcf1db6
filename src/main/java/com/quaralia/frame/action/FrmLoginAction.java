/*
 * Builds the UserLogin request inside a task identified by a fixed task number. The task's execute
 * step puts the escaped login name and the processed password into an XML parameter string, calls
 * the web service, and maps the reply to a status code. The response, plus a login model on
 * success, is delivered to the callback passed to checkLogin.
 */
package com.quaralia.frame.action;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.frame.core.task.EpointTask;
import com.quaralia.frame.core.task.EpointTaskResponse;
import com.quaralia.frame.core.task.IEpointTaskCallback;
import com.quaralia.frame.task.model.FrmLoginModel;

/**
 * 登录验证：调用FrmAction配置的WebService方法UserLogin。
 */
public class FrmLoginAction {

	/**
	 * 登录任务的任务号（FrmLoginActivity按此号接收结果）。
	 */
	private static final int LOGIN_TASKID = 524289;

	/**
	 * 联网验证用户名和密码，结果（FrmAppTaskResponse，成功时responseObject为FrmLoginModel）回到callback。
	 */
	public void checkLogin(IEpointTaskCallback callback, final String loginId, final String psw) {
		EpointTask task = new EpointTask(callback, LOGIN_TASKID) {

			@Override
			public EpointTaskResponse execute() {
				// The login name is XML-escaped so characters like & or < cannot break the
				// parameter document. The password goes through MDUtil.authPassword first.
				String paras = String.format("<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><LoginID>%s</LoginID><Password>%s</Password></paras>",
						StringHelp.filterXmlString(loginId), MDUtil.authPassword(psw));
				WebServiceUtilDAL dal = new WebServiceUtilDAL(FrmAction.getWebserviceUrl(), "UserLogin",
						FrmAction.getNamespace());
				dal.addProperty("ValidateData", FrmAction.getToken());
				dal.addProperty("ParasXml", paras);
				String result = dal.start();

				FrmAppTaskResponse response;
				// A null reply from the web service call is treated as a network timeout.
				if (result == null) {
					response = new FrmAppTaskResponse();
					response.taskcode = FrmTaskCode.NET_TIMEOUT;
				} else {
					// FrmAction.check sets taskcode from the reply's ReturnInfo; on success the
					// user data is pulled from the UserArea element.
					response = FrmAction.check(result);
					if (response.taskcode == FrmTaskCode.NET_SUCCESS) {
						String userArea = StringHelp.getXMLAtt(result, "UserArea");
						FrmLoginModel model = new FrmLoginModel();
						model.UserLogin = StringHelp.getXMLAtt(userArea, "UserLogin");
						model.Description = StringHelp.getXMLAtt(userArea, "Description");
						response.responseObject = model;
					} else if (response.taskcode == 0) {
						// 返回报文中没有ReturnInfo
						response.taskcode = FrmTaskCode.NET_REQUEST_FAILURE;
					}
				}
				return response;
			}
		};
		// Only start() runs the request; the result reaches the callback under LOGIN_TASKID.
		task.start();
	}
}
