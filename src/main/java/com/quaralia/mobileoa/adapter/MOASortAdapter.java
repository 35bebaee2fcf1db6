/*
 * Backs a contact list grouped by initial letter, where each row shows a round avatar, a name and
 * a subtitle, and the first row of each letter also shows that letter as a header. A section is
 * the character code of a row's sort letter. A row shows the header exactly when
 * getPositionForSection, scanning from the top, finds that row first for its code. updateListView
 * swaps the backing list and refreshes the view.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOASortModel;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MOASortAdapter extends BaseAdapter implements SectionIndexer {
    private List<MOASortModel> list = null;
    private Context mContext;

    ImageLoader imageLoader;

    public MOASortAdapter(Context mContext, List<MOASortModel> list) {
        this.mContext = mContext;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<MOASortModel> list) {
        this.list = list;
        // notifyDataSetChanged makes the ListView read the count again and rebind the visible rows
        // against the new list.
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {

        MOASortModel model = list.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.moa_sort_adapter_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvSubTitle = (TextView) view.findViewById(R.id.subtitle);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.ivHead = (RoundedImageView) view.findViewById(R.id.dept_headImageView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Example: with rows sorted A, A, B, position 2 has section 66 ('B') and the first 'B'
            // is at index 2, so the header shows; at position 1 the first 'A' is at index 0, so it
            // is hidden.
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(model.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        //设置头像
        imageLoader.displayImage(list.get(position).photoUrl, viewHolder.ivHead,
                MOACommonAction.getImageLoaderOptions());

        viewHolder.tvTitle.setText(list.get(position).getName());
        viewHolder.tvSubTitle.setText(list.get(position).getTitle());

        return view;

    }


    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter; "K" gives 75, the value
        // getPositionForSection compares against.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top, comparing each row's upper-cased first sort letter with the given
        // code. It returns -1 when no row matches, for example a sidebar letter with no contacts.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // Uses the first character after trimming, upper-cased: "wang" gives "W", while "3x" or a
        // Chinese character gives "#". An empty or whitespace-only string makes substring throw.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Holds the four row views so that rebinding skips findViewById.
     */
    static final class ViewHolder {
        RoundedImageView ivHead;// 用户头像
        TextView tvLetter;// 索引
        TextView tvTitle;// 姓名
        TextView tvSubTitle;// 标题
    }
}
