/*
 * Renders a mixed contact list of org units and users, where each row is a HashMap keyed by field
 * name and a "type" of "ou" marks an org unit. Unit rows show only the name and an arrow, with
 * taller padding. User rows show name, unit and title, a photo and an optional check mark. setData
 * swaps the list and redraws it, and itemClickFlag and setSingleChoose change how user rows are
 * drawn.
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
import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 组织联系人模块
 */
public class MOAContactOuAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * While this is true, getView starts no photo loads for user rows.
	 */
	public boolean itemClickFlag = false;
	Context context;
	ImageLoader imageLoader;
	boolean isSingleChoose;

	public MOAContactOuAdapter(ArrayList<HashMap<String, Object>> mData,
                               Context context) {
		this.mData = mData;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// The vertical padding is converted once from 15dp for units and 5dp for users to pixels,
		// using this context's density.
		deptPadding = DensityUtil.dip2px(context, 15);
		userPadding = DensityUtil.dip2px(context, 5);
	}

	public void setData(ArrayList<HashMap<String, Object>> Mdata) {
		this.mData = Mdata;
		notifyDataSetChanged();
	}

	public void setSingleChoose() {
		// This is checked only when a row view is first inflated, where it hides the check image.
		isSingleChoose = true;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	float deptPadding;
	float userPadding;

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHodler holder = null;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		if (arg1 == null) {
			holder = new ViewHodler();
			arg1 = layoutInflater
					.inflate(R.layout.moa_contact_ou_adapter, null);

			holder.tvTitle = (TextView) arg1.findViewById(R.id.dept_title);
			holder.tvSubTitle = (TextView) arg1
					.findViewById(R.id.dept_subtitle);
			holder.ivHead = (RoundedImageView) arg1
					.findViewById(R.id.dept_headImageView);
			holder.ivArrow = (ImageView) arg1.findViewById(R.id.dept_arrow);
			holder.ivCheck = (ImageView) arg1.findViewById(R.id.dept_check);
			if (isSingleChoose) {
				holder.ivCheck.setVisibility(View.GONE);
			}
			arg1.setTag(holder);
		} else {
			holder = (ViewHodler) arg1.getTag();
		}

		HashMap<String, Object> map = mData.get(arg0);
		// "ou".equals tolerates a missing type key; any other value, including none, is drawn as a
		// user.
		if ("ou".equals(map.get("type"))) {
			holder.tvSubTitle.setVisibility(View.GONE);
			holder.tvTitle.setText(map.get("OUName").toString());
			holder.ivHead.setVisibility(View.GONE);
			holder.ivArrow.setVisibility(View.VISIBLE);
			holder.ivCheck.setVisibility(View.GONE);
			arg1.setPadding(0, (int) deptPadding, 0, (int) deptPadding);
		} else {
			holder.tvSubTitle.setVisibility(View.VISIBLE);
			holder.ivHead.setVisibility(View.VISIBLE);
			holder.ivArrow.setVisibility(View.GONE);
			arg1.setPadding(0, (int) userPadding, 0, (int) userPadding);

			if (map.get("DisplayName") != null) {
				holder.tvTitle.setText(map.get("DisplayName").toString());
			}
			// The subtitle joins unit and title with a colon, e.g. OUName "Finance" and Title
			// "Manager" give "Finance:Manager"; an empty title leaves just the unit.
			String title = map.get("Title").toString();
			if (map.get("OUName") != null) {
				if (title != null && !"".equals(title)) {
					holder.tvSubTitle.setText(map.get("OUName").toString()
							+ ":" + title);
				} else {
					holder.tvSubTitle.setText(map.get("OUName").toString());
				}
			}
			if (map.get("UserGuid") != null && !itemClickFlag) {
				String photoUrl = MOACommonAction.getRealPhotoUrl(map
						.get("UserGuid").toString());
				imageLoader.displayImage(photoUrl, holder.ivHead,
						MOACommonAction.getImageLoaderOptions());
			}
			if (map.get("check") != null) {
				// The check entry must hold a Boolean, which picks the checked or unchecked
				// drawable; a missing entry hides the mark.
				boolean isChecked = (Boolean) map.get("check");
				holder.ivCheck.setVisibility(View.VISIBLE);
				if (isChecked) {
					holder.ivCheck
							.setImageResource(R.drawable.moa_checked_btn);
				} else {
					holder.ivCheck
							.setImageResource(R.drawable.moa_unchecked_btn);
				}
			} else {
				holder.ivCheck.setVisibility(View.GONE);
			}
		}
		return arg1;
	}

	class ViewHodler {
		ImageView ivArrow;
		TextView tvTitle;
		TextView tvSubTitle;
		RoundedImageView ivHead;
		ImageView ivCheck;
	}
}
