/*
 * Demo fragment: builds two buttons in code, and each click sets up a new EpointDialog as either a
 * one-button alert or a confirm/cancel question.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.EpointDialog;
import com.quaralia.frame.core.controls.EpointToast;

/**
 * 自定义Dialog：单按钮的提示框和带确认、取消的询问框。
 */
public class SMPCustomDialogFragment extends SMPBaseFragment implements View.OnClickListener {

    /**
     * Kept as fields so onClick can tell the buttons apart by reference.
     */
    Button btAlert, btConfirm;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        btAlert = new Button(getContext());
        btAlert.setText("提示框");
        btAlert.setOnClickListener(this);
        layout.addView(btAlert);
        btConfirm = new Button(getContext());
        btConfirm.setText("询问框");
        btConfirm.setOnClickListener(this);
        layout.addView(btConfirm);
        // Hands the code-built layout to the base class in place of an XML layout.
        setLayout(layout);
    }

    @Override
    public void onClick(View view) {
        // A new dialog per click, so settings from a previous click never carry over.
        EpointDialog dialog = new EpointDialog(getActivity());
        // Any other view goes to the else branch; only btConfirm is registered besides btAlert.
        if (view == btAlert) {
            dialog.setTitle("提示");
            dialog.setMessage("这是一个只有一个按钮的对话框");
            // A null listener gives a confirm button with no extra action.
            dialog.setConfirmButton("知道了", null);
        } else {
            dialog.setTitle("确认");
            dialog.setMessage("确定要执行该操作吗？");
            dialog.setCancalButton("取消", new EpointDialog.ButtonClickListener() {
                @Override
                public void onClick(Button btn) {
                    EpointToast.showShort(getActivity(), "已取消");
                }
            });
            dialog.setConfirmButton("确定", new EpointDialog.ButtonClickListener() {
                @Override
                public void onClick(Button btn) {
                    EpointToast.showShort(getActivity(), "已确定");
                }
            });
        }
        dialog.show();
    }
}
