/*
 * Switches between a mail fragment and a notice fragment inside frgContent using two buttons. It
 * hides the other fragment instead of replacing it, so added fragments stay alive. Both fragments
 * are created once in onCreateView. On each click onClick looks them up by tag, hides the other
 * one if it is present, and shows the wanted one or adds it under its tag on first use.
 */
package com.quaralia.frame.smp;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaralia.frame.R;

public class SMPNavigationFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.smp_navigation_fragment,container,false);
        btn1 = (Button) v.findViewById(R.id.btn1);
        btn2 = (Button) v.findViewById(R.id.btn2);
        mailFragment = new SMPMailFragment();
        noticeFragment = new SMPNoticeFragment();

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        return v;
    }

    SMPMailFragment mailFragment;
    SMPNoticeFragment noticeFragment;
    Button btn1,btn2;

    @Override
    public void onClick(View view) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The lookups go through the fragment manager by tag, so the fields only supply the
        // instance to add the first time.
        Fragment mailTag = getFragmentManager().findFragmentByTag("mail");
        Fragment noticeTag = getFragmentManager().findFragmentByTag("notice");
        if (view == btn1){
            if(mailTag!=null) {
                Log.i("tag","Has Mail Tag");
                if(noticeTag!=null)
                    transaction.hide(noticeTag);
                transaction.show(mailTag);
            }else {
                if(noticeTag!=null)
                    transaction.hide(noticeTag);
                // On the first btn1 tap the instance from onCreateView is added under the tag
                // "mail"; later taps find it and only show it.
                transaction.add(R.id.frgContent, mailFragment,"mail");
            }
        }else{
            if(noticeTag!=null) {
                Log.i("tag","Has notice Tag");
                if(mailTag!=null)
                    transaction.hide(mailTag);
                transaction.show(noticeTag);
            }else {
                if(mailTag!=null)
                    transaction.hide(mailTag);
                transaction.add(R.id.frgContent, noticeFragment,"notice");
            }
        }
        // commit schedules the transaction rather than running it at once.
        transaction.commit();
    }
}
