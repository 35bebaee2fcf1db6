/*
 * Hosts the main screen's bottom tab bar with four tabs, described in the static tabModels array,
 * and swaps the matching fragment into frgContent. onCreateView gives each tab a fresh fragment
 * instance, builds one equal-width item per tab, and selects tab 1. It also publishes itself in a
 * static field so other screens can set tab badges. Fragments are found again by their class name,
 * which is used as the tag.
 */
package com.quaralia.mobileoa.frgs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.FrmTabbar;
import com.quaralia.frame.core.controls.model.FrmTabIconModel;

/**
 * 应用主页选项卡
 */
public class FrmMainTabbarFragment extends Fragment implements FrmTabbar.FrmTabbarListener {

    /**
     * Set in onCreateView and read by FrmMainAppFragment to call changeTips; it is null until a
     * view has been created.
     */
    public static FrmMainTabbarFragment mainTabbarFragment;

    /**
     * 选项卡模型信息
     */
    public static FrmTabIconModel[] tabModels = {
            new FrmTabIconModel("提醒", R.drawable.moa_tab_remind_normal,
                    R.drawable.moa_tab_remind_selected, new FrmMessageAlertsFragment()),
            new FrmTabIconModel("应用", R.drawable.moa_tab_app_normal,
                    R.drawable.moa_tab_app_selected, new FrmMainAppFragment()),
            new FrmTabIconModel("通讯录", R.drawable.moa_tabbar_contacts_normal,
                    R.drawable.moa_tabbar_contacts_selected, new FrmContactsFragment()),
            new FrmTabIconModel("消息", R.drawable.moa_tab_chat_normal,
                    R.drawable.moa_tab_chat_selected, new IMChatFragment())};
    FrmTabbar tabbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainTabbarFragment = this;
        // A fragment instance can belong to one screen only: each tab bar gets its own.
        for (FrmTabIconModel model : tabModels) {
            // Fragment.instantiate builds the replacement through the class's no-argument
            // constructor, keeping the same class.
            model.fragment = Fragment.instantiate(getActivity(), model.fragment.getClass().getName());
        }

        View view = inflater.inflate(R.layout.frm_maintabbarlayout, null);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

        LinearLayout llTabbar = (LinearLayout) view.findViewById(R.id.llTabbar);

        for (int i = 0; i < tabModels.length; i++) {
            // The weight of 1f on every item gives each tab an equal share of the bar's width.
            llTabbar.addView(inflater.inflate(R.layout.frm_tabitem, null), layoutParams);
        }

        //默认索引总是为1
        tabbar = new FrmTabbar(llTabbar, tabModels);
        tabbar.setSelectedColor(getResources().getColor(R.color.tab_bg));
        tabbar.setTabbarListener(this);
        tabbar.create();

        setDefaultIndex(1);

        return view;
    }

    private void setDefaultIndex(int index) {
        // The tab's fragment is added to the screen, and then its icon is marked as selected.
        setItem(index);

        tabbar.changeSelectedIcon(index);
    }

    public void changeTips(int index, String tips) {
        tabbar.setItemTipsValue(index, tips);
    }

    public void setItem(int index) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The fragment is added only once, tagged by its class name. No other fragment is hidden
        // here.
        if (!tabModels[index].fragment.isAdded()) {
            transaction.add(R.id.frgContent, tabModels[index].fragment,
                    tabModels[index].fragment.getClass().getName());
            transaction.commit();
        }
    }


    @Override
    public void tabbarItemClickListener(int index) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The lookup uses the class-name tag given in setItem. If no fragment is found, setItem
        // adds it in its own transaction and commits it straight away.
        Fragment f = getFragmentManager().findFragmentByTag(tabModels[index].fragment.getClass().getName());
        if (f == null) {
            setItem(index);
        } else {
            transaction.show(f);
        }

        // Every other tab's fragment that has been added is hidden in this transaction, so only
        // the chosen one stays visible.
        for (int i = 0; i < tabModels.length; i++) {
            if (i != index) {
                f = getFragmentManager().findFragmentByTag(tabModels[i].fragment.getClass().getName());
                if (f != null) {
                    transaction.hide(f);
                }
            }
        }
        transaction.commit();

    }
}
