/*
 * Shows one report received as the model extra: its HTML body in a WebView, or a tip text when it
 * is a zero report, followed by a feedback table and an attachment count. onResume fetches the
 * report by RowGuid. Its callback stores detailContent and only then requests the feedback, whose
 * callback reloads the WebView with detailContent plus the feedback table. The operation block
 * builds a menu of edit, add-feedback and close actions from the report date, isZeroReport and
 * isBanjie. onItemClick then dispatches on the chosen title text.
 */
package com.quaralia.cmp.zeroreport.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.cmp.zeroreport.model.CMP_ZeroReportSingleFile;
import com.quaralia.cmp.zeroreport.model.ZReport_FeedBack_Model;
import com.quaralia.cmp.zeroreport.model.ZReport_UserView_Model;
import com.quaralia.cmp.zeroreport.task.Task_ZReport_AddFeedBack;
import com.quaralia.cmp.zeroreport.task.Task_ZReport_GetFeedback;
import com.quaralia.cmp.zeroreport.task.Task_ZReport_UpdateStatus;
import com.quaralia.cmp.zeroreport.task.ZReport_Select;
import com.quaralia.cmp.zeroreport.utils.UIUtils;
import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOAAttachListActivity;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 	零报告查看界面
 */
public class CMP_ZeroReportLooker_Activity extends MOABaseActivity implements
		ActionSheet.MenuItemClickListener, View.OnClickListener {

	/**
	 * Taken from the caller's Intent; RowGuid keys every request, and Status is set to 1 here
	 * after a successful close.
	 */
	public ZReport_UserView_Model model;
	/**
	 * Report HTML with its CDATA markers removed. The report fetch sets it, each feedback redraw
	 * reuses it as the prefix, and it is handed to the editor.
	 */
	String detailContent;

	private WebView wv;
	public TextView tvZeroReportTips;
	/**
	 * Attachments parsed from the report reply; it stays null until that reply arrives, and the
	 * attach-block click checks for that.
	 */
	List<CMP_ZeroReportSingleFile> alist;
	private RelativeLayout rlAttachBlock,rlOperationBlock;
	private TextView tvAttachTips,tvOperationTitle;
	
	/**
	 * Start from the model in onCreate. isZeroReport is refreshed from the server reply and
	 * isBanjie is set after a successful close; together they decide which menu items appear.
	 */
	boolean isZeroReport;
	boolean isBanjie;
	
	//判断返回值
	int returnflag; // 返回为添加反馈或者零报告的状态
	String cudate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ActionSheetStyleIOS7);
		setLayout(R.layout.cmp_zeroreport_looker_activity);
        
		rlAttachBlock = (RelativeLayout) findViewById(R.id.rlAttachBlock);
		rlAttachBlock.setOnClickListener(this);
		rlOperationBlock = (RelativeLayout) findViewById(R.id.rlOperationBlock);
		rlOperationBlock.setOnClickListener(this);
		tvAttachTips = (TextView) rlAttachBlock.findViewById(R.id.tvAttachTips);
		tvOperationTitle = (TextView) findViewById(R.id.tvOperationTitle);
		tvOperationTitle.setText("操作");
		
		wv = (WebView) findViewById(R.id.wvWebInfo);
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		
		tvZeroReportTips = (TextView) findViewById(R.id.tvZeroReportTips);

		model = (ZReport_UserView_Model) getIntent().getSerializableExtra(
				"model");
		
		// Text before the first space of RecordData, or the whole string if it has none. It serves
		// as the title, as the date that allows editing, and as the attachment source title.
		cudate = model.RecordData.split(" ")[0];
		getNbBar().setNBTitle(cudate);
		
		isZeroReport = model.IsNullProblem.equals("1");
		isBanjie = model.Status.equals("1");
	}

	// 重写resume的请求数据task方法
	@Override
	protected void onResume() {
		super.onResume();
		// returnflag is not assigned in this class, so it holds Java's default 0 and the check
		// passes. The report is therefore fetched on every resume whenever RowGuid is non-empty;
		// with an empty RowGuid nothing is loaded.
		if ((returnflag==0||returnflag==1)&&!model.RowGuid.equals("")) {
			//存在零报告时查询这个零报告的详细信息
			ZReport_Select select = new ZReport_Select();
			select.rowguid = model.RowGuid;
			select.refreshHandler = new BaseRequestor.RefreshHandler() {

				@Override
				public void refresh(Object obj) {
					if (obj == null) {
						return;
					}
					String xml = (String) obj;
					String temp = StringHelp.getXMLAtt(xml, "IsNullProblem");
					// 首先判断零报告的修改情况
					isZeroReport = temp.equals("1");
					if (isZeroReport) {
						wv.setVisibility(View.GONE);
						tvZeroReportTips.setVisibility(View.VISIBLE);
					} else {
						wv.setVisibility(View.VISIBLE);
						tvZeroReportTips.setVisibility(View.GONE);
					}
					
					//处理内容
					temp = StringHelp.getXMLAtt(xml, "Content");
					// Content arrives wrapped in CDATA markers, which are removed before it is
					// rendered as HTML.
					temp = temp.replace("<![CDATA[", "");
					temp = temp.replace("]]>", "");
					detailContent = temp;
					// Shows the body at once; getFeedBackTask later reloads the page with the
					// feedback table appended.
					wv.loadDataWithBaseURL(null, detailContent, "text/html", "utf-8", null);
					//添加附件组件
					String alistStr = StringHelp.getXMLAttOut(xml, "AttachFiles");
					alist = XMLUtil.DomAnalysis(alistStr, CMP_ZeroReportSingleFile.class);
					// The count badge appears only when at least one file was parsed.
					if(alist.size()>0){
						tvAttachTips.setText("" + alist.size());
						tvAttachTips.setVisibility(View.VISIBLE);
					}else{
						tvAttachTips.setVisibility(View.GONE);
					}
					
					// Feedback is requested only after detailContent is set, because its callback
					// prefixes the table with that content.
					getFeedBackTask();
				}
			};
			select.start();
		}
	}

	//拼接html并返回
	public String createHTMLTableWithArray(List<ZReport_FeedBack_Model> list){
		
		StringBuilder sbContent = new StringBuilder();
		// 拼装表格
		if (list.size() > 0) {
			sbContent.append("<br/><br/><TABLE style=\"BORDER-LEFT-WIDTH: 0px; BORDER-COLLAPSE: collapse; BORDER-RIGHT-WIDTH: 0px;\" cellSpacing=0 cellPadding=0 align=center border=0 width='100%'>");
			sbContent.append("<tr>");
			sbContent.append("<TD style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-BOTTOM: medium none;background-color: #33A1C9;text-align: center;\" height=40>");
			sbContent.append("<font color=white><strong>报 告 反 馈</strong></font>");
			sbContent.append("</td>");
			sbContent.append("</tr>");
			for (int i = 0; i < list.size(); i++) {
				ZReport_FeedBack_Model bean = list.get(i);
				if (i % 2 == 0) {// (即i为偶数)
					sbContent
							.append("<tr>");
					sbContent.append("<TD style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-BOTTOM: medium none;background-color: #FFFAF0;\" height=40>");
					// Names, times and content are HTML-escaped, so markup typed into feedback is
					// shown as text.
					sbContent
							.append(String
									.format(
											"<font color='#5E2612'>%s&nbsp;&nbsp;%s</font>",
											htmlText(bean.DisplayName),
											htmlText(bean.BackTime)));
					sbContent.append("</td>");
					sbContent.append("</tr>");
					sbContent
							.append("<tr>");
					sbContent.append("<td style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-TOP: medium none;background-color: #FFFAF0;\" height=40><font color='#734A12'>");
					sbContent.append(htmlText(bean.FeedBackContent));
					sbContent.append("</font></td>");
					sbContent.append("</tr>");

				}
				else {
					sbContent
							.append("<tr>");
					sbContent.append("<TD style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-BOTTOM: medium none;background-color: #DCDCDC;\" height=40>");
					sbContent
							.append(String
									.format(
											"<font color='#3D59AB'>%s&nbsp;&nbsp;%s</font>",
											htmlText(bean.DisplayName),
											htmlText(bean.BackTime)));
					sbContent.append("</td>");
					sbContent.append("</tr>");
					sbContent
							.append("<tr>");
					sbContent.append("<td style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-TOP: medium none;background-color: #DCDCDC;\" height=40><font color='#0B1746'>");
					sbContent.append(htmlText(bean.FeedBackContent));
					sbContent.append("</font></td>");
					sbContent.append("</tr>");
				}

			}
		}
		
		return sbContent.toString();
		
	}

	private static String htmlText(String s) {
		// Escapes through TextUtils.htmlEncode and passes null through unchanged.
		return s == null ? null : TextUtils.htmlEncode(s);
	}
	
	/**
	 * Each call fetches the whole feedback list again and redraws the page. It runs after the
	 * report loads, after feedback is added and after a close.
	 */
	public void getFeedBackTask(){
		Task_ZReport_GetFeedback task = new Task_ZReport_GetFeedback();
		task.rowguid = model.RowGuid;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				if (obj == null) {
					return;
				}
				List<ZReport_FeedBack_Model> list = (List<ZReport_FeedBack_Model>) obj;
				//拼接html
				String wvString = detailContent+createHTMLTableWithArray(list);
				wv.loadDataWithBaseURL(null, wvString, "text/html", "utf-8", null);
			}
		};
		task.start();
	}
	
	/**
	 * Titles of the last sheet shown, in order; onItemClick maps the tapped position back through
	 * this list, so the strings compared there must match the ones added in onClick.
	 */
	List<String> actionTitleList;
	
	@Override
	public void onClick(View v) {
		if(v == rlOperationBlock){
			String nowDate = DateUtil.convertDate(new Date(), "yyyy-MM-dd");
			// Editing is offered only on the report's own date. A zero report offers nothing else,
			// while a non-zero one also offers feedback and, until closed, closing; yesterday's
			// zero report therefore yields an empty list and no sheet.
			boolean isToday = cudate.equals(nowDate);
			actionTitleList = new ArrayList<String>();
			if(isToday){
				actionTitleList.add("修改");
			}
			if(!isZeroReport){
				actionTitleList.add("添加反馈");
				if(!isBanjie){
					actionTitleList.add("办结报告");
				}
			}
			if(actionTitleList.size()>0){
				String[] titles = new String[actionTitleList.size()];
				for(int i = 0;i<actionTitleList.size();i++){
					titles[i] = actionTitleList.get(i);
				}
				ActionSheet menuView = new ActionSheet(getActivity());  
				menuView.setCancelButtonTitle("取消");// before add items  
				menuView.addItems(titles);  
				menuView.setItemClickListener(this);  
				menuView.setCancelableOnTouchMenuOutside(true);  
				menuView.showMenu(); 
			}
		}
		
		// Ignored until the report reply has produced alist. Each file becomes a map holding both
		// the local keys and MOAAttachListActivity's own key names, with the download URL built
		// from the attachment guid.
		if(v == rlAttachBlock && alist != null){
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for(CMP_ZeroReportSingleFile file:alist){
				Map<String,String> map = new HashMap<String, String>();
				map.put("FileName", file.AttFileName);
				map.put("FolderGuid", model.RowGuid);
				map.put("FileUrl", CMPZeroReportAction.getZReportDownloadUrl(file.AttachGuid));
				map.put("isBigFile", "0");
				map.put("FromTitle", cudate);
				map.put("FromType", "零报告");
				map.put(MOAAttachListActivity.AttachFileName, file.AttFileName);
				map.put(MOAAttachListActivity.AttachDownLoadUrl, map.get("FileUrl"));
				list.add(map);
			}
			Intent it = new Intent(this, MOAAttachListActivity.class);
			// The list is an ArrayList of HashMaps, both of which implement Serializable, so the
			// cast succeeds.
			it.putExtra("attachList", (Serializable) list);
			startActivity(it);
		}
	}

	@Override
	public void onItemClick(int itemPosition) {
		System.out.println(actionTitleList.get(itemPosition));
		// 修改 passes the model, the current HTML and the zero flag so the editor starts from the
		// report as shown.
		if(actionTitleList.get(itemPosition).equals("修改")){
			//修改自己填写的零报告
			Intent it = new Intent(this, CMP_ZReportAddView_Activity.class);
			it.putExtra("model", model);
			it.putExtra("content", detailContent);
			it.putExtra("isZeroReport", isZeroReport);
			startActivity(it);
		}else if(actionTitleList.get(itemPosition).equals("添加反馈")){
			//添加反馈,可以不判断什么时候添加反馈
			UIUtils.showInputDialog(CMP_ZeroReportLooker_Activity.this, "反馈", "提交", new UIUtils.IEpointInputDialog() {

				@Override
				public void submit(String content) {
					// Empty input only shows a toast. Otherwise the feedback is sent and the list
					// is reloaded whatever the reply.
					if(content.equals("")){
						ToastUtil.toastShort(getContext(), "反馈内容不能为空!");
					}else{
						//进行提交反馈
						Task_ZReport_AddFeedBack task = new Task_ZReport_AddFeedBack();
						task.rowguid = model.RowGuid;
						task.feedBackContent = content;
						task.refreshHandler = new BaseRequestor.RefreshHandler() {
							
							@Override
							public void refresh(Object obj) {
								getFeedBackTask();
							}
						};
						task.start();
					}
				}
			});
		} else if(actionTitleList.get(itemPosition).equals("办结报告")){
			//办结报告
			AlertDialog dialog = new AlertDialog.Builder(getContext())
			.setTitle("提示").setMessage("确定办结该报告吗？")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sent only after the user confirms in the dialog; cancelling does nothing.
					Task_ZReport_UpdateStatus task = new Task_ZReport_UpdateStatus();
					task.rowguid = model.RowGuid;
					task.refreshHandler = new BaseRequestor.RefreshHandler() {
						
						@Override
						public void refresh(Object obj) {
							if (obj == null) {
								return;
							}
							//处理之后的返回值
							getFeedBackTask();
							// A non-null reply marks the report closed. The menu is rebuilt on
							// each tap, so it stops offering 办结报告, and an edit keeps it closed.
							isBanjie = true;
							model.Status = "1";
						}
					};
					task.start();
				}
			}).setNegativeButton("取消", null)
			.create();
			dialog.show();
		}
	}

}
