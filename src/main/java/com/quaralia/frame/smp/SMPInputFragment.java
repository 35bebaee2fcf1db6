/*
 * Shows a screen whose button opens FrmInputActivity, passing the title, hint and submit-label
 * text as three string extras.
 */
package com.quaralia.frame.smp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.FrmInputActivity;
import com.quaralia.frame.actys.SMPBaseFragment;

public class SMPInputFragment extends SMPBaseFragment implements View.OnClickListener{

    TextView messageItem;
    Button btInput;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLayout(R.layout.smp_input_fragment);

        messageItem = (TextView) findViewById(R.id.messageItem);

        btInput = (Button) findViewById(R.id.btInput);
        btInput.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The click is matched by reference against the stored button, so any other view using
        // this listener is ignored.
        if (view == btInput){
            Intent itS = new Intent(getActivity(), FrmInputActivity.class);
            itS.putExtra("nbTitle", "提提意见");
            itS.putExtra("hintMessage", "请输入您的宝贵意见");
            itS.putExtra("commitName", "发送");
            // startActivity is used rather than startActivityForResult, so no result comes back to
            // this fragment.
            startActivity(itS);
        }
    }
}
