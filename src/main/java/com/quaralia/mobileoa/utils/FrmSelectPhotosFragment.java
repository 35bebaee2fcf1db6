/*
 * Shows the phone's images in a three-column grid and lets the user build an ordered selection
 * that other screens share. onActivityCreated calls SelectPhotosAction.clearCach, loads the images
 * once and builds the grid. It then shows the right navigation text as a counter and shows an
 * empty-state message when no image is found. Each tap toggles the tapped image in the static list
 * SelectPhotosAction.tempSelectBitmap. The adapter and the counter both read that list directly,
 * so every change has to be followed by notifyDataSetChanged and refreshCount. onResume repeats
 * both steps because the preview activity started by onNBRight can also edit the list.
 */
package com.quaralia.mobileoa.utils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.utils.DensityUtil;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.model.ImageItem;

import java.util.List;

/**
 * 多图片选择以及预览：网格列出手机中的图片，点击选中或取消（选中的图片按顺序放在
 * SelectPhotosAction.tempSelectBitmap），导航栏右侧"预览"用FrmGalleryPreviewActivity查看或删除已选图片。
 */
public class FrmSelectPhotosFragment extends SMPBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Used both as the grid's column count and as the divisor for the cell height, so cells come
	 * out close to square. For example, a 1080 px wide screen gives 360 px tall cells.
	 */
	private static final int COLUMNS = 3;

	/**
	 * Loaded once in onActivityCreated; grid positions index straight into this list.
	 */
	private List<ImageItem> images;
	private ImageAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SelectPhotosAction.clearCach();
		images = SelectPhotosAction.loadImages(getActivity());

		GridView gridView = new GridView(getContext());
		gridView.setNumColumns(COLUMNS);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		setLayout(gridView);

		// The right navigation text acts as the preview button, and onNBRight handles taps on it.
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		refreshCount();
		// The grid is still set as the layout; only the status message is added on top of it.
		if (images.isEmpty()) {
			showStatus(android.R.drawable.ic_menu_gallery, "没有找到图片");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 预览页可能删除了已选图片
		adapter.notifyDataSetChanged();
		refreshCount();
	}

	/**
	 * Builds the label from the shared list's size; for example, two selected images give "预览(2)".
	 */
	private void refreshCount() {
		getNbBar().nbRightText.setText("预览(" + SelectPhotosAction.tempSelectBitmap.size() + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = images.get(position);
		// 是否选中以已选列表为准，预览页删除时只改这个列表
		if (!SelectPhotosAction.tempSelectBitmap.remove(item)) {
			// remove returns false only when the item was not selected, so one tap either removes
			// it or appends it at the end, keeping the list in tap order.
			SelectPhotosAction.tempSelectBitmap.add(item);
		}
		adapter.notifyDataSetChanged();
		refreshCount();
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Opening the preview with nothing selected is blocked, and only a toast is shown.
		if (SelectPhotosAction.tempSelectBitmap.isEmpty()) {
			EpointToast.showShort(getActivity(), "请先选择图片");
			return;
		}
		Intent intent = new Intent(getActivity(), FrmGalleryPreviewActivity.class);
		intent.putExtra("ID", 0);
		startActivity(intent);
	}

	/**
	 * Holds no data of its own: it reads the fragment's images list and the shared selection on
	 * each call.
	 */
	class ImageAdapter extends BaseAdapter {

		private final DisplayImageOptions options = FrmAction.getImageLoaderOptions(android.R.drawable.ic_menu_gallery);

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			// New views get their scale type and size only once. Padding and background are set on
			// every bind because a recycled view may still carry a previous item's selected
			// border.
			if (iv == null) {
				iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDisplayMetrics().widthPixels / COLUMNS));
			}
			ImageItem item = images.get(position);
			// 选中的图片加一圈蓝色边框
			boolean selected = SelectPhotosAction.tempSelectBitmap.contains(item);
			// The border is drawn as 4 dp of padding on all sides, with the background colour
			// showing through the padding. Unselected cells get zero padding and a transparent
			// background.
			int border = selected ? DensityUtil.dip2px(getContext(), 4) : 0;
			iv.setPadding(border, border, border, border);
			iv.setBackgroundColor(selected ? Color.rgb(0x2C, 0x8A, 0xE8) : Color.TRANSPARENT);
			ImageLoader.getInstance().displayImage("file://" + item.imagePath, iv, options);
			return iv;
		}
	}
}
