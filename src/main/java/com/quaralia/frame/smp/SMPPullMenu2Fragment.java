/*
 * Shows a "more" icon on the right of the navigation bar and, on each tap, shows or hides a list
 * menu anchored under that icon. The menu is built on the first tap and then reused. The titles
 * and icons arrays are matched by position, and the click callback uses that position to toast the
 * chosen title.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.IconClickListener;

/**
 * 下拉菜单（二）：点导航栏右侧按钮，在按钮下方弹出列表菜单。
 */
public class SMPPullMenu2Fragment extends SMPBaseFragment {

    final String[] titles = {"发起聊天", "添加好友", "扫一扫"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getNbBar().nbRight.setImageResource(android.R.drawable.ic_menu_more);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        // sideMenu is inherited from the base fragment. Keeping the instance means later taps only
        // show or hide it and never rebuild it.
        if (sideMenu == null) {
            // Kept in the same order as titles, so one position selects both an icon and its
            // title.
            int[] icons = {android.R.drawable.ic_menu_send, android.R.drawable.ic_menu_add,
                    android.R.drawable.ic_menu_camera};
            sideMenu = new EpointSideMenu(getActivity(), getNbBar().nbRight, titles, icons,
                    new IconClickListener() {
                        @Override
                        public void iconClick(int position) {
                            EpointToast.showShort(getActivity(), "点击了：" + titles[position]);
                        }
                    });
        }
        sideMenu.showOrDismiss();
    }
}
