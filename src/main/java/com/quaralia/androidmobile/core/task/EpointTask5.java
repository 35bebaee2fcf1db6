/*
 * Runs executeInSubThread on a new thread as soon as the task is constructed. The subclass body
 * calls postRefresh to hand a result back. postRefresh sends that result through a Handler to the
 * owner's refreshMain, together with the task id.
 */
package com.quaralia.androidmobile.core.task;

import android.os.Handler;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;

import java.util.Map;

/***
 * 用法：内部类，直接实例化，在需要刷新界面的地方调用postRefresh(returnValue);
 * 
 * 
 */
public abstract class EpointTask5 implements Runnable {
	// 这里所说的按钮，同时也可以是Activity
	public EpointActivityBase5 eab;

	public int TaskId;
	public Thread t;
	/**
	 * A Handler built without a Looper binds to the constructing thread, so the task must be
	 * created on the UI thread for refreshMain to run there.
	 */
	public Handler handler = new Handler();
	private Map<String, Object> params;

	public EpointTask5(EpointActivityBase5 btn, Map<String, Object> params,
			int taskId) {
		eab = btn;
		this.params = params;
		TaskId = taskId;
		t = new Thread(this);
		// The thread starts inside the constructor, so executeInSubThread can run before a
		// subclass constructor has finished.
		t.start();
	}

	@Override
	public void run() {
		executeInSubThread(params);
	}

	/***
	 * 在主线程中调用refreshMain()，传递返回值
	 */
	public void postRefresh(final Object returnValue) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// TaskId lets one owner tell apart results from several tasks.
				eab.refreshMain(TaskId, returnValue);
			}
		});
	}

	/***
	 * 耗时操作放在子线程中完成，完成后调用postRefresh()方法，就会告诉主线程子线程已经完结，主线程执行refreshMain()逻辑
	 */
	public  abstract void executeInSubThread(Map<String, Object> params);

}
