/*
 * An ImageView that changes its own transparency to show the pressed state, without a separate
 * pressed drawable.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 导航栏上的图片按钮，按下时变暗。
 */
public class NbImageView extends ImageView {

	public NbImageView(Context context) {
		super(context);
	}

	public NbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Alpha is half while pressed and full again on release. It applies to the whole view,
		// including any background.
		setAlpha(pressed ? 0.5f : 1f);
	}
}
