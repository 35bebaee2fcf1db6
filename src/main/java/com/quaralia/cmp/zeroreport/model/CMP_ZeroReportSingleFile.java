package com.quaralia.cmp.zeroreport.model;

/**
 * 报告的一个附件（ZReport_Select 的 AttachFiles 行）。
 */
public class CMP_ZeroReportSingleFile {

	public String AttFileName;
	public String AttachGuid;
}
