/*
 * Shows network-disk entries in a list with two row layouts, one for folders and one for files,
 * chosen by each entry's IsFolder flag. getItemViewType picks the kind. getViewTypeCount tells the
 * list there are two kinds, so a recycled row comes back with a layout of the same kind. getView
 * then either builds or reuses the matching ViewHolder and fills it.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;

import java.util.List;

public class MOANetDiskFileAdapter extends BaseAdapter {
	/**
	 * 为不同item视图设置不同的标识
	 */
	private static final int ITEM_VIEW_TYPE_FOLDER = 0;
	private static final int ITEM_VIEW_TYPE_FILE = 1;
	List<MOANetDiskFileInfoModel> mdata;
	Context context;
	MOANetDiskAction netDiskAction;

	public MOANetDiskFileAdapter(List<MOANetDiskFileInfoModel> data,
			Context coontext) {
		this.mdata = data;
		this.context = coontext;
		// The context must be a MOABaseActivity or this cast throws. The action object supplies
		// the file-type icons and the size formatting used in getView.
		netDiskAction = new MOANetDiskAction((MOABaseActivity) context);
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the exact string "1" marks a folder; any other value, including "0", gives a file
		// row.
		if (mdata.get(position).IsFolder.equals("1")) {
			return ITEM_VIEW_TYPE_FOLDER;
		}
		return ITEM_VIEW_TYPE_FILE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MOANetDiskFileInfoModel info = mdata.get(position);
		int viewType = getItemViewType(position);
		ViewHolder vhf = null;
		ViewHolder vh = null;
		if (convertView == null) {
			// First use of a row: inflate the layout for its kind and cache its views. Folder rows
			// keep only the icon and name; file rows also keep the date and size.
			switch (viewType) {
			case ITEM_VIEW_TYPE_FOLDER:
				vhf = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.moa_netdisk_folder_adapter, null);
				vhf.ivIco = (ImageView) convertView.findViewById(R.id.ivImg);
				vhf.tvName = (TextView) convertView
						.findViewById(R.id.tvFileName);
				convertView.setTag(vhf);
				break;
			case ITEM_VIEW_TYPE_FILE:
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.moa_netdisk_file_adapter, null);

				vh.ivIco = (ImageView) convertView.findViewById(R.id.ivImg);
				vh.tvName = (TextView) convertView
						.findViewById(R.id.tvFileName);
				vh.tvDateTime = (TextView) convertView
						.findViewById(R.id.tvFielDate);
				vh.tvFileSize = (TextView) convertView
						.findViewById(R.id.tvFileSize);
				convertView.setTag(vh);
				break;
			}

		} else {
			switch (viewType) {
			case ITEM_VIEW_TYPE_FOLDER:
				vhf = (ViewHolder) convertView.getTag();
				break;
			case ITEM_VIEW_TYPE_FILE:
				vh = (ViewHolder) convertView.getTag();
				break;
			}

		}

		switch (viewType) {
		case ITEM_VIEW_TYPE_FOLDER:
			// Folder rows set only the name, so the icon stays as the folder layout defines it.
			vhf.tvName.setText(info.Name);
			break;
		case ITEM_VIEW_TYPE_FILE:
			vh.ivIco.setImageBitmap(netDiskAction.getImgByFileName(info.Name));
			vh.tvName.setText(info.Name);
			// FileLength is parsed as a long and passed to FormetFileSize to make the size text; a
			// non-numeric string makes parseLong throw NumberFormatException.
			vh.tvFileSize.setText(MOANetDiskAction.FormetFileSize(Long
					.parseLong(info.FileLength)));
			vh.tvDateTime.setText(info.UpLoadDate);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivIco;
		TextView tvName;
		TextView tvDateTime;
		TextView tvFileSize;
	}

}
