/*
 * Binds tab models to tab views that llTabbar already holds, in the same order. create() sets
 * titles, normal icons and click handling. A click finds the tab's index from its position in
 * llTabbar, redraws every tab's selected or normal state, and then tells the listener.
 */
package com.quaralia.frame.core.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.model.FrmTabIconModel;

/**
 * 底部选项卡。llTabbar里已有每个model一个由frm_tabitem生成的子View，create()把model绑定到这些子View上。
 */
public class FrmTabbar implements View.OnClickListener {

	public interface FrmTabbarListener {
		void tabbarItemClickListener(int index);
	}

	private LinearLayout llTabbar;

	private FrmTabIconModel[] models;

	/**
	 * Colour for the selected tab's title; changeSelectedIcon uses it.
	 */
	private int selectedColor;

	// The title colour set in frm_tabitem, used for unselected tabs.
	private int normalColor;

	private FrmTabbarListener listener;

	public FrmTabbar(LinearLayout llTabbar, FrmTabIconModel[] models) {
		this.llTabbar = llTabbar;
		this.models = models;
	}

	/** 选中项标题的颜色 */
	public void setSelectedColor(int color) {
		this.selectedColor = color;
	}

	public void setTabbarListener(FrmTabbarListener listener) {
		this.listener = listener;
	}

	/**
	 * llTabbar needs at least models.length children, each holding tabTitle and tabIcon, or
	 * getChildAt returns null and the loop fails.
	 */
	public void create() {
		for (int i = 0; i < models.length; i++) {
			View item = llTabbar.getChildAt(i);
			TextView tvTitle = (TextView) item.findViewById(R.id.tabTitle);
			// Overwritten on each pass, so it ends up as the last tab's original title colour. It
			// is read before any tab is painted as selected.
			normalColor = tvTitle.getCurrentTextColor();
			tvTitle.setText(models[i].title);
			((ImageView) item.findViewById(R.id.tabIcon)).setImageResource(models[i].normalIcon);
			item.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener was set on direct children of llTabbar, so indexOfChild finds the clicked
		// tab's position.
		int index = llTabbar.indexOfChild(v);
		// The selection is redrawn before the listener is told, so the listener sees the updated
		// tab bar.
		changeSelectedIcon(index);
		if (listener != null) {
			listener.tabbarItemClickListener(index);
		}
	}

	/** 把index项显示为选中，其余为普通状态 */
	public void changeSelectedIcon(int index) {
		for (int i = 0; i < models.length; i++) {
			View item = llTabbar.getChildAt(i);
			// An index outside 0 to models.length - 1, such as -1, leaves every tab in its normal
			// state.
			boolean selected = i == index;
			((ImageView) item.findViewById(R.id.tabIcon))
					.setImageResource(selected ? models[i].selectedIcon : models[i].normalIcon);
			((TextView) item.findViewById(R.id.tabTitle)).setTextColor(selected ? selectedColor : normalColor);
		}
	}

	/**
	 * 设置角标数字；""或"0"时隐藏角标。
	 */
	public void setItemTipsValue(int index, String tips) {
		TextView tvTips = (TextView) llTabbar.getChildAt(index).findViewById(R.id.tabTips);
		// Only the exact strings "" and "0" hide the badge. A value like "00" is shown as it is.
		if (tips.equals("") || tips.equals("0")) {
			tvTips.setVisibility(View.GONE);
		} else {
			tvTips.setText(tips);
			tvTips.setVisibility(View.VISIBLE);
		}
	}
}
