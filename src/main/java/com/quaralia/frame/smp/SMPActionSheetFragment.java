/*
 * Demo fragment: its button opens an ActionSheet with three choices, and the chosen text is shown
 * in the TextView from setDemoLayout.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.actys.SMPBaseFragment;

/**
 * iOS风格ActionSheet：从底部弹出选项菜单，选中项显示在按钮下方。
 */
public class SMPActionSheetFragment extends SMPBaseFragment implements View.OnClickListener,
        ActionSheet.MenuItemClickListener {

    final String[] items = {"拍照", "从相册选择", "保存图片"};
    TextView tvResult;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment is passed as the click listener; the returned TextView is kept for showing
        // results.
        tvResult = setDemoLayout(this, "弹出ActionSheet");
    }

    @Override
    public void onClick(View view) {
        // A new sheet is built on each click and fully configured before showMenu().
        ActionSheet menuView = new ActionSheet(getActivity());
        menuView.setCancelButtonTitle("取消");
        menuView.addItems(items);
        menuView.setItemClickListener(this);
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    @Override
    public void onItemClick(int itemPosition) {
        // The position indexes the same items array given to addItems.
        tvResult.setText("选择了：" + items[itemPosition]);
    }
}
