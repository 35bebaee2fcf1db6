/*
 * Connects the base layout's search bar to a listener: making the bar visible, then forwarding the
 * keyword on a button press or the keyboard's search action.
 */
package com.quaralia.frame.core.controls;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * 基础布局里的搜索栏：创建时显示，点"搜索"或软键盘的搜索键时把输入的关键字（原样，未trim）交给监听。
 */
public class FrmSearchBar {

	public interface SearchActionListener {
		void search(String keyword);
	}

	private EditText etKeyword;

	/**
	 * @param root     页面的基础根View（getRootView()）
	 * @param listener 搜索回调
	 */
	public FrmSearchBar(View root, final SearchActionListener listener) {
		// Building this object alone is enough to make the search bar appear.
		root.findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
		etKeyword = (EditText) root.findViewById(R.id.etSearchKeyword);

		root.findViewById(R.id.btSearchBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button and the keyboard action both pass the current text, so both search
				// paths give the same keyword.
				listener.search(etKeyword.getText().toString());
			}
		});
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled. Other editor actions return false so the
				// platform handles them as usual.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					listener.search(etKeyword.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	/** 清空关键字（不触发搜索） */
	public void clearKeyWord() {
		// setText does not trigger the listener, which runs only on the button or the search key.
		etKeyword.setText("");
	}
}
