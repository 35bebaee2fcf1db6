/*
 * Callback a screen implements to receive a task's result code and data.
 */
package com.quaralia.androidmobile.core.superview;

/**
 * 任务完成后刷新界面的回调（旧版）。
 */
public interface EpointActivityBase {

	void refreshUI(long returnValue, Object obj);
}
