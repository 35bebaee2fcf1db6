/*
 * Pages full-screen through the photos held in the shared SelectPhotosAction.tempSelectBitmap
 * list, starting at the position passed as the "ID" extra and showing a current/total counter. The
 * operation button opens an action sheet: its first item removes the current photo, and its second
 * finishes every activity registered in SelectPhotosAction.activityList, this one included.
 * location tracks the selected page and is the index that gets deleted. Removing the only photo
 * clears the list, broadcasts showAllPhoto.broadcast.action and closes the screen.
 */
package com.quaralia.mobileoa.utils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.component.PhotoView;
import com.selectphotos.component.ViewPagerFixed;

public class FrmGalleryPreviewActivity extends MOABaseActivity implements ActionSheet.MenuItemClickListener, View.OnClickListener {
	
	private ViewPagerFixed pager;
	private MyPageAdapter adapter;
	private int location = 0;

	private ImageButton ib_operation;// 操作按钮
	private TextView tv_count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		// Registering lets SelectPhotosAction.finishActys close this screen together with the rest
		// of the flow.
		SelectPhotosAction.activityList.add(this);
		// initView must run first, since the button and counter steps look up views from the
		// layout it sets.
		initView();
		setOperationBtn();
		isShowOkBt();
		initData();
	}

	public void initView() {
		setLayout(R.layout.frm_selectphotos_gallery);
		getNbBar().hide();
		tv_count = (TextView) findViewById(R.id.tv_count);
		pager = (ViewPagerFixed) findViewById(R.id.gallery01);
		pager.addOnPageChangeListener(pageChangeListener);
	}

	public void initData() {
		adapter = new MyPageAdapter();
		pager.setAdapter(adapter);
		pager.setPageMargin(10);
		Intent intent = this.getIntent();
		int id = intent.getIntExtra("ID", 0);
		// A non-zero start makes the pager report onPageSelected, which updates location and the
		// counter.
		pager.setCurrentItem(id);
	};

	public void setOperationBtn() {
		ib_operation = (ImageButton) findViewById(R.id.ib_operation);
		ib_operation.setOnClickListener(this);
	}

	public void hideOperationBtn() {
		ib_operation.setVisibility(View.GONE);
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// location is the index used both by deletion and by the counter.
			location = position;
			isShowOkBt();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onItemClick(int itemPosition) {
		switch (itemPosition) {
		// Item order matches the addItems call: delete first, then done.
		case 0:
			galleryDeleteListener();
			break;
		case 1:
			SelectPhotosAction.finishActys();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ib_operation) {
			ActionSheet menuView = new ActionSheet(getActivity());
			menuView.setCancelButtonTitle("取消");
			menuView.addItems("删除", "完成");
			menuView.setItemClickListener(this);
			menuView.setCancelableOnTouchMenuOutside(true);
			menuView.showMenu();
		}
	}

	class MyPageAdapter extends PagerAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = FrmAction.getImageLoaderOptions(R.drawable.img_im_default);

		private Point size;

		public int getCount() {
			// Reads the shared list on each call, so deletions show up after notifyDataSetChanged.
			return SelectPhotosAction.tempSelectBitmap.size();
		}

		public MyPageAdapter() {
			Display display = FrmGalleryPreviewActivity.this.getWindowManager().getDefaultDisplay();
			size = new Point();
			display.getSize(size);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			PhotoView photoView = new PhotoView(FrmGalleryPreviewActivity.this.getContext());
			photoView.setBackgroundColor(Color.BLACK);
			// Each page is sized to the full screen, measured once in the constructor.
			photoView.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
			imageLoader.displayImage("file://" + SelectPhotosAction.tempSelectBitmap.get(position).imagePath, photoView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Each failure type maps to a short toast text.
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "图片加载失败";
						break;
					case DECODING_ERROR:
						message = "图片加载失败";
						break;
					case NETWORK_DENIED:
						message = "图片下载失败";
						break;
					case OUT_OF_MEMORY:
						message = "内存不足";
						break;
					case UNKNOWN:
						message = "图片加载失败";
						break;
					default:
						break;
					}
					EpointToast.showShort(getActivity(), message);
				}
			});
			container.addView(photoView, 0);
			return photoView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so the pages after a
			// deleted photo show their new images.
			return POSITION_NONE;
		}

	}

	public void galleryDeleteListener() {
		// Deleting the last photo empties the list and closes the screen instead of leaving an
		// empty pager.
		if (SelectPhotosAction.tempSelectBitmap.size() == 1) {
			SelectPhotosAction.tempSelectBitmap.clear();
			sendBroadcast(new Intent("showAllPhoto.broadcast.action"));
			finish();
		} else {
			SelectPhotosAction.tempSelectBitmap.remove(location);
			// Removing the views before notifying makes the pager recreate its pages from the
			// shortened list.
			pager.removeAllViews();
			adapter.notifyDataSetChanged();
			isShowOkBt();
		}
	}

	public void isShowOkBt() {
		// The counter shows the 1-based position over the total: location 2 of 5 photos reads 3/5.
		if (SelectPhotosAction.tempSelectBitmap.size() > 0) {
			tv_count.setText((location + 1) + "/" + SelectPhotosAction.tempSelectBitmap.size());

		}
	}

}
