/*
 * Shows an add icon on the right of the navigation bar, and tapping it shows or hides a grid
 * pop-up anchored to that icon. The pop-up is built on the first tap from titles and icons matched
 * by position, and its click callback toasts the title at the clicked position. The instance is
 * kept in the inherited popupWindow field.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.IconClickListener;

/**
 * 下拉菜单（一）：点导航栏右侧按钮，从导航栏下拉出九宫格菜单。
 */
public class SMPPullMenuFragment extends SMPBaseFragment {

    final String[] titles = {"编辑", "分享", "删除"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getNbBar().nbRight.setImageResource(android.R.drawable.ic_menu_add);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        // 只创建一次，之后每次点击切换显示与隐藏
        if (popupWindow == null) {
            int[] icons = {android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_share,
                    android.R.drawable.ic_menu_delete};
            popupWindow = new EpointGridPopView(getActivity(), getNbBar().nbRight, titles, icons,
                    new IconClickListener() {
                        @Override
                        public void iconClick(int position) {
                            // position indexes titles, so the title order has to match the icon
                            // order above.
                            EpointToast.showShort(getActivity(), "点击了：" + titles[position]);
                        }
                    });
            // Three columns for three entries puts every item on a single row.
            popupWindow.setNumColumns(3);
        }
        popupWindow.showOrDismiss();
    }
}
