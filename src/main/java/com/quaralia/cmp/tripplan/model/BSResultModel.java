/*
 * Plain holder for a submit outcome: success flag and failure message.
 */
package com.quaralia.cmp.tripplan.model;

/**
 * 提交结果：是否成功和失败时的提示。
 */
public class BSResultModel {

	public boolean result;
	public String message;

	public BSResultModel(boolean result, String message) {
		this.result = result;
		this.message = message;
	}
}
