/*
 * Binds extension-app config entries to rows with an icon, a title and an on/off switch. Flipping
 * a switch saves the setting through MOAAppExtendAction and writes "1" or "0" into the row's
 * model, so the state shown survives view recycling.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAAppExtendAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选择扩展应用列表
 */
public class MOAAppListAdapter extends BaseAdapter {

    public Context context;
    public List<MOAAppConfigModel> list;
    ImageLoader imageLoader;

    public MOAAppListAdapter(Context context, List<MOAAppConfigModel> list) {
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
        // getItem and getItemId return no real data, so click handlers must read list directly.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.moa_appextend_adapter, null);
            holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.tvAppTitle = (TextView) view.findViewById(R.id.tvAppTitle);
            holder.toggleApp = (Switch) view.findViewById(R.id.toggleApp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MOAAppConfigModel config = list.get(position);

        String url = MOACommonAction.getPlatformAppIconUrl(config.imageUrl);
        imageLoader.displayImage(url, holder.ivIcon, MOAIconAdapter.getImageLoaderOptions());
        holder.tvAppTitle.setText(config.moduleName);

        // The listener is bound before setChecked below, so when a recycled switch changes state
        // it fires with this row's config and stores the value the row already holds.
        holder.toggleApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOAAppExtendAction.changeConfig(config.moduleId, isChecked);
                config.configValue = isChecked ? "1" : "0";
                // This puts the same object back at its position; the model was already changed in
                // place.
                list.set(position, config);
            }
        });

        // configValue must be non-null; any value other than "1" shows the switch off.
        if (config.configValue.equals("1")) {
            holder.toggleApp.setChecked(true);
        } else {
            holder.toggleApp.setChecked(false);
        }

        return view;
    }

    public class ViewHolder {
        public ImageView ivIcon;
        public TextView tvAppTitle;
        public Switch toggleApp;
    }
}
