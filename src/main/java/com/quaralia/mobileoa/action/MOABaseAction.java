/*
 * Holds the activity for subclass actions and offers a log helper that writes to logcat and
 * storage on a fresh thread.
 */
package com.quaralia.mobileoa.action;

import android.util.Log;

import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.log.LogUtil;

public class MOABaseAction {
	public BaseActivity activity;

	public MOABaseAction(BaseActivity activity) {
		this.activity = activity;
	}

    /**
     * The lock covers only starting the thread, so the log writes themselves can interleave.
     */
    public static synchronized void writeLogThread(final String tip, final String message) {
        new Thread(new Runnable() {
            public void run() {
                Log.i("tracy", tip + message);
                LogUtil.Log2Storage(tip + message);
            }
        }).start();
    }
}
