/*
 * Five public String fields with no logic; every flag is a string, not a boolean.
 */
package com.quaralia.mobileoa.model;

/**
 * 邮件签收情况的一项；SignDate 为空表示未签收，isSelect（"1"/"0"）仅客户端使用。
 */
public class MOAEmailSignModel {

	public String SignUserGuid;
	public String SignUserDispName;
	public String DeptName;
	public String SignDate;
	public String isSelect;
}
