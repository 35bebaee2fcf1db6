/*
 * Shared helpers for CRM web service calls: the request token, namespace and endpoint, plus
 * validateXML, which reads the Status value inside the reply's ReturnInfo part and accepts it only
 * when it equals true ignoring case. A null reply gives false.
 */
package com.quaralia.cmp.crm.action;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.mobileoa.action.MOACommonAction;

/**
 * CRM请求辅助类
 * 
 */
public class CMP_CRM_Action {
	public static boolean validateXML(String value) {
		if (value == null) {
			return false;
		} else {
			String innerXml = StringHelp.getAttOut(value, "ReturnInfo");
			value = StringHelp.getXMLAtt(innerXml, "Status");
			if (value.toLowerCase().equals("true")) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static String getToken() {
		return MOACommonAction.getMobileOARequestToken();
	}

	public static String getEpointCRMWebserviceNameSpace() {
		return "http://tempuri.org/";
	}

	public static String getEpointCRMWebserviceURL() {
		return "http://oa.example/WebServiceManage/CRMWeb.asmx";
	}
}
