package com.quaralia.frame.application;

import android.os.Looper;

import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.app.EpointBaseApplication;
import com.quaralia.mobileim.utils.EmojDataUtils;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FrmApplication extends EpointBaseApplication {

	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Installed as the default handler in onCreate. It prints the stack trace. An exception of the
	 * main thread, whose looper it has ended, is then passed on to the earlier default handler.
	 */
	Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			throwable.printStackTrace();
			if (thread == Looper.getMainLooper().getThread() && defaultHandler != null) {
				defaultHandler.uncaughtException(thread, throwable);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化主题
		ThemeConfig.initDefaultTheme();
		// Universal image Loader 全局配置
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		// Initialised once at process start, because ImageLoader must be initialised before any
		// display call through getInstance().
		ImageLoader.getInstance().init(config);
		// 设置未捕获异常处理器函数
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);

		// 设置语音识别appid
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");

		EmojDataUtils.getInstance().initEmoticons();
	}

}
