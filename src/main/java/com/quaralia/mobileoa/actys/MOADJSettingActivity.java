/*
 * A pen-settings screen where the user picks a stroke colour from nine swatches and a width from a
 * seek bar. Tapping a swatch previews it in linShowColor and stores the colour packed into
 * ColorId. The right navigation button ("保存", save) returns the seek bar's progress as "width" and
 * ColorId as "color" through setResult, then closes.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.InjectView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointToast;

public class MOADJSettingActivity extends MOABaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.ib_dj_black)
	ImageButton ibblack;

	@InjectView(R.id.ib_dj_gray)
	ImageButton ibgray;

	@InjectView(R.id.ib_dj_yellow)
	ImageButton ibyellow;

	@InjectView(R.id.ib_dj_blue)
	ImageButton ibblue;

	@InjectView(R.id.ib_dj_green)
	ImageButton ibgreen;

	@InjectView(R.id.ib_dj_grey)
	ImageButton ibgrey;

	@InjectView(R.id.ib_dj_purple)
	ImageButton ibpurple;

	@InjectView(R.id.ib_dj_white)
	ImageButton ibwhite;

	@InjectView(R.id.ib_dj_red)
	ImageButton ibred;

	@InjectView(R.id.sb_widthpen)
	SeekBar widthsb;

	@InjectView(R.id.tvWidth)
	TextView tvWidth;

	@InjectView(R.id.linShowColor)
	LinearLayout linShowColor;
	DJContentView contentView;

	/**
	 * The default 0 stands for black (r=g=b=0), so saving without tapping a swatch returns black.
	 */
	int ColorId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.moa_djsetting_layout);

		getNbBar().setNBTitle("设置画笔");

		contentView = (DJContentView) getIntent().getSerializableExtra(
				"content");

		ibblack.setOnClickListener(this);
		ibgray.setOnClickListener(this);
		ibblue.setOnClickListener(this);
		ibgrey.setOnClickListener(this);
		ibgreen.setOnClickListener(this);
		ibpurple.setOnClickListener(this);
		ibwhite.setOnClickListener(this);
		ibred.setOnClickListener(this);
		ibyellow.setOnClickListener(this);
		widthsb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A progress of 0 only shows a toast and leaves tvWidth at its previous value. Any
				// other value is shown as plain text.
				if (progress == 0) {
					EpointToast.showShort(getActivity(), "宽度不能为0!");
				} else {
					tvWidth.setText("" + progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		getNbBar().nbRightText.setText("保存");
	}

	@Override
	public void onClick(View v) {
		// The channels start at 0, so a click from a view not matched below previews and stores
		// black.
		int red = 0;
		int green = 0;
		int blue = 0;
		if (v == ibblack) {
			red = 0;
			green = 0;
			blue = 0;
		} else if (v == ibgray) {
			red = 172;
			green = 121;
			blue = 114;
		} else if (v == ibblue) {
			red = 102;
			green = 153;
			blue = 255;
		} else if (v == ibgrey) {
			red = 146;
			green = 141;
			blue = 139;
		} else if (v == ibgreen) {
			red = 45;
			green = 247;
			blue = 38;
		} else if (v == ibpurple) {
			red = 171;
			green = 65;
			blue = 220;
		} else if (v == ibwhite) {
			red = 255;
			green = 255;
			blue = 255;
		} else if (v == ibred) {
			red = 255;
			green = 0;
			blue = 0;
		} else if (v == ibyellow) {
			red = 255;
			green = 252;
			blue = 168;
		}
		linShowColor.setBackgroundColor(Color.rgb(red, green, blue));
		// The channels are packed with red in the low byte and blue in the high byte, the reverse
		// of Color.rgb's order. For the blue swatch (102,153,255): 102 + 153*256 + 255*65536 =
		// 16750950. For pure red (255,0,0) the result is just 255.
		ColorId = red + green * 256 + blue * 256 * 256;
		Log.i("Color", ColorId + "");
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// The component set on this intent plays no part in delivery. setResult returns it to
		// whichever activity started this one for a result.
		Intent Intent = new Intent(this, MOAMailDetailActivity.class);

		Intent.putExtra("width", widthsb.getProgress());
		Intent.putExtra("color", ColorId);

		setResult(Activity.RESULT_OK, Intent);
		finish();
	}
}
