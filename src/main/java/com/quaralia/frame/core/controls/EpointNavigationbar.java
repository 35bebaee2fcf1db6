/*
 * Wraps the views of a navigation bar layout found inside a given root view. It gives callers a
 * getter for each part, plus shortcuts to set the title, the right-side text, the back and right
 * images, and their click handlers. All lookups happen once in the constructor, and the setters
 * then act on the cached views.
 */
package com.quaralia.frame.core.controls;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.frame.core.res.ResManager;

/**
 * 导航栏控件
 */
public class EpointNavigationbar {
	/**
	 * Container for caller-supplied content placed inside the bar.
	 */
	private FrameLayout customLayout;
	private ImageView backItem;
	private ImageView rightItem;
	private TextView titleItem;
	private TextView rightTextItem;
	private RelativeLayout navigationBar;

	/**
	 * Each view is looked up once by name through ResManager. If the layout lacks one of
	 * these ids, that field stays null and its getter returns null.
	 */
	public EpointNavigationbar(View rootView) {
		this.navigationBar = (RelativeLayout) rootView
				.findViewById(ResManager.getIdInt("navBar"));
		this.backItem = (ImageView) rootView
				.findViewById(ResManager.getIdInt("navBackItem"));
		this.titleItem = (TextView) rootView
				.findViewById(ResManager.getIdInt("navTitleItem"));
		this.customLayout = (FrameLayout) rootView
				.findViewById(ResManager.getIdInt("navCustom"));
		this.rightTextItem = (TextView) rootView
				.findViewById(ResManager.getIdInt("navRightTextItem"));
		this.rightItem = (ImageView) rootView
				.findViewById(ResManager.getIdInt("navRightItem"));
	}

	public ImageView getBackItem() {
		return this.backItem;
	}

	public ImageView getRightItem() {
		return this.rightItem;
	}

	public TextView getTitleItem() {
		return this.titleItem;
	}

	public FrameLayout getCustomLayout() {
		return this.customLayout;
	}

	public TextView getRightTextItem() {
		return this.rightTextItem;
	}

	public RelativeLayout getNavigationBar() {
		return this.navigationBar;
	}

	/**
	 * Each call replaces the view's previous click listener. The clicked View is dropped, and the
	 * listener is called with no arguments.
	 */
	public void setRightItemListener(final EpointNavigationbar.RightItemListener listener) {
		this.rightItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onClick();
			}
		});
	}

	/**
	 * Same wrapping as setRightItemListener, here for the right-hand text.
	 */
	public void setRightTextItemListener(final EpointNavigationbar.RightTextItemListener listener) {
		this.rightTextItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onClick();
			}
		});
	}

	public void setBackItemListener(final EpointNavigationbar.BackItemListener listener) {
		this.backItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onClick();
			}
		});
	}

	public void setRightTextItemText(CharSequence text) {
		this.rightTextItem.setText(text);
	}

	public void setTitle(CharSequence text) {
		this.titleItem.setText(text);
	}

	public void setRightItemImage(int resId) {
		this.rightItem.setImageResource(resId);
	}

	public void setBackItemImage(int resId) {
		this.backItem.setImageResource(resId);
	}

	/**
	 * Three identical no-argument interfaces, one for each clickable item.
	 */
	public static abstract interface BackItemListener {
		public abstract void onClick();
	}

	public static abstract interface RightItemListener {
		public abstract void onClick();
	}

	public static abstract interface RightTextItemListener {
		public abstract void onClick();
	}
}
