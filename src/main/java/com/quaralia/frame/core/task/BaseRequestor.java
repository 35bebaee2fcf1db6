/*
 * Each start() runs execute() on a new thread and posts its result to a Handler on the main
 * looper. BaseTask and EpointTask wrap this class to reuse the same threading.
 */
package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台请求基类：execute()在子线程中运行，其返回值原样交给主线程上的refreshHandler。
 * 返回null表示网络失败；execute()抛出的异常会被打印并按null返回。
 */
public abstract class BaseRequestor {

	/**
	 * 结果回调，在start()之前设置；为null时任务照常运行，结果被丢弃。
	 */
	public RefreshHandler refreshHandler;

	public interface RefreshHandler {
		void refresh(Object result);
	}

	/**
	 * 耗时操作（联网等），在子线程中调用。
	 */
	public abstract Object execute();

	public void start() {
		// Bound explicitly to the main looper, so start() works from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					result = execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local because the inner Runnable can only capture final
				// variables.
				final Object value = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// refreshHandler is read when the result is delivered, so clearing it
						// after start() still drops the result.
						if (refreshHandler != null) {
							refreshHandler.refresh(value);
						}
					}
				});
			}
		}).start();
	}
}
