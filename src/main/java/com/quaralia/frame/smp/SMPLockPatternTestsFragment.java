/*
 * A two-button demo that records a lock pattern through LockPatternActivity and then asks the same
 * activity to check a new attempt against it. The recorded pattern lives only in this fragment's
 * pattern field, so a compare is refused until a create round has succeeded. Both rounds report
 * back through onActivityResult, and the two request codes tell them apart.
 */
package com.quaralia.frame.smp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.frame.actys.SMPBaseFragment;

import bratania.android.lockpattern.LockPatternActivity;

/**
 * LockPattern：先创建一个手势密码，再用它验证。密码只保存在本页，不影响应用的手势密码设置。
 */
public class SMPLockPatternTestsFragment extends SMPBaseFragment implements View.OnClickListener {

    static final int REQUEST_CREATE = 1;
    static final int REQUEST_COMPARE = 2;

    /**
     * The create button's label is also the key onClick uses to tell the two buttons apart, so
     * changing it here changes both.
     */
    static final String CREATE = "创建手势密码";

    TextView tvResult;
    /**
     * Null until a create round returns RESULT_OK, and each later successful create replaces it.
     */
    char[] pattern;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvResult = setDemoLayout(this, CREATE, "验证手势密码");
        tvResult.setText("尚未创建手势密码");
    }

    @Override
    public void onClick(View view) {
        // Any button whose text is not CREATE is treated as the compare button.
        if (CREATE.contentEquals(((Button) view).getText())) {
            startActivityForResult(LockPatternActivity.newIntentToCreatePattern(getActivity()), REQUEST_CREATE);
        } else if (pattern == null) {
            tvResult.setText("请先创建手势密码");
        } else {
            startActivityForResult(LockPatternActivity.newIntentToComparePattern(getActivity(), pattern),
                    REQUEST_COMPARE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE) {
            if (resultCode == Activity.RESULT_OK) {
                // The pattern comes back as a char array under EXTRA_PATTERN, and it is read only
                // on RESULT_OK.
                pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                tvResult.setText("手势密码已创建");
            } else {
                tvResult.setText("已取消创建");
            }
        } else if (requestCode == REQUEST_COMPARE) {
            // 结果码2表示多次验证失败
            if (resultCode == Activity.RESULT_OK) {
                tvResult.setText("验证成功");
            } else if (resultCode == 2) {
                tvResult.setText("验证失败");
            } else {
                // Any other result code, a plain cancel included, is shown as a cancel.
                tvResult.setText("已取消验证");
            }
        }
    }
}
