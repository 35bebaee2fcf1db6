/*
 * Shows one submitted daily work log to a reviewer, who can approve it with edited hours and a
 * review note, or return it with a reason. onCreate reads the log date, user and row id from the
 * intent and starts the detail request. refresh parses the XML reply and builds ll_gznr in a fixed
 * order: attendance blocks, work-item blocks, optional author and experience blocks, then the
 * review editor last. Expense blocks are built into ll_drfy only when that tab is first opened.
 * The taskId field tells refresh which request answered, and approval reads the edited values back
 * from the built views by their position.
 */
package com.quaralia.cmp.workdiary.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.workdiary.action.CMPWorkdiaryAction;
import com.quaralia.cmp.workdiary.model.DRFYListModel;
import com.quaralia.cmp.workdiary.model.KaoqingListModel;
import com.quaralia.cmp.workdiary.model.WorkListModel;
import com.quaralia.cmp.workdiary.task.GongZuoRZCheck_RZCheckTask;
import com.quaralia.cmp.workdiary.task.GongZuoRZCheck_RZReturnTask;
import com.quaralia.cmp.workdiary.task.RZCheck_GetRZDetailTask;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkAuditDetailActivity extends MOABaseActivity implements android.view.View.OnClickListener,
		BaseRequestor.RefreshHandler
{
	/**
	 * Static, so it holds the row id from whichever instance ran onCreate last; it is reassigned
	 * from the intent on each creation.
	 */
	public static String RZRowGuid = "";
	/**
	 * refresh compares taskId with these three ids to choose how to handle a reply, so their
	 * values only need to differ.
	 */
	public static final int RZCheck_GetRZDetailTaskId = 0x1;
	public static final int RZReturnTaskId = 0x4;
	public static final int RZCheckTaskId = 0x3;
	
	/**
	 * Set just before each request starts. If a second request started before the first replied,
	 * refresh would handle the first reply as the second kind.
	 */
	private int taskId;
	
	Button btreturn; // 退回按钮
	Button btcheck; // 审核通过按钮
	LinearLayout ll_gznr; // 工作内容ll
	LinearLayout ll_drfy; // 当日费用ll
	Button btn_workcontent_gznr; // 工作内容Button
	Button btn_workcontent_drfy; // 当日费用Button
	LinearLayout ll_workcontent_gznr; // 工作内容layout
	LinearLayout ll_workcontent_drfy; // 当日费用layout
	
	/**
	 * Replaced by the parsed lists in refresh. Approval relies on this list's order matching the
	 * order of the work-item blocks in ll_gznr.
	 */
	List<WorkListModel> list = new ArrayList<WorkListModel>();
	List<DRFYListModel> drfylist = new ArrayList<DRFYListModel>();
	List<KaoqingListModel> kaoqinglist = new ArrayList<KaoqingListModel>();
	
	String RZDate = "";// 日志日期
	String UserGuid = "";// 用户编号
	String UserName = "";// 用户名称
	/**
	 * Holds "gznr" or "drfy"; a click on the tab that is already showing does nothing.
	 */
	String witchPage = "gznr"; // 哪个布局可见的标识
	/**
	 * Stays "0" until initDRFYData runs and sets it to "1", so the expense views are added only
	 * once.
	 */
	String loadType = "0";
	String Experience = ""; // 工作心得
	String ldps = "";// 领导评审
	String RZPerson = "";
	/**
	 * Built in refresh as each work item's row id followed by ";". For example, items a and b give
	 * "a;b;". It is sent in the same order as CheckWorkSJs.
	 */
	String DetailRowGuids = "";
	/**
	 * Rebuilt on every approve click, with one entry per work item in list order, for example
	 * "8;4.5;".
	 */
	String CheckWorkSJs = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		RZDate = getIntent().getStringExtra("RZDate");
		UserGuid = getIntent().getStringExtra("UserGuid");
		RZRowGuid = getIntent().getStringExtra("RZRowGuid");
		UserName = getIntent().getStringExtra("UserName");
		
		// The layout must be set before the findViewById calls below, because every view they look
		// up comes from it.
		setLayout(R.layout.cmp_workaudit_detailview);// 加载布局
		getNbBar().setNBTitle(UserName);
		btreturn = (Button)findViewById(R.id.btreturn);
		btreturn.setOnClickListener(this);
		btcheck = (Button)findViewById(R.id.btcheck);
		btcheck.setOnClickListener(this);
		btn_workcontent_gznr = (Button)findViewById(R.id.btn_workcontent_gznr);
		btn_workcontent_gznr.setOnClickListener(this);
		btn_workcontent_drfy = (Button)findViewById(R.id.btn_workcontent_drfy);
		btn_workcontent_drfy.setOnClickListener(this);
		
		ll_workcontent_gznr = (LinearLayout)findViewById(R.id.ll_workcontent_gznr);
		ll_gznr = (LinearLayout)findViewById(R.id.ll_gznr);
		ll_drfy = (LinearLayout)findViewById(R.id.ll_drfy);
		ll_workcontent_drfy = (LinearLayout)findViewById(R.id.ll_workcontent_drfy);
		
		// refresh hides this progress whether the load succeeds or fails.
		showProgress();
		initData();
	}
	
	/** 填充页面数据 */
	private void initData()
	{
		// The detail request sends the row id, the viewed user and the date. Here UserGuid
		// replaces any UserGuid that getTaskParams already put in the map.
		Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
		params.put("RZRowGuid", RZRowGuid);
		params.put("UserGuid", UserGuid);
		params.put("RZDate", RZDate);
		RZCheck_GetRZDetailTask task = new RZCheck_GetRZDetailTask();
		// taskId is set and the handler attached before start, so the reply reaches refresh
		// already marked as a detail load.
		taskId = RZCheck_GetRZDetailTaskId;
		task.refreshHandler = this;
		task.params = params;
		task.start();
	}
	
	/**
	 * 初始化当日费用数据
	 */
	private void initDRFYData()
	{
		// Marks the expense views as built, so later visits to the expense tab only switch
		// visibility.
		loadType = "1";
		for (int i = 0; i < drfylist.size(); i++)
		{
			ImageView iv = new ImageView(WorkAuditDetailActivity.this);
			iv.setBackgroundResource(R.drawable.img_line);
			LinearLayout layout = new LinearLayout(WorkAuditDetailActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);// 纵向排列
			LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layout_param);
			// Only the first block gets the "当日费用" header, so the header appears once at the top
			// of the tab.
			if (i == 0)
			{
				TextView tv = new TextView(WorkAuditDetailActivity.this);
				tv.setText("当日费用");
				tv.setTextColor(getResources().getColor(R.color.dark_orange));
				tv.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
				tv.setTextSize(18);
				LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(tv_params);
				layout.addView(tv);
			}
			// The loop-and-switch fixes the row order. Budget, type and amount are always shown;
			// place and remarks are skipped when they are empty strings.
			for (int j = 0; j < 5; j++)
			{
				switch (j)
				{
					case 0:// 预算
						layout.addView(getContent("预        算  ", drfylist.get(i).BudgetName));
						break;
					case 1:// 报销类别
						layout.addView(getContent("报销类别  ", drfylist.get(i).BXType));
						break;
					case 2:// 报销金额
						// The amount gets a 元 suffix, so "120" shows as "120元".
						layout.addView(getContent("报销金额  ", drfylist.get(i).BXMoney + "元"));
						break;
					case 3:// 发生地
						if (!drfylist.get(i).FaShengDi.equals(""))
						{
							layout.addView(getContent("    发生地  ", drfylist.get(i).FaShengDi));
						}
						break;
					case 4:// 备注
						if (!drfylist.get(i).Remarks.equals(""))
						{
							layout.addView(getContent("备        注  ", drfylist.get(i).Remarks));
						}
						break;
					default:
						break;
				}
			}
			// The divider is added after the rows, and the block is tagged with the expense row
			// id.
			layout.addView(iv);
			layout.setTag(drfylist.get(i).FYRowGuid);
			ll_drfy.addView(layout);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Tab buttons swap which of the two content layouts is visible. The return and approve
		// buttons start server requests.
		if (v == btn_workcontent_gznr)
		{ // 工作内容页面
			if (!witchPage.equals("gznr"))
			{
				witchPage = "gznr";
				ll_workcontent_gznr.setVisibility(View.VISIBLE);
				ll_workcontent_drfy.setVisibility(View.GONE);
			}
		}
		else if (v == btn_workcontent_drfy)
		{// 当日费用页面
			if (!witchPage.equals("drfy"))
			{
				witchPage = "drfy";
				ll_workcontent_gznr.setVisibility(View.GONE);
				ll_workcontent_drfy.setVisibility(View.VISIBLE);
				// Only the first switch to the expense tab builds the views; loadType then blocks
				// any rebuild.
				if (loadType.equals("0"))
				{// 判断是否已经加载
					initDRFYData();
				}
			}
		}
		else if (v == btreturn)
		{// 退回
			// The EditText is final so the OK listener can read its text when pressed. Cancel just
			// closes the dialog, and an empty reason is still sent on OK.
			final EditText tv = new EditText(WorkAuditDetailActivity.this);
			tv.setLines(3);
			new AlertDialog.Builder(WorkAuditDetailActivity.this)
					.setTitle("退回原因")
					.setIcon(null)
					.setView(tv)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The loading indicator is hidden in refresh when the reply arrives.
							showLoading();
							Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
							params.put("RZDate", RZDate);
							params.put("CheckedUserGuid", UserGuid);
							params.put("RtnReason", tv.getText().toString());
							params.put("CurrentUserName",
									FrmDBService.getConfigValue("MOAConfigKeys_DisplayName"));
							// CurrentUserGuid copies the UserGuid that getTaskParams supplied. The
							// user under review goes separately under CheckedUserGuid.
							params.put("CurrentUserGuid", params.get("UserGuid"));
							params.put("CurrentOuGuid",
									FrmDBService.getConfigValue("MOAConfigKeys_OuGuid"));
							GongZuoRZCheck_RZReturnTask task = new GongZuoRZCheck_RZReturnTask();
							taskId = RZReturnTaskId;
							task.refreshHandler = WorkAuditDetailActivity.this;
							task.params = params;
							task.start();
						}
					}).setNegativeButton("取消", null).show();
		}
		else if (v == btcheck)
		{// 审核通过
			// Approval reads the review text from the last child of ll_gznr, which once the detail
			// has loaded is always the block added by setDPContent in refresh, and takes its child
			// 1 as the EditText. Anything appended to ll_gznr after setDPContent would break this cast.
			if (ll_gznr.getChildCount() == 0)
			{
				// Before the detail loads, or after an empty reply, ll_gznr has no children, so
				// approve does nothing.
				return;
			}
			LinearLayout tempLayout = (LinearLayout)ll_gznr.getChildAt(ll_gznr.getChildCount() - 1);
			EditText ldps_et = (EditText)tempLayout.getChildAt(1);
			CheckWorkSJs = "";
			// One approved-hours value is read for each work item, in list order, to match
			// DetailRowGuids.
			for (int i = 0; i < list.size(); i++)
			{
				// Attendance blocks come first in ll_gznr, so work item i sits at index
				// kaoqinglist.size() + i. With two attendance records, work item 0 is child 2.
				LinearLayout temp_layout = (LinearLayout)ll_gznr.getChildAt(kaoqinglist.size() + i);
				// In a work-item block the last child is the divider and the one before it is the
				// content row, so count - 3 is the hours row. This holds whether or not the
				// header, project or task rows were added. A block with all of them has 7
				// children, and index 4 is the hours row.
				temp_layout = (LinearLayout)temp_layout.getChildAt(temp_layout.getChildCount() - 3);
				// 工时行的第二项为核准工时布局，其第二个子控件为输入框
				temp_layout = (LinearLayout)temp_layout.getChildAt(1);
				EditText et = (EditText)temp_layout.getChildAt(1);
				// Each value is appended with a trailing ";", even when the field is empty.
				CheckWorkSJs = CheckWorkSJs + et.getText().toString() + ";";
			}
			showLoading();
			Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
			params.put("RZRowGuid", RZRowGuid);
			params.put("RZDate", RZDate);
			params.put("CheckedUserGuid", UserGuid);
			params.put("CurrentUserName",
					FrmDBService.getConfigValue("MOAConfigKeys_DisplayName"));
			params.put("CurrentUserGuid", params.get("UserGuid"));
			params.put("CurrentOuGuid",
					FrmDBService.getConfigValue("MOAConfigKeys_OuGuid"));
			// The review text comes from the editor built by setDPContent, which was prefilled
			// with any existing review.
			params.put("PSContent", ldps_et.getText().toString());
			params.put("DetailRowGuids", DetailRowGuids);
			params.put("CheckWorkSJs", CheckWorkSJs);
			GongZuoRZCheck_RZCheckTask task = new GongZuoRZCheck_RZCheckTask();
			taskId = RZCheckTaskId;
			task.refreshHandler = WorkAuditDetailActivity.this;
			task.params = params;
			task.start();
		}
	}
	
	@Override
	public void refresh(Object results)
	{
		// Both indicators are hidden because this callback serves both the first load, which shows
		// progress, and the actions, which show loading.
		hideProgress();
		hideLoading();
		if (results == null)
		{
			// On a null reply only the network status is shown. After a failed approve or return,
			// the activity stays open.
			showStatus(ThemeConfig.getNetStatusIcon(),
					ThemeConfig.getNetStatusInfo());
			return;
		}
		if (taskId == RZCheck_GetRZDetailTaskId)
		{// 点击列表数据获取
			// A reply of "anyType{}" means no detail, so nothing is built and ll_gznr stays empty.
			if (!results.equals("anyType{}"))
			{
				String result = results.toString();
				RZPerson = StringHelp.getXMLInFilterCData(result, "RZPerson");// 作者
				Experience = StringHelp.getXMLInFilterCData(result, "Experience");// 工作心得
				ldps = StringHelp.getXMLInFilterCData(result, "LDPS");// 领导批示
				// Each list is parsed from its own section of the reply: attendance, work items
				// and expense items.
				kaoqinglist = (List<KaoqingListModel>)XMLUtil.DomAnalysisCommon(
						StringHelp.getXMLAttOut(result, "KaoQinDetails"),
						KaoqingListModel.class);// 考勤记录
				list = (List<WorkListModel>)XMLUtil.DomAnalysisCommon(
						StringHelp.getXMLAttOut(result, "GongZuoRZDetails"),
						WorkListModel.class);// 工作内容
				drfylist = (List<DRFYListModel>)XMLUtil.DomAnalysisCommon(
						StringHelp.getXMLAttOut(result, "BXItems"),
						DRFYListModel.class);// 当日费用
				
				// Attendance blocks are added first; approval's index arithmetic depends on this.
				for (int i = 0; i < kaoqinglist.size(); i++)
				{
					ImageView iv = new ImageView(WorkAuditDetailActivity.this);
					iv.setBackgroundResource(R.drawable.img_line);
					LinearLayout layout = new LinearLayout(WorkAuditDetailActivity.this);
					layout.setOrientation(LinearLayout.VERTICAL);// 纵向排列
					LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(layout_param);
					if (i == 0)
					{
						TextView tv = new TextView(WorkAuditDetailActivity.this);
						tv.setText("考勤记录");
						tv.setTextColor(getResources().getColor(R.color.dark_orange));
						tv.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
						tv.setTextSize(18);
						LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						tv.setLayoutParams(tv_params);
						layout.addView(tv);
					}
					layout.addView(getKaoqingContent(kaoqinglist.get(i).AttendLocation,
							kaoqinglist.get(i).AttendTime));
					layout.addView(iv);
					ll_gznr.addView(layout);
				}
				
				for (int i = 0; i < list.size(); i++)
				{
					// Row ids are collected in the same order the blocks are added.
					DetailRowGuids = DetailRowGuids + list.get(i).RZDetailRowGuid + ";";
					ImageView iv = new ImageView(WorkAuditDetailActivity.this);
					iv.setBackgroundResource(R.drawable.img_line);
					LinearLayout layout = new LinearLayout(WorkAuditDetailActivity.this);
					layout.setOrientation(LinearLayout.VERTICAL);// 纵向排列
					LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(layout_param);
					if (i == 0)
					{
						TextView tv = new TextView(WorkAuditDetailActivity.this);
						tv.setText("工作内容");
						tv.setTextColor(getResources().getColor(R.color.dark_orange));
						tv.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
						tv.setTextSize(18);
						LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						tv.setLayoutParams(tv_params);
						layout.addView(tv);
					}
					// Project and task rows appear only when non-empty. Percent, hours and content
					// rows are always added.
					for (int j = 0; j < 5; j++)
					{
						switch (j)
						{
							case 0:// 项目名称
								if (!list.get(i).ProjectName.equals(""))
								{
									layout.addView(getContent("项目名称  ", list.get(i).ProjectName));
								}
								break;
							case 1:// 任务名称
								if (!list.get(i).MissionName.equals(""))
								{
									layout.addView(getContent("任务名称  ", list.get(i).MissionName));
								}
								break;
							case 2:// 完成比率
								layout.addView(getContent("完成比例  ", list.get(i).CompletePercent + "%"));
								break;
							case 3:// 工时
								
								LinearLayout ll_gs = new LinearLayout(
										WorkAuditDetailActivity.this);
								ll_gs.setOrientation(LinearLayout.HORIZONTAL);
								ll_gs.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));
								// Overtime items, marked IsExtraWork "1", show reported hours in
								// red. A null or any other value shows black.
								if (list.get(i).IsExtraWork != null && list.get(i).IsExtraWork.equals("1"))
								{
									ll_gs.addView(gsContent("工        时  ", list.get(i).GongZuoSJ, true));
								}
								else
								{
									ll_gs.addView(gsContent("工        时  ", list.get(i).GongZuoSJ, false));
								}
								// The approved-hours editor starts with the approved value when
								// one exists, otherwise with the reported hours. For example,
								// reported 8 with none approved shows 8.
								if (!list.get(i).CheckWorkSJ.equals(""))
								{
									ll_gs.addView(hzgsContent("核准工时  ", list.get(i).CheckWorkSJ));
								}
								else
								{
									ll_gs.addView(hzgsContent("核准工时  ", list.get(i).GongZuoSJ));
								}
								// This row holds the reported-hours view first and the
								// approved-hours editor second; approval reads child 1 of it.
								layout.addView(ll_gs);
								break;
							case 4:// 工作内容
								layout.addView(getContent("工作内容  ", list.get(i).GongZuoNR));
								break;
							default:
								break;
						}
					}
					layout.addView(iv);
					layout.setTag(list.get(i).RZDetailRowGuid);
					ll_gznr.addView(layout);
				}
				
				// The author block has a title and empty content, and it is added only when an
				// author was returned.
				if (!RZPerson.equals(""))
				{
					setLayoutContent(RZPerson, "");
				}
				if (!Experience.equals(""))
				{
					setLayoutContent("工作心得", Experience);
				}
				// The review editor is always added last, after any author or experience blocks.
				// Approval finds it as the last child.
				setDPContent("点评意见", ldps);
			}
		}
		else if (taskId == RZReturnTaskId)
		{ // 退回操作
			String result = results.toString();
			// When Result is "true", the Alert text is shown and the activity closes. Otherwise
			// the Alert is shown as a warning and the screen stays open for another try.
			if (StringHelp.getXMLAtt(result, "Result").equals("true"))
			{
				EpointToast.showShort(WorkAuditDetailActivity.this,
						StringHelp.getXMLAtt(result, "Alert"));
				finish();
			}
			else
			{
				ToastUtil.toastWorning(WorkAuditDetailActivity.this,
						StringHelp.getXMLAtt(result, "Alert"));
			}
		}
		else if (taskId == RZCheckTaskId)
		{// 审核通过
			String result = results.toString();
			if (StringHelp.getXMLAtt(result, "Result").equals("true"))
			{
				// On success a fixed message is shown, not the server's Alert.
				EpointToast.showShort(WorkAuditDetailActivity.this, "审核成功!");
				finish();
			}
			else
			{
				ToastUtil.toastWorning(WorkAuditDetailActivity.this,
						StringHelp.getXMLAtt(result, "Alert"));
			}
		}
	}
	
	/**
	 * 作者，工作心得
	 * 
	 * @param title
	 * @param content
	 */
	public void setLayoutContent(String title, String content)
	{
		// Builds a block with an orange title, its text and a divider, and appends it to ll_gznr
		// after the work items.
		LinearLayout temp = new LinearLayout(WorkAuditDetailActivity.this);
		temp.setOrientation(LinearLayout.VERTICAL);// 纵向排列
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		temp.setLayoutParams(tp);
		temp.layout(0, 20, 0, 20);
		TextView tv = new TextView(WorkAuditDetailActivity.this);
		tv.setText(title);
		tv.setTextColor(getResources().getColor(R.color.dark_orange));
		tv.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
		tv.setTextSize(18);
		LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tv_params);
		TextView content_tv = new TextView(WorkAuditDetailActivity.this);
		content_tv.setText(content);
		LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		content_tv.setLayoutParams(layout_param);
		content_tv.setTextSize(18);
		ImageView iv = new ImageView(WorkAuditDetailActivity.this);
		iv.setBackgroundResource(R.drawable.img_line);
		temp.addView(tv);
		temp.addView(content_tv);
		temp.addView(iv);
		ll_gznr.addView(temp);
	}
	
	/**
	 * 领导评审
	 * 
	 * @param title
	 * @param content
	 */
	public void setDPContent(String title, String content)
	{
		// Builds the review block as title at child 0 and a three-line editor at child 1, with no
		// divider. The approve handler casts child 1 to EditText.
		LinearLayout temp = new LinearLayout(WorkAuditDetailActivity.this);
		temp.setOrientation(LinearLayout.VERTICAL);// 纵向排列
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		temp.setLayoutParams(tp);
		temp.layout(0, 20, 0, 20);
		
		TextView tv = new TextView(WorkAuditDetailActivity.this);
		tv.setText(title);
		tv.setTextColor(getResources().getColor(R.color.dark_orange));
		tv.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
		tv.setTextSize(18);
		LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tv_params);
		
		EditText content_tv = new EditText(WorkAuditDetailActivity.this);
		content_tv.setText(content);
		content_tv.setLines(3);
		LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		content_tv.setLayoutParams(layout_param);
		content_tv.setTextSize(18);
		
		temp.addView(tv);
		temp.addView(content_tv);
		ll_gznr.addView(temp);
	}
	
	/**
	 * 根据内容设置布局
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public LinearLayout getKaoqingContent(String str1, String str2)
	{
		// Stacks the attendance location above its time, with the time right-aligned.
		LinearLayout temp = new LinearLayout(WorkAuditDetailActivity.this);
		temp.setOrientation(LinearLayout.VERTICAL);// 纵向排列
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		temp.setLayoutParams(tp);
		
		TextView tv1 = new TextView(WorkAuditDetailActivity.this);
		tv1.setText(str1);
		tv1.setTextColor(getResources().getColor(R.color.xd_theme_color));
		tv1.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
		tv1.setTextSize(18);
		LinearLayout.LayoutParams tv1_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tv1.setLayoutParams(tv1_params);
		
		TextView tv2 = new TextView(WorkAuditDetailActivity.this);
		tv2.setText(str2);
		LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tv2.setLayoutParams(layout_param);
		tv2.setTextSize(18);
		tv2.setGravity(Gravity.RIGHT);
		
		temp.addView(tv1);
		temp.addView(tv2);
		return temp;
	}
	
	/**
	 * 根据工时内容设置布局（特殊）
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public LinearLayout gsContent(String str1, String str2, boolean isovertiame)
	{
		// Weight 1 makes this hours view share its row equally with the approved-hours view.
		LinearLayout temp = new LinearLayout(WorkAuditDetailActivity.this);
		temp.setOrientation(LinearLayout.HORIZONTAL);// 横向排列
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				1);
		temp.setLayoutParams(tp);
		
		TextView tv1 = new TextView(WorkAuditDetailActivity.this);
		tv1.setText(str1);
		tv1.setTextColor(getResources().getColor(R.color.xd_theme_color));
		tv1.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
		tv1.setTextSize(18);
		LinearLayout.LayoutParams tv1_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		tv1.setLayoutParams(tv1_params);
		
		TextView tv2 = new TextView(WorkAuditDetailActivity.this);
		tv2.setText(str2);
		// Red marks overtime hours; all other hours are black.
		if (isovertiame)
		{
			tv2.setTextColor(getResources().getColor(R.color.red)); // 加班地方的字体颜色
		}
		else
		{
			tv2.setTextColor(getResources().getColor(R.color.black));
		}
		LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tv2.setLayoutParams(layout_param);
		tv2.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
		tv2.setTextSize(18);
		
		temp.addView(tv1);
		temp.addView(tv2);
		return temp;
	}
	
	/**
	 * 核准工时
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public LinearLayout hzgsContent(String str1, String str2)
	{
		// Builds the approved-hours cell: a label at child 0 and an editor at child 1, read back
		// on approve.
		LinearLayout temp = new LinearLayout(WorkAuditDetailActivity.this);
		temp.setOrientation(LinearLayout.HORIZONTAL);// 横向排列
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				1);
		temp.setLayoutParams(tp);
		
		TextView tv1 = new TextView(WorkAuditDetailActivity.this);
		tv1.setText(str1);
		tv1.setTextColor(getResources().getColor(R.color.xd_theme_color));
		tv1.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
		tv1.setTextSize(18);
		LinearLayout.LayoutParams tv1_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		tv1.setLayoutParams(tv1_params);
		
		EditText tv2 = new EditText(WorkAuditDetailActivity.this);
		tv2.setText(str2);
		tv2.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tv2.setLayoutParams(layout_param);
		tv2.setLines(1);
		// The keyboard is limited to numbers with a decimal point, for values such as 7.5.
		tv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		temp.addView(tv1);
		temp.addView(tv2);
		return temp;
	}
	
	/**
	 * 根据内容设置布局（特殊）
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public LinearLayout getContent(String str1, String str2)
	{
		// Builds a label and value row for the work and expense fields. The label is wrap-width
		// and the value fills the rest.
		LinearLayout temp = new LinearLayout(WorkAuditDetailActivity.this);
		temp.setOrientation(LinearLayout.HORIZONTAL);// 横向排列
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				1);
		temp.setLayoutParams(tp);
		TextView tv1 = new TextView(WorkAuditDetailActivity.this);
		tv1.setText(str1);
		tv1.setTextColor(getResources().getColor(R.color.xd_theme_color));
		tv1.setGravity(Gravity.TOP + Gravity.RIGHT);
		tv1.setTextSize(18);
		LinearLayout.LayoutParams tv1_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		tv1.setLayoutParams(tv1_params);
		
		TextView tv2 = new TextView(WorkAuditDetailActivity.this);
		// The value goes through Html.fromHtml, so markup in a field's text is rendered instead of
		// shown literally.
		tv2.setText(Html.fromHtml(str2));
		LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tv2.setLayoutParams(layout_param);
		tv2.setTextSize(18);
		
		temp.addView(tv1);
		temp.addView(tv2);
		
		return temp;
	}
}
