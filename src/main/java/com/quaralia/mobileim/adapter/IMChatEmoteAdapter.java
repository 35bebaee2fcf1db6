/*
 * Shows one emoticon image per list row, where each row item is a string key that is looked up in
 * mEmoticonsId to get the drawable resource to display, and rows are recycled through a tagged
 * ViewHolder.
 */
package com.quaralia.mobileim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaralia.frame.R;

import java.util.List;
import java.util.Map;

public class IMChatEmoteAdapter extends IMChatBaseArrayListAdapter {

	/**
	 * Maps each emoticon key in the data list to a drawable resource id. Every key in the list
	 * must be present, or get returns null and intValue throws.
	 */
	public Map<String, Integer> mEmoticonsId;

	public IMChatEmoteAdapter(Context context, List<String> data,
			Map<String, Integer> mEmoticonsId) {
		super(context, data);
		this.mEmoticonsId = mEmoticonsId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when there is no view to recycle, so the findViewById lookup runs
		// once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_listitem_emote, null);
			holder = new ViewHolder();
			holder.mIvImage = (ImageView) convertView
					.findViewById(R.id.emote_item_iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String key = (String) getItem(position);
		int resId = mEmoticonsId.get(key).intValue();
		holder.mIvImage.setImageResource(resId);
		return convertView;
	}

	class ViewHolder {
		ImageView mIvImage;
	}
}
