/* Stand-in for the lock-pattern library's LockPatternActivity: a 3x3 pattern screen that creates a new pattern or checks one. */
package bratania.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A 3x3 pattern screen. A pattern is the cells the finger passed, in order, as the characters
 * '1' to '9' (rows from the top, left to right).
 * <ul>
 * <li>Create: the pattern (at least 4 cells) is drawn twice; when both match the screen returns
 * RESULT_OK with the pattern as a char[] in EXTRA_PATTERN.</li>
 * <li>Compare: a match returns RESULT_OK; after 5 wrong tries it returns result code 2.</li>
 * </ul>
 * Back leaves with RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity {

	/** The pattern: a char[] extra, in the compare request and in the create result. */
	public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".pattern";

	private static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".create_pattern";
	private static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".compare_pattern";
	/** Result code of a comparison that failed MAX_TRIES times. */
	private static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
	private static final int MIN_CELLS = 4;
	private static final int MAX_TRIES = 5;

	private TextView message;
	private PatternView patternView;
	private boolean creating;
	/** Create: the first drawing, waiting for its confirmation. */
	private String firstPattern;
	private int failures;

	public static Intent newIntentToCreatePattern(Context context) {
		return new Intent(ACTION_CREATE_PATTERN, null, context, LockPatternActivity.class);
	}

	public static Intent newIntentToComparePattern(Context context, char[] pattern) {
		Intent intent = new Intent(ACTION_COMPARE_PATTERN, null, context, LockPatternActivity.class);
		intent.putExtra(EXTRA_PATTERN, pattern);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		creating = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
		float density = getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.parseColor("#1E2833"));
		int padding = (int) (24 * density);
		root.setPadding(padding, padding * 2, padding, padding);

		message = new TextView(this);
		message.setTextColor(Color.WHITE);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		message.setGravity(Gravity.CENTER);
		message.setPadding(0, 0, 0, padding);
		root.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		patternView = new PatternView(this);
		root.addView(patternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		message.setText(creating ? "请绘制解锁图案，至少连接" + MIN_CELLS + "个点" : "请绘制解锁图案");
	}

	private void onPatternDrawn(String pattern) {
		if (creating) {
			if (firstPattern == null) {
				if (pattern.length() < MIN_CELLS) {
					message.setText("至少连接" + MIN_CELLS + "个点，请重新绘制");
					patternView.showWrong();
					return;
				}
				firstPattern = pattern;
				message.setText("请再次绘制解锁图案以确认");
				patternView.clear();
			} else if (firstPattern.equals(pattern)) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern.toCharArray()));
				finish();
			} else {
				firstPattern = null;
				message.setText("两次绘制的图案不一致，请重新绘制");
				patternView.showWrong();
			}
		} else {
			char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
			if (Arrays.equals(expected, pattern.toCharArray())) {
				setResult(RESULT_OK);
				finish();
			} else if (++failures >= MAX_TRIES) {
				setResult(RESULT_FAILED);
				finish();
			} else {
				message.setText("图案错误，还可以尝试" + (MAX_TRIES - failures) + "次");
				patternView.showWrong();
			}
		}
	}

	/**
	 * The 3x3 grid. Touching a cell adds it to the pattern (each cell once); lifting the finger
	 * hands the pattern to the activity. A wrong pattern stays drawn in red until the next touch.
	 */
	private class PatternView extends View {

		private final StringBuilder cells = new StringBuilder();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean drawing;
		private boolean wrong;
		private float fingerX;
		private float fingerY;

		PatternView(Context context) {
			super(context);
		}

		void showWrong() {
			wrong = true;
			invalidate();
		}

		void clear() {
			cells.setLength(0);
			wrong = false;
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
					: Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(size, size);
		}

		private float cellSize() {
			return getWidth() / 3f;
		}

		private float centerX(int cell) {
			return (cell % 3 + 0.5f) * cellSize();
		}

		private float centerY(int cell) {
			return (cell / 3 + 0.5f) * cellSize();
		}

		private void addCellAt(float x, float y) {
			float radius = cellSize() * 0.3f;
			for (int i = 0; i < 9; i++) {
				char c = (char) ('1' + i);
				if (cells.indexOf(String.valueOf(c)) < 0 && Math.hypot(x - centerX(i), y - centerY(i)) <= radius)
					cells.append(c);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				clear();
				drawing = true;
				addCellAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++)
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				addCellAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				drawing = false;
				if (cells.length() > 0)
					onPatternDrawn(cells.toString());
				break;
			case MotionEvent.ACTION_CANCEL:
				drawing = false;
				clear();
				break;
			}
			fingerX = event.getX();
			fingerY = event.getY();
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float size = cellSize();
			int color = wrong ? Color.parseColor("#F04B4B") : Color.parseColor("#3DA5F4");
			paint.setStrokeWidth(size / 20);
			// Lines through the chosen cells, and on to the finger while drawing.
			paint.setColor(color);
			for (int i = 1; i < cells.length(); i++) {
				int a = cells.charAt(i - 1) - '1';
				int b = cells.charAt(i) - '1';
				canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
			}
			if (drawing && cells.length() > 0) {
				int last = cells.charAt(cells.length() - 1) - '1';
				canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
			}
			for (int i = 0; i < 9; i++) {
				boolean chosen = cells.indexOf(String.valueOf((char) ('1' + i))) >= 0;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(chosen ? color : Color.WHITE);
				canvas.drawCircle(centerX(i), centerY(i), size / 12, paint);
				if (chosen) {
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(centerX(i), centerY(i), size * 0.3f, paint);
				}
			}
			paint.setStyle(Paint.Style.FILL);
		}
	}
}
