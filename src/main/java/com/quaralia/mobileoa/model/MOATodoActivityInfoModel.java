/*
 * Five public String fields with no logic; all codes, SplitType included, are strings.
 */
package com.quaralia.mobileoa.model;

/**
 * 待办当前步骤（Workflowinfo.ActivityInfo）。SplitType "10"/"20"/"30"，CanPDFSign "1" 可 PDF 签批。
 */
public class MOATodoActivityInfoModel {

	public String ActivityGuid;
	public String ActivityName;
	public String ActivityDispName;
	public String SplitType;
	public String CanPDFSign;
}
