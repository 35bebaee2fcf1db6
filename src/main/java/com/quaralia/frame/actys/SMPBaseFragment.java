package com.quaralia.frame.actys;

import android.os.Bundle;

import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * 示例（SMP）页面的Fragment基类，由FrmCaseContentActivity承载：
 * 使用自己的导航栏，标题取宿主的"viewtitle"，返回键关闭宿主页面。
 */
public class SMPBaseFragment extends MOABaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String title = getActivity().getIntent().getStringExtra("viewtitle");
		if (title != null) {
			getNbBar().setNBTitle(title);
		}
	}

	@Override
	public void onNBBack() {
		getActivity().finish();
	}
}
