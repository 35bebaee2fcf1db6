/*
 * Shows a drop-down list of titled entries, with optional icons, in a popup anchored under a view.
 * It dims the host window while open and passes the tapped row's position to an IconClickListener.
 * Nothing is built in the constructor: the first show() inflates the list and creates the popup,
 * and later calls reuse it. Every dismissal goes through GridDismissListener, which turns the
 * anchor back and restores the window alpha. Rows index titles and, when given, imgs by position.
 */
package com.quaralia.frame.core.controls;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.core.res.ResManager;

/**
 * 下拉列表菜单
 */
public class EpointSideMenu implements AdapterView.OnItemClickListener {
    Activity context;
    View anchor;
    String[] titles;
    int[] imgs;
    IconClickListener listener;
    PopupWindow pop;
    ListView lvIcon;
    View alaphView;
    public boolean isAnimation;
    /**
     * Tint applied to every icon; 0, the default, means icons keep their own colours.
     */
    private int iconFilterColor;

    public EpointSideMenu(Activity context, View anchor, String[] titles, int[] imgs,
                          IconClickListener listener) {
        super();
        this.context = context;
        this.anchor = anchor;
        this.titles = titles;
        this.imgs = imgs;
        this.listener = listener;
        isAnimation = true;
        // imgs may be null for a text-only menu; a length mismatch is only logged and construction
        // goes on.
        if (imgs != null) {
            if (imgs.length != this.titles.length) {
                Log.e("EpointSideMenu", "titles number can not match images count");
            }
        }
    }


    public void setIconFilterColor(int color) {
        this.iconFilterColor = color;
    }

    /**
     * 设置pop拉下时透明的布局
     *
     * @param layout
     */
    public void setAlaphView(View layout) {
        alaphView = layout;

    }

    public boolean isShowing() {
        return pop.isShowing();
    }

    public void show() {
        // The first call builds the popup lazily, with a width that wraps the widest row.
        if (pop == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int pop_index = ResManager.getLayoutInt("frm_list_pop");
            View view = inflater.inflate(pop_index, null);

            lvIcon = (ListView) view.findViewById(ResManager.getIdInt("listIcon"));
            lvIcon.setAdapter(new IconAdapter());
            lvIcon.setOnItemClickListener(EpointSideMenu.this);
            pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pop.setTouchable(true);
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setOnDismissListener(new GridDismissListener());
        }
        // Calling show while the menu is already open does nothing, so the window is dimmed only
        // once per opening.
        if (!pop.isShowing()) {
            backgroundAlpha(0.7f);
            pop.showAsDropDown(anchor);
        }

    }

    public void dismiss() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    public void showOrDismiss() {
        // pop is checked first because no popup exists before the first show(); that case falls
        // through to show(), which builds it.
        if (pop != null && isShowing()) {
            dismiss();
        } else {
            // The rotation starts first so the anchor turns while the list opens.
            setAnimation(0, -90);
            show();
        }
    }

    /**
     * 背景透明
     *
     * @param bgAlpha 0.0-1.0
     */
    public void backgroundAlpha(float bgAlpha) {
        // Setting the window alpha, e.g. 0.7 on show and 1 on dismiss, fades the whole activity
        // behind the popup. alaphView, if set, fades by the same amount.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
        if (alaphView != null) {
            alaphView.setAlpha(bgAlpha);

        }
    }

    class GridDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Runs for every dismissal, including outside touches, so rotation and alpha are
            // undone. This class passes on no dismissal callback.
            setAnimation(-90, 0);
            backgroundAlpha(1f);

        }
    }

    /*
     * 动画
     */
    private void setAnimation(float fromDegrees, float toDegrees) {
        // Only image anchors turn, about their centre; fillAfter holds the -90 angle until the
        // reverse turn.
        if ((anchor instanceof ImageView || anchor instanceof ImageButton) && isAnimation) {
            RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(200);
            ra.setFillAfter(true);
            anchor.startAnimation(ra);
        }
    }

    class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.length;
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
            ViewHolder vHolder;
            if (convertView == null) {
                vHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                int adapter_index = ResManager
                        .getLayoutInt("frm_list_pop_adapter");
                convertView = inflater.inflate(adapter_index, null);
                vHolder.ivIcon = (ImageView) convertView.findViewById(ResManager
                        .getIdInt("ivIcon"));
                vHolder.tvIcon = (TextView) convertView.findViewById(ResManager
                        .getIdInt("tvIcon"));
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            // A null imgs hides every icon, giving a text-only list.
            if (imgs == null) {
                vHolder.ivIcon.setVisibility(View.GONE);
            } else {
                // 是否为单色菜单
                vHolder.ivIcon.setImageResource(imgs[position]);
                // 0 counts as no tint, so the icon keeps its own colours.
                if (iconFilterColor != 0) {
                    vHolder.ivIcon.setColorFilter(iconFilterColor);
                }
            }
            vHolder.tvIcon.setText(titles[position]);
            return convertView;
        }

    }

    public class ViewHolder {
        public ImageView ivIcon;
        public TextView tvIcon;

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The menu closes before the callback, so the window is restored when iconClick runs.
            // With a null listener, taps are ignored and the menu stays open.
            dismiss();
            listener.iconClick(position);

        }
    }
}
