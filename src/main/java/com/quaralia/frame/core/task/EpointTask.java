package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;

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
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				EpointTaskResponse result = null;
				try {
					result = execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					result.taskId = taskId;
				}
				final EpointTaskResponse response = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.refresh(response);
						}
					}
				});
			}
		}).start();
	}
}
