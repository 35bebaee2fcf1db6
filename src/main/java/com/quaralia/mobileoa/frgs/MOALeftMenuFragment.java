/*
 * Builds the left slide-out menu of the main screen. Once the host activity exists, it inflates
 * the layout, fills in the user's display name and a host-plus-version line, and makes three views
 * clickable. Each resume resets the menu background and reloads the user's photo through the
 * shared image loader. A click first closes the menu on the host, which must be an
 * MOAMainActivity, then opens the settings, collection or user-info screen.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmUpdateAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOACollectionActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOAUserInfoShowActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MOALeftMenuFragment extends MOABaseFragment implements View.OnClickListener{

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The navigation bar from the base fragment is hidden, so the menu shows only its own
		// layout.
		getNbBar().hide();
		// The view lookups that follow search this layout, so it has to be set before any of them.
		setLayout(R.layout.moa_leftmenu_fragment);
		headImageView=(RoundedImageView) findViewById(R.id.headImageView);
		headImageView.setOnClickListener(this);
		tvName=(TextView) findViewById(R.id.tvName);
		tvName.setText(MOABaseInfo.getUserDisplayName());
		tvInfo=(TextView) findViewById(R.id.tvInfo);
		String info = getString(R.string.app_host);
		String app_version = FrmUpdateAction.getAppVersion();
		// No separator is added between the parts. With app_host "Mobile OA " and version "6.0.1"
		// the label reads "Mobile OA V6.0.1", so any spacing must come from the string resource.
		info = info + "V" + app_version;
		tvInfo.setText(info);
		// Kept in a field because displayPhoto uses it on every resume. onResume always runs after
		// onActivityCreated, so the field is set by then.
		imageLoader = ImageLoader.getInstance();
		setItem=(LinearLayout) findViewById(R.id.setItem);
		collectionItem=(LinearLayout) findViewById(R.id.collectionItem);
		collectionItem.setOnClickListener(this);
		setItem.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		findViewById(R.id.leftContent).setBackgroundResource(R.drawable.background_bg);
		// Reloading on every resume means a photo URL that changed while another screen was in
		// front is shown when the menu returns.
		displayPhoto();
	}
	ImageLoader imageLoader;
	RoundedImageView headImageView;
	TextView tvName,tvInfo;
	LinearLayout setItem,collectionItem;
	/**
	 * Public, so the photo can also be refreshed outside onResume. The URL and display options
	 * both come from MOACommonAction on each call.
	 */
	public void displayPhoto() {
		imageLoader.displayImage(MOACommonAction.getCurrentUserPhotoUrl(),
				headImageView, MOACommonAction.getImageLoaderOptions());
	}
	@Override
	public void onClick(View view) {
		((MOAMainActivity)getActivity()).hideLeftMenu();
		if (view == setItem) {
			startActivity(new Intent(getActivity(), MOASettingActivity.class));
		} else if(view==collectionItem){
			startActivity(new Intent(getActivity(), MOACollectionActivity.class));
		}else if(view==headImageView){
			startActivity(new Intent(getActivity(), MOAUserInfoShowActivity.class));
		}
	}

}
