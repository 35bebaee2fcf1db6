/*
 * Subclasses FrmSelectPhotosFragment without changes; onActivityCreated only passes to the parent.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;

import com.quaralia.mobileoa.utils.FrmSelectPhotosFragment;

public class SMPSelectPhotosFragment extends FrmSelectPhotosFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
