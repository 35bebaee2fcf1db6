/*
 * Supplies one tab page made in code, with no layout file: a centered TextView reading "邮件" that
 * onCreateView returns as the whole fragment view.
 */
package com.quaralia.frame.smp;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * SMPNavigationFragment中"邮件"一栏的内容。
 */
public class SMPMailFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText("邮件");
        return tv;
    }
}
