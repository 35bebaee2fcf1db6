/*
 * Demo fragment: a click shows the base class's progress dialog and schedules hideProgress() two
 * seconds later on the main thread.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.quaralia.frame.actys.SMPBaseFragment;

/**
 * 弹出加载对话框：点击后显示加载进度框，两秒后自动关闭。
 */
public class SMPEpointProgressFragment extends SMPBaseFragment implements View.OnClickListener {

    /**
     * Bound to the main looper so the delayed hideProgress() runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button btShow = new Button(getContext());
        btShow.setText("显示加载对话框（2秒后关闭）");
        btShow.setOnClickListener(this);
        setLayout(btShow);
    }

    @Override
    public void onClick(View view) {
        showProgress();
        // Each click schedules its own hide, so rapid clicks queue several delayed hideProgress()
        // calls.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so hideProgress() does not run after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
