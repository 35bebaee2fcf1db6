/*
 * Pages through the emoticon list as grids. The constructor cuts EmojDataUtils' list into pages of
 * PAGE_SIZE entries and gives each page its own grid, adapter and click listener. A tap inserts
 * that emoticon's code at the cursor of the edit text set with setEditText. insert reads editText,
 * so setEditText has to be called before any tap.
 */
package com.quaralia.mobileim.commonview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quaralia.mobileim.adapter.IMChatEmoteAdapter;
import com.quaralia.mobileim.utils.EmojDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情选择面板：可左右翻页，每页一个 7 列 3 行的表情网格（EmojDataUtils.mEmoticons_Zem）。
 * 点击表情把它的代码插入输入框光标处，由 IMEmoticonsEditText 显示为图片。
 */
public class IMEmoteInputView extends ViewPager {

	private static final int COLUMNS = 7;

	/**
	 * 7 columns by 3 rows gives 21 entries per page. For example, 50 emoticons make pages of 21,
	 * 21 and 8.
	 */
	private static final int PAGE_SIZE = COLUMNS * 3;

	private IMEmoticonsEditText editText;

	public IMEmoteInputView(Context context) {
		this(context, null);
	}

	public IMEmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		EmojDataUtils data = EmojDataUtils.getInstance();
		final List<View> pages = new ArrayList<View>();
		// The loop steps one page at a time, and Math.min cuts the last slice short so subList
		// stays in range.
		for (int i = 0; i < data.mEmoticons_Zem.size(); i += PAGE_SIZE) {
			GridView grid = new GridView(context);
			grid.setNumColumns(COLUMNS);
			grid.setAdapter(new IMChatEmoteAdapter(context,
					data.mEmoticons_Zem.subList(i, Math.min(i + PAGE_SIZE, data.mEmoticons_Zem.size())),
					data.mEmoticonsId_p));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid item at that position is cast to String and inserted as the
					// emoticon's code.
					insert((String) parent.getItemAtPosition(position));
				}
			});
			pages.add(grid);
		}
		// Every page view is built up front and kept in pages. The adapter only adds and removes
		// those same views and returns the view itself as the page key, which is why
		// isViewFromObject compares identity.
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setEditText(IMEmoticonsEditText editText) {
		this.editText = editText;
	}

	private void insert(String key) {
		String text = editText.getText().toString();
		int start = editText.getSelectionStart();
		// A negative selection start means no cursor, and the code is then appended at the end.
		if (start < 0) {
			start = text.length();
		}
		// Setting the whole text moves the cursor, so it is placed again right after the inserted
		// code. With "ab", the cursor at 1 and the key "[x]", the text becomes "a[x]b" and the
		// cursor goes to 4.
		editText.setText(text.substring(0, start) + key + text.substring(start));
		editText.setSelection(start + key.length());
	}
}
