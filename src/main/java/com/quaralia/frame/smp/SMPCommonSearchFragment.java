package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button btSearch = new Button(getContext());
        btSearch.setText("搜索");
        btSearch.setOnClickListener(this);
        layout.addView(btSearch);
        tvResult = new TextView(getContext());
        layout.addView(tvResult);
        setLayout(layout);
    }

    @Override
    public void onClick(View view) {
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
