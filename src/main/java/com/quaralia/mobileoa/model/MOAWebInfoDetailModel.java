package com.quaralia.mobileoa.model;

import java.util.List;

/**
 * 信息详情（UserArea.SigleInfoRecord）。infoProperty "link" 为链接（LinkUrl），"attach" 为附件，其余为正文
 * content；attachList 为 null 表示无附件。
 */
public class MOAWebInfoDetailModel {

	public String title;
	public String postUserName;
	public String infoDate;
	public String content;
	public String infoProperty;
	public String LinkUrl;
	public List<MOAWebInfolAttachModel> attachList;
}
