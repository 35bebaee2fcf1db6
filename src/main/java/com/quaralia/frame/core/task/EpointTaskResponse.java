/*
 * Carries a task's result; EpointTask sets taskId before delivery.
 */
package com.quaralia.frame.core.task;

/**
 * EpointTask的返回结果：任务号和结果对象。
 */
public class EpointTaskResponse {

	public int taskId;
	public Object responseObject;
}
