/*
 * Invoked on the main thread; response is null when the task failed.
 */
package com.quaralia.frame.core.task;

/**
 * EpointTask的主线程回调。
 */
public interface IEpointTaskCallback {

	void refresh(EpointTaskResponse response);
}
