/*
 * Runs work through an anonymous BaseRequestor and adds a fixed task id to the callback. One
 * callback can then tell several tasks apart.
 */
package com.quaralia.frame.core.task;

/**
 * 带任务号的后台任务：execute()在子线程中运行，结果连同任务号原样交给主线程上的回调。
 * 返回null表示网络失败；execute()抛出的异常会被打印并按null返回。
 */
public abstract class BaseTask {

	private final int taskId;
	private final BaseTaskCallBack callBack;

	public interface BaseTaskCallBack {
		void refresh(int taskId, Object result);
	}

	/**
	 * @param taskId 任务号，回调时原样带回
	 * @param callBack 主线程回调，可为null
	 */
	public BaseTask(int taskId, BaseTaskCallBack callBack) {
		this.taskId = taskId;
		this.callBack = callBack;
	}

	/**
	 * 耗时操作（联网等），在子线程中调用。
	 */
	public abstract Object execute();

	public void start() {
		// 线程与回调的处理同BaseRequestor
		BaseRequestor requestor = new BaseRequestor() {
			@Override
			public Object execute() {
				// The qualified this calls the outer execute(); a plain call would resolve to the
				// anonymous class's own method and recurse.
				return BaseTask.this.execute();
			}
		};
		requestor.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object result) {
				// With a null callback the task still runs, and the result is discarded.
				if (callBack != null) {
					callBack.refresh(taskId, result);
				}
			}
		};
		requestor.start();
	}
}
