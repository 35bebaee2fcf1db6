/*
 * Shows the current user's mobile, office, home and email numbers and photo, and sends edits to
 * other screens. Tapping a number row opens MOAUserInfoSetActivity with request code 5, and a
 * RESULT_OK reply reloads the user info. Tapping the photo opens a sheet offering the camera
 * (request 0) or the gallery (request 1). Both hand the image path to startPicZoom, and the result
 * of request 11 goes to setPicToView. Task results arrive in refresh: task 1 fills the fields and
 * photo, and task 4 clears the cached photo and closes the screen.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.PhotoSelector;
import com.quaralia.mobileoa.action.MOAAttachUploadAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAUserSetAction;
import com.google.gson.JsonObject;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 设置界面的用户信息
 */
public class MOAUserInfoShowActivity extends MOABaseActivity implements
		View.OnClickListener, BaseTask.BaseTaskCallBack,
		ActionSheet.MenuItemClickListener {
	@InjectView(R.id.userset_headImageView)
	RoundedImageView headimg;
	@InjectView(R.id.lin_userset_headimg)
	LinearLayout linheadimg;
	@InjectView(R.id.lin_userset_mobile)
	LinearLayout linMobile;
	@InjectView(R.id.lin_userset_office)
	LinearLayout linOffice;
	@InjectView(R.id.lin_userset_home)
	LinearLayout linHome;
	@InjectView(R.id.lin_userset_email)
	LinearLayout linEmail;
	@InjectView(R.id.lin_userset_password)
	LinearLayout linPassword;
	@InjectView(R.id.tv_userset_mobile)
	TextView tvMobile;
	@InjectView(R.id.tv_userset_office)
	TextView tvOffice;
	@InjectView(R.id.tv_userset_email)
	TextView tvEmail;
	@InjectView(R.id.tv_userset_home)
	TextView tvHome;
	@InjectView(R.id.mswipe)
	SwipeRefreshLayout mswiprefreshLayout;
	/**
	 * Set from the PhotoUrl field of the task 1 response; it only decides between loading the
	 * photo and showing the default head image.
	 */
	String HeadImgUrl = "";

	// 照相工具类
	PhotoSelector photoSelector;
	MOAUserSetAction moaUserSetAction;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setLayout inflates the views, so the action sheet's style is
		// in place.
		this.getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		imageLoader=ImageLoader.getInstance();
		this.setLayout(R.layout.moa_userset_layout);
		this.getNbBar().setNBTitle("个人设置");
		mswiprefreshLayout
				.setColorSchemeColors(getResources().getColor(R.color.blue));
		// The listener uses moaUserSetAction, which is only created a few lines later; this works
		// because onRefresh can only run after the user swipes, by which time onCreate has
		// finished.
		mswiprefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				moaUserSetAction.getUserInfo();
			}
		});
		moaUserSetAction = new MOAUserSetAction(this);
		photoSelector = new PhotoSelector();
		// 控件绑定监听,按钮点击事件
		linEmail.setOnClickListener(this);
		linheadimg.setOnClickListener(this);
		linHome.setOnClickListener(this);
		linMobile.setOnClickListener(this);
		linOffice.setOnClickListener(this);
		linPassword.setOnClickListener(this);
		// The progress indicator shown here is hidden in refresh, which also stops the swipe
		// spinner for every task result.
		showProgress();
		moaUserSetAction.getUserInfo();

	}

	@Override
	public void onClick(View v) {
		if (v == linEmail) {
			startSetActivity("email", tvEmail.getText().toString());
		} else if (v == linheadimg) {
			String[] items = { "拍照", "相片选取" };
			ActionSheet actionSheet = new ActionSheet(this);

			actionSheet.setCancelButtonTitle("取消");
			actionSheet.addItems(items);
			actionSheet.setItemClickListener(this);
			actionSheet.setCancelableOnTouchMenuOutside(true);
			actionSheet.showMenu();
		} else if (v == linHome) {
			startSetActivity("home", tvHome.getText().toString());
		} else if (v == linMobile) {
			startSetActivity("mobile", tvMobile.getText().toString());

		} else if (v == linOffice) {
			startSetActivity("office", tvOffice.getText().toString());
		} else if (v == linPassword) {
			// The password edit starts with no value, so nothing is filled in on the edit screen.
			startSetActivity("password", "");
		}
	}

	private void startSetActivity(String type, String value) {
		Intent intent = new Intent(this.getActivity(),
				MOAUserInfoSetActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("value", value);
		// Request code 5 is the one that onActivityResult checks before reloading the user info.
		startActivityForResult(intent, 5);
	}

	/**
	 * 获取用户信息及上传头像的返回值
	 */
	@Override
	public void refresh(final int taskID, final Object obj) {
		// Runs for every task ID before the result is dispatched, so the spinners stop even for
		// tasks that deal does not handle.
		hideProgress();
		mswiprefreshLayout.setRefreshing(false);
		new FrmTaskDealFlow(this, (JsonObject) obj,
				new FrmTaskDealFlow.BusinessOperation() {

					@Override
					public void deal() {
						// Task 1 is the user info load: it reads five strings from the UserArea
						// object and shows them in the views.
						if (taskID == 1) {
							JsonObject userArea = ((JsonObject) obj)
									.get("UserArea").getAsJsonObject();
							String Mobile = userArea.get("Mobile")
									.getAsString();
							String Email = userArea.get("Email").getAsString();
							String Home = userArea.get("TelephoneHome")
									.getAsString();
							String Office = userArea.get("TelephoneOffice")
									.getAsString();
							HeadImgUrl = userArea.get("PhotoUrl").getAsString();
							tvEmail.setText(Email);
							tvHome.setText(Home);
							tvMobile.setText(Mobile);
							tvOffice.setText(Office);
							// A non-empty PhotoUrl starts displayPhoto, which loads the address
							// returned by MOACommonAction.getCurrentUserPhotoUrl and does not use
							// HeadImgUrl; an empty one shows the default head drawable.
							if (!HeadImgUrl.equals("")) {
								displayPhoto();
							} else {
								headimg.setImageResource(R.drawable.img_man_head_bg);
							}

						} else if (taskID == 4) {
							// The old photo stays cached under the same address and would be shown
							// in place of the new one.
							DiskCacheUtils.removeFromCache(MOACommonAction.getCurrentUserPhotoUrl(), imageLoader.getDiskCache());
							MemoryCacheUtils.removeFromCache(MOACommonAction.getCurrentUserPhotoUrl(), imageLoader.getMemoryCache());
							EpointToast.showShort(getActivity(), "头像修改成功!");
							// After a successful photo upload the screen closes.
							finish();

						}
					}
				}, null, null, null).dealFlow();

	}

	/** 显示图片 */
	public void displayPhoto() {
		/* 读取本人的图片 */
		String imgUrl = MOACommonAction.getCurrentUserPhotoUrl();
		Log.i("moa", "imgUrl=" + imgUrl);
		// Skips loading when the address is null or only whitespace, so the image view keeps
		// whatever it last showed.
		if (imgUrl != null && !"".equals(imgUrl.trim())) {
			imageLoader.displayImage(imgUrl,
					headimg, MOAUserSetAction.getImageLoaderOptions());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also loads the photo, so on first launch the stored photo address is used
		// before the user info task has returned.
		displayPhoto();
	}

	@Override
	public void onItemClick(int itemPosition) {
		if (itemPosition == 0) {
			// Request code 0 matches the camera branch in onActivityResult, which reads the saved
			// image path from photoSelector.
			photoSelector.requestSysCamera(this.getActivity(), 0);

		} else if (itemPosition == 1) {
			// onActivityResult treats request code 1 as the gallery result, which comes back as a
			// content Uri.
			MOAAttachUploadAction.openPic(this.getActivity());
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {// 拍照
			if (resultCode == Activity.RESULT_OK) {
				String imgPath = photoSelector.handleCamera();

				moaUserSetAction.startPicZoom(imgPath);

			}
		} else if (requestCode == 1) {// 相册选择
			if (resultCode == Activity.RESULT_OK) {
				Uri mUri = data.getData();
				String[] proj = { Media.DATA };
				// Resolves the picked Uri to a file path through the Media.DATA column; a null
				// cursor, no rows or a null path means no crop is started.
				Cursor mCursor = managedQuery(mUri, proj, null, null, null);
				if (mCursor != null) {
					int column_index = mCursor
							.getColumnIndexOrThrow(Media.DATA);
					if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
						String mImgPath = mCursor.getString(column_index);

						if (mImgPath != null) {
							moaUserSetAction.startPicZoom(mImgPath);
						}


					}

				}
			}
		} else if (requestCode == 11) {
			/*
			 * 从各个拍照和裁剪返回的
			 */
			if (data != null) {

				/**
				 * 返回时回调方法
				 */
				moaUserSetAction
						.setPicToView(data);
			}

		} else if (requestCode == 5) {// 修改值后的返回
			// Only the edit screen's RESULT_OK after a save triggers a reload; leaving that screen
			// without saving does not.
			if (resultCode == Activity.RESULT_OK) {
				moaUserSetAction.getUserInfo();
			}
		}
	}

}
