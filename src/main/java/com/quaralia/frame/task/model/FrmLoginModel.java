package com.quaralia.frame.task.model;

/**
 * 登录返回信息
 */
public class FrmLoginModel {
	/** "true"（不区分大小写）表示登录成功 */
	public String UserLogin;
	/** 登录失败的原因 */
	public String Description;
}
