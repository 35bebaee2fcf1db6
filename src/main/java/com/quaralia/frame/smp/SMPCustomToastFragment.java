/*
 * Demo fragment: three code-built buttons, each showing a different EpointToast style.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.EpointToast;

/**
 * 自定义Toast：短提示、长提示和警告提示。
 */
public class SMPCustomToastFragment extends SMPBaseFragment implements View.OnClickListener {

    Button btShort, btLong, btWarning;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        btShort = addButton(layout, "短提示");
        btLong = addButton(layout, "长提示");
        btWarning = addButton(layout, "警告提示");
        setLayout(layout);
    }

    /**
     * Creates, registers and appends a button, returning it so onClick can compare references.
     */
    Button addButton(LinearLayout layout, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        layout.addView(button);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (view == btShort) {
            EpointToast.showShort(getActivity(), "这是一条短提示");
        } else if (view == btLong) {
            EpointToast.showLong(getActivity(), "这是一条显示时间较长的提示");
        } else {
            EpointToast.showWorning(getActivity(), "这是一条警告提示");
        }
    }
}
