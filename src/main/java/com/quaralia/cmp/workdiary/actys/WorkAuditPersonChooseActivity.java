/*
 * Lists the people whose work logs for one date (the RZDate extra) can be audited, split into
 * three tabs by each row's Flag. onResume calls getData, which sends the org unit and date to
 * GongZuoRZCheck_GetCanCheckUserListTask. Its callback parses the Items XML, fills bslist, xmlist
 * and bmlist, picks which tab to show and points list at that group. CateAdapter renders whatever
 * list currently references, and tapping a row opens WorkAuditDetailActivity for that person.
 */
package com.quaralia.cmp.workdiary.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.workdiary.action.CMPWorkdiaryAction;
import com.quaralia.cmp.workdiary.model.WorkLogModel;
import com.quaralia.cmp.workdiary.task.GongZuoRZCheck_GetCanCheckUserListTask;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkAuditPersonChooseActivity extends MOABaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	ListView lv;

	/**
	 * Reads the list field on every call, so reassigning list in getData is enough to change what
	 * is shown once notifyDataSetChanged runs.
	 */
	CateAdapter adapter = new CateAdapter();

	/**
	 * Log date from the launching intent; it is sent with the server query and passed on to the
	 * detail screen.
	 */
	String RZDate = "";

	/**
	 * Rows currently shown; after a load it references one of the three group lists rather than a
	 * copy, so clearing it also empties that group.
	 */
	List<WorkLogModel> list = new ArrayList<WorkLogModel>();

	RadioButton btn_bsry;

	RadioButton btn_xmry;

	RadioButton btn_bmry;

	/**
	 * Groups by Flag, one per tab: bslist holds "sq" rows, xmlist holds "xm" rows and bmlist holds
	 * "bm" rows.
	 */
	List<WorkLogModel> bslist = new ArrayList<WorkLogModel>();

	List<WorkLogModel> xmlist = new ArrayList<WorkLogModel>();

	List<WorkLogModel> bmlist = new ArrayList<WorkLogModel>();

	LinearLayout ll_personchoose_top;

	/**
	 * Selected tab, one of "bsry", "xmry" or "bmry"; getData may switch it when the chosen group
	 * comes back empty.
	 */
	String witchPage = "bsry";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_workaudit_personchoose);
		// 设置标题
		this.getNbBar().setNBTitle("人员审核");
		RZDate = getIntent().getStringExtra("RZDate");

		ll_personchoose_top = (LinearLayout) this.findViewById(R.id.ll_personchoose_top);
		// 绑定事件按钮事件
		btn_bsry = (RadioButton) this.findViewById(R.id.btn_bsry);
		btn_bsry.setOnClickListener(this);

		btn_xmry = (RadioButton) this.findViewById(R.id.btn_xmry);
		btn_xmry.setOnClickListener(this);

		btn_bmry = (RadioButton) this.findViewById(R.id.btn_bmry);
		btn_bmry.setOnClickListener(this);

		lv = (ListView) this.findViewById(R.id.lv_rz);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		// The spinner stays up until the load's callback calls hideProgress; the load itself
		// starts from onResume, which runs after onCreate.
		showProgress();
	}

	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

		// Rows with IsCheck "3" (shown as not filled in) have no log to open, so taps on them are
		// ignored.
		if (!list.get(position).IsCheck.equals("3"))
		{

			Intent intent = new Intent(this, WorkAuditDetailActivity.class);
			intent.putExtra("RZRowGuid", list.get(position).RZGuid);
			intent.putExtra("UserGuid", list.get(position).UserGuid);
			intent.putExtra("RZDate", RZDate);
			intent.putExtra("UserName", list.get(position).UserName);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {

		// Reloads only when the tapped tab differs from the current one; the list is emptied and
		// redrawn first so the old group does not linger while the request runs.
		if (v == btn_bsry) {
			if (!witchPage.equals("bsry"))
			{
				witchPage = "bsry";
				list.clear();
				adapter.notifyDataSetChanged();
				getData();
			}
		}
		else if (v == btn_xmry) {
			if (!witchPage.equals("xmry"))
			{
				witchPage = "xmry";
				list.clear();
				adapter.notifyDataSetChanged();
				getData();
			}
		}
		else if (v == btn_bmry)
		{
			if (!witchPage.equals("bmry"))
			{
				witchPage = "bmry";
				list.clear();
				adapter.notifyDataSetChanged();
				getData();
			}
		}
	}

	public void onResume() {
		super.onResume();

		// Runs on every resume, so statuses are fetched again after coming back from the detail
		// screen.
		getData();
	}

	private void getData() {

		Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
		params.put("OUGuid", FrmDBService.getConfigValue("MOAConfigKeys_OuGuid"));
		params.put("RZDate", RZDate);
		GongZuoRZCheck_GetCanCheckUserListTask task = new GongZuoRZCheck_GetCanCheckUserListTask();
		task.params = params;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				// A null result is treated as a network failure: the theme's network status is
				// shown and the lists are left as they were.
				hideProgress();
				if (obj == null)
				{
					showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
				}
				else
				{
					String s = obj.toString();

					// Groups are rebuilt from scratch on each load so repeated resumes don't
					// duplicate rows.
					bslist.clear();
					xmlist.clear();
					bmlist.clear();
					// The Items element is wrapped in a root tag so the parser gets one document;
					// list briefly holds every parsed row.
					list = XMLUtil.DomAnalysisCommon("<root>" + StringHelp.getXMLAtt(s, "Items") + "</root>",
							WorkLogModel.class);

					// 有人员时显示顶部切换栏
					if (list.size() > 0)
					{
						ll_personchoose_top.setVisibility(View.VISIBLE);
					}
					// Rows whose Flag is none of "bm", "sq" or "xm" go into no group.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).Flag.equals("bm"))
						{
							bmlist.add(list.get(i));
						}
						else if (list.get(i).Flag.equals("sq"))
						{
							bslist.add(list.get(i));
						}
						else if (list.get(i).Flag.equals("xm"))
						{
							xmlist.add(list.get(i));
						}
					}

					// Tabs are only made visible here, never hidden, so a tab shown after one load
					// stays shown.
					if (bslist.size() > 0)
					{
						btn_bsry.setVisibility(View.VISIBLE);

					}
					if (bmlist.size() > 0)
					{
						btn_bmry.setVisibility(View.VISIBLE);
						// Falls back to the bm tab when there are no sq rows, unless the user is
						// already on a non-empty xm tab. Example: bs 0, bm 2, xm 3 with witchPage
						// "bsry" gives witchPage "bmry" and list = bmlist.
						if (bslist.size() == 0 && !(witchPage.equals("xmry") && xmlist.size() > 0))
						{
							btn_bmry.setChecked(true);
							witchPage = "bmry";
						}
					}
					if (xmlist.size() > 0)
					{
						btn_xmry.setVisibility(View.VISIBLE);
						// The xm tab is forced only when both other groups are empty.
						if (bslist.size() == 0 && bmlist.size() == 0)
						{
							btn_xmry.setChecked(true);
							witchPage = "xmry";
						}

					}

					// If no branch matches, for example when every group is empty, list keeps the
					// full parsed result.
					if (bslist.size() != 0 && witchPage.equals("bsry"))
					{
						list.clear();
						list = bslist;
					}
					else if (xmlist.size() != 0 && witchPage.equals("xmry"))
					{
						list.clear();
						list = xmlist;
					}
					else if (bmlist.size() != 0 && witchPage.equals("bmry"))
					{
						list.clear();
						list = bmlist;
					}
					adapter.notifyDataSetChanged();
				}
			}
		};
		task.start();
	}

	class CateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
			LayoutInflater factory = LayoutInflater.from(getContext());
			ViewHolder mHolder;

			if (convertView == null)
			{
				mHolder = new ViewHolder();
				convertView = factory.inflate(R.layout.cmp_workaudit_personchooselistviewitem, null);
				mHolder.tv_personchoose_username = (TextView) convertView.findViewById(R.id.tv_personchoose_username);
				mHolder.tv_personchoose_status = (TextView) convertView.findViewById(R.id.tv_personchoose_status);
				mHolder.ivright = (ImageView) convertView.findViewById(R.id.ivright);
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (ViewHolder) convertView.getTag();
			}

			// IsCheck codes: "1" not yet audited (black), "2" audited (dark orange), "3" log not
			// filled in (black).
			if (list.get(position).IsCheck.equals("1"))
			{
				mHolder.tv_personchoose_status.setText("未审核");
				mHolder.tv_personchoose_status.setTextColor(getResources().getColor(R.color.black));
			}
			else if (list.get(position).IsCheck.equals("2"))
			{
				mHolder.tv_personchoose_status.setText("已审核");
				mHolder.tv_personchoose_status.setTextColor(getResources().getColor(R.color.dark_orange));
			}
			else if (list.get(position).IsCheck.equals("3"))
			{
				mHolder.tv_personchoose_status.setText("未填写");
				mHolder.tv_personchoose_status.setTextColor(getResources().getColor(R.color.black));
			}

			// A null or empty UserName is written as empty text so a recycled row never keeps the
			// previous person's name.
			if (list.get(position).UserName != null && !list.get(position).UserName.equals(""))
				mHolder.tv_personchoose_username.setText(list.get(position).UserName);
			else
				mHolder.tv_personchoose_username.setText("");

			return convertView;
		}

	}

	class ViewHolder {
		public TextView tv_personchoose_username;

		public TextView tv_personchoose_status;

		public ImageView ivright;
	}
}
