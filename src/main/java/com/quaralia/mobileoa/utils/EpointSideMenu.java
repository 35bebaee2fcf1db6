/*
 * Shows a drop-down list of icon-and-title items below an anchor view and reports the tapped
 * position to an IconClickListener. The PopupWindow and its list are built on the first show and
 * then reused. While the popup is open, the activity window and an optional extra view are dimmed
 * to 0.7 alpha. showOrDismiss toggles the popup and rotates the anchor to -90 degrees on opening;
 * the dismiss listener rotates it back and restores full alpha however the popup closes.
 */
package com.quaralia.mobileoa.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.res.ResManager;

/**
 * 标题栏菜単按构造函数需传入5个参数：activity,anchorView,标题数组，图标数据，监听
 */
public class EpointSideMenu implements AdapterView.OnItemClickListener {
    PopupWindow pop;
    Activity context;
    View anchor;
    ListView lvIcon;
    private int iconFilterColor;

    String titles[];
    int imgs[];
    IconClickListener listener;
    View alaphView;

    /**
     * 标题栏菜単按构造函数需传入5个参数：activity,anchorView,标题数组，图标数据，监听
     */
    public EpointSideMenu(Activity context, View anchor, String titles[], int imgs[], IconClickListener listener) {
        this.context = context;
        this.anchor = anchor;
        this.titles = titles;
        this.imgs = imgs;
        this.listener = listener;
        // A count mismatch is only logged; the adapter takes its count from titles and reads imgs
        // at the same positions.
        if (imgs.length != this.titles.length) {
            Log.e("EpointSideMenu", "titles number can not match images count");
            return;
        }
    }

    /**
     * 图标过滤颜色
     */
    public void setIconFilterColor(int iconFilterColor) {
        this.iconFilterColor = iconFilterColor;
    }

    /**
     * 设置要设置透明度的View
     */
    public void setAlaphView(View v) {
        this.alaphView = v;
    }

    /**
     * 判断了PopeWindow是否显示
     */
    public boolean isShowing() {
        // Needs show() to have run first, since the popup is created there.
        return pop.isShowing();
    }

    /**
     * 显示列表
     */
    public void show() {
        if (pop == null) {
            View view = LayoutInflater.from(context).inflate(
                    ResManager.getLayoutInt("frm_list_pop"), null);
            lvIcon = (ListView) view.findViewById(ResManager
                    .getIdInt("listIcon"));
            lvIcon.setAdapter(new IconAdapter());
            lvIcon.setOnItemClickListener(this);
            // Wraps its content in both directions and is focusable; the background drawable lets
            // outside touches dismiss it.
            pop = new PopupWindow(view, -2, -2, true);
            pop.setTouchable(true);
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setOnDismissListener(new GridDismissListener());
        }

        // Repeated calls while open neither dim again nor reposition the popup.
        if (!pop.isShowing()) {

            backgroundAlpha(0.7f);
            pop.showAsDropDown(anchor);
        }
    }

    /**
     * 隐藏列表
     */
    public void dismiss() {
        if (pop == null) {
            return;
        }
        if (pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * 根据是否在显示设置显示或隐藏
     */
    public void showOrDismiss() {

        // Checking pop first keeps isShowing from being called before the popup exists.
        if (pop != null && isShowing()) {
            dismiss();
        }
        else {
            setAnimation(0f, -90f);

            show();
        }
    }

    /**
     * 设置背景透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window; 1f restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
        if (alaphView == null) {
            return;
        }
        alaphView.setAlpha(bgAlpha);

    }

    /**
     * 设置图标旋转动画
     */
    private void setAnimation(float fromDegrees, float toDegrees) {

        // 创建RotateAnimation对象,此处传入了它的四个属性，分别是旋转的开始角度，结束角度，基准点的类型及位置
        // 基准点的横纵坐标均为相对于自身的50%,这里是以自己View的圆心为基准点
        RotateAnimation animation = new RotateAnimation(fromDegrees,
                toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 设置动画执行的时间
        animation.setDuration(200);
        // 保存动画执行后的状态
        animation.setFillAfter(true);
        // Fill-after keeps the anchor at the end angle until the opposite rotation runs.
        anchor.startAnimation(animation);

    }

    /**
     * icon ListView Adapter
     */
    class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by position, which onItemClick passes on.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        ResManager.getLayoutInt("frm_list_pop_adapter"), null);
                holder.ivIcon = (ImageView) convertView.findViewById(ResManager
                        .getIdInt("ivIcon"));
                holder.tvIcon = (TextView) convertView.findViewById(ResManager
                        .getIdInt("tvIcon"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ivIcon.setImageResource(imgs[position]);
            // Zero means no tint; any other value tints every icon.
            if (iconFilterColor != 0) {
                holder.ivIcon.setColorFilter(iconFilterColor);
            }
            holder.tvIcon.setText(titles[position]);
            return convertView;
        }

    }

    public class ViewHolder {
        public ImageView ivIcon;
        public TextView tvIcon;
    }

    /**
     * popDismiss监听
     */
    class GridDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {

            // Runs on every dismissal, including outside touches, undoing the rotation and the
            // dimming.
            setAnimation(-90f, 0f);

            backgroundAlpha(1f);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View itemView, int position,
                            long id) {
        if (listener != null) {

            // Dismissing first restores the window before the listener acts; with no listener,
            // taps leave the menu open.
            dismiss();
            listener.iconClick(position);

        }
    }

}
