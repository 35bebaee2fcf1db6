/*
 * Draws the 27 index letters in equal vertical slots and turns touch positions into slot indexes.
 * The state field choose links touch handling and drawing: touches update it and call invalidate,
 * and onDraw colours that slot. The listener and the hint TextView are optional; each is used only
 * when it has been set.
 */
package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的 A-Z 字母索引条。按下或滑过某个字母时通知监听者，并在提示 TextView 中显示该字母，抬起后隐藏提示。
 */
public class SideBar extends View {

	/**
	 * There are 27 entries with "#" last, which matches the order PinyinComparator gives to
	 * contacts.
	 */
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView textDialog;
	/**
	 * Index of the highlighted letter, or -1 when no finger is on the bar.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示当前字母的提示框
	 */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal share of the height; for example, a 540 px tall view gives 20
		// px per letter.
		float singleHeight = getHeight() / (float) letters.length;
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The text is 70% of the smaller of the slot height and the view width, so letters fit
		// both in a tall, narrow bar and in a short, wide one.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.7f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			float x = width / 2f - paint.measureText(letters[i]) / 2f;
			// drawText takes a baseline, so each letter sits at the bottom of its own slot.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps the touch height to a slot. For example, y = 100 in a 540 px view gives (int)(100 /
		// 540 * 27) = 5, which is "F".
		int c = (int) (event.getY() / getHeight() * letters.length);
		// Release or cancel always clears the highlight and hides the hint, whatever the position.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// The callback fires only when the slot changes, so sliding within one letter does not
		// repeat it. Positions outside 0 to 26 are ignored.
		if (c != choose && c >= 0 && c < letters.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			if (textDialog != null) {
				textDialog.setText(letters[c]);
				textDialog.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		// Every event is consumed, so the bar keeps receiving the move events of a gesture that
		// started on it.
		return true;
	}

	/**
	 * 触摸的字母改变时回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
