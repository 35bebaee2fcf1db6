/*
 * Base for fragments shown inside FrmCaseContentActivity. Once the host exists, it copies the host
 * intent's "viewtitle" into the fragment's own navigation bar. Pressing back closes the whole host
 * page. setDemoLayout builds a simple page of buttons plus a result line.
 */
package com.quaralia.frame.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * 示例（SMP）页面的Fragment基类，由FrmCaseContentActivity承载：
 * 使用自己的导航栏，标题取宿主的"viewtitle"，返回键关闭宿主页面。
 */
public class SMPBaseFragment extends MOABaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read in onActivityCreated because the host activity and its intent are available from
		// this point.
		String title = getActivity().getIntent().getStringExtra("viewtitle");
		// Without the extra, the bar keeps whatever title it already had.
		if (title != null) {
			getNbBar().setNBTitle(title);
		}
	}

	@Override
	public void onNBBack() {
		// Closes the host activity rather than popping the fragment, since the host carries only
		// this one fragment.
		getActivity().finish();
	}

	/**
	 * 示例页面的布局：一列按钮（点击交给listener），其下一行显示结果的文字；返回该文字控件
	 */
	protected TextView setDemoLayout(View.OnClickListener listener, String... buttonTexts) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// Every button shares the same listener, so the listener must tell the buttons apart by
		// the clicked View or its text.
		for (String text : buttonTexts) {
			Button button = new Button(getContext());
			button.setText(text);
			button.setOnClickListener(listener);
			layout.addView(button);
		}
		// The result line is added after all buttons, so it always sits at the bottom.
		TextView result = new TextView(getContext());
		layout.addView(result);
		setLayout(layout);
		return result;
	}
}
