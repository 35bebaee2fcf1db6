package com.quaralia.cmp.zeroreport.model;

import java.io.Serializable;

/**
 * 一天的零报告概况（ZReport_UserView 的 ReportList 行，每周七行）。通过 Intent 的 "model" 传给查看/填写页面。
 */
public class ZReport_UserView_Model implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 为空表示当天没有报告 */
	public String RowGuid;
	/** "1"零报告 "0"有内容 */
	public String IsNullProblem;
	/** "1"已办结 "0"未办结 */
	public String Status;
	/** 报告日期 yyyy-MM-dd[ HH:mm:ss] */
	public String RecordData;
}
