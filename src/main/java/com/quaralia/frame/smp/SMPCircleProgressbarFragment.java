/*
 * Animates a circle progress bar from 0 to 100 percent when the test button is tapped, using a
 * chain of delayed Handler messages. A click calls start, which queues the first message.
 * handleMessage draws each value and queues the next, so the view set in onActivityCreated must
 * exist before any message arrives.
 */
package com.quaralia.frame.smp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;

public class SMPCircleProgressbarFragment extends SMPBaseFragment implements View.OnClickListener{

    private CircleProgressbar circleProgressbar;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLayout(R.layout.smp_circleprogressbar);

        ((Button) findViewById(R.id.testBtn)).setOnClickListener(this);

        circleProgressbar = (CircleProgressbar) findViewById(R.id.circleProgressbar);
        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);
        circleProgressbar.setTextVisibility(true);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The payload is a boxed Integer that start or the previous step put into obj; the
            // cast unboxes it.
            int k = (int)msg.obj;
            circleProgressbar.setPercent(k);
            // With 0 sent first and a new step every 10 ms, 101 values (0..100) are drawn, ending
            // about one second after the initial 100 ms delay.
            if(k < 100) {
                Message message = new Message();
                // The pre-increment makes the next message carry k+1.
                message.obj = ++k;
                handler.sendMessageDelayed(message,10);
            }
        }
    };
    public void start(View view){
        Message message = new Message();
        message.obj = 0;
        // Starts the chain at 0; each further tap starts another chain from 0.
        handler.sendMessageDelayed(message,100);
    }

    @Override
    public void onClick(View view) {
        start(view);
    }
}
