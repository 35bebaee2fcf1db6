/*
 * Registers the application object as the global Context as soon as the application is created.
 */
package com.quaralia.frame.core.app;

import android.app.Application;

/**
 * 应用基类，创建时登记全局Context，之后AppUtil、ResManager即可使用。
 */
public class EpointBaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs before any activity starts, so code using AppUtil.getApplicationContext sees a
		// non-null value from then on.
		AppUtil.applicationContext = this;
	}
}
