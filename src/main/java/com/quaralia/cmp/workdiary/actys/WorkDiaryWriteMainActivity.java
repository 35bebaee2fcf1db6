/*
 * Shows one Monday-to-Sunday week of work-diary days as a list, colours each row by date and
 * review status, and opens a day's entry when tapped. A single Calendar cursor is shared:
 * updateData or the date-picker handler moves it by whole weeks, initData rebuilds the seven rows
 * from it, and getData sends that week's range to GongZuoRZ_GetMainPageInfoTask. The task's reply
 * comes back through refresh, which writes status, guid and rzperson into the rows by index before
 * the adapter redraws. Every onResume rebuilds and refetches the current week.
 */
package com.quaralia.cmp.workdiary.actys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.workdiary.action.CMPWorkdiaryAction;
import com.quaralia.cmp.workdiary.model.WorkLogModel;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_GetMainPageInfoTask;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.task.BaseRequestor.RefreshHandler;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：日志填写模块首页界面 <br>
 */
public class WorkDiaryWriteMainActivity extends MOABaseActivity
        implements OnItemClickListener, RefreshHandler, android.view.View.OnClickListener {

    private ListView lv;
    private CateAdapter adapter;
    /**
     * One map per row, Monday first, holding day, cal and week, plus status, guid and rzperson
     * once a reply is applied; initData replaces the list rather than clearing it.
     */
    private List<Map<String, Object>> mData;
    /**
     * Set once at construction and compared by its yyyy-MM-dd form, both to highlight the current
     * row and to decide which rows can be opened.
     */
    private Calendar today; // 当前日期
    /**
     * Week cursor moved in place by getDate, initData and getData; after getData it rests on the
     * Monday of the shown week, which is the date that later weekly shifts start from.
     */
    private Calendar calendar;
    private TextView iv_log_date_left,iv_log_date_right;// 上一周，下一周
    private TextView tv_log_date_middle;// 日期选择
    /**
     * Indexed by row position, so the order must match the rows, Monday first.
     */
    private String[] tempWeekDay;
    /**
     * Stays true until the first onResume, so that resume does not add a loading indicator on top
     * of the progress shown in onCreate.
     */
    private boolean isCreate;

    public WorkDiaryWriteMainActivity() {
        adapter = new CateAdapter();
        today = Calendar.getInstance();
        calendar = Calendar.getInstance();
        tempWeekDay = new String[] { "一", "二", "三", "四", "五", "六", "日" };
        isCreate = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayout(R.layout.cmp_workdiary_writemainview);
        this.getNbBar().setNBTitle("日志填写");

        lv = (ListView) findViewById(R.id.lv_rz);
        lv.setOnItemClickListener(this);
        // 日期选择
        tv_log_date_middle = (TextView) findViewById(R.id.tv_log_date_middle);
        iv_log_date_left = (TextView) findViewById(R.id.iv_log_date_left);
        iv_log_date_right = (TextView) findViewById(R.id.iv_log_date_right);
        tv_log_date_middle.setText(getShowTitle(calendar));
        tv_log_date_middle.setOnClickListener(this);
        iv_log_date_left.setOnClickListener(this);
        iv_log_date_right.setOnClickListener(this);
        // The progress stays up until refresh hides it; the actual request is started from
        // onResume.
        showProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Dates are fixed-width yyyy-MM-dd strings, so string comparison follows date order; rows
        // after today ignore taps.
        if(getShowDate(today).compareTo((String) mData.get(position).get("cal")) >= 0){
            Intent intent = new Intent(this, WorkContentActivity.class);
            intent.putExtra("Cal", (String) mData.get(position).get("cal"));
            // guid and status exist only after refresh has filled the row, so a tap before the
            // reply arrives passes null extras.
            intent.putExtra("RZRowGuid", (String) mData.get(position).get("guid"));
            intent.putExtra("status", (String) mData.get(position).get("status"));
            this.startActivity(intent);
        }
    }

    /**
     * Draws the rows of mData; the click handler reads mData directly, so getItem and getItemId
     * are not relied on here.
     */
    class CateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // mData must exist before the adapter is attached, which onResume ensures by calling
            // initData before setAdapter.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            LayoutInflater mInflater = LayoutInflater.from(WorkDiaryWriteMainActivity.this.getContext());
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.cmp_workdiary_weeklist, null);
                viewHolder.tvInfo = (TextView) view.findViewById(R.id.tvInfo);
                viewHolder.ivIcon = (TextView) view.findViewById(R.id.mainmail_ivIcon);
                viewHolder.tvStatus = (ImageView) view.findViewById(R.id.tvStatus);
                viewHolder.ivright = (ImageView) view.findViewById(R.id.ivright);
                viewHolder.tvNum = (TextView) view.findViewById(R.id.mainmail_number);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // 对星期进行着色
            if (getShowDate(today).equals((String) mData.get(position).get("cal"))) {
                viewHolder.tvInfo.setTextColor(getResources().getColor(R.color.dark_orange));
                viewHolder.ivIcon.setBackgroundColor(getResources().getColor(R.color.dark_orange));
                viewHolder.ivIcon.setTextColor(Color.WHITE);
                viewHolder.ivIcon.setText("今\n天");
            }else{
                viewHolder.tvInfo.setTextColor(Color.BLACK);
                viewHolder.ivIcon.setTextColor(Color.WHITE);
                viewHolder.ivIcon.setBackgroundResource(R.color.xd_theme_color);
                String week = tempWeekDay[position];
                viewHolder.ivIcon.setText("星\n期\n" + week);
            }
            viewHolder.tvInfo.setText((String) mData.get(position).get("day") + "日");

            // 添加图标小标识名
            if (mData.get(position).get("rzperson")!=null && !mData.get(position).get("rzperson").equals("")){
                if (mData.get(position).get("rzperson").equals("出差")){
                    viewHolder.tvStatus.setImageResource(R.drawable.icon_workdiary_chuchai);
                }else if (mData.get(position).get("rzperson").equals("旅游")){
                    viewHolder.tvStatus.setImageResource(R.drawable.icon_workdiary_lvyou);
                }else if (mData.get(position).get("rzperson").equals("请假")){
                    viewHolder.tvStatus.setImageResource(R.drawable.icon_workdiary_qingjia);
                }else if (mData.get(position).get("rzperson").equals("调休")){
                    viewHolder.tvStatus.setImageResource(R.drawable.icon_workdiary_tiaoxiu);
                }
            }else{
                viewHolder.tvStatus.setImageResource(0);
            }


            // 添加状态值
            viewHolder.ivright.setImageResource(R.drawable.img_sys_lvright1);
            // Review labels are shown in dark_orange, a filled entry in black, and any other
            // non-empty status in gznr_back.
            if (mData.get(position).get("status")!=null && !mData.get(position).get("status").equals("")){
                viewHolder.tvNum.setText((String) mData.get(position).get("status"));
                if (mData.get(position).get("status").equals("评审结果") || mData.get(position).get("status").equals("已审")){
                    viewHolder.tvNum.setTextColor(getResources().getColor(R.color.dark_orange));
                }else {
                    if (mData.get(position).get("status").equals("已填")){
                        viewHolder.tvNum.setTextColor(getResources().getColor(R.color.black));
                    }else{
                        viewHolder.tvNum.setTextColor(getResources().getColor(R.color.gznr_back));
                    }
                }
            }else{
                // With no status the text is cleared, and rows up to today also get the gznr_back
                // colour.
                if (mData.get(position).get("cal")!=null && !mData.get(position).get("cal").equals("")){
                    if (getShowDate(today).compareTo((String) mData.get(position).get("cal")) >= 0){
                        viewHolder.tvNum.setText("");
                        viewHolder.tvNum.setTextColor(getResources().getColor(R.color.gznr_back));
                    }else{
                        viewHolder.tvNum.setText("");
                    }
                }
            }

            return view;
        }

    }

    class ViewHolder {
        public TextView tvInfo;
        public TextView ivIcon;
        public ImageView tvStatus;
        public ImageView ivright;
        public TextView tvNum;
    }

    @Override
    public void onClick(View clicked) {
        // The middle label opens a date picker, whose choice comes back later as a message to
        // handler.
        if(clicked==tv_log_date_middle){
            CMPWorkdiaryAction.chooseDate(this.getContext(), calendar, handler);
        }else if(clicked==iv_log_date_left){
            // The arrows move the cursor one week back or forward.
            updateData(-7);

        }else if(clicked==iv_log_date_right){
            updateData(7);
        }
    }

    /**
     * The cursor is shifted first so the title shows the month of the new week's Monday; initData
     * then rebuilds the rows from it, and getData must follow because it expects the cursor left
     * on Sunday.
     */
    private void updateData(int value) {
        this.getDate(calendar, value);
        tv_log_date_middle.setText(getShowTitle(calendar));
        initData(calendar);
        this.getData(calendar);
        showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreate, whose progress indicator is already showing.
        if(isCreate){
            isCreate = false;
        }else{
            showLoading();
        }
        // Rebuilding on every resume shows statuses changed in WorkContentActivity, and the new
        // list also causes any reply still pending to be dropped.
        initData(calendar);
        this.getData(calendar);
        lv.setAdapter(adapter);
    }

    /**
     * Expects the cursor on the Sunday left there by initData: that Sunday becomes EndDate, and
     * stepping back six days gives the Monday used as StartDate, leaving the cursor on that
     * Monday.
     */
    private void getData(Calendar cal) {
        Map<String, Object> taskParams = CMPWorkdiaryAction.getTaskParams();
        taskParams.put("EndDate", getShowDate(cal));
        this.getDate(cal, -6);
        taskParams.put("StartDate", getShowDate(cal));
        GongZuoRZ_GetMainPageInfoTask task = new GongZuoRZ_GetMainPageInfoTask();
        task.params = taskParams;
        // Only the reply for the rows that are still shown is applied.
        final List<Map<String, Object>> rows = mData;
        task.refreshHandler = new RefreshHandler() {
            @Override
            public void refresh(Object o) {
                if (rows == mData) {
                    WorkDiaryWriteMainActivity.this.refresh(o);
                }
            }
        };
        task.start();
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1, and month and day are padded to two digits; for
     * example MONTH 2 with DATE 5 gives "03" and "05".
     */
    private String getShowDate(Calendar cal) {
        StringBuffer buffer = new StringBuffer("");
        int yy = cal.get(Calendar.YEAR);
        int mm = cal.get(Calendar.MONTH);
        int dd = cal.get(Calendar.DATE);
        buffer.append((yy < 100 ? "0" : "") + yy).append("-");
        buffer.append((mm + 1 < 10 ? "0" : "") + (mm + 1)).append("-");
        buffer.append((dd < 10 ? "0" : "") + dd);
        return buffer.toString();
    }

    /**
     * Both branches append an empty string, so the month is never padded: MONTH 8 gives "9月".
     */
    private String getShowTitle(Calendar cal) {
        StringBuffer buffer = new StringBuffer("");
        int yy = cal.get(Calendar.YEAR);
        int mm = cal.get(Calendar.MONTH);
        buffer.append((yy < 100 ? "0" : "") + yy).append("年");
        buffer.append((mm + 1 < 10 ? "" : "") + (mm + 1)).append("月");
        return buffer.toString();
    }

    /**
     * Changes cal in place and returns the new day of month without padding; stepping one day past
     * a month's last day returns "1".
     */
    private String getDate(Calendar cal, int value) {
        cal.add(Calendar.DATE, value);
        return cal.get(Calendar.DATE) + "";
    }

    /**
     * 显示一周日期
     */
    private void initData(Calendar cal) {
        mData = new ArrayList<Map<String, Object>>();
        String[] w = { "", "", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so indexes 2 to 8 of w line up
        // with Monday through Sunday.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 2; i <= 7; i++) {
            map = new HashMap<String, Object>();
            if (i == 2) {
                // Sunday is treated as the week's last day, so the cursor moves back six days; any
                // other day moves by 2 minus its value, so Thursday (5) moves -3 to reach Monday.
                if (day == 1) {
                    map.put("day", getDate(cal, i - 8));
                    map.put("cal", getShowDate(cal));
                }
                else {
                    map.put("day", getDate(cal, i - day));
                    map.put("cal", getShowDate(cal));
                }
            }
            else {
                // Each later pass steps one more day, covering Tuesday through Saturday.
                map.put("day", getDate(cal, 1));
                map.put("cal", getShowDate(cal));
            }
            map.put("week", w[i]);
            mData.add(map);
        }
        // The Sunday row is added after the loop, giving seven rows and leaving the cursor on
        // Sunday.
        map = new HashMap<String, Object>();
        map.put("day", getDate(cal, 1));
        map.put("cal", getShowDate(cal));
        map.put("week", w[8]);
        mData.add(map);
    }

    @Override
    public void refresh(Object o) {

        // Both indicators are hidden because either one may be the one showing.
        this.hideProgress();
        this.hideLoading();
        if (o == null) {
            this.showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
        }
        else {
            // Only the content of Items is parsed, wrapped in a root element so the XML parser
            // receives a single root.
            String result = "<root>" + StringHelp.getXMLAtt(o.toString(), "Items") + "</root>";
            List<?> list = XMLUtil.DomAnalysisCommon(result, WorkLogModel.class);
            // Item i is written into row i, so the reply order is taken to be Monday through
            // Sunday; rows past the list's length get no status.
            for (int i = 0; i < list.size(); i++) {
                if (((WorkLogModel) list.get(i)).RZStatus != null) {
                    mData.get(i).put("status", ((WorkLogModel) list.get(i)).RZStatus);
                }
                else {
                    // A missing status is stored as "" so that getView takes its empty-status
                    // branch.
                    mData.get(i).put("status", "");
                }
                mData.get(i).put("guid", ((WorkLogModel) list.get(i)).RZRowGuid);
                mData.get(i).put("rzperson", ((WorkLogModel) list.get(i)).RZPerson);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the date picked through CMPWorkdiaryAction.chooseDate.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    String date = msg.obj.toString();
                    // The cursor's date and the picked date are both passed as yyyy-MM-dd; the
                    // returned week difference times seven keeps the cursor on a Monday, and a
                    // result of 0 reloads nothing.
                    int week = CMPWorkdiaryAction.getLagWeek(DateUtil.convertDate(calendar.getTime(), "yyyy-MM-dd"),
                            date);
                    if (week != 0) {
                        updateData(week * 7);
                    }
                }
                catch (Exception e) {
                    // A failed conversion or lookup is only logged, and the shown week stays as it
                    // is.
                    e.printStackTrace();
                }
            }
        }
    };

}
