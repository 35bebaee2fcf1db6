/*
 * Base activity with a title bar, two alternative content containers, a top progress bar and a
 * blocking spinner dialog. The view fields are assigned only through the setters, so a subclass
 * must set them before calling the content, title or progress methods, or those calls throw
 * NullPointerException. Background work reports back through refreshMain or refreshUI, and both
 * end every loading indicator. Clicks on the left button close the activity, and the list
 * callbacks are empty defaults for subclasses to override.
 */
package com.quaralia.androidmobile.core.superview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EpointPhoneActivity extends Activity implements
        EpointActivityBase, EpointActivityBase5, OnClickListener,
        OnItemClickListener, OnItemLongClickListener {

    /********** 内容区 **********/
    private ViewGroup llContent;
    /**
     * Content goes into exactly one of llContent and scContent; adding to one hides the other.
     */
    private ViewGroup scContent;

    /********** 标头 **********/
    private TextView tvTitle;
    private ImageButton ivLeft;
    private ImageButton ivRight;
    private Button btRight;
    private LayoutInflater inflater;
    private RelativeLayout rlTopBar;
    private ProgressBar pbGress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before any content view is set, so subclasses set
        // their layout only after this super call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void addContentViewAndTitle(int ContentViewId, String string) {
        // Inflated with no parent, so the layout params come from the overload below.
        addContentViewAndTitle(inflater.inflate(ContentViewId, null), string);
    }

    public void addContentViewAndTitle(View contentView, String string) {
        // Each call adds another child and keeps any views added before.
        scContent.setVisibility(View.GONE);
        llContent.addView(contentView, new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // The title is parsed as HTML, so tags are rendered and a literal < or & must be escaped.
        tvTitle.setText(Html.fromHtml(string));
    }

    public void addScrollContentViewAndTitle(int ContentViewId, String string) {
        addScrollContentViewAndTitle(
                inflater.inflate(ContentViewId, null), string);
    }

    public void addScrollContentViewAndTitle(View contentView, String string) {
        // Mirrors addContentViewAndTitle, but puts the view in the scroll container and hides the
        // plain one.
        llContent.setVisibility(View.GONE);
        scContent.addView(contentView, new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        tvTitle.setText(Html.fromHtml(string));
    }

    /**
     * 隐藏标头功能条
     */
    public void hideTopBar() {
        rlTopBar.setVisibility(View.GONE);
    }

    /***
     * 显示标头进度条
     */
    public void showTopProgressBar() {
        pbGress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the left image button is handled here; other clicks do nothing unless a subclass
        // overrides this.
        if (v == ivLeft) {
            finish();
        }
    }

    public ProgressDialog mpDialog;

    /***
     * 显示对话框
     */
    public void showDialogMiddle(String context) {
        // Both null and "" fall back to the default loading message.
        if (context == null) {
            context = "";
        }
        if (context.equals("")) {
            context = "正在加载数据...";
        }
        // Each call dismisses any earlier dialog and replaces mpDialog with a new one.
        hideDialogMiddle();
        mpDialog = new ProgressDialog(this);
        mpDialog.setMessage(context); // 设置对话框的显示消息
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为圆形进度条
        // The dialog cannot be cancelled by the user, so it stays until hideDialogMiddle or a
        // refresh callback closes it.
        mpDialog.setCancelable(false);
        mpDialog.show();
    }

    /***
     * 隐藏对话框
     */
    public void hideDialogMiddle() {
        // Does nothing when no dialog was ever shown or it is already closed.
        if (mpDialog != null) {
            if (mpDialog.isShowing()) {
                mpDialog.dismiss();
            }
        }
    }

    public ViewGroup getLlContent() {
        return llContent;
    }

    public void setLlContent(ViewGroup llContent) {
        this.llContent = llContent;
    }

    public ViewGroup getScContent() {
        return scContent;
    }

    public void setScContent(ViewGroup scContent) {
        this.scContent = scContent;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public ImageButton getIvLeft() {
        return ivLeft;
    }

    public void setIvLeft(ImageButton ivLeft) {
        this.ivLeft = ivLeft;
    }

    public ImageButton getIvRight() {
        return ivRight;
    }

    public void setIvRight(ImageButton ivRight) {
        this.ivRight = ivRight;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public RelativeLayout getRlTopBar() {
        return rlTopBar;
    }

    public void setRlTopBar(RelativeLayout rlTopBar) {
        this.rlTopBar = rlTopBar;
    }

    public ProgressBar getPbGress() {
        return pbGress;
    }

    public void setPbGress(ProgressBar pbGress) {
        this.pbGress = pbGress;
    }

    public Button getBtRight() {
        return btRight;
    }

    public void setBtRight(Button btRight) {
        this.btRight = btRight;
    }

    @Deprecated
    @Override
    public void refreshUI(long returnValue, Object obj) {
        // Ends both loading indicators, the same as refreshMain.
        pbGress.setVisibility(View.GONE);
        hideDialogMiddle();
    }

    @Override
    public void refreshMain(int taskId, Object returnValue) {
        // The log tag is the runtime subclass name, so each screen's tasks can be told apart.
        Log.i(getClass().getName(), "TASKID：" + taskId);
        pbGress.setVisibility(View.GONE);
        hideDialogMiddle();
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Returning false reports the long click as not consumed.
        return false;
    }

}
