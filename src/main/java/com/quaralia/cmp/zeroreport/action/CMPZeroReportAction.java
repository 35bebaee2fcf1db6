/*
 * Static helpers for the zero-report screens: checking a service XML status, reading the user guid
 * and token from the mobile OA helpers, and building the service addresses.
 */
package com.quaralia.cmp.zeroreport.action;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class CMPZeroReportAction {

	public static boolean validateXML(String xmlString) 
	{
		// Reads "Status" from the "ReturnInfo" part and matches "true" ignoring case, so "True"
		// also passes.
		if (StringHelp.getXMLAtt(StringHelp.getAttOut(xmlString,"ReturnInfo"), "Status").toLowerCase().equals("true")) 
		{
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取零报告平台用户guid
	 */
	public static String getEpointZeroReportUserGuid() 
	{
		return MOABaseInfo.getUserGuid();
	}

	public static String  getZReportDownloadUrl(String attachGuid)
	{
		// Replaces the service page in the fixed address with the attachment page; attachGuid
		// "abc" makes the URL end in ReadAttachFile.aspx?AttachGuid=abc, with attachGuid appended
		// as given.
		return getEpointZeroReportWebserviceURL().replace("ZreportServer.asmx","ReadAttachFile.aspx?AttachGuid="+attachGuid);
	}
	
	public static String getToken()
	{
		return MOACommonAction.getMobileOARequestToken();
	}
	
	/**
	 * 获取零报告平台webservice命名空间
	 */
	public static String getEpointZeroReportWebserviceNameSpace() {
		return "http://tempuri.org/";
	}

	/**
	 * 获取零报告平台webservice地址
	 */
	public static String getEpointZeroReportWebserviceURL() {
		return "http://oa.company.example/ZreportServiceV2/ZreportServer.asmx";
	}
}
