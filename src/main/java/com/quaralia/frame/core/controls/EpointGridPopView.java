/*
 * Shows a grid of icon-and-title cells in a popup dropped below an anchor view, dims the host
 * activity window while it is open, and passes the tapped cell's position to an IconClickListener.
 * The constructor builds the popup and grid once. After that, show, dismiss and showOrDismiss
 * toggle it. Every dismissal, whether from a cell tap, an outside touch or dismiss(), runs
 * GridDismissListener, which undoes the dimming and the anchor rotation and then calls the
 * optional CallBack. titles and imgs are read in parallel by position.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.core.res.ResManager;

/**
 * 弹出九宫图片框
 */
public class EpointGridPopView implements AdapterView.OnItemClickListener {
    CallBack callBack;
    Activity context;
    /**
     * When true and the anchor is an ImageView, the anchor turns a quarter turn while the popup is
     * open and turns back when it closes.
     */
    public boolean isAnimation;
    View anchor;
    String[] titles;
    int[] imgs;
    IconClickListener listener;
    PopupWindow pop;
    GridView gvIcon;
    /**
     * Optional extra view whose alpha follows the window dimming; set through setAlaphView.
     */
    View alaphView;

    public EpointGridPopView(Activity context, View anchor, String[] titles, int[] imgs, IconClickListener listener) {
        super();
        this.context = context;
        this.anchor = anchor;
        this.titles = titles;
        this.imgs = imgs;
        this.listener = listener;
        isAnimation = true;
        // When the two arrays differ in length only an error is logged: pop and gvIcon stay null,
        // so show and dismiss then do nothing.
        if (imgs.length != this.titles.length) {
            Log.e("GridPopupWindow", "titles number can not match images count");
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            int layout_index = ResManager.getLayoutInt("frm_popup");
            View view = inflater.inflate(layout_index, null);
            gvIcon = (GridView) view.findViewById(ResManager.getIdInt("gvIcon"));
            gvIcon.setAdapter(new IconAdapter());
            gvIcon.setOnItemClickListener(EpointGridPopView.this);
            // Full width, with height fitted to the grid; focusable is true so the popup takes
            // touch and key focus.
            pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pop.setTouchable(true);
            pop.setOutsideTouchable(true);
            // A background drawable is set so that outside touches and the back key can close the
            // popup.
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setOnDismissListener(new GridDismissListener());
            // Style 0 means the popup appears and disappears with no window animation.
            pop.setAnimationStyle(0);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 设置GridView显示列数
     * 
     * @param count
     */
    public void setNumColumns(int count) {
        gvIcon.setNumColumns(count);
    }

    /**
     * 弹出框消失回调
     */
    public interface CallBack {
        void onPopDismiss();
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
        if (pop != null && !pop.isShowing()) {
            backgroundAlpha(0.7f);
            pop.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * The rotation starts before show so the anchor turns while the popup opens; the reverse turn
     * comes from GridDismissListener, not from the dismiss branch.
     */
    public void showOrDismiss() {
        if (!isShowing()) {
            setAnimation(0, -90);
            show();
        } else {
            dismiss();
        }
    }

    /**
     * 背景透明
     * 
     * @param bgAlpha
     *            0.0-1.0
     */
    public void backgroundAlpha(float bgAlpha) {
        // Lowering the window's own alpha fades the whole activity behind the popup, e.g. 0.7
        // while shown and 1 after dismissal.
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
            // Runs on every dismissal path, so rotation and alpha are restored even when the popup
            // closes from an outside touch.
            setAnimation(-90, 0);
            backgroundAlpha(1f);
            if (callBack != null) {
                callBack.onPopDismiss();
            }
        }
    }

    /*
     * 动画
     */
    private void setAnimation(float fromDegrees, float toDegrees) {
        // The pivot is the anchor's centre (0.5, 0.5 relative to itself). setFillAfter keeps the
        // final angle, so after 0 to -90 the icon stays turned until the -90 to 0 call.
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
            // Recycled cells reuse the ViewHolder kept in their tag, so a cell layout is inflated
            // and searched only when a new cell is made.
            if (convertView == null) {
                vHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(ResManager.getLayoutInt("frm_gridpoplayout"), null);
                vHolder.ivIcon = (ImageView) convertView.findViewById(ResManager.getIdInt("ivIcon"));
                vHolder.tvIcon = (TextView) convertView.findViewById(ResManager.getIdInt("tvIcon"));
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            // Position indexes both arrays, e.g. cell 2 shows imgs[2] with titles[2].
            vHolder.ivIcon.setImageResource(imgs[position]);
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
        // With no listener a tap does nothing and the popup stays open. Otherwise the popup closes
        // first, so the dismiss listener has restored the window before iconClick receives the
        // position.
        if (listener != null) {
            dismiss();
            listener.iconClick(position);
        }
    }
}
