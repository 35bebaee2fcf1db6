/*
 * Gives activities a shared frame: onCreate inflates the base layout found by name through
 * ResManager and makes it the content view. It keeps the layout's content area and wraps the
 * layout in a navigation bar whose back item finishes the activity. Subclasses then call
 * setLayout, after super.onCreate, to inflate a layout into that content area; each call appends
 * one more child.
 */
package com.quaralia.frame.core.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaralia.frame.core.controls.EpointNavigationbar;
import com.quaralia.frame.core.res.ResManager;

public class EpointBaseActivity extends Activity {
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(ResManager.getLayoutInt("frm_baselayout"), null);
        setContentView(rootView);
        subContent = (FrameLayout) rootView.findViewById(ResManager.getIdInt("subContent"));
        epointNavigationbar = new EpointNavigationbar(rootView);
        epointNavigationbar.setBackItemListener(new EpointNavigationbar.BackItemListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }
    public EpointNavigationbar getEpointNavigationbar() {
        return epointNavigationbar;
    }
    public void setLayout(int layoutId) {
        // Inflated with no parent, so the layout root's own layout attributes are dropped and
        // subContent's defaults apply.
        View childView = LayoutInflater.from(this).inflate(layoutId, null);
        subContent.addView(childView);
    }

}
