/*
 * Flat row holder shared by actions, customers and contacts; each kind uses only its own group of
 * fields.
 */
package com.quaralia.cmp.crm.model;

/**
 * CRM列表/详情的一行，相关行动（DtAction）、客户（dtCustomer）、联系人（DtContact/dtContact）共用；
 * 新增客户、联系人时也用它带参数。
 */
public class CrmInfoModel {

	/**
	 * Guid of the record, whichever of the three kinds the row holds.
	 */
	public String RowGuid;

	// 相关行动
	public String ActionName;
	public String PlanStartTime;
	public String PlanFinishTime;
	/** 行动类型（文字） */
	public String ActionType;
	/** 行动状态（文字），如“预计划” */
	public String ActionSate;

	// 客户
	public String CusName;
	/** 客户类型码值 */
	public String CusType;
	public String ContactName;
	public String MobilePhone;
	/** 地区码值 */
	public String LocusID;
	public String Address;

	// 联系人
	public String UserName;
	/** "1"男 "2"女 */
	public String Sex;
	public String Tel;
	public String Mobilephone1;
	public String Mobilephone2;
}
