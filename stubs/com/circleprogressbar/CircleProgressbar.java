/* Stand-in for the CircleProgressbar library's view: a progress ring with the percentage written in its middle. */
package com.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the whole circle in the normal border color, the finished share (percent of 360
 * degrees, clockwise from the top) in the finished border color, and optionally "n%" in the
 * middle in the finished color.
 */
public class CircleProgressbar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int normalBorderColor = Color.LTGRAY;
	private int finishedBorderColor = Color.WHITE;
	private boolean textVisible;
	private int percent;

	public CircleProgressbar(Context context) {
		this(context, null);
	}

	public CircleProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNormalBorderColor(int color) {
		normalBorderColor = color;
		invalidate();
	}

	public void setFinishedBorderColor(int color) {
		finishedBorderColor = color;
		invalidate();
	}

	public void setTextVisibility(boolean visible) {
		textVisible = visible;
		invalidate();
	}

	/** 0 to 100; values outside are clamped. */
	public void setPercent(int percent) {
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (60 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float diameter = Math.min(w, h);
		float stroke = Math.max(2, diameter / 15);
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		float r = (diameter - stroke) / 2;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(normalBorderColor);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(finishedBorderColor);
		canvas.drawArc(oval, -90, 360 * percent / 100f, false, paint);
		if (textVisible) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(diameter / 4);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
