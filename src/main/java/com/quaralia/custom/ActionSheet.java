/*
 * Builds a bottom-anchored menu as a plain Dialog with one vertical panel of buttons. Items
 * collect through addItems in call order. showMenu reads colours from the theme, lays out one
 * button per item and then a cancel button, and opens a new dialog. Each item's click handler
 * dismisses the dialog and reports the item's position to the listener.
 */
package com.quaralia.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaralia.frame.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从屏幕底部弹出的菜单：若干选项加一个取消按钮。
 * 颜色取自宿主主题的 actionSheetStyle（宿主先 setTheme(R.style.ActionSheetStyleIOS7)），未设置时用 ActionSheetIOS7。
 */
public class ActionSheet {

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private Context context;

	private String cancelButtonTitle = "取消";

	/**
	 * Menu titles in the order they were added; positions reported to the listener index into this
	 * list.
	 */
	private List<String> items = new ArrayList<String>();

	private MenuItemClickListener itemClickListener;

	private boolean cancelableOnTouchOutside;

	/**
	 * Replaced on every showMenu call; the click handlers dismiss whatever dialog this field holds
	 * when they run.
	 */
	private Dialog dialog;

	public ActionSheet(Context context) {
		this.context = context;
	}

	public void setCancelButtonTitle(String title) {
		this.cancelButtonTitle = title;
	}

	public void addItems(String... titles) {
		Collections.addAll(items, titles);
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** 点击菜单以外的区域是否关闭菜单 */
	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		this.cancelableOnTouchOutside = cancelable;
	}

	public void showMenu() {
		// The theme's actionSheetStyle attribute picks the style; if the theme does not set it,
		// the ActionSheetIOS7 style supplies the values instead.
		TypedArray a = context.obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle,
				R.style.ActionSheetIOS7);
		// The literal defaults below apply only when neither the theme style nor ActionSheetIOS7
		// defines the attribute.
		int background = a.getColor(R.styleable.ActionSheet_actionSheetBackground, 0);
		int itemColor = a.getColor(R.styleable.ActionSheet_actionSheetItemColor, 0xFFFFFFFF);
		int itemTextColor = a.getColor(R.styleable.ActionSheet_actionSheetItemTextColor, 0xFF007AFF);
		int cancelTextColor = a.getColor(R.styleable.ActionSheet_actionSheetCancelTextColor, 0xFF007AFF);
		// The TypedArray must be recycled, so every colour is read before this point.
		a.recycle();

		float density = context.getResources().getDisplayMetrics().density;
		// Eight density-independent pixels, for example 16 pixels at density 2.
		int margin = (int) (8 * density);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(background);
		panel.setPadding(margin, margin, margin, margin);

		for (int i = 0; i < items.size(); i++) {
			// A final copy of the index is captured by the click handler; it matches the item's
			// place in items.
			final int position = i;
			Button item = createButton(items.get(i), itemColor, itemTextColor);
			// A one-pixel gap between items works as the separator.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The first item gets no top gap, so only the panel padding sits above it.
			lp.topMargin = i == 0 ? 0 : 1;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the menu before the listener runs, so the listener can open another
					// dialog without this one still on screen.
					dialog.dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			});
			panel.addView(item, lp);
		}

		// The cancel button only closes the menu; the listener is not told.
		Button cancel = createButton(cancelButtonTitle, itemColor, cancelTextColor);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A full margin separates the cancel button from the items, a wider gap than the one-pixel
		// item gaps.
		lp.topMargin = margin;
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		panel.addView(cancel, lp);

		dialog = new Dialog(context, R.style.ActionSheetDialog);
		dialog.setContentView(panel);
		// Touching outside closes the menu only if setCancelableOnTouchMenuOutside(true) was
		// called; the field defaults to false.
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);

		// Full width, at the bottom of the screen.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The width and gravity set here place the dialog flush with the screen bottom at full
		// width.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);

		dialog.show();
	}

	/**
	 * Shared look for item and cancel buttons. setAllCaps(false) keeps titles as written, and the
	 * size of 16 is in scaled pixels.
	 */
	private Button createButton(String text, int color, int textColor) {
		Button button = new Button(context);
		button.setText(text);
		button.setAllCaps(false);
		button.setTextSize(16);
		button.setTextColor(textColor);
		button.setBackgroundColor(color);
		return button;
	}
}
