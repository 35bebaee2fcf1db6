/*
 * Loads the push-notification settings into four switches and writes each change back under its
 * own config key through MOAMessagePushAction.setSingleItem. Turning the notify switch off hides
 * the dependent sub-settings layout. The WXX row and its two dividers are hidden when
 * MOABaseInfo.needWXX() is negative.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAMessagePushAction;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 推送设置 .
 *
 */
public class MOASettingMessagePushActivity extends MOABaseActivity {
    @InjectView(R.id.switchNotify)
    Switch switchNotify;

    @InjectView(R.id.switchSound)
    Switch switchSound;

    @InjectView(R.id.switchViba)
    Switch switchViba;

    @InjectView(R.id.switchMicroBackReceive)
    Switch switchMicroBackReceive;

    @InjectView(R.id.subSetItem)
    LinearLayout subSetItem;

    MOASetMessagePushModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.moa_set_messagepush);
        getNbBar().setNBTitle("推送设置");

        // Initial states are applied before any listener is attached, so these setChecked calls
        // write nothing back.
        model = MOAMessagePushAction.getMessagePushSet();
        switchNotify.setChecked(model.isNotifhyEnable());
        // The sub-settings only matter while notifications are on, so they start hidden when
        // notifications are off.
        if (!model.isNotifhyEnable()) {
            subSetItem.setVisibility(View.GONE);
        }

        switchSound.setChecked(model.isSoundEnable());
        switchViba.setChecked(model.isVibaEnable());
        switchMicroBackReceive.setChecked(model.isMicroBackEnable());
        
        switchNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Keeps the sub-settings' visibility in step with the switch and stores the new
                // value at the same time.
                subSetItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                MOAMessagePushAction.setSingleItem("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY", isChecked);
            }
        });

        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                MOAMessagePushAction.setSingleItem("MOAConfigKeys_MESSAGEPUSH_SET_SOUND", isChecked);
            }
        });
        switchViba.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                MOAMessagePushAction.setSingleItem("MOAConfigKeys_MESSAGEPUSH_MESSAGEPUSH_SET_VIBA", isChecked);
            }
        });
        switchMicroBackReceive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                MOAMessagePushAction.setSingleItem("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE", isChecked);
            }
        });
        
        // Only a negative value hides the row; zero or positive leaves it shown.
        if(MOABaseInfo.needWXX()<0){
        	findViewById(R.id.rl_wxx).setVisibility(View.GONE);
        	findViewById(R.id.iv_line1).setVisibility(View.GONE);
        	findViewById(R.id.iv_line2).setVisibility(View.GONE);
        }
    }
}
