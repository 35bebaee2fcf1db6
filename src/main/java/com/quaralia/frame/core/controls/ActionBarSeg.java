/*
 * Builds a segmented control of equally sized, transparent buttons laid over a second row of
 * views, where only the view at defaultIndex carries the indicator background. The constructor
 * only stores its arguments. The chained setters for size, gap and text must come before create,
 * which reads them to build both rows and at once reports defaultIndex to the callback. A click
 * finds the button's index, slides the indicator by whole button-plus-gap steps, recolours the
 * buttons and reports the new index.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.frame.core.res.ResManager;
import com.quaralia.frame.core.utils.DensityUtil;

/**
 * 对actionbar头部的分段控制的改造
 *
 */
public class ActionBarSeg extends RelativeLayout implements View.OnClickListener {

	/**
	 * 需要生成的按钮的标题
	 */
	private String[] titles;

	/**
	 * 当前页面的索引
	 */
	private int nowIndex;

	/** 按钮的宽度 */
	private int buttonWidthPX = 65;

	/** 按钮的高度 */
	private int buttonHeightPX = 30;

	/** 按钮的间隔 */
	private int buttonGapPX = 10;

	/** 按钮文字的字号 */
	private float textSize = 14;

	/** 按钮文字的颜色 */
	private int textColor = Color.WHITE;

	/**
	 * Index selected at creation; it is reported to the callback, highlighted and given the
	 * indicator.
	 */
	private int defaultIndex;

	private int resId;

	/** 承载所有按钮的容器 */
	private LinearLayout linearLayout;

	/**
	 * The indicator view; it stays in its laid-out place and only its drawing is shifted by the
	 * animation, which fillAfter holds at the end position.
	 */
	private View vTrans;
	// 改变后的X
	private float toX;
	// 改变前的X
	private float fromX;

	/** 上下文 */
	private Context context;

	/** 行为接口 */
	private SegActionCallBack action;

	public ActionBarSeg(Context context, SegActionCallBack action, String[] titles, int resId, int defaultIndex) {
		super(context);
		this.context = context;
		this.action = action;
		this.titles = titles;
		this.defaultIndex = defaultIndex;
		this.resId = resId;
	}

	public ActionBarSeg create() {
		int num = titles.length;
		// 定义要使用的参数
		// --------------------
		final int bWidth = (int) DensityUtil.dip2px(context, buttonWidthPX);
		final int bHeight = (int) DensityUtil.dip2px(context, buttonHeightPX);
		final int bGap = (int) DensityUtil.dip2px(context, buttonGapPX);

		// --------------------

		// 布局管理器
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);

		LinearLayout llTrans = new LinearLayout(context);
		llTrans.setOrientation(LinearLayout.HORIZONTAL);
		llTrans.setGravity(Gravity.CENTER);
		for (int i = 0; i < num; i++) {
			LayoutParams transLayoutParams = new LayoutParams(bWidth, bHeight);
			View transView = new View(context);
			transView.setPadding(0, 0, 0, 0);
			if (i != defaultIndex) {
				transLayoutParams.setMargins(bGap, 0, 0, 0);
				transView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				transView.setBackgroundResource(resId);
				vTrans = transView;
			}
			transView.setLayoutParams(transLayoutParams);
			llTrans.addView(transView);
		}
		LayoutParams ltParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ltParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(llTrans, ltParams);

		for (int i = 0; i < num; i++) {
			// 新的按钮
			LayoutParams layoutParams = new LayoutParams(bWidth, bHeight);

			// 按钮定义
			Button button = new Button(context);
			button.setPadding(0, 0, 0, 0);
			if (i != 0) {
				layoutParams.setMargins(bGap, 0, 0, 0);
			}
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(this);
			button.setLayoutParams(layoutParams);
			button.setTextColor(textColor);
			// 字号,scaledPixels(SP)
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			button.setGravity(Gravity.CENTER);

			// 按钮的文字
			button.setText(titles[i]);

			// 放入布局管理器
			linearLayout.addView(button);
		}
		this.addView(linearLayout, ltParams);
		nowIndex = defaultIndex;
		// The callback fires from inside create, before the highlight is applied.
		action.segAction(defaultIndex);
		setHighLightColor(linearLayout.getChildAt(nowIndex));
		return this;
	}

	/**
	 * 设置高亮的颜色
	 * 
	 * @param view
	 */
	private void setHighLightColor(View view) {
		Button textView = (Button) view;
		textView.setTextColor(getResources().getColor(ResManager.getColorInt("nav_bar_text")));
	}


	@Override
	public void onClick(View v) {
		// Matches by view identity; the index found is the button's position in the row.
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			if (v == linearLayout.getChildAt(i)) {
				clickAction(i);
			}
		}
	}

	/**
	 * 按下了不同的页面
	 * 
	 * @param index
	 */
	public void clickAction(int index) {
		// 改变后的X位置
		toX = fromX + (index - nowIndex) * moveLength();
		// 执行移动动画
		trans(200, fromX, toX);
		// 移动后变为初始位置
		fromX = toX;
		// toX above is a relative offset. From index 0 to 2 with the default 65 and 10 dp and a
		// density of 2, moveLength is 150 px, so toX = 0 + 2 * 150 = 300. trans reads fromX and
		// toX from the fields, so toX must be set before it and fromX moved after it. Clicking the
		// current index gives a zero move but still recolours and reports.
		nowIndex = index;
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View view = linearLayout.getChildAt(i);
			// Only the selected button gets nav_bar_text. All others are reset to textColor.
			if (index == i) {
				setHighLightColor(view);
			} else {
				((Button) view).setTextColor(textColor);
			}
		}
		action.segAction(index);
	}

	/**
	 * 控制滑块移动的位移长度
	 * 
	 * @return
	 */
	private float moveLength() {
		// Cast to int after conversion, so each step is a whole number of pixels.
		return (int) DensityUtil.dip2px(context, buttonGapPX + buttonWidthPX);
	}

	/**
	 * 设置字号
	 * 
	 * @param textSize
	 */
	public ActionBarSeg setTextSize(float textSize) {
		this.textSize = textSize;
		return this;
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param color
	 */
	public ActionBarSeg setTextColor(int color) {
		// Only buttons that are not highlighted pick this up, and only at create or on the next
		// click.
		this.textColor = color;
		return this;
	}

	private void trans(long duration, float x, float y) {
		TranslateAnimation trans = new TranslateAnimation(fromX, toX, 0, 0);
		// Moves horizontally only; LinearInterpolator gives a constant speed over the duration.
		trans.setInterpolator(new LinearInterpolator());
		trans.setDuration(duration);
		trans.setFillAfter(true);
		vTrans.startAnimation(trans);
	}

	public ActionBarSeg setButtonWidthPX(int buttonWidthPX) {
		this.buttonWidthPX = buttonWidthPX;
		return this;
	}

	public ActionBarSeg setButtonHeightPX(int buttonHeightPX) {
		this.buttonHeightPX = buttonHeightPX;
		return this;
	}

	public ActionBarSeg setButtonGapPX(int buttonGapPX) {
		this.buttonGapPX = buttonGapPX;
		return this;
	}

}
