/*
 * Reuses BaseRequestor's threading and stamps the constructor's taskId on each non-null result
 * before it reaches the main thread.
 */
package com.quaralia.frame.core.task;

/**
 * 返回EpointTaskResponse的后台任务：execute()在子线程中运行，结果交给主线程上的回调。
 * 非null的结果会被记上本任务的taskId；null（网络失败或execute()抛出异常）原样传递。
 */
public abstract class EpointTask {

	private final IEpointTaskCallback callback;
	private final int taskId;

	/**
	 * @param callback 主线程回调，可为null
	 * @param taskId 任务号
	 */
	public EpointTask(IEpointTaskCallback callback, int taskId) {
		this.callback = callback;
		this.taskId = taskId;
	}

	/**
	 * 耗时操作（联网等），在子线程中调用。
	 */
	public abstract EpointTaskResponse execute();

	public void start() {
		// 线程与回调的处理同BaseRequestor
		BaseRequestor requestor = new BaseRequestor() {
			@Override
			public Object execute() {
				EpointTaskResponse result = EpointTask.this.execute();
				if (result != null) {
					// Set on the worker thread before posting, so the callback sees it. Any taskId
					// set inside execute() is overwritten.
					result.taskId = taskId;
				}
				return result;
			}
		};
		requestor.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object result) {
				if (callback != null) {
					// The cast holds because the wrapped execute() only returns an
					// EpointTaskResponse or null.
					callback.refresh((EpointTaskResponse) result);
				}
			}
		};
		requestor.start();
	}
}
