/*
 * Wraps the status area of the base layout, an icon and a text line, behind setters and show/hide
 * calls.
 */
package com.quaralia.frame.core.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * 基础布局里的状态/错误页面：一个图标加一行说明，默认隐藏。
 */
public class EpointStatusItem {

	private View statusLayout;

	private ImageView ivStatus;

	private TextView tvStatus;

	/**
	 * The root must contain statusLayout, statusIcon and statusInfo; they are looked up once here.
	 */
	public EpointStatusItem(View root) {
		statusLayout = root.findViewById(R.id.statusLayout);
		ivStatus = (ImageView) root.findViewById(R.id.statusIcon);
		tvStatus = (TextView) root.findViewById(R.id.statusInfo);
	}

	/**
	 * Changes only the icon. Nothing becomes visible until show() is called.
	 */
	public void setStatusIcon(int resId) {
		ivStatus.setImageResource(resId);
	}

	public void setStatusInfo(String info) {
		tvStatus.setText(info);
	}

	/**
	 * Only the status area is shown; hiding the content is the caller's job, as
	 * BaseActivity.showStatus does.
	 */
	public void show() {
		statusLayout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		statusLayout.setVisibility(View.GONE);
	}
}
