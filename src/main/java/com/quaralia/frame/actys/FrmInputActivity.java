/*
 * Collects a line of feedback and sends it. onCreate turns the navigation bar's right text into a
 * send button and shows the input layout. onNBRight rejects empty input, then builds a
 * FrmFeedbackRequestor with the text and a refresh handler, and starts it. When the handler
 * receives true it thanks the user and closes the page.
 */
package com.quaralia.frame.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.task.FrmFeedbackRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * 反馈输入页面
*/
public class FrmInputActivity extends MOABaseActivity {

    @InjectView(R.id.inputItem)EditText inputItem;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        getNbBar().nbRightText.setText("发送");
        getNbBar().setNBTitle("提提意见");
        setLayout(R.layout.frm_input);
        inputItem.setHint("请输入您的宝贵意见");
    }
    
    @Override
    public void onNBRight() {
        super.onNBRight();
        // TextUtils.isEmpty only checks for null or zero length, so input made only of spaces is
        // still sent.
        if (TextUtils.isEmpty(inputItem.getText())) {
            EpointToast.showShort(getContext(), "意见为空");
            return;
        }
        FrmFeedbackRequestor requestor = new FrmFeedbackRequestor();
        requestor.content = inputItem.getText().toString();
        requestor.refreshHandler = new BaseRequestor.RefreshHandler() {
            
            @Override
            public void refresh(Object obj) {
                // The result is cast to Boolean. A false result leaves the page open and shows no
                // message.
                boolean result = (Boolean) obj;
                if(result){
                    EpointToast.showShort(getContext(), "感谢您的反馈");
                    finish();
                }
            }
        };
        requestor.start();
    }

}
