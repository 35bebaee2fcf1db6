/*
 * Builds a vertical demo page in code, with a toggle switch above a status label and 20 dp of
 * padding on every side. The fragment registers itself as the switch's listener, so each change
 * rewrites the label through onToggle. onToggle reads tvState, so the label has to exist before
 * the first call.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.utils.DensityUtil;
import com.zcw.togglebutton.ToggleButton;

/**
 * iOS风格的开关：点击切换，下方文字显示当前状态。
 */
public class SMPIOSToggleButton extends SMPBaseFragment implements ToggleButton.OnToggleChanged {

    TextView tvState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DensityUtil.dip2px(getContext(), 20);
        layout.setPadding(pad, pad, pad, pad);

        ToggleButton toggleButton = new ToggleButton(getContext());
        toggleButton.setOnToggleChanged(this);
        layout.addView(toggleButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        tvState = new TextView(getContext());
        tvState.setPadding(0, pad, 0, 0);
        layout.addView(tvState);
        // Fills in the "off" text at once, because no tap has fired the listener yet.
        onToggle(false);

        setLayout(layout);
    }

    @Override
    public void onToggle(boolean on) {
        tvState.setText(on ? "开关：开" : "开关：关");
    }
}
