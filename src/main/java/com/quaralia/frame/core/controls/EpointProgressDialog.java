/*
 * A loading dialog that applies the loading_dialog style, inflates the loading_dialog layout and
 * uses its dialog_view container as content.
 */
package com.quaralia.frame.core.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.frame.core.res.ResManager;

/**
 * 进度条
 */
public class EpointProgressDialog extends Dialog {

    public EpointProgressDialog(Context context) {
        super(context, ResManager
                .getStyleInt("loading_dialog"));
        LayoutInflater inflater = LayoutInflater.from(context);
        int loadingLayout = ResManager.getLayoutInt("loading_dialog");
        View v = inflater.inflate(loadingLayout, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(ResManager
                .getIdInt("dialog_view"));// 加载布局
        // Touches outside the dialog do not close it, but the back key still cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Content is sized to wrap the loading view rather than fill the dialog.
        setContentView(layout, new LinearLayout.LayoutParams(
                                          LinearLayout.LayoutParams.WRAP_CONTENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
