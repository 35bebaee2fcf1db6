/*
 * Puts a bulb icon on the right of the navigation bar. Tapping it shows a status view with a
 * message-bubble icon and a no-new-messages text.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;

public class SMPShowStatusFragment extends SMPBaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The right button must be given an icon and made visible here, or onNBRight has nothing
        // to be tapped.
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        showStatus(R.drawable.ico_message_bubble,"没有新消息");
    }


}
