/* Stand-in for the iOS-style ToggleButton library's ToggleButton: a switch view that flips on a tap and reports the new state. */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An iOS-style switch: a rounded track, green when on, with a round knob at the left (off) or
 * right (on). A tap flips it and calls the OnToggleChanged listener. The state is mirrored in the
 * view's selected state, so isSelected() tells whether it is on.
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int ON_COLOR = Color.parseColor("#4EBB7F");
	private static final int OFF_BORDER_COLOR = Color.parseColor("#DADBDA");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean toggleOn;
	private OnToggleChanged listener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	/** Switches on without calling the listener. */
	public void setToggleOn() {
		setState(true);
	}

	@Override
	public boolean performClick() {
		setState(!toggleOn);
		if (listener != null)
			listener.onToggle(toggleOn);
		return super.performClick();
	}

	private void setState(boolean on) {
		toggleOn = on;
		setSelected(on);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float border = Math.max(1, h / 15);
		float radius = h / 2;
		rect.set(left, top, left + w, top + h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(toggleOn ? ON_COLOR : OFF_BORDER_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (!toggleOn) {
			rect.inset(border, border);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(rect, radius - border, radius - border, paint);
		}
		float knobRadius = radius - border;
		float cx = toggleOn ? left + w - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(border / 2);
		paint.setColor(OFF_BORDER_COLOR);
		canvas.drawCircle(cx, top + radius, knobRadius, paint);
	}
}
