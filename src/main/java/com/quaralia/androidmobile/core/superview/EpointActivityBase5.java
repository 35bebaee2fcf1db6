/*
 * Callback a screen implements to receive a finished task's id and result.
 */
package com.quaralia.androidmobile.core.superview;

/**
 * EpointTask5完成后在主线程回调。
 */
public interface EpointActivityBase5 {

	void refreshMain(int taskId, Object returnValue);
}
