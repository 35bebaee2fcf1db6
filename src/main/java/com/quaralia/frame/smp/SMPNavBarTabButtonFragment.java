/*
 * Puts a three-segment control into the navigation bar and shows the selected segment's title in a
 * centered text view. ActionBarSeg reports each selection through segAction. segAction indexes
 * titles directly, so the segment count and the array must stay in step.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegActionCallBack;

/**
 * 导航栏切换按钮：导航栏中间放分段按钮，内容区显示当前选中的一段。
 */
public class SMPNavBarTabButtonFragment extends SMPBaseFragment implements SegActionCallBack {

    final String[] titles = {"待办", "已办", "全部"};
    TextView tvContent;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvContent = new TextView(getContext());
        tvContent.setGravity(Gravity.CENTER);
        setLayout(tvContent);
        // create()时就会回调一次默认选中的段，所以内容控件要先建好
        getNbBar().addNBCustomView(new ActionBarSeg(getActivity(), this, titles,
                R.drawable.frm_nav_tab_bg, 0).create());
    }

    @Override
    public void segAction(int index) {
        // For example, index 1 shows "当前选中：已办". An index outside 0..2 would throw.
        tvContent.setText("当前选中：" + titles[index]);
    }
}
