/*
 * Lays out a list of people as tappable name chips. The chips wrap into rows above a single text
 * field, and the view keeps four parallel structures in step: usersData plus the name, guid and dp
 * lists. Typed text becomes a new entry, with the text as both name and id, when Enter or Space is
 * pressed or the field loses focus; each commit goes through setUsers, which rebuilds every row
 * from the lists. Delete on an empty field removes the last chip, and Delete reaching the
 * container removes every selected chip and notifies the host through EpointEditTextCallBack. The
 * Context must be an Activity implementing that callback, and layout params with a height must be
 * set before setUsers runs.
 */
package com.quaralia.mobileoa.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 邮箱地址样式输入控件
 */
public class EpointEditTextView extends LinearLayout implements View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * Chip text size, passed to TextView.setTextSize and so read as sp; only chips built after a
     * change use it.
     */
    int textSize = 13;
    int cursorWidth = 2;// 游标宽度
    /**
     * Kept in dp; getCursorHeight converts it to pixels with the display density.
     */
    int CursorHeight = 30;// 游标高度

    EditText editText;

    /**
     * One entry per chip in display order; the flat chip index from chipIndex is also the index
     * into this list and the three String lists.
     */
    ArrayList<EpointEditInfo> usersData;

    InputMethodManager imm;

    /**
     * The instance that chip clicks focus and that onTouchUp compares against; init sets it to
     * this view.
     */
    EpointEditTextView currEditTextView;

    public String EETTAG = "";

    Context context;

    public boolean isKeyBoardShow = false;
    public boolean isFocuse = false;

    public EpointEditTextCallBack deletPeronCallback;// 实现对人员映射表的删除操作

    private int mScreenWidth;// 屏幕宽度
    float density;

    /**
     * Held by reference from setUsers, so typed entries and deletions also change the caller's
     * lists.
     */
    private ArrayList<String> nameList;// 包含用户名字列表

    private ArrayList<String> guidList;// 包含用户ID列表
    /**
     * Parallel to nameList; typed entries add an empty string here.
     */
    private ArrayList<String> dpList;

    public EpointEditTextView(Context context) {
        super(context);
        this.context = context;
        // This cast, and the Activity cast in init, throw ClassCastException unless the Context is
        // an Activity that implements EpointEditTextCallBack.
        deletPeronCallback = (EpointEditTextCallBack) context;
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    public EpointEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        deletPeronCallback = (EpointEditTextCallBack) context;
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    public EpointEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        deletPeronCallback = (EpointEditTextCallBack) context;
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    private void init() {
        // The container listens for keys itself, so that Delete pressed after a chip tap has
        // focused it reaches onKey with v == this.
        this.setOnKeyListener(this);
        usersData = new ArrayList<EpointEditInfo>();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // Screen width stands in for the view width in getmWidth until the view has been laid out.
        mScreenWidth = dm.widthPixels;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        currEditTextView = this;

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setOnKeyListener(this);
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
        // The focus listener commits pending text when the field loses focus.
        editText.setOnFocusChangeListener(this);
        // The field starts as the only child; setUsers keeps it as the last child, after the chip
        // rows.
        addView(editText);
    }

    public void setVisible(boolean visible) {
        editText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the entries from parallel lists: guidList must be at least as long as nameList, and
     * obj records each entry's index.
     */
    public void setUsers(ArrayList<String> nameList, ArrayList<String> guidList, ArrayList<String> dpList) {
        usersData.clear();
        this.guidList = guidList;
        this.nameList = nameList;
        this.dpList = dpList;
        for (int i = 0; i < nameList.size(); i++) {// 对nameList进行遍历，
            EpointEditInfo user = new EpointEditInfo();
            user.name = nameList.get(i);
            user.id = guidList.get(i);
            user.obj = i;
            usersData.add(user);
        }
        setUsers(usersData);
    }

    @SuppressWarnings("deprecation")
    private void setUsers(ArrayList<EpointEditInfo> users) {
        // The existing text field is detached and re-added at the end, so it keeps its listeners
        // across rebuilds.
        EditText lastTextView = null;
        // 如果有子view
        if (getChildCount() >= 1) {
            // 记住子view中的最后一个文本框
            if (EditText.class.getName().equals(getChildAt(getChildCount() - 1).getClass().getName())) {
                lastTextView = (EditText) getChildAt(getChildCount() - 1);
                removeViewAt(getChildCount() - 1);
            }
            if (getChildCount() >= 1) {
                // 移除最后一个总框
                ((LinearLayout) getChildAt(getChildCount() - 1)).removeAllViews();
            }
        }
        // 清空所有的view
        removeAllViews();
        // 新建横layout
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // EpointEditTextView 设置padding
        int topPadding_5 = DensityUtil.dip2px(context, 5);
        int topPadding = DensityUtil.dip2px(context, 3);
        int midPadding = topPadding_5;
        addView(layout);
        // Height starts at one row, mHeight, and grows by mHeight for each wrapped row.
        getLayoutParams().height = mHeight;

        int lineCount = 0;// 当前行的人员数
        int currLineWidth = 0;// 设置当前行数的宽度为0

        for (int i = 0; i < usersData.size(); i++) {
            EpointEditInfo user = usersData.get(i);
            LinearLayout tempLayout = new LinearLayout(context);
            TextView textView = new TextView(context);

            textView.setText(user.name);
            textView.setClickable(true);
            // Tag "0" means unselected and "1" selected; delUserView removes the chips tagged "1".
            textView.setTag("0");
            textView.setBackgroundResource(R.drawable.moa_username_bg);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ("0".equals(v.getTag())) {
                        v.setBackgroundResource(R.drawable.moa_username_selected_bg);
                        v.setTag("1");
                    } else {
                        v.setBackgroundResource(R.drawable.moa_username_bg);
                        v.setTag("0");
                    }
                    // Focus moves to the container, so the next Delete press reaches onKey for the
                    // container and removes the selected chips.
                    currEditTextView.requestFocus();
                    // EditText 获得焦点，才能响应key事件
                    imm.showSoftInput(currEditTextView, InputMethodManager.SHOW_FORCED);
                    currEditTextView.isKeyBoardShow = true;

                }
            });
            textView.setTextSize(textSize);
            textView.setSingleLine(true);
            textView.setEnabled(true);
            textView.setTextColor(Color.BLACK);
            tempLayout.setPadding(midPadding, topPadding, midPadding, topPadding);
            TextPaint paint = textView.getPaint();
            tempLayout.addView(textView);

            float len = paint.measureText(user.name);
            Log.i("len", "" + len);
            // The nth chip on a row adds its text width plus n*10 dp of spacing, so three chips
            // cost their widths plus 10+20+30 = 60 dp. Once the running total passes the usable
            // width minus 55 dp, the chip starts a new row.
            if ((currLineWidth = (int) (currLineWidth + len + DensityUtil.dip2px(context, ++lineCount * 10))) > getmWidth()
                    - DensityUtil.dip2px(context, 55)) {
                layout = new LinearLayout(context);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                getLayoutParams().height += mHeight;
                lineCount = 1;
                // The new row starts from this chip's text width plus 10 pixels, not its dp
                // spacing.
                currLineWidth = (int) (0 + len + 10);// 换行之后，当前行的宽度从当前人员开始计算
                layout.addView(tempLayout);
                addView(layout);
            } else {
                layout.addView(tempLayout);
            }

        }
        // With no entries the height is reset to a single row.
        if (usersData.size() == 0) {
            getLayoutParams().height = mHeight;
        }
        if (lastTextView == null) {
            lastTextView = editText;
        }
        // Clearing the field after each rebuild drops the text that was just committed as a chip.
        lastTextView.setText("");
        addView(lastTextView);
    }

    /**
     * Makes this instance the active one. A touch on the view already active does nothing;
     * otherwise the keyboard is shown unless the previous active view had it open, and the text
     * field takes focus.
     */
    public void onTouchUp(View v) {
        if (currEditTextView != null && (currEditTextView.getId() == v.getId()))
            return;
        if (currEditTextView == null) {
            isFocuse = true;
            requestFocus();
            imm.showSoftInput(this, 0);
            currEditTextView = this;
            editText.setFocusable(true);
            editText.requestFocus();
            editText.setFocusableInTouchMode(true);
        } else {
            requestFocus();
            if (!currEditTextView.isKeyBoardShow) {
                imm.showSoftInput(this, 0);
                isFocuse = true;
            } else {
                isFocuse = true;
                isKeyBoardShow = true;
            }
            currEditTextView.isKeyBoardShow = false;
            currEditTextView = this;
            editText.setFocusable(true);
            editText.requestFocus();
            editText.setFocusableInTouchMode(true);
        }
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public int getCursorWidth() {
        return cursorWidth;
    }

    public void setCursorWidth(int cursorWidth) {
        this.cursorWidth = cursorWidth;
    }

    public int getCursorHeight() {
        return (int) (CursorHeight * density);
    }

    public void setCursorHeight(int cursorHeight) {
        this.CursorHeight = cursorHeight;
    }

    private int getmWidth() {
        // MATCH_PARENT (-1) resolves to the measured width, or to the screen width before the
        // first layout; any other value is returned as set in the layout params.
        return (getLayoutParams().width == -1) ? ((getWidth() == 0) ? mScreenWidth : getWidth()) : getLayoutParams().width;
    }

    /**
     * Pixel height of one chip row, taken from the first layout params assigned unless set earlier
     * with setmHeight.
     */
    private int mHeight;

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only the first assignment is recorded, so a later setLayoutParams carrying an already
        // grown height leaves the per-row height unchanged.
        if (mHeight == 0)
            mHeight = params.height;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A Back key release is passed to the LinearLayout handling and left unconsumed.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            super.onKeyUp(keyCode, event);
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Key-down events from the container other than Delete are ignored.
            if (v != editText && keyCode != KeyEvent.KEYCODE_DEL) {
                return false;
            }
            // Back, and Delete while the field still has text, fall through to the EditText's own
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK || (!TextUtils.isEmpty(editText.getText()) && keyCode == KeyEvent.KEYCODE_DEL)) {
                return false;
            }
        }

        // canDel is set only by a key-down seen while the field is empty, so releasing the Delete
        // that erases the last character does not also remove a chip. With "a" in the field, the
        // down returns above, the field empties, and the up finds canDel false.
        if (v == this || (v == editText && TextUtils.isEmpty(editText.getText()))) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (TextUtils.isEmpty(editText.getText()))
                    canDel = true;
                else
                    canDel = false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DEL && canDel) {
                delUserView(v);
                canDel = false;
                return true;
            }

        }

        // Enter or Space commits the typed text as a new entry. The focus listener is detached
        // during the rebuild so a focus loss from moving the field cannot commit the same text
        // twice, and returning true consumes the key so no space or newline is inserted.
        if (v == editText && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE)) {
            editText.setOnFocusChangeListener(null);
            String newS = editText.getText().toString();
            if (!TextUtils.isEmpty(newS)) {
                EpointEditInfo user = new EpointEditInfo();
                user.obj=usersData.size();
                user.name = newS;
                user.id = newS;
                usersData.add(user);
                if (nameList == null) {
                    nameList = new ArrayList<String>();
                }
                nameList.add(newS);
                if (dpList == null) {
                    dpList = new ArrayList<String>();
                }
                dpList.add("");
                if (guidList == null) {
                    guidList = new ArrayList<String>();
                }
                guidList.add(newS);
                // Rebuilding from the lists replaces usersData, including the entry just added,
                // with one entry per name.
                setUsers(nameList, guidList, dpList);
            }
            editText.setOnFocusChangeListener(this);
            return true;
        }
        // Any key not handled above is passed on.
        return false;
    }

    // 删除指定输入内容
    private void delUserView(View v) {
        // 如果在输入框上，删除前面的一个
        if (v == editText) {
            // With the text field last, the row before it holds the newest chips; getChildAt
            // returns null when the field is the only child.
            LinearLayout line = (LinearLayout) getChildAt(getChildCount() - 2);

            if (line == null)
                return;
            if (line.getChildCount() > 0) {
                line.removeViewAt(line.getChildCount() - 1);
                if (line.getChildCount() == 0) {
                    removeView(line);
                }
                if (usersData.size() > 0) {
                    // The last chip on screen maps to the last entry, so each list drops its last
                    // element.
                    usersData.remove(usersData.size() - 1);
                    guidList.remove(guidList.size() - 1);
                    nameList.remove(nameList.size() - 1);
                    dpList.remove(dpList.size() - 1);
                }
            }
            // 如果点击的是控件 ，删除被点击的控件，并且把所有选中状态的控件删除
        } else {
            // Removes every chip tagged "1" across all rows, restarting the scan after each
            // removal because indices shift; rows are not reflowed afterwards.
            int childcount = getChildCount();// 得到edittext外层布局的子视图数量。

            if (childcount > 1) {
                currEditTextView = this;
                // 外层布局中的边界是子视图的数量减掉最后一个，最后一个子视图是edittext
                for (int childIndex1 = 0; childIndex1 < getChildCount() - 1; childIndex1++) {
                    // 外层布局中的子视图。
                    LinearLayout userView = (LinearLayout) getChildAt(childIndex1);
                    // 外层布局中的边界是子视图的数量，
                    for (int childIndex2 = 0; childIndex2 < userView.getChildCount(); childIndex2++) {
                        // 外层布局中的某一个子视图
                        LinearLayout userChild = (LinearLayout) userView.getChildAt(childIndex2);
                        // 判断子视图是否为选中状态
                        if (userChild.getChildCount() > 0 && ("1".equals(userChild.getChildAt(0).getTag()))) {
                            // 如果被点击的控件，删除被点击的那个子视图。
                            userView.removeView(userChild);
                            // 删除userDate 中被点击的选中的文字节点。
                            int index = chipIndex(childIndex1, childIndex2);
                            // chipIndex runs after the chip is removed and still gives the right
                            // index, since it counts only the rows before this one.
                            usersData.remove(index);
                            guidList.remove(index);
                            nameList.remove(index);
                            dpList.remove(index);
                            // 删除了子节点，从头重新遍历
                            childIndex2 = -1;
                        }
                    }
                    if (userView.getChildCount() == 0) {
                        removeView(userView);
                        // An emptied row is removed and the scan restarts at the first row.
                        childIndex1 = -1;
                    }
                }
                // Called even when no chip was selected.
                deletPeronCallback.removeUser(currEditTextView);
            }
        }
    }

    /**
     * Flattens a row and column into an entry index by adding the chip counts of earlier rows:
     * with rows of 4 and 3 chips, row 1, column 2 is 4 + 2 = 6.
     */
    private int chipIndex(int row, int col) {
        int index = col;
        for (int i = 0; i < row; i++) {
            index += ((LinearLayout) getChildAt(i)).getChildCount();
        }
        return index;
    }

    public class EpointEditInfo {
        public String name;
        public String id;
        /**
         * Holds the entry's position at the time it was built.
         */
        public Object obj;
    }

    private boolean canDel;

    /**
     * Removes every child of the active view, the text field included, and empties all four lists.
     */
    public void DelAllUsers() {
        currEditTextView.removeAllViews();
        usersData.clear();
        guidList.clear();
        nameList.clear();
        dpList.clear();
    }

    /**
     * Each id is followed by a semicolon, so ids a and b give "a;b;" and no entries give an empty
     * string.
     */
    public String getUserIds() {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < usersData.size(); i++) {
            EpointEditInfo userInfo = usersData.get(i);
            sBuffer.append(userInfo.id).append(";");
        }
        return sBuffer.toString();
    }

    public String getNames() {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < usersData.size(); i++) {
            EpointEditInfo userInfo = usersData.get(i);
            sBuffer.append(userInfo.name).append(";");
        }
        return sBuffer.toString();
    }

    /**
     * 得到所有人员的名字和id
     */
    public ArrayList<EpointEditInfo> getDatas() {
        // The live list is returned, so caller changes alter this view's data without redrawing
        // the chips.
        return usersData;
    }

    /**
     * 得到GUID List
     */
    public ArrayList<String> getGuidList() {
        return guidList;
    }

    /**
     * 得到姓名List
     */
    public ArrayList<String> getNameList() {
        return nameList;
    }

    /**
     * 得到带科室的名字
     */
    public ArrayList<String> getDpList() {
        return dpList;
    }

    public interface EpointEditTextCallBack {
        /**
         * 删除人员后回调
         */
        void removeUser(EpointEditTextView object);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus commits non-empty text the same way Enter does.
        if (v == editText && !hasFocus) {
            String newS = ((EditText) v).getText().toString();
            if (!TextUtils.isEmpty(newS)) {
                EpointEditInfo user = new EpointEditInfo();
                user.obj=usersData.size();
                user.name = newS;
                user.id = newS;
                usersData.add(user);
                if (nameList == null) {
                    nameList = new ArrayList<String>();
                }
                nameList.add(newS);
                if (dpList == null) {
                    dpList = new ArrayList<String>();
                }
                dpList.add("");
                if (guidList == null) {
                    guidList = new ArrayList<String>();
                }
                guidList.add(newS);
                setUsers(nameList, guidList, dpList);
            }
        }

    }

}
