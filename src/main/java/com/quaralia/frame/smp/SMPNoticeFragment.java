/*
 * Inflates a fixed notice layout without attaching it to the container; the fragment manager
 * attaches it. The navigation fragment toggles it as its second page.
 */
package com.quaralia.frame.smp;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.frame.R;

public class SMPNoticeFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.smp_notice_fragment,container,false);
        return v;
    }
}
