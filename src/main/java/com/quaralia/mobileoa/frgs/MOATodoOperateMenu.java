/*
 * Shows a small popup with two buttons near an anchor view and reports the pressed button to an
 * IconClickListener: 0 for the step button, 1 for the attach button. The popup is inflated on the
 * first show and then reused. show, dismiss and showOrDismiss open or close it, and a button click
 * dismisses it before calling back. isShowing reads the popup without a null check, so it must not
 * be called before show has run once.
 */
package com.quaralia.mobileoa.frgs;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.utils.DensityUtil;

public class MOATodoOperateMenu implements View.OnClickListener {
	/**
	 * Button fields are filled only when show inflates the popup. Before that they are null, so
	 * onClick cannot match them.
	 */
	Button btn_step, btn_attach;
	View anchor;
	PopupWindow pop;
	Activity activity;
	/**
	 * Only the length of titles is read; no title text is put on the buttons.
	 */
	String[] titles;
	IconClickListener iconClickListener;

	public MOATodoOperateMenu(Activity activity, View anchor,
			String[] titles, IconClickListener iconClickListener) {
		this.activity = activity;
		this.anchor = anchor;
		this.titles = titles;
		this.iconClickListener = iconClickListener;
		// Both are pixel offsets for show: itemHeight is 10dp and heigt is 5dp at the activity's
		// screen density.
		this.itemHeight = DensityUtil.dip2px(activity, 10);
		this.heigt = DensityUtil.dip2px(activity, 5);
	}

	int itemHeight, heigt;

	public void show() {
		if (pop == null) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.moa_todo_pop, null);
			btn_attach = (Button) view.findViewById(R.id.btn_operatemenu_attach);
			btn_step = (Button) view.findViewById(R.id.btn_operatemenu_step);
			btn_attach.setOnClickListener(this);
			btn_step.setOnClickListener(this);
			// With exactly one title the attach button is hidden. INVISIBLE still keeps its space
			// in the layout, so the popup size does not change.
			if (titles.length == 1) {
				btn_attach.setVisibility(View.INVISIBLE);
			} else {
				btn_attach.setVisibility(View.VISIBLE);
			}
			// The last argument makes the popup focusable, so it takes key and touch input while
			// open.
			pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			pop.setTouchable(true);
			Drawable drawable = new BitmapDrawable();
			pop.setBackgroundDrawable(drawable);
		}
		Log.i("Anchor", anchor.getWidth() + ";" + anchor.getHeight());
		Log.i("Popup", pop.getWidth() + ";" + pop.getHeight());
		// Only a closed popup is placed, so repeated show calls do not move one already open.
		// Example at density 2: itemHeight is 20px and heigt is 10px. An anchor at (40, 900) in
		// the window puts the popup's top-left at (50, 700), 100dp above the anchor.
		if (!pop.isShowing()) {
			int[] location = new int[2];
			anchor.getLocationInWindow(location);
			Log.i("Location", location[0] + ";" + location[1]);
			pop.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + heigt,
					location[1] - itemHeight * 10);
		}
	}

	public void dismiss() {
		// Calling dismiss before show is a no-op instead of a crash.
		if(pop==null)return;
		if (pop.isShowing()) {
			pop.dismiss();
		}
	}

	public boolean isShowing() {
		return pop.isShowing();
	}

	public void showOrDismiss() {
		// Checking pop for null first lets the first call reach show without calling isShowing on
		// a null popup.
		if (pop == null || !isShowing()) {
			show();
		} else {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The popup is closed before the listener runs, so whatever the listener opens does not
		// appear under an open popup.
		dismiss();
		if (v == btn_attach) {
			iconClickListener.iconClick(1);
		} else if (v == btn_step) {
			iconClickListener.iconClick(0);
		}
	}
}
