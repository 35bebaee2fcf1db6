/*
 * Wraps the three EpointToast display calls so callers can pass a message without checking it for
 * null first.
 */
package com.quaralia.frame.core.utils;

import android.content.Context;

import com.quaralia.frame.core.controls.EpointToast;

/**
 * 提示消息方法封装
 */
public class ToastUtil {

	public static void toastShort(Context context,String msg){
		// A null msg shows nothing, while an empty string is still passed on to EpointToast.
		if(msg != null){
			EpointToast.showShort(context, msg);
		}
	}

	public static void toastLong(Context context,String msg){
		if(msg != null){
			EpointToast.showLong(context, msg);
		}
	}

	public static void toastWorning(Context context,String msg){
		if(msg != null){
			EpointToast.showWorning(context, msg);
		}
	}
}
