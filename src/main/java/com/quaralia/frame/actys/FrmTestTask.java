/*
 * Simulated task whose execute blocks the calling thread for 2000 ms and then returns null; if the
 * sleep is interrupted, it prints the stack trace and still returns null.
 */
package com.quaralia.frame.actys;

import com.quaralia.frame.core.task.EpointTask;
import com.quaralia.frame.core.task.EpointTaskResponse;
import com.quaralia.frame.core.task.IEpointTaskCallback;

public class FrmTestTask extends EpointTask {

	public FrmTestTask(IEpointTaskCallback callback, int taskId) {
		super(callback, taskId);
	}

	@Override
	public EpointTaskResponse execute() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

}
