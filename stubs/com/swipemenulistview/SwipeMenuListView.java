/* Stand-in for the swipe-menu ListView library's SwipeMenuListView: a ListView whose rows slide left under the finger to show menu buttons. */
package com.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows carry a swipe menu built by the menu creator. Dragging a row left reveals
 * its buttons; released past half the menu width it stays open, otherwise it closes. A tap on a
 * button closes the row and calls the menu listener with the adapter position, the row's menu and
 * the button index. Only one row is open at a time; a touch outside the open menu closes it.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;
	/** The gesture closed the open row and is consumed to its end. */
	private static final int TOUCH_CLOSING = 3;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;

	private final int touchSlop;
	private long gestureDownTime = -1;
	private float downX;
	private float downY;
	private int touchState = TOUCH_NONE;
	private MenuRow touchRow;
	private int startOffset;
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.swipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (startTouch(ev))
				return true;
			break;
		case MotionEvent.ACTION_MOVE:
			trackMove(ev);
			if (touchState == TOUCH_SWIPE)
				return true;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && startTouch(ev))
			return true;
		if (touchState == TOUCH_CLOSING)
			return true;
		if (action == MotionEvent.ACTION_MOVE && trackMove(ev)) {
			// The list stops treating this gesture as a press or a scroll.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (touchState == TOUCH_SWIPE) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				endSwipe();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Starts a gesture (once per down event, which both touch methods see). Returns true when the
	 * down closed an open row, so the whole gesture is consumed.
	 */
	private boolean startTouch(MotionEvent ev) {
		if (ev.getDownTime() == gestureDownTime)
			return touchState == TOUCH_CLOSING;
		gestureDownTime = ev.getDownTime();
		downX = ev.getX();
		downY = ev.getY();
		touchState = TOUCH_NONE;
		touchRow = rowAt((int) downX, (int) downY);
		if (openRow != null) {
			if (touchRow != openRow || downX < openRow.getWidth() + openRow.offset) {
				openRow.setOffset(0);
				openRow = null;
				touchRow = null;
				touchState = TOUCH_CLOSING;
				return true;
			}
		}
		startOffset = touchRow == null ? 0 : touchRow.offset;
		return false;
	}

	/** Follows a move; returns true when this move starts a swipe. */
	private boolean trackMove(MotionEvent ev) {
		float dx = ev.getX() - downX;
		boolean started = false;
		if (touchState == TOUCH_NONE && touchRow != null && touchRow.menuWidth > 0) {
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				touchState = TOUCH_SCROLL;
			} else if (Math.abs(dx) > touchSlop) {
				touchState = TOUCH_SWIPE;
				started = true;
				ViewParent parent = getParent();
				if (parent != null)
					parent.requestDisallowInterceptTouchEvent(true);
				if (swipeListener != null)
					swipeListener.onSwipeStart(touchRow.position);
			}
		}
		if (touchState == TOUCH_SWIPE)
			touchRow.setOffset(startOffset + (int) dx);
		return started;
	}

	private void endSwipe() {
		MenuRow row = touchRow;
		// Unlike the library, the row jumps at once to fully open or closed, and only the drag
		// distance decides which. The library animates this with a Scroller and also opens the
		// menu on a fast fling.
		boolean open = row.offset < -row.menuWidth / 2;
		row.setOffset(open ? -row.menuWidth : 0);
		openRow = open ? row : null;
		touchState = TOUCH_NONE;
		if (swipeListener != null)
			swipeListener.onSwipeEnd(row.position);
	}

	private MenuRow rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION)
			return null;
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	private void menuItemClicked(MenuRow row, int index) {
		row.setOffset(0);
		if (openRow == row)
			openRow = null;
		if (menuItemClickListener != null)
			menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
	}

	/**
	 * A list row: the adapter's view, and to its right the menu buttons, both shifted left by the
	 * swipe offset.
	 */
	private class MenuRow extends ViewGroup {

		final SwipeMenu menu;
		final LinearLayout menuView;
		final int menuWidth;
		View content;
		int position;
		/** From -menuWidth (open) to 0 (closed). */
		int offset;

		MenuRow(Context context, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			int width = 0;
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				menuView.addView(createButton(context, item, i),
						new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
				width += item.width;
			}
			menuWidth = width;
			addView(menuView);
		}

		private View createButton(Context context, SwipeMenuItem item, final int index) {
			LinearLayout button = new LinearLayout(context);
			button.setOrientation(LinearLayout.VERTICAL);
			button.setGravity(Gravity.CENTER);
			button.setBackground(item.background);
			if (item.icon != null) {
				ImageView icon = new ImageView(context);
				icon.setImageDrawable(item.icon);
				button.addView(icon);
			}
			if (item.title != null) {
				TextView title = new TextView(context);
				title.setText(item.title);
				title.setGravity(Gravity.CENTER);
				if (item.titleSize > 0)
					title.setTextSize(item.titleSize);
				title.setTextColor(item.titleColor);
				button.addView(title);
			}
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					menuItemClicked(MenuRow.this, index);
				}
			});
			return button;
		}

		void setContent(View view) {
			if (view == content)
				return;
			if (content != null)
				removeView(content);
			content = view;
			addView(view, 0);
		}

		void setOffset(int value) {
			offset = Math.max(-menuWidth, Math.min(0, value));
			placeChildren();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			LayoutParams lp = content.getLayoutParams();
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
			content.measure(widthMeasureSpec, childHeightSpec);
			int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		private void placeChildren() {
			int width = getWidth();
			int height = getHeight();
			content.layout(offset, 0, offset + width, height);
			menuView.layout(width + offset, 0, width + offset + menuWidth, height);
		}
	}

	/** Wraps each of the adapter's row views in a MenuRow. */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			if (row == null) {
				// The menu is created without the row's view type. The library sets it from
				// getItemViewType, so a creator there can build a different menu for each type.
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null)
					menuCreator.create(menu);
				row = new MenuRow(getContext(), menu);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
			} else {
				// A reused row starts closed.
				if (openRow == row)
					openRow = null;
				row.setOffset(0);
			}
			row.setContent(adapter.getView(position, row.content, parent));
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
