/*
 * Twenty-two public String fields and nothing else, one per user attribute. Unset fields stay
 * null, and numeric-looking values such as OrderNumber and SequenceId are strings too.
 */
package com.quaralia.mobileoa.model;

/**
 * 人员（UserList 的 UserInfo），存入 MOA_User 表。所有字段都是 String（MOAContactAction.getUserModelByMap 按名字反射赋值）。
 */
public class MOAUserModel {

	public String UserGuid;
	public String LoginID;
	public String DisplayName;
	public String OUGuid;
	public String OrderNumber;
	public String Title;
	public String TelephoneOffice;
	public String TelephoneHome;
	public String Mobile;
	public String Email;
	public String Sex;
	public String Fax;
	public String PostalAddress;
	public String PostalCode;
	public String PhotoUrl;
	public String Description;
	public String ShortMobile;
	public String QQNumber;
	public String NTXExtNumber;
	public String NamePYShou;
	public String SequenceId;
	public String Mark;
}
