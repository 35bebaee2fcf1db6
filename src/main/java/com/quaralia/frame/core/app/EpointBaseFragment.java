/*
 * Gives fragments the same frame as the base activity: onCreateView inflates the base layout by
 * name through ResManager, keeps its content area and builds the navigation bar. Subclasses call
 * setLayout afterwards to add their own layout to that area.
 */
package com.quaralia.frame.core.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaralia.frame.core.controls.EpointNavigationbar;
import com.quaralia.frame.core.res.ResManager;

public class EpointBaseFragment extends Fragment {
    /**
     * 基类layout里面的 root view
     */
    public View rootView;
    /**
     * 基类layout里面的 子内容添加 区域
     */
    FrameLayout subContent;
    /**
     * 基类layout里面的 顶部导航条
     */
    EpointNavigationbar epointNavigationbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResManager.getLayoutInt("frm_baselayout"), container, false);
        subContent = (FrameLayout) rootView.findViewById(ResManager.getIdInt("subContent"));
        epointNavigationbar = new EpointNavigationbar(rootView);
        // The back item gets a listener that does nothing, so unlike the activity version,
        // pressing it does not close anything.
        epointNavigationbar.setBackItemListener(new EpointNavigationbar.BackItemListener() {
            @Override
            public void onClick() {
            }
        });
        return rootView;
    }

    public EpointNavigationbar getEpointNavigationbar() {
        return epointNavigationbar;
    }
    public void setLayout(int layoutId) {
        // getActivity is used here, so this needs the fragment attached and onCreateView done,
        // since subContent is set there.
        View childView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        subContent.addView(childView);
    }
}
