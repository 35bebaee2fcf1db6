/*
 * Keeps a single config key that records whether the intro screen has been shown, and opens that
 * screen. It also decodes image resources cheaply. Callers check isFirstOpenApp, open the intro,
 * and call setOpend to record it.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAIntroActivity;

/**
 * 引导页：首次打开应用时显示一次，是否已显示记在配置中。
 */
public class MOAIntroAction {

	/**
	 * 配置键：引导页已显示为 "1"
	 */
	private static final String IntroOpened = "MOAConfigKeys_IntroOpened";

	public static boolean isFirstOpenApp() {
		// Any stored value other than "1", including none at all, counts as a first open.
		return !"1".equals(FrmDBService.getConfigValue(IntroOpened));
	}

	public static void openIntroPage(Activity activity) {
		activity.startActivity(new Intent(activity, MOAIntroActivity.class));
	}

	/**
	 * 记下引导页已显示
	 */
	public static void setOpend() {
		FrmDBService.setConfigValue(IntroOpened, "1");
	}

	/**
	 * 读取图片资源，按 RGB_565 解码以省内存（调用者负责 recycle）
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes two bytes per pixel and has no alpha channel, so transparent parts of the
		// image are lost.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}
}
