/*
 * Shows a toast whose message sits in a custom layout with a chosen background drawable. If
 * building the custom toast throws, it falls back to a plain system toast. Callers use the static
 * show helpers, while the private constructor does the work.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.frame.core.res.ResManager;

/**
 * 显示提示信息
 */
public class EpointToast {

    private EpointToast(Context context, CharSequence text, int duration, int drawable){
    	// Null text or a null context shows nothing.
    	if (text != null && context != null) {
    		try {
    			this.context = context;
    			Toast toast = new Toast(context);
    			LayoutInflater layoutInflater = LayoutInflater.from(context);
    			View layout = layoutInflater.inflate(ResManager.getLayoutInt("frm_toast"), null);
    			TextView txtv = (TextView) layout.findViewById(ResManager.getIdInt("messageItem"));
    			txtv.setBackgroundResource(drawable);
    			txtv.setText(text);
    			toast.setDuration(duration);
    			toast.setView(layout);
    			toast.show();
    		} catch (Exception e) {
    			Toast.makeText(context, text, duration).show();
    		}
    	}
    }
    
    public Context context;
    public static void show(Context context, CharSequence text, int duration , int drawable){
      if(text!=null){
        new EpointToast( context, text, duration, drawable);
    }
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT, ResManager.getDrawableInt("toastbg"));
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG, ResManager.getDrawableInt("toastbg"));
    }


    /**
     * Same short duration as showShort, but with the toastworningbg drawable as background.
     */
    public static void showWorning(Context context, CharSequence text){
        show(context, text, Toast.LENGTH_SHORT, ResManager.getDrawableInt("toastworningbg"));
    }

}
