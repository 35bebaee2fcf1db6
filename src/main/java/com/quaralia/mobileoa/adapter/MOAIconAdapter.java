/*
 * Binds a list of app configuration entries to icon cells, each showing a remote icon, a module
 * name and an optional count badge. getView inflates a cell only when no recycled view is given,
 * keeps its three views in a ViewHolder stored as the view's tag, and on every bind loads the icon
 * through the shared ImageLoader and reads the badge count from the local config store.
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
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MOAIconAdapter extends BaseAdapter {

    public List<MOAAppConfigModel> list;
    Context con;

    ImageLoader imageLoader;

    public MOAIconAdapter(List<MOAAppConfigModel> list, Context con) {
        this.list = list;
        this.con = con;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The count comes from the list given to the constructor, which is kept by reference, so
        // later changes to it show once the adapter is notified.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(con).inflate(R.layout.moa_appico_layout, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.ivIcoImg);
            holder.tv = (TextView) convertView.findViewById(R.id.tvIcoTitle);
            holder.tvTips = (TextView) convertView.findViewById(R.id.tvTips);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MOAAppConfigModel temp = list.get(position);
        String AppIconUrl = MOACommonAction.getPlatformAppIconUrl(temp.imageUrl);
        // The icon URL is built from the model's imageUrl, and the options turn on memory and disk
        // caching so recycled cells reuse bitmaps that are already loaded.
        imageLoader.displayImage(AppIconUrl, holder.iv, getImageLoaderOptions());
        holder.tv.setText(temp.moduleName);
        //item的提醒数量
        temp.tips = FrmDBService.getConfigValue(temp.className);
        // The count is read again from the config store, keyed by className, on every bind and
        // written into the model. Null, blank or "0" hides the badge; any other string, such as
        // "3", is shown as it is.
        if (temp.tips == null || temp.tips.trim().length() == 0 || "0".equals(temp.tips)) {
            holder.tvTips.setVisibility(View.GONE);
        } else {
            holder.tvTips.setVisibility(View.VISIBLE);
            holder.tvTips.setText(temp.tips);
        }
        return convertView;
    }

    public static DisplayImageOptions getImageLoaderOptions() {
        // A new options object is built on every call, with both cache flags on.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public class ViewHolder {
        public ImageView iv;
        public TextView tv;
        public TextView tvTips;
    }
}
