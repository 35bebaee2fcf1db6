/*
 * Writes the default display's metrics to standard output after the layout is set, one value per
 * line; nothing is shown in the UI.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;

public class SMPGestureViewFragment extends SMPBaseFragment{
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLayout(R.layout.smp_gestureviewfragment);

        // getMetrics fills this empty object in place.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        print(""+dm.density);
        print(""+dm.densityDpi);
        print(""+dm.heightPixels);
        print(""+dm.scaledDensity);
        print(""+dm.widthPixels);
        print(""+dm.xdpi);
        print(""+dm.ydpi);

    }

    void print(String s){
        System.out.println(s);
    }
}
