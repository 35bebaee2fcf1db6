package com.quaralia.mobileoa.model;

/**
 * 部门（OuList 的 OuInfo），存入 MOA_OU 表。根部门的 ParentOUGuid 为空。
 */
public class MOAOUModel {

	public String OUGuid;
	public String OUName;
	public String ParentOUGuid;
	public String HasChildOu;
	public String HasChildUser;
	public String OrderNum;
	public String NamePYShou;
	public String Mark;
}
