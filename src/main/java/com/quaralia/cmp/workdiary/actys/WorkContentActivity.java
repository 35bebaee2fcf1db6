/*
 * Shows one day's work diary in two tabs, work-content entries and daily expenses, and lets the
 * user add, edit, delete, annotate and submit them. Every server call follows one path: a task is
 * built with params, given a handler from handlerFor, and started, and its result arrives in
 * refresh, which branches on taskId to parse the XML and rebuild rows in ll_gznr or ll_drfy. The
 * intent extras "Cal", "status" and "RZRowGuid" fix the date, the edit rights and the diary key
 * for the whole screen. The user's draft experience text is kept in local config under
 * userguid+title between visits.
 */
package com.quaralia.cmp.workdiary.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.workdiary.action.CMPWorkdiaryAction;
import com.quaralia.cmp.workdiary.model.DRFYListModel;
import com.quaralia.cmp.workdiary.model.WorkListModel;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_DeleteBaoxiaoDetailTask;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_DeleteRZDetailTask;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_GetBaoxiaoDetailTask;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_GetRZDetailTask;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_RZSaveTask;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 工作日志中工作内容和日常费用列表
 */
public class WorkContentActivity extends MOABaseActivity implements View.OnClickListener ,BaseRequestor.RefreshHandler{


	Button btn_workcontent_gznr,btn_workcontent_drfy,btn_workcontent_xinde,
			btn_intradaycost_jiaban,btn_workcontent_cgfy
			,btn_workcontent_qtfy,bt_gznr_add;
	LinearLayout ll_workcontent_gznr, ll_workcontent_drfy,ll_gznr,ll_drfy,ll_workcontentfragment_bottom,ll_workcontentfragment_bottom_drfy,
			ll_workcontentfragment_bottom_gznr;
	/**
	 * Joined with title, this forms the local config key under which the draft experience text is
	 * stored, read and passed to CMPWorkdiaryAction.deletedata.
	 */
	String userguid;
	/**
	 * Each entry maps to the child view at the same index in ll_gznr, because refresh adds entry
	 * rows in list order before any experience or review block; the delete branch removes views by
	 * that index.
	 */
	List<WorkListModel> list = new ArrayList<WorkListModel>();
	List<DRFYListModel> drfylist = new ArrayList<DRFYListModel>();
	/**
	 * Holds "gznr" or "drfy" and tells onResume which tab to clear and reload.
	 */
	String title = "",status = "",witchPage = "gznr";
	/**
	 * Tells refresh which response it is handling; it is set before each task starts and set again
	 * by the handler from handlerFor.
	 */
	private int taskId;
	public static final int GetGongZuoRZ_GetRZDetailTaskId = 1;
	public static final int GetGongZuoRZ_GetBaoXiaoDetailTaskId = 2;
	public static final int RZSaveTaskId = 3;
	public static final int RZDeleteTaskId = 4;
	public static final int FYDeleteTaskId = 5;
	/**
	 * Stays "0" until an expense response with content arrives, then becomes "1", so that
	 * switching to the expense tab fetches only while nothing has loaded yet.
	 */
	String loadType = "0";
	/**
	 * Experience is the text shown in the work-content tab and sent on submit; ldps holds the
	 * review comment parsed from the server and is shown as the last block.
	 */
	String Experience = "",ldps = "";//工作心得
	String RZDetailRowGuid = "";//工作日志详情RowGuid：编辑时需要
	String FYRowGuid = "";//费用RowGuid：编辑时需要
	/**
	 * Static, so the value is shared by every instance; it is filled from the intent and replaced
	 * with the server's key after a successful save.
	 */
	public static String RZRowGuid = "";
	/**
	 * The work entry and the expense item last tapped; the edit and delete menu actions read their
	 * fields from these.
	 */
	WorkListModel wlm = new WorkListModel();
	DRFYListModel fylm = new DRFYListModel();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The date string from "Cal" is the bar title, the RZDate sent on save, part of the config
		// key, and the value compared in the overdue check.
		title = getIntent().getStringExtra("Cal");
		status = getIntent().getStringExtra("status");
		setLayout(R.layout.cmp_workcontent);
		getNbBar().setNBTitle(title);
		getNbBar().nbRightText.setText("提交");
		userguid = FrmDBService.getConfigValue("MOAConfigKeys_UserGuid");
		
		btn_workcontent_xinde = (Button)findViewById(R.id.btn_workcontent_xinde);
		btn_workcontent_xinde.setOnClickListener(this);
		btn_intradaycost_jiaban = (Button)findViewById(R.id.btn_intradaycost_jiaban);
		btn_intradaycost_jiaban.setOnClickListener(this);
		btn_workcontent_cgfy = (Button)findViewById(R.id.btn_workcontent_cgfy);
		btn_workcontent_cgfy.setOnClickListener(this);
		btn_workcontent_qtfy = (Button)findViewById(R.id.btn_workcontent_qtfy);
		btn_workcontent_qtfy.setOnClickListener(this);
		bt_gznr_add = (Button)findViewById(R.id.bt_gznr_add);
		bt_gznr_add.setOnClickListener(this);
		btn_workcontent_gznr = (Button)findViewById(R.id.btn_workcontent_gznr);
		btn_workcontent_gznr.setOnClickListener(this);
		btn_workcontent_drfy = (Button)findViewById(R.id.btn_workcontent_drfy);
		btn_workcontent_drfy.setOnClickListener(this);
		
		ll_workcontent_gznr = (LinearLayout)findViewById(R.id.ll_workcontent_gznr);
		ll_gznr = (LinearLayout)findViewById(R.id.ll_gznr);
		ll_drfy = (LinearLayout)findViewById(R.id.ll_drfy);
		ll_workcontent_drfy = (LinearLayout)findViewById(R.id.ll_workcontent_drfy);
		ll_workcontentfragment_bottom = (LinearLayout)findViewById(R.id.ll_workcontentfragment_bottom);
		ll_workcontentfragment_bottom_drfy = (LinearLayout)findViewById(R.id.ll_workcontentfragment_bottom_drfy);
		ll_workcontentfragment_bottom_gznr = (LinearLayout)findViewById(R.id.ll_workcontentfragment_bottom_gznr);
		RZRowGuid = getIntent().getStringExtra("RZRowGuid");
		// Replaces a missing extra with "" so the request params never carry null for RZRowGuid.
		RZRowGuid = (RZRowGuid == null)?"":RZRowGuid;
		// Diaries whose status is either review value are read-only: submit is hidden and the add
		// buttons are disabled, and the row menus in refresh check the same two values.
		if("评审结果".equals(status) || "已审".equals(status)){
			getNbBar().nbRightText.setVisibility(View.GONE);
			bt_gznr_add.setEnabled(false);
			btn_workcontent_xinde.setEnabled(false);
			btn_intradaycost_jiaban.setEnabled(false);
			btn_workcontent_cgfy.setEnabled(false);
			btn_workcontent_qtfy.setEnabled(false);
		}else{
			getNbBar().nbRightText.setVisibility(View.VISIBLE);
			bt_gznr_add.setEnabled(true);
			btn_workcontent_xinde.setEnabled(true);
			btn_intradaycost_jiaban.setEnabled(true);
			btn_workcontent_cgfy.setEnabled(true);
			btn_workcontent_qtfy.setEnabled(true);
		}
		
		// The progress indicator stays until the first response, since refresh hides it on every
		// result.
		showProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only the visible tab, clearing its container first so rows are not added twice
		// when the user comes back from an add or edit screen.
		if(witchPage.equals("gznr")){
			ll_gznr.removeAllViews();
			initData();
		}else{
			ll_drfy.removeAllViews();
			initDRFYData();
		}
	}
	
	
	/**
	 *<p>方法：初始化服务器数据 <br>
	 *参数： void    <br> 
	 *返回：void    <br>
	 */
	private void initData() {
		
		// Starts the request for the diary's work entries; its result is handled by the
		// GetGongZuoRZ_GetRZDetailTaskId branch of refresh.
		Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
		params.put("RZRowGuid", RZRowGuid);
		
		GongZuoRZ_GetRZDetailTask task = new GongZuoRZ_GetRZDetailTask();
		taskId = GetGongZuoRZ_GetRZDetailTaskId;
		task.params = params;
		task.refreshHandler = handlerFor(GetGongZuoRZ_GetRZDetailTaskId);
		task.start();
		
	}
	
	private void initDRFYData() {
		
		// Same pattern for the expense list; its result goes to the
		// GetGongZuoRZ_GetBaoXiaoDetailTaskId branch of refresh.
		Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
		params.put("RZRowGuid", RZRowGuid);
		
		GongZuoRZ_GetBaoxiaoDetailTask task = new GongZuoRZ_GetBaoxiaoDetailTask();
		taskId = GetGongZuoRZ_GetBaoXiaoDetailTaskId;
		task.params = params;
		task.refreshHandler = handlerFor(GetGongZuoRZ_GetBaoXiaoDetailTaskId);
		task.start();
		
	}
	
	/**
	 * Moves c by i days in place and returns the day of month as text; the callers use only the
	 * side effect on c.
	 */
	private String getDate(Calendar c, int i) {
		c.add(Calendar.DATE, i);
		String calendarZhong = c.get(Calendar.DATE) + "";
		return calendarZhong;
	}
	
	/**
	 * Formats as year-month-day with month and day padded to two digits; for example, year 2012,
	 * MONTH index 2 and day 5 give "2012-03-05", and MONTH is zero-based, which is why one is
	 * added.
	 */
	private String getShowDate(Calendar calendar) {//(showDate-2012-03-05)
		StringBuffer showDate = new StringBuffer("");
			int year =  calendar.get(Calendar.YEAR);
			int dom = calendar.get(Calendar.MONTH);

			int dom1 =  (calendar.get(Calendar.DAY_OF_MONTH));
			showDate.append((year<100?"0":"") + year ).append( "-").append(dom+1<10 ? "0" : "").append(dom+1).append( "-").append(dom1<10 ? "0" : "").append(dom1);
		return showDate.toString();
	}
	
	@Override
	public void onNBRight() {
		super.onNBRight();
		
		
		// Submits the whole diary with fixed hours of 08:00 to 17:00, no blog post, and the
		// current Experience; the entries themselves are saved by the add screens, and only the
		// key and the text are sent here.
		Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
		params.put("RZRowGuid", RZRowGuid);
		params.put("UserName", FrmDBService.getConfigValue("MOAConfigKeys_DisplayName"));
		params.put("RZDate", title);
		params.put("StartWorkTime", "08:00");
		params.put("EndWorkTime", "17:00");
		params.put("IsAddXinDeToBlog", "0");
		params.put("Experience", Experience);
		params.put("BlogTitle", "");
		
		GongZuoRZ_RZSaveTask task = new GongZuoRZ_RZSaveTask();
		taskId = RZSaveTaskId;
		task.refreshHandler = handlerFor(RZSaveTaskId);
		task.params = params;// 请求参数
		task.start();
	}

	@Override
	public void onClick(View v) {
		// Routes each button by identity: the add buttons open entry screens with isJiaBan "0" or
		// "1", the two tab buttons switch views, and the experience button opens the text dialog.
		if(v==bt_gznr_add){
			Intent intent = new Intent(this,WorkContentAddActivity.class);
			intent.putExtra("rzDate", title);
			intent.putExtra("isJiaBan", "0");
			intent.putExtra("RZRowGuid", RZRowGuid);
			intent.putExtra("Type", "Add");
			startActivity(intent);
		}else if(v==btn_workcontent_gznr){//选择左上工作内容还是右上日常费用
			// Switching back to work content only changes visibility and does not refetch; its
			// rows stay from the last onResume.
			if(!witchPage.equals("gznr")){
				witchPage = "gznr";
				ll_workcontentfragment_bottom_drfy.setVisibility(View.GONE);
				ll_workcontentfragment_bottom_gznr.setVisibility(View.VISIBLE);
				ll_workcontent_gznr.setVisibility(View.VISIBLE);
				ll_workcontent_drfy.setVisibility(View.GONE);
			}
		}else if(v==btn_workcontent_drfy){//选择左上工作内容还是右上日常费用
			if(!witchPage.equals("drfy")){
				witchPage = "drfy";
				ll_workcontentfragment_bottom_drfy.setVisibility(View.VISIBLE);
				ll_workcontentfragment_bottom_gznr.setVisibility(View.GONE);
				ll_workcontent_gznr.setVisibility(View.GONE);
				ll_workcontent_drfy.setVisibility(View.VISIBLE);
				if(loadType.equals("0")){
					initDRFYData();
				}
			}
		}else if(v==btn_workcontent_xinde){//录入当日心得
			// Fills an empty Experience from the local draft before the dialog opens, so unsaved
			// text from an earlier visit is offered again.
			if(Experience.equals("")){
				String xinde = FrmDBService.getConfigValue(userguid+title);
				if(xinde != null){
					Experience = xinde;
				}
			}
			
			final EditText et = new EditText(this);
			et.setLines(5);
			et.setText(Experience);
			et.setSelection(Experience.length());
			new AlertDialog.Builder(this).setTitle("工作心得")
		     .setIcon(null)
		     .setView(et)
		     .setPositiveButton("保存心得", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		        	 // True when the last row of ll_gznr has no tag; entry rows are tagged with
		        	 // their RZDetailRowGuid, while the blocks from setLayoutContent are not, so
		        	 // this means an experience or review block is at the bottom.
		        	 boolean shown = ll_gznr.getChildCount() > 0 && ll_gznr.getChildAt(ll_gznr.getChildCount() - 1).getTag() == null;
		        	 // For a returned diary with a review comment, the review block sits below the
		        	 // experience block, so both are removed and added again in the same order to
		        	 // keep the review last.
		        	 if(shown && !Experience.equals("") && status.equals("退回")){
		        		 if(!ldps.equals("")){
		        			 ll_gznr.removeViewAt(ll_gznr.getChildCount() - 1);
		        			 ll_gznr.removeViewAt(ll_gznr.getChildCount() - 1);
			        		 FrmDBService.setConfigValue(userguid+title,et.getText().toString());
			        		 Experience = et.getText().toString();
			        		 setLayoutContent("工作心得", Experience);
			        		 setLayoutContent("点评意见", ldps);
		        		 }else{
		        			 ll_gznr.removeViewAt(ll_gznr.getChildCount() - 1);
			        		 FrmDBService.setConfigValue(userguid+title,et.getText().toString());
			        		 Experience = et.getText().toString();
			        		 setLayoutContent("工作心得", Experience);
		        		 }
		        	 }else if(shown && !Experience.equals("")){
		        		 ll_gznr.removeViewAt(ll_gznr.getChildCount() - 1);
		        		 FrmDBService.setConfigValue(userguid+title,et.getText().toString());
		        		 Experience = et.getText().toString();
		        		 setLayoutContent("工作心得", Experience);
		        	 }else{
		        		 FrmDBService.setConfigValue(userguid+title,et.getText().toString());
		        		 Experience = et.getText().toString();
		        		 setLayoutContent("工作心得", Experience);
		        	 }
		        	 return;
		         } 
		     }).setNegativeButton("取消",null).show();
		}else if(v==btn_intradaycost_jiaban){
			Intent intent = new Intent(this,WorkContentAddActivity.class);
			intent.putExtra("rzDate", title);
			intent.putExtra("isJiaBan", "1");
			intent.putExtra("RZRowGuid", RZRowGuid);
			intent.putExtra("Type", "Add");
			startActivity(intent);
		}else if(v==btn_workcontent_cgfy){//采购费用
			// Blocks dates that are three or more days old: today minus three days is formatted
			// and compared as a string with title. For example, on 2012-03-08 the bound is
			// "2012-03-05", so title "2012-03-05" is refused and "2012-03-06" is allowed; the
			// string comparison follows the calendar only because both use this padded format.
			Calendar c = Calendar.getInstance();
			getDate(c, -3);
			if(getShowDate(c).compareTo(title) >= 0){
				EpointToast.showShort(this, "逾期不能添加!");
				return;
			}
			Intent intent = new Intent(this,CGFYAddActivity.class);
			intent.putExtra("rzDate", title);
			intent.putExtra("RZRowGuid", RZRowGuid);
			startActivity(intent);
			
		}else if(v==btn_workcontent_qtfy){//其他费用
			// Same three-day check as for purchase costs, then opens the other-expense screen in
			// Add mode.
			Calendar c = Calendar.getInstance();
			getDate(c, -3);
			if(getShowDate(c).compareTo(title) >= 0){
				EpointToast.showShort(this, "逾期不能添加!");
				return;
			}
			Intent intent = new Intent(this,QTFYAddActivity.class);
			intent.putExtra("rzDate", title);
			intent.putExtra("RZRowGuid", RZRowGuid);
			intent.putExtra("Type", "Add");
			startActivity(intent);
			
		}
	}

	@Override
	public void refresh(Object arg0) {

		// Both indicators are hidden first, so every result, including an error, ends the wait.
		hideProgress();
		hideLoading();

		// A null result means the request returned nothing, so a network status is shown and
		// nothing is parsed.
		if (arg0 == null) {
			//没网了
			showStatus(ThemeConfig.getNetStatusIcon(),
					ThemeConfig.getNetStatusInfo());
			return;
		}

		// refresh() decides how to read arg0 only from taskId, which each request's handler sets
		// to that request's id before calling here, so a result is parsed as belonging to the
		// request that produced it.
		if (taskId == GetGongZuoRZ_GetRZDetailTaskId) {
			// "anyType{}" is treated as a diary with no saved entries; only the local draft
			// experience, if any, is shown.
			if(arg0.equals("anyType{}")){
				String xinde = FrmDBService.getConfigValue(userguid+title);
				if(xinde != null){
					Experience = xinde;
					setLayoutContent("工作心得", Experience);
				}
			}else{
				String resultXML = arg0.toString();
				// The local draft takes precedence over the server's Experience, which is used
				// only when no draft gives non-empty text.
				String em = FrmDBService.getConfigValue(userguid+title);
				if(em != null){
					Experience = em;
				}
				if(Experience.equals(""))
				{
					String experience = StringHelp.getXMLInFilterCData(resultXML, "Experience");
					if(!experience.equals("")){
						Experience =  experience;
					}
				}
				
				String zhipi = StringHelp.getXMLInFilterCData(resultXML, "LDPS");
				ldps = zhipi;
					
				// 根据返回的xml来添加
				String itemsXml = StringHelp.getXMLAttOut(resultXML,
						"GongZuoRZDetails");
				// The GongZuoRZDetails section is turned into WorkListModel objects; this replaces
				// the list that earlier deletes had trimmed.
				list = XMLUtil.DomAnalysisCommon(itemsXml, WorkListModel.class);
				
				
				for (int i = 0; i < list.size(); i++) {
					//分割线
					ImageView line = new ImageView(this);
					line.setImageResource(R.drawable.img_line);
					LinearLayout item = new LinearLayout(this);
					item.setOrientation(LinearLayout.VERTICAL);
					item.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					// Builds rows in a fixed order: project, mission, percent, hours, content;
					// project and mission are skipped when empty, while percent and hours get "%"
					// and "小时" added.
					for (int j = 0; j < 5; j++) {
						switch (j) {
						case 0:
							if (!list.get(i).ProjectName.equals("")) {
								LinearLayout ll = getContent("项目名称  ",
										list.get(i).ProjectName);
								item.addView(ll);
							}
							break;
						case 1:
							if (!list.get(i).MissionName.equals("")) {
								LinearLayout ll1 = getContent("任务名称  ",
										list.get(i).MissionName);
								item.addView(ll1);
							}
							break;
						case 2:
							LinearLayout ll2 = getContent("完成比例  ",
									list.get(i).CompletePercent + "%");
							item.addView(ll2);
							break;
						case 3:
							LinearLayout ll3 = getContent("所用工时  ",
									list.get(i).GongZuoSJ + "小时");
							item.addView(ll3);
							break;
						case 4:
							LinearLayout ll4 = getContent("工作内容  ",
									list.get(i).GongZuoNR);
							item.addView(ll4);
							break;
						}
					}
					item.addView(line);
					
					// The tag carries the entry key so the click handler can find its model, and
					// it also marks the view as an entry row for the experience dialog.
					item.setTag(list.get(i).RZDetailRowGuid);
					item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Finds the model by key instead of by position, then stores it in wlm
							// for the menu.
							RZDetailRowGuid = v.getTag().toString();
							for(int o=0;o<list.size();o++){
								if(RZDetailRowGuid.equals(list.get(o).RZDetailRowGuid)){
									wlm = list.get(o);
									break;
								}
							}
							// Read-only statuses make a tap do nothing.
							if(status.equals("评审结果") || status.equals("已审")){
							}else{
								final String[] datas = new String[]{"编辑","删除"};
								AlertUtil.showAlertMenu(WorkContentActivity.this, "菜单", datas, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which)
										{
											case 0:
												Intent intent = new Intent(WorkContentActivity.this,WorkContentAddActivity.class);
												intent.putExtra("rzDate", title);
												intent.putExtra("isJiaBan", wlm.IsExtraWork);
												intent.putExtra("RZRowGuid", RZRowGuid);
												intent.putExtra("RZDetailRowGuid", wlm.RZDetailRowGuid);
												intent.putExtra("Type", "Edit");
												intent.putExtra("ContentType", wlm.ContentType);
												intent.putExtra("GZDWorkType", wlm.GZDWorkType);
												intent.putExtra("GZDWorkTypeName", wlm.GZDWorkTypeName);
												intent.putExtra("ProjectGuid", wlm.ProjectGuid);
												intent.putExtra("ProjectName", wlm.ProjectName);
												intent.putExtra("MissionGuid", wlm.MissionGuid);
												intent.putExtra("MissionName", wlm.MissionName);
												intent.putExtra("GongZuoSJ", wlm.GongZuoSJ);
												intent.putExtra("CompletePercent", wlm.CompletePercent);
												intent.putExtra("GongZuoNR", wlm.GongZuoNR);
												intent.putExtra("IsPrivateWork", wlm.IsPrivateWork);
												startActivity(intent);
												break;
											case 1:
												// Deletes on the server and leaves the view in
												// place; the RZDeleteTaskId branch removes it when
												// the result is "true".
												showLoading();
												Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
												params.put("RZDetailRowGuid", RZDetailRowGuid);
												
												GongZuoRZ_DeleteRZDetailTask task = new GongZuoRZ_DeleteRZDetailTask();
												taskId = RZDeleteTaskId;
												task.refreshHandler = handlerFor(RZDeleteTaskId);
												task.params = params;// 请求参数
												task.start();
												break;
										}
									}
								});
							}
						}
					});
					ll_gznr.addView(item);
				}
				// Experience and review blocks are added after all entry rows, which keeps entry
				// rows at the same indexes as list.
				if(!Experience.equals(""))
					setLayoutContent("工作心得", Experience);
				if(!ldps.equals(""))
					setLayoutContent("点评意见", ldps);
			}
		}
		else if(taskId == GetGongZuoRZ_GetBaoXiaoDetailTaskId){
			// An empty expense response leaves loadType at "0", so the next switch to this tab
			// asks again.
			if(!arg0.equals("anyType{}")){
				loadType = "1";
				String resultXML = arg0.toString();
				// 根据返回的xml来添加
				String itemsXml = StringHelp.getXMLAttOut(resultXML, "Items");
				drfylist = XMLUtil.DomAnalysisCommon(itemsXml, DRFYListModel.class);
				
				for (int i = 0; i < drfylist.size(); i++) {
					//分割线
					ImageView line = new ImageView(this);
					line.setImageResource(R.drawable.img_line);
					LinearLayout item = new LinearLayout(this);
					item.setOrientation(LinearLayout.VERTICAL);
					item.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					// Budget, type and amount with "元" are always shown; place and remarks are
					// added only when non-empty.
					for (int j = 0; j < 5; j++) {
						switch (j) {
						case 0:
							LinearLayout ll = getContent("预        算  ",
									drfylist.get(i).BudgetName);
							item.addView(ll);
							break;
						case 1:
							LinearLayout ll1 = getContent("报销类别  ",
									drfylist.get(i).BXType);
							item.addView(ll1);
							break;
						case 2:
							LinearLayout ll9 = getContent("报销金额  ",
									drfylist.get(i).BXMoney + "元");
							item.addView(ll9);
							break;
						case 3:
							if(!drfylist.get(i).FaShengDi.equals("")){
								LinearLayout ll2 = getContent("    发生地  ",
										drfylist.get(i).FaShengDi);
								item.addView(ll2);
							}
							break;
						case 4:
							if(!drfylist.get(i).Remarks.equals("")){
								LinearLayout ll21 = getContent("备        注  ",
										drfylist.get(i).Remarks);
								item.addView(ll21);
							}
							break;
						}
					}
					item.addView(line);
					// Tagged with the expense key so the tap handler can look up the item in
					// drfylist.
					item.setTag(drfylist.get(i).FYRowGuid);
					item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FYRowGuid = v.getTag().toString();
							for(int o=0;o<drfylist.size();o++){
								if(FYRowGuid.equals(drfylist.get(o).FYRowGuid)){
									fylm = drfylist.get(o);
									break;
								}
							}
							if(status.equals("评审结果") || status.equals("已审")){
							}else{
								final String[] datas = new String[]{"编辑","删除"};
								AlertUtil.showAlertMenu(WorkContentActivity.this, "菜单", datas, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which)
										{
											case 0:
												// Every expense edit opens the other-expense screen
												// in Edit mode, passing the budget, grant and
												// project keys along with the visible fields.
												Intent intent = new Intent(WorkContentActivity.this,QTFYAddActivity.class);
												intent.putExtra("Type", "Edit");
												intent.putExtra("FYRowGuid", FYRowGuid);
												intent.putExtra("FaShengDi", fylm.FaShengDi);
												intent.putExtra("FaShengDiCode", fylm.FaShengDiCode);
												intent.putExtra("BXType", fylm.BXType);
												intent.putExtra("BXTypeCode", fylm.BXTypeCode);
												intent.putExtra("BXMoney", fylm.BXMoney);
												intent.putExtra("KMnum", fylm.KMnum);
												intent.putExtra("Remarks", fylm.Remarks);
												intent.putExtra("BudgetGuid", fylm.BudgetGuid);
												intent.putExtra("BudgetDetailGuid", fylm.BudgetDetailGuid);
												intent.putExtra("BudgetName", fylm.BudgetName);
												intent.putExtra("GrantGuid", fylm.BudgetGrantGuid);
												intent.putExtra("ProjectGuid", fylm.BudgetProjectGuid);
												startActivity(intent);
												break;
											case 1:
												// Sends both the expense key and the diary key; the
												// row is removed only on a "true" result.
												showLoading();
												Map<String, Object> params = CMPWorkdiaryAction.getTaskParams();
												params.put("FYRowGuid", FYRowGuid);
												params.put("RZRowGuid", RZRowGuid);
												
												GongZuoRZ_DeleteBaoxiaoDetailTask task = new GongZuoRZ_DeleteBaoxiaoDetailTask();
												taskId = FYDeleteTaskId;
												task.refreshHandler = handlerFor(FYDeleteTaskId);
												task.params = params;// 请求参数
												task.start();
												
												break;
										}
									}
								});
							}
						}
					});
					ll_drfy.addView(item);
				}
			}
		}
		else if (taskId == RZSaveTaskId) {
			String resultXML = arg0.toString();
			//添加成功后提示信息
			String result = StringHelp.getXMLAtt(resultXML, "Result");
			// On success the local draft is dropped, the returned key is stored, and the screen
			// closes; on failure it stays open with the server's Alert text.
			if(result.equals("true")){
				CMPWorkdiaryAction.deletedata(userguid+title);
				RZRowGuid = StringHelp.getXMLAtt(resultXML, "RZRowGuid");
				EpointToast.showShort(WorkContentActivity.this, StringHelp.getXMLAtt(resultXML, "Alert"));
				finish();
			}else{
				ToastUtil.toastWorning(WorkContentActivity.this, StringHelp.getXMLAtt(resultXML, "Alert"));
			}
			
		}else if (taskId == RZDeleteTaskId) {
			String resultXML = arg0.toString();
			//删除成功后提示信息
			String result = StringHelp.getXMLAtt(resultXML, "Result");
			if(result.equals("true")){
				EpointToast.showShort(WorkContentActivity.this, "删除成功!");
				// Removes the view at the same index as the matching entry, relying on rows having
				// been added in list order ahead of the experience and review blocks.
				for(int k=0;k<list.size();k++){
					if(RZDetailRowGuid.equals(list.get(k).RZDetailRowGuid)){
						ll_gznr.removeViewAt(k);
						list.remove(k);
						break;
					}
				}
				
				
			}else{
				ToastUtil.toastWorning(WorkContentActivity.this, StringHelp.getXMLAtt(resultXML, "Alert"));
			}
		}else if (taskId == FYDeleteTaskId) {
			String resultXML = arg0.toString();
			//删除成功后提示信息
			String result = StringHelp.getXMLAtt(resultXML, "Result");
			if(result.equals("true")){
				EpointToast.showShort(WorkContentActivity.this, "删除成功!");
				// Same index match between drfylist and ll_drfy, which holds only expense rows.
				for(int k=0;k<drfylist.size();k++){
					if(FYRowGuid.equals(drfylist.get(k).FYRowGuid)){
						ll_drfy.removeViewAt(k);
						drfylist.remove(k);
						break;
					}
				}
				
            }else{
            	ToastUtil.toastWorning(WorkContentActivity.this, StringHelp.getXMLAtt(resultXML, "Alert"));
            }
		}
	}
	
	/**
	 * Appends a titled text block to the work-content tab and skips it when data is null or empty;
	 * these blocks carry no tag, which the experience dialog uses to find and replace them.
	 */
	public void setLayoutContent(String title,String data){
		if(TextUtils.isEmpty(data))
		{
			return;
		}				
			LinearLayout item = new LinearLayout(this);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			item.layout(0, 20, 0, 20);
			TextView tv1 = new TextView(this);
			tv1.setText(title);
			tv1.setTextColor(getResources().getColor(R.color.dark_orange));
			tv1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			tv1.setTextSize(18);
			tv1.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			TextView tv2 = new TextView(this);
			tv2.setText(data);
			tv2.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			tv2.setTextSize(18);
			ImageView line = new ImageView(this);
			line.setImageResource(R.drawable.img_line);
			item.addView(tv1);
			item.addView(tv2);
			item.addView(line);
			ll_gznr.addView(item);
	}
	
	/**
	 * Wraps refresh so that taskId is set to this request's id right before its result is handled.
	 */
	private BaseRequestor.RefreshHandler handlerFor(final int id) {
		return new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object arg0) {
				taskId = id;
				WorkContentActivity.this.refresh(arg0);
			}
		};
	}

	/**
	 * Builds one label and value row and returns it without adding it; the callers place it in an
	 * entry row.
	 */
	public LinearLayout getContent(String title,String data){
		LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		TextView tv1 = new TextView(this);
		tv1.setText(title);
		tv1.setTextColor(getResources().getColor(R.color.xd_theme_color));
		tv1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv1.setTextSize(18);
		tv1.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tv2 = new TextView(this);
		tv2.setText(data);
		tv2.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tv2.setTextSize(18);
		
		
		item.addView(tv1);
		item.addView(tv2);
		return item;
	}
}
