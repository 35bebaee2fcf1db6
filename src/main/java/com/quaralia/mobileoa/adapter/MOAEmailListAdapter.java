/*
 * Binds email summaries to rows showing subject, sender, send time and an attachment icon. The
 * subject is coloured by read or sign state, according to the box type set from outside.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAEmaiListlModel;

import java.util.List;

/**
 * 邮件列表
 */
public class MOAEmailListAdapter extends BaseAdapter {

	public Context context;
	public List<MOAEmaiListlModel> list;
	private String boxType;
	
	public MOAEmailListAdapter(Context context, List<MOAEmaiListlModel> list) {
		this.context = context;
		this.list = list;
	}

	//收件箱类型
	public void setBoxType(String boxType){
		this.boxType = boxType;
	}
	
	public String getBoxType(){
		return boxType;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No item is returned here; callers read list directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		final ViewHolder holder;
		if (arg1 == null) {

			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.moa_email_adapter, null);
			holder.ivAttach = (ImageView) arg1.findViewById(R.id.ivAttach);
			holder.tvTitle = (TextView) arg1.findViewById(R.id.tvTitle);
			holder.tvSender = (TextView) arg1.findViewById(R.id.tvSender);
			holder.tvTime = (TextView) arg1.findViewById(R.id.tvTime);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}

		MOAEmaiListlModel model = list.get(arg0);
		holder.tvTitle.setText(model.Subject);
		holder.tvSender.setText(model.FROMDISPNAME);
		holder.tvTime.setText(model.SENDTIME);
		// For these box types the flag is haveread, and for "100001" it is IsAllSign. "1" gives a
		// black subject and any other value, including null, gives red. Other box types leave the
		// colour as it is.
		if(getBoxType().equals("100000") || getBoxType().equals("1") || getBoxType().equals("Mail_GetUnreadList_V6")){	
			if("1".equals(model.haveread)){
				holder.tvTitle.setTextColor(Color.BLACK);
			}else{
				holder.tvTitle.setTextColor(Color.RED);
			}
		}else if(getBoxType().equals("100001")){
			if("1".equals(model.IsAllSign)){
				holder.tvTitle.setTextColor(Color.BLACK);
			}else{
				holder.tvTitle.setTextColor(Color.RED);
			}
		}
		// Only the string "1" shows the attachment icon; null or any other value hides it.
		if("1".equals(model.HasAttach)){
			holder.ivAttach.setVisibility(View.VISIBLE);
		}else{
			holder.ivAttach.setVisibility(View.GONE);
		}
		return arg1;
	}

	public class ViewHolder {
		public ImageView ivAttach;
		public TextView tvTitle;
		public TextView tvSender;
		public TextView tvTime;
	}
}
