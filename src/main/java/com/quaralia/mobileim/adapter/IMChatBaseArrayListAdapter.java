/*
 * A base adapter over a list handed in at construction. The count, the items and the ids (the
 * position) come straight from that list, and subclasses build rows with mInflater. The list
 * reference is stored, not copied, so changes to the caller's list show after
 * notifyDataSetChanged.
 */
package com.quaralia.mobileim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以 List 为数据的适配器基类，子类只需实现 getView。
 */
public abstract class IMChatBaseArrayListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;

	private List<?> mDatas;

	public IMChatBaseArrayListAdapter(Context context, List<?> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
