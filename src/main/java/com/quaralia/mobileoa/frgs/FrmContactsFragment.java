/*
 * A contacts screen with two tabs: a department tab that drills down through organisational units
 * with a back button, and a people tab that lists every user by initial letter with a letter
 * sidebar. The department tab shows the data list through MOAContactOuAdapter, and ouGuidCacheList
 * is a stack of visited unit ids whose root entry is the empty string. The full user list is
 * loaded on a background thread, turned into sorted MOASortModel rows and attached on the UI
 * thread. The flags isDept, isAllUserData and hasGetUserData tell segAction and that posted
 * callback which adapter to show and whether to wait. A search replaces the department data and
 * switches to the department tab.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.string.HanzhisToPinYin;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.adapter.MOAContactOuAdapter;
import com.quaralia.mobileoa.adapter.MOASortAdapter;
import com.quaralia.mobileoa.model.MOASortModel;
import com.quaralia.mobileoa.utils.PinyinComparator;
import com.quaralia.mobileoa.utils.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FrmContactsFragment extends MOABaseFragment implements SegActionCallBack, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * segAction compares the chosen label with the second entry to decide which tab was picked, so
     * reordering or renaming these changes that logic.
     */
    static private final String[] titles = new String[]{"部门", "人员"};

    MOAContactOuAdapter adapter;
    MOAContactAction contactAction;
    ArrayList<HashMap<String, Object>> data;
    ArrayList<String> ouGuidCacheList;
    ActionBarSeg actionBarSeg;

    ListView lv;

    private List<MOASortModel> SourceDateList;
    private SideBar sideBar;
    private TextView dialog;
    private MOASortAdapter sortAdapter;
    private PinyinComparator pinyinComparator;

    /**
     * Set true by getUserInfo; segAction starts a new load only when it is false.
     */
    private boolean isAllUserData;
    /**
     * Becomes true only inside the UI-thread callback, once sortAdapter is ready; until then,
     * choosing the people tab shows a progress indicator.
     */
    private boolean hasGetUserData;
    /**
     * True while the department tab is active; onItemClick and the load callback branch on it.
     */
    private boolean isDept;
    /**
     * Records that moving to the people tab hid a visible back button, so returning to departments
     * can show it again.
     */
    boolean isChangeSegHideBack = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.frm_contacts_layout);
        getNbBar().setNBTitle("通讯录");
        isDept = true;
        getNbBar().nbBack.setVisibility(View.GONE);
        getNbBar().nbBack.setOnClickListener(this);
        // 显示搜索图标
        getNbBar().nbRight.setImageResource(R.drawable.img_nav_search2);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
        ouGuidCacheList = new ArrayList<>();
        actionBarSeg = new ActionBarSeg(getActivity(), this, titles, R.drawable.frm_nav_tab_bg, 0).create();
        getNbBar().addNBCustomView(actionBarSeg);

        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);

        contactAction = new MOAContactAction((MOABaseActivity) getActivity());
        // The root unit is pushed as "" before the first load, so the back logic finds it at the
        // bottom of the stack.
        ouGuidCacheList.add("");
        data = contactAction.getAllUserByOuGuid("");
        adapter = new MOAContactOuAdapter(data, getActivity());
        lv.setAdapter(adapter);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        pinyinComparator = new PinyinComparator();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                // The sidebar sends a letter string, and its first character code is looked up in
                // the sort adapter; -1 means no contact starts with that letter, so the list does
                // not move.
                if (position != -1) {
                    lv.setSelection(position);
                }
            }
        });
        // Starts loading all users as soon as setup ends, while the department tab is showing.
        getUserInfo();
    }

    void getUserInfo() {
        hasGetUserData = false;
        isAllUserData = true;
        // The user fetch and sort run off the UI thread. sortAdapter is attached to the ListView
        // only inside lv.post, because views must be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HashMap<String, Object>> list = contactAction.getAllUser();
                SourceDateList = filledData(list);

                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                sortAdapter = new MOASortAdapter(getActivity(), SourceDateList);
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        // hasGetUserData changes here on the UI thread, the same thread segAction
                        // reads it on. The new adapter is attached only if the people tab is
                        // active right now.
                        hasGetUserData = true;
                        hideProgress();
                        if (!isDept) {
                            lv.setAdapter(sortAdapter);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onNBRight() {
        EpointCommonSearchActivity.commonSearch(getActivity(), "姓名/拼音首字母", new EpointCommonSearchActivity.EpointCommonSearchListener() {
            @Override
            public void searchResult(String value) {
                //do search
                doSearch(value);
            }

            @Override
            public void searchCancel() {
                //cancel search
                data.clear();
                // Cancelling a search resets the stack to the root, reloads the top-level units
                // and hides back, as on first open.
                ouGuidCacheList.clear();
                ouGuidCacheList.add("");
                data = contactAction.getAllUserByOuGuid("");
                adapter.setData(data);
                getNbBar().nbBack.setVisibility(View.GONE);
            }
        });
    }

    void doSearch(String value) {
        // A blank or whitespace-only query is ignored and leaves the current list as it is.
        if ("".equals(value.trim())) {
            return;
        }
        try {
            //执行搜索
            data = contactAction.getUserByKeyWord(value);
        } catch (Exception e) {
            // On failure the previous list is emptied, so the department tab shows no rows instead
            // of old ones.
            e.printStackTrace();
            data.clear();
        }
        // Selects the department tab, since segAction's department branch is where data goes into
        // the adapter. The stack is reset to the root with back visible, so back then reloads the
        // top-level units.
        actionBarSeg.clickAction(0);
        ouGuidCacheList.clear();
        ouGuidCacheList.add("");
        getNbBar().nbBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void segAction(int index) {
        // Ignores calls that arrive before onActivityCreated has built the action and the views.
        if (contactAction == null) {
            return;
        }
        if ("人员".equals(titles[index])) {
            // If back is showing when the people tab is chosen, it is hidden, and
            // isChangeSegHideBack records that it must come back later.
            if (getNbBar().nbBack.getVisibility() == View.VISIBLE) {
                isChangeSegHideBack = true;
                getNbBar().nbBack.setVisibility(View.GONE);
            } else {
                isChangeSegHideBack = false;
            }
            sideBar.setVisibility(View.VISIBLE);
            isDept = false;
            lv.setAdapter(sortAdapter);
            // While the full load is pending, only a progress indicator is shown and the posted
            // callback attaches the adapter; otherwise a new load starts.
            if (isAllUserData) {
                if (!hasGetUserData) {
                    showProgress();
                }
            } else {
                showProgress();
                getUserInfo();
            }
        } else {
            if (isChangeSegHideBack) {
                getNbBar().nbBack.setVisibility(View.VISIBLE);
            }
            sideBar.setVisibility(View.GONE);
            isDept = true;
            // The department adapter gets the current data, which may be search results or a
            // drilled-down unit.
            lv.setAdapter(adapter);
            adapter.setData(data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isDept) {
            HashMap<String, Object> map = data.get(position);
            // Rows whose "type" is "ou" open that unit and push its id onto the stack. Other rows
            // are users and open the detail screen with the whole row map.
            if ("ou".equals(map.get("type"))) {
                String ouguid = map.get("OUGuid").toString();
                ouGuidCacheList.add(ouguid);
                data = contactAction.getAllUserByOuGuid(ouguid);
                adapter.setData(data);
                getNbBar().nbBack.setVisibility(View.VISIBLE);
            } else {
                Intent intent = new Intent(getActivity(), MOAContactsDetailActivity.class);
                intent.putExtra("userMap", map);
                getActivity().startActivity(intent);
            }
        } else {
            // People-tab positions index SourceDateList, which is the list sortAdapter was built
            // on.
            MOASortModel temp = SourceDateList.get(position);
            Intent intent = new Intent(getActivity(), MOAContactsDetailActivity.class);
            intent.putExtra("userMap", temp.userMap);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == getNbBar().nbBack) {
            // Stack example: ["", "u1", "u2"] has size 3, so index 1 gives "u1", the last entry is
            // removed and "u1" is reloaded. From ["", "u1"] the target is "", so the root loads
            // and back is hidden. With one entry or fewer the stack is cleared and the root loads.
            if (ouGuidCacheList.size() <= 1) {
                ouGuidCacheList.clear();
                getNbBar().nbBack.setVisibility(View.GONE);
                data = contactAction.getAllUserByOuGuid("");
                adapter.setData(data);
            } else {
                String ouguid = ouGuidCacheList.get(ouGuidCacheList.size() - 2);
                ouGuidCacheList.remove(ouGuidCacheList.size() - 1);
                data = contactAction.getAllUserByOuGuid(ouguid);
                adapter.setData(data);
                if ("".equals(ouguid)) {
                    getNbBar().nbBack.setVisibility(View.GONE);// 在为根节点的时候，隐藏返回按钮
                }
            }
        }

    }

    /**
     * 为ListView填充数据
     *
     * @param list
     * @return
     */
    private List<MOASortModel> filledData(ArrayList<HashMap<String, Object>> list) {
        // Builds one sort row per user map from DisplayName, UserGuid, OUName, Title and
        // NamePYShou, calling toString on each value.
        List<MOASortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            MOASortModel sortModel = new MOASortModel();
            sortModel.setName(list.get(i).get("DisplayName").toString());
            sortModel.photoUrl = MOACommonAction.getRealPhotoUrl(list.get(i).get("UserGuid").toString());
            sortModel.UserGuid = list.get(i).get("UserGuid").toString();
            sortModel.userMap = list.get(i);
            sortModel.setTitle(list.get(i).get("OUName").toString(), list.get(i).get("Title").toString());
            // 姓名拼音首字母
            String pinyin = list.get(i).get("NamePYShou").toString();
            // The sort letter comes from NamePYShou: "zs" gives "Z", while an empty string or one
            // starting with a non-letter such as "1" gives "#".
            if (pinyin == null || "".equals(pinyin)) {
                sortModel.setSortLetters("#");
            } else {
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<MOASortModel> filterDateList = new ArrayList<>();

        // An empty filter keeps the whole source list. Otherwise a name matches if it contains the
        // text, or if either HanzhisToPinYin conversion of the name starts with it.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (MOASortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || HanzhisToPinYin.hanzi2pinyin(name).startsWith(filterStr.toString())
                        || HanzhisToPinYin.cn2FirstSpell(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        SourceDateList = filterDateList;
        // The filtered result replaces SourceDateList, so later item clicks index into the
        // filtered rows. The adapter update and the hideLoading call run on the UI thread.
        Collections.sort(SourceDateList, pinyinComparator);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sortAdapter.updateListView(SourceDateList);
                hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
