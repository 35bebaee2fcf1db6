/*
 * Lists the recipients of an email with their sign-off state. Rows with an empty SignDate are
 * unsigned and show a radio button for selection; rows with a date show it in blue with no radio.
 * Selection lives in each model's isSelect string ("1" means selected) and is set by row clicks or
 * selectAll. getSelectedGuid gathers the guids of the selected unsigned users for the caller.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 邮件签收列表
 */
public class MOAEmailSignAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private List<MOAEmailSignModel> list;

    public MOAEmailSignAdapter(Context context, List<MOAEmailSignModel> list) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.moa_email_sign_adapter, null);
            holder.ivHead = (ImageView) view.findViewById(R.id.user_img);
            holder.tvName = (TextView) view.findViewById(R.id.user_name);
            holder.tvTime = (TextView) view.findViewById(R.id.time);
            holder.tvDept = (TextView) view.findViewById(R.id.dept_name);
            holder.rb = (RadioButton) view.findViewById(R.id.rb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final MOAEmailSignModel model = list.get(position);
        // A RadioButton cannot be unchecked by clicking it, so the listener flips both the button
        // and isSelect itself; a new listener on each bind ties the click to this row's model.
        holder.rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                if ("1".equals(model.isSelect)) {
                    rb.setChecked(false);
                    model.isSelect = "0";
                } else {
                    rb.setChecked(true);
                    model.isSelect = "1";
                }
            }
        });

        holder.tvName.setText(model.SignUserDispName);
        holder.tvDept.setText(model.DeptName);
        // Unsigned rows reset their colours and the radio on every bind, since a recycled view may
        // come from a signed row.
        if (TextUtils.isEmpty(model.SignDate)) {
            holder.tvTime.setVisibility(View.GONE);
            holder.rb.setVisibility(View.VISIBLE);
            holder.tvName.setTextColor(Color.BLACK);
            holder.tvDept.setTextColor(Color.BLACK);
            if ("1".equals(model.isSelect)) {
                holder.rb.setChecked(true);
            } else {
                holder.rb.setChecked(false);
            }
        } else {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setTextColor(Color.BLUE);
            holder.tvName.setTextColor(Color.BLUE);
            holder.tvDept.setTextColor(Color.BLUE);
            holder.rb.setVisibility(View.GONE);
            holder.tvTime.setText(model.SignDate);
        }
        // The photo is requested for every row, signed or not.
        String photoUrl = MOACommonAction.getRealPhotoUrl(model.SignUserGuid);
        imageLoader.displayImage(photoUrl, holder.ivHead, MOACommonAction.getImageLoaderOptions());
        return view;
    }

    /**
     * flag is written as given ("1" selects, anything else clears) and only to unsigned rows;
     * signed rows keep their value.
     */
    public void selectAll(String flag) {
        for (MOAEmailSignModel model : list) {
            if (TextUtils.isEmpty(model.SignDate)) {
                model.isSelect = flag;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a semicolon-terminated list, e.g. guids a and b give "a;b;", and returns an empty
     * string when nothing is selected. Selections on rows that have since been signed are ignored.
     */
    public String getSelectedGuid() {
        String guid = "";
        for (MOAEmailSignModel model : list) {
            if ("1".equals(model.isSelect) && TextUtils.isEmpty(model.SignDate)) {
                guid += model.SignUserGuid + ";";
            }
        }
        return guid;
    }

    public class ViewHolder {
        public ImageView ivHead;
        public RadioButton rb;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvDept;
    }
}
