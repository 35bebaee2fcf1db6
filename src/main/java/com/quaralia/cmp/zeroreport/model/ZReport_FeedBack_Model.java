package com.quaralia.cmp.zeroreport.model;

/**
 * 报告的一条反馈（GetFeedback 的 FeedBackList 行）。
 */
public class ZReport_FeedBack_Model {

	public String DisplayName;
	public String BackTime;
	public String FeedBackContent;
}
