/*
 * Lists the themes from ThemeConfig as images and shows a check mark on the selected one. Tapping
 * an image stores that theme's id, redraws the list so the mark moves, and calls initNB so the
 * navigation bar picks up the new theme.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.action.theme.ThemeItem;
import com.quaralia.frame.core.res.ResManager;

import java.util.List;

public class MOAThemeSetActivity extends MOABaseActivity {
    ListView themeListView;
    List<ThemeItem> itemList;
    ThemeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNbBar().setNBTitle("主题选择");
        setLayout(R.layout.moa_theme);
        themeListView = (ListView) findViewById(R.id.themeListView);

        itemList = ThemeConfig.getThemes();
        adapter = new ThemeListAdapter();
        themeListView.setAdapter(adapter);
    }

    /**
     * getItem returns null and getItemId returns 0, so code that needs a theme must read itemList
     * by position.
     */
    class ThemeListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_themelist_adapter, null);
                holder.themeBgItem = (ImageView) convertView.findViewById(R.id.themeBgItem);
                holder.isSelectedItem = (ImageView) convertView.findViewById(R.id.isSelectedItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            ThemeItem item = itemList.get(position);
            // showImage is resolved to a drawable id through ResManager.
            holder.themeBgItem.setImageResource(ResManager.getDrawableInt(item.showImage));
            
            // Both branches are needed because recycled rows may still show the mark left from an
            // earlier row.
            if(ThemeConfig.isThemeSelected(item.themeId)){
                holder.isSelectedItem.setVisibility(View.VISIBLE);
            }else{
                holder.isSelectedItem.setVisibility(View.GONE);
            }
            
            // The listener is set again on every bind so that a recycled view selects its current
            // position, not the one it was first built for.
            holder.themeBgItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   selectTheme(position);
                }
            });

            return convertView;
        }

    }

    public class ViewHolder {
        public ImageView themeBgItem;
        public ImageView isSelectedItem;
    }

    /**
     * The id is stored before the redraw, so isThemeSelected sees the new theme when rows are
     * rebound.
     */
    public void selectTheme(int position){
        ThemeConfig.setThemeConfig(itemList.get(position).themeId);
        adapter.notifyDataSetChanged();
        initNB();
    }
}
