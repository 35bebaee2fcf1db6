/*
 * Shows a one-line banner in a PopupWindow over the host activity's decor view. toast drops the
 * call if a banner is already showing or the text is blank. Otherwise it sets the text and a
 * background color by level and opens the popup. After 500 ms it slides the banner down. About
 * 1500 ms after the slide starts, startHideAnim slides it back up. After 400 more ms it dismisses
 * the popup and clears isShow, which lets the next toast show. The popup is also dismissed if the
 * decor view detaches from its window.
 */
package com.velvadex.toast;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.resource.R;
import com.ta.util.extend.draw.DensityUtils;

public class MozTopAlertView extends LinearLayout{
    public static final int INFO =0;
    public static final int WARN =1;
    public static final int ERROR =2;
    /**
     * End of the slide-in, in dp; with 100 the banner moves from -60 dp to 100 dp.
     */
    public  int top=100;
    Context context;
    View superView;
    LinearLayout rootView;
    ImageView iconIv;
    TextView toastTV;
    LayoutInflater mInflater;
    PopupWindow popupWindow;
    /**
     * Set in toast and cleared only after the hide dismissal, so toasts never overlap; calls made
     * in between are dropped, not queued.
     */
    boolean isShow;


    public MozTopAlertView(Context context,FrameLayout superView) {
        super(context);
        this.context=context;
        this.superView=superView;
        initView();

    }

    void initView(){

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Starts hidden so nothing shows before the delayed slide-in makes it visible.
        setVisibility(View.INVISIBLE);
        mInflater=LayoutInflater.from(context);
        mInflater.inflate(R.layout.smp_top_alertview,this);
        iconIv=(ImageView)findViewById(R.id.smp_top_alertview_icon);
        toastTV=(TextView)findViewById(R.id.smp_top_alertview_text);
        rootView=(LinearLayout)findViewById(R.id.smp_top_alertview_root);
        // Replaces the view given to the constructor with the decor view; the cast fails unless
        // context is an Activity.
        superView=((Activity) context).getWindow().getDecorView();
        popupWindow=new PopupWindow(this);
        popupWindow.setWidth(width);
        popupWindow.setHeight(DensityUtils.dipTopx(context,160));
        superView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void toast(final int level, String text){
        if(isShow){return;}
        if (text==null||"".equals(text.trim())){
            return;
        }
        isShow=true;
        toastTV.setText(text);
        // showAsDropDown places the popup under its anchor, so shifting it up by the anchor's
        // height puts it at the top of the decor view.
        popupWindow.showAsDropDown(superView, 0, -superView.getHeight());
        // A level other than INFO, WARN or ERROR leaves the background color unchanged.
        switch (level){
            case INFO:
                toastInfo();
                break;
            case WARN:
                toastWarn();
                break;
            case ERROR:
                toastError();
                break;
        }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.VISIBLE);
                    startShowAnim();
                }
            },500);


    }

    void toastInfo(){
        rootView.setBackgroundColor(Color.parseColor("#7bbfea"));
    }
    void toastWarn(){
        rootView.setBackgroundColor(Color.parseColor("#f15a22"));
    }
    void toastError(){
        rootView.setBackgroundColor(Color.parseColor("#d71345"));
    }

    void startShowAnim(){
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(this,"translationY",DensityUtils.dipTopx(context,-60),DensityUtils.dipTopx(context,top));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.playTogether(translationYAnimator);
        animatorSet.start();
        // The hide starts 1500 ms after the 400 ms slide-in begins, so the banner rests in place
        // for about 1100 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startHideAnim();
            }
        },1500);
    }
    void startHideAnim(){

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(this,"translationY",getY(),DensityUtils.dipTopx(context,-60));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.playTogether(translationYAnimator);
        animatorSet.start();
        // This waits as long as the 400 ms slide-out, so the popup closes only once the banner is
        // off screen.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
                isShow=false;
            }
        },400);
    }

}
