/*
 * Shows a list of eight rows in which sliding a row left reveals two buttons, 置顶 and 删除. The
 * fragment acts as both the menu creator and the click listener. The click handler edits the
 * backing list and then tells the adapter, which shares that list, to refresh.
 */
package com.quaralia.frame.smp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.utils.DensityUtil;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 侧滑菜单ListView：左滑一行露出"置顶"和"删除"按钮。
 */
public class SMPSwipeMenuListViewFragment extends SMPBaseFragment implements SwipeMenuCreator,
        SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Copied into an ArrayList because the list from Arrays.asList has a fixed size, and remove or
     * add on it would throw.
     */
    List<String> data = new ArrayList<String>(Arrays.asList("第一行", "第二行", "第三行", "第四行", "第五行",
            "第六行", "第七行", "第八行"));
    ArrayAdapter<String> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SwipeMenuListView listView = new SwipeMenuListView(getContext());
        listView.setMenuCreator(this);
        listView.setOnMenuItemClickListener(this);
        // The adapter wraps data itself, so onMenuItemClick edits data and then calls
        // notifyDataSetChanged to redraw.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, data);
        listView.setAdapter(adapter);
        setLayout(listView);
    }

    /**
     * The order of addMenuItem calls sets each button's index in onMenuItemClick.
     */
    @Override
    public void create(SwipeMenu menu) {
        menu.addMenuItem(menuItem("置顶", Color.rgb(0xC9, 0xC9, 0xCE)));
        menu.addMenuItem(menuItem("删除", Color.rgb(0xF9, 0x3F, 0x25)));
    }

    SwipeMenuItem menuItem(String title, int color) {
        SwipeMenuItem item = new SwipeMenuItem(getActivity());
        item.setBackground(new ColorDrawable(color));
        // Each button is 80 dp wide, so the two together take 160 dp.
        item.setWidth(DensityUtil.dip2px(getContext(), 80));
        item.setTitle(title);
        item.setTitleSize(16);
        item.setTitleColor(Color.WHITE);
        return item;
    }

    /**
     * index与create中添加按钮的顺序一致：0为置顶，1为删除。
     */
    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The row is removed first in both cases, and pinning adds it back at the head. Pinning
        // "第三行" at position 2 gives 第三行, 第一行, 第二行, 第四行 and so on. Any index other than 0 acts as a
        // delete.
        String item = data.remove(position);
        if (index == 0) {
            data.add(0, item);
            EpointToast.showShort(getActivity(), "已置顶：" + item);
        } else {
            EpointToast.showShort(getActivity(), "已删除：" + item);
        }
        adapter.notifyDataSetChanged();
    }
}
