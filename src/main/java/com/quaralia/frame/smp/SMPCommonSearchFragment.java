/*
 * Demo fragment: clicking opens the common search page with this fragment as listener, which shows
 * either the returned keyword or a cancel note.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;

/**
 * 通用搜索：打开通用搜索页，返回的关键字显示在按钮下方。
 */
public class SMPCommonSearchFragment extends SMPBaseFragment implements View.OnClickListener,
        EpointCommonSearchActivity.EpointCommonSearchListener {

    TextView tvResult;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvResult = setDemoLayout(this, "搜索");
    }

    @Override
    public void onClick(View view) {
        // Passing this routes the result back to searchResult or searchCancel.
        EpointCommonSearchActivity.commonSearch(getActivity(), "请输入关键字", this);
    }

    @Override
    public void searchResult(String result) {
        tvResult.setText("搜索：" + result);
    }

    @Override
    public void searchCancel() {
        tvResult.setText("已取消搜索");
    }
}
