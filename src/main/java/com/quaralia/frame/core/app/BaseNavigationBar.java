/*
 * Looks up the navigation bar's views in the base layout once and keeps them as public fields for
 * pages to change directly. Clicks on back, the right icon and the right text go to this object,
 * which forwards them to the NBBarAction passed in. That action is typically the hosting page.
 */
package com.quaralia.frame.core.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * 基础布局顶部的导航栏：返回、标题、自定义区域、右侧图标/文字按钮。
 * 返回按钮默认显示；右侧按钮、左侧自定义区域默认隐藏，由页面自行显示。
 */
public class BaseNavigationBar implements View.OnClickListener {

	/**
	 * 导航栏按钮的响应
	 */
	public interface NBBarAction {
		void onNBBack();

		void onNBRight();
	}

	/** 导航栏本身（navBar），例如用作弹窗的上边界 */
	public View root;

	public ImageView nbBack;

	public ImageView nbRight;

	public TextView nbRightText;

	public TextView nbTitle;

	/** 中间的自定义区域，父布局为RelativeLayout */
	public ViewGroup nbCustomLayout;

	/** 返回按钮右侧的自定义区域 */
	public ViewGroup navLeftCustom;

	/**
	 * Receives every button click; it is fixed at construction.
	 */
	private NBBarAction action;

	/**
	 * @param baseRoot 基础布局的根View
	 * @param action   返回、右侧按钮的响应
	 */
	public BaseNavigationBar(View baseRoot, NBBarAction action) {
		this.action = action;
		// Each id must exist in the view tree passed in, or the field stays null and later calls
		// fail.
		root = baseRoot.findViewById(R.id.navBar);
		nbBack = (ImageView) baseRoot.findViewById(R.id.navBackItem);
		nbRight = (ImageView) baseRoot.findViewById(R.id.navRightItem);
		nbRightText = (TextView) baseRoot.findViewById(R.id.navRightTextItem);
		nbTitle = (TextView) baseRoot.findViewById(R.id.navTitleItem);
		nbCustomLayout = (ViewGroup) baseRoot.findViewById(R.id.navCustom);
		navLeftCustom = (ViewGroup) baseRoot.findViewById(R.id.navLeftCustom);

		// Only these three views get this listener, which is why onClick can send everything that
		// is not nbBack to onNBRight.
		nbBack.setOnClickListener(this);
		nbRight.setOnClickListener(this);
		nbRightText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares view identity, not id, so only the exact back view counts as back.
		if (v == nbBack) {
			action.onNBBack();
		} else {
			// nbRight and nbRightText share one action.
			action.onNBRight();
		}
	}

	public void setNBTitle(String title) {
		nbTitle.setText(title);
	}

	/** 隐藏整个导航栏 */
	public void hide() {
		// Hides the whole bar, including title, buttons and custom areas.
		root.setVisibility(View.GONE);
	}

	/**
	 * 在导航栏中间放入自定义View（如分段控件）。它与标题共用中间位置，所以标题随之隐藏。
	 */
	public void addNBCustomView(View v) {
		nbCustomLayout.addView(v);
		nbCustomLayout.setVisibility(View.VISIBLE);
		// The title is hidden because it shares the middle space with the custom view. Adding more
		// views stacks them in the same container.
		nbTitle.setVisibility(View.GONE);
	}

	public void setNbBackImage(int resId) {
		nbBack.setImageResource(resId);
	}

	/**
	 * Replaces the bar's background with a drawable resource, for example a theme image.
	 */
	public void setNBBackground(int resId) {
		root.setBackgroundResource(resId);
	}
}
