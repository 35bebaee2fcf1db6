/*
 * Background request that searches cars by keyword on the OA web service. execute filters the
 * keyword, wraps it in an XML parameter document, sends it with the request token as a
 * User_SearchCar call, and parses the UserArea part of the reply into Model_CarInfo objects.
 */
package com.quaralia.cmp.carquery.task;

import com.quaralia.cmp.carquery.model.Model_CarInfo;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.mobileoa.action.MOACommonAction;

public class Task_CarQuery extends BaseRequestor {
	public String KeyWord;

	@Override
	public Object execute() {
		KeyWord = StringHelp.filterXmlString(KeyWord);
		String token = MOACommonAction.getMobileOARequestToken();
		WebServiceUtilDAL web = new WebServiceUtilDAL(
				"http://oa.example/OAWebservice8V2/OAWebService.asmx",
				"User_SearchCar", "http://tempuri.org/");
		String XmlPara = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><KeyWord>%s</KeyWord></paras>";
		XmlPara = String.format(XmlPara, KeyWord);
		web.addProperty("ValidateData", token);
		web.addProperty("ParasXml", XmlPara);
		String Data = web.start();
		Object resObj = null;
		// With no reply, parsing is skipped and refresh receives null.
		if (Data != null) {
			String response = StringHelp.getAttOut(Data, "UserArea");
			resObj = XMLUtil.DomAnalysis(response, Model_CarInfo.class);
		}
		return resObj;
	}
}
