/*
 * Builds a centred row with a small spinner and a grey loading text in code, without a layout
 * resource.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的"加载更多"提示，作为ListView的footer使用。
 */
public class ListFootLoadView extends LinearLayout {

	public ListFootLoadView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// Twelve density-independent pixels above and below, for example 24 pixels at density 2.
		int padding = (int) (12 * density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setPadding(0, padding, 0, padding);

		// The small progress bar style keeps the spinner about the size of the text line.
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar);

		TextView tvHint = new TextView(context);
		tvHint.setText("正在加载...");
		tvHint.setTextColor(Color.GRAY);
		// Eight density-independent pixels on the left separate the text from the spinner.
		tvHint.setPadding((int) (8 * density), 0, 0, 0);
		addView(tvHint);
	}
}
