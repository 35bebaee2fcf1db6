/*
 * Collects feedback text for a mail or a web info item and sends it through a background task
 * chosen by the calling screen's class name. The "guid", "fromClassName" and "showNotice" extras
 * are read once in onCreate. The notice toggle is shown only when showNotice is true, and only the
 * mail task sends its value. The confirm button stays disabled from sending until refresh, which
 * passes the JSON reply to FrmTaskDealFlow and closes with RESULT_OK when its deal step runs.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.task.MOAEmailAddFeedBackTask;
import com.quaralia.mobileoa.task.MOAWebInfoAddFeedBackTask;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

/**
 * 反馈
 */
public class MOAFeedBackActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack {
    private final int AddFeedBackTask_ID = 1;
    @InjectView(R.id.etFeedback)
    EditText etFeedBack;
    @InjectView(R.id.tbNotice)
    ToggleButton tbNotice;
    @InjectView(R.id.rlBottomBar)
    RelativeLayout rlBottomBar;
    private String guid;
    private String fromClassName;
    private boolean showNotice = true;// 是否显示通知人
    private boolean isNotice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_emailfeedback_layout);
        getNbBar().setNBTitle("反馈");
        getNbBar().nbRightText.setText("确定");
        guid = getIntent().getStringExtra("guid");
        fromClassName = getIntent().getStringExtra("fromClassName");
        // The field's true default is replaced here, so a caller that omits the extra gets no
        // notice bar.
        showNotice = getIntent().getBooleanExtra("showNotice", false);
        if (!showNotice) {
            rlBottomBar.setVisibility(View.GONE);
        } else {
            tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

                @Override
                public void onToggle(boolean on) {
                    isNotice = on;
                }
            });
        }
    }

    @Override
    public void onNBRight() {
        String feedBackStr = etFeedBack.getText().toString();
        // Text made only of whitespace counts as empty, and no task starts.
        if (TextUtils.isEmpty(feedBackStr.trim())) {
            EpointToast.showShort(getContext(), "反馈信息不能为空");
        } else {
            // A fromClassName that matches neither detail screen starts no task and leaves the
            // button enabled.
            if (MOAMailDetailActivity.class.getName().equals(fromClassName)) {

                MOAEmailAddFeedBackTask task = new MOAEmailAddFeedBackTask(AddFeedBackTask_ID, this);
                task.feedBackContent = feedBackStr;
                task.mailGuid = guid;
                // The toggle state is sent as "1" or "0"; it stays "0" while the bar is hidden
                // because isNotice starts false.
                task.notcieOtherUser = isNotice ? "1" : "0";
                task.start();
                getNbBar().nbRightText.setEnabled(false);
            } else if (MOAWebInfoDetailActivity.class.getName().equals(fromClassName)) {
                MOAWebInfoAddFeedBackTask task = new MOAWebInfoAddFeedBackTask(AddFeedBackTask_ID, this);
                task.infoGuid = guid;
                task.feedBackContent = feedBackStr;
                task.start();
                getNbBar().nbRightText.setEnabled(false);
            }
        }
    }

    @Override
    public void refresh(int taskId, Object obj) {
        // The button is enabled again before the reply is processed, so it is usable whatever the
        // flow does with the reply.
        getNbBar().nbRightText.setEnabled(true);
        new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
            @Override
            public void deal() {
                setResult(RESULT_OK);
                finish();
            }
        }, null, null, null).dealFlow();
    }

}
