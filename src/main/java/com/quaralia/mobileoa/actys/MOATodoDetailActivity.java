package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.net.EpointDownloadThread;
import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.download.FrmDownLoadListener;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACalteMexAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.action.MOAZWBJAction;
import com.quaralia.mobileoa.frgs.MOATodoOperateMenu;
import com.quaralia.mobileoa.model.MOAMaterialInfoModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.task.MOAAttachUploadTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * 类描述：待办详情
 * 
 */
public class MOATodoDetailActivity extends MOABaseActivity implements
		EpointDownloadThread.EpointDownloadNofify, BaseTask.BaseTaskCallBack,
		ActionSheet.MenuItemClickListener, FrmDownLoadListener,
		MOACalteMexAction.caltemexOperateAct {
	/**
	 * Shows Detail_FormUrl when the detail has no PDF download URL; otherwise it is hidden in
	 * favour of pdfForm.
	 */
	@InjectView(R.id.webForm)
	WebView webViewForm;
	/**
	 * Holds the DJContentView that InitDJView adds once the PDF or AIP file has downloaded.
	 */
	@InjectView(R.id.pdfForm)
	LinearLayout pdfForm;
	@InjectView(R.id.btnOperate)
	ImageButton btnOperate;
	@InjectView(R.id.btnZwbj)
	ImageButton btnZWBJ;
	/**
	 * Receives the handwriting control view from caltemexAction; shown only when
	 * MOABaseInfo.isUserNeedWriteSign() is true.
	 */
	@InjectView(R.id.linShouxie)
	LinearLayout linShouxie;
	/**
	 * Built once, on the first showOpeartePop call, with whatever operateTitles held at that
	 * moment; later changes to operateTitles do not reach an existing menu.
	 */
	MOATodoOperateMenu moaTodoOperateMenu;
	EpointSideMenu moaTodoNextMenu;

	MOATodoAction moaTodoAction;
	MOACalteMexAction caltemexAction;
	MOAZWBJAction zwbjAction;

	/***
	 * 消息ID
	 */
	public String MessageItemGuid = "";
	/**
	 * Stays null until SetDetailView runs; index 0 is the steps entry and index 1, present only
	 * when there are materials, is the attachments entry, matching the switch in showOpeartePop.
	 */
	private String[] operateTitles = null;
	
	/***
	 * 签批内容类型：pdf 或 nodes
	 */
	private String PdfOrNodes = "";
	/***
	 * 请求转到环节的requestCode
	 */
	private final int ChoosetTargetRequestCode = 1;
	/**
	 * Set in onItemClick before chooesTargetDialog reads its TargetActivityList and passes it on
	 * to the next-step screen.
	 */
	MOAOperationModel currentOpeartion;
	/***
	 * 选择的环节ID
	 */
	String chooseActivityGuids = "";
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there. Code 1 opens the signing
	 * view, code 2 opens the edited document, code -1 shows a download failure, and any other code
	 * is ignored.
	 */
	Handler mhandler;
	/**
	 * Null until InitDJView runs, so every use outside the signing callbacks checks it first.
	 */
	private DJContentView djContentView;
	/**
	 * 是否待办页面
	 */
	String istodo = "1";
	/**
	 * Id returned by downloadInBackground in ZwbjOnclick; onFinish looks up the local path of this
	 * download.
	 */
	long zwbjdownloadid = 0;
	/**
	 * Must equal "1", together with a non-empty operation list, for the "next step" button to
	 * appear; an intent without this extra leaves it hidden.
	 */
	private String CanHanle="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setLayout inflates the screen.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		moaTodoAction = new MOATodoAction(this);
		// Registers this activity so onFinish and the other FrmDownLoadListener callbacks receive
		// background download events.
		FrmDownLoadManager.getInstance(this).setDwonLoadListener(this);
		// Any istodo value other than "1" gives the done-detail title; the value is also passed to
		// getTodoDetailTask.
		if (getIntent().hasExtra("istodo")) {
			istodo = getIntent().getStringExtra("istodo");
			if (istodo.equals("1"))
				getNbBar().setNBTitle("待办详情");
			else
				getNbBar().setNBTitle("已办详情");
		} else
			getNbBar().setNBTitle("待办详情");
		if (getIntent().hasExtra("CanHanle")) {
			CanHanle = getIntent().getStringExtra("CanHanle");
		}
		setLayout(R.layout.moa_tododetaillayout);

		// The "next step" button stays hidden until SetDetailView decides whether the user may
		// act.
		getNbBar().nbRightText.setText("下一步");
		getNbBar().nbRightText.setVisibility(View.GONE);

		setWebViewSetting();
		MessageItemGuid = getIntent().getStringExtra("messageitemguid");
		showProgress();
		// The fetch is asynchronous; its result arrives in refresh, which hides the progress
		// indicator.
		moaTodoAction.getTodoDetailTask(MessageItemGuid,istodo);
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					InitDJView(msg.getData().getString("filepath"));
				} else if (msg.what == 2) {
					try {
						startActivity(zwbjAction.getOpenIntent(MOATodoAction.zwbjfilepath));
					} catch (Exception e) {
						EpointToast.showShort(getActivity(), "请安装WPS!");
					}
				} else if (msg.what == -1) {
					EpointToast.showShort(getActivity(), "文件下载失败!");
				}
			}
		};
		// Listens for the external editor's after-save broadcast; onDestroy unregisters the
		// receiver, keeping the pair balanced.
		IntentFilter filter = new IntentFilter("cn.wps.moffice.broadcast.AfterSaved");
		registerReceiver(mSaveReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSaveReceiver);
	}

	/**
	 * Reacts only when the broadcast's ThirdPartyPackage equals this app's package. It uploads the
	 * file at MOATodoAction.zwbjfilepath as a single attachment with an empty attachGuid, type
	 * "ZWWord", and MessageItemGuid as the client id.
	 */
	private BroadcastReceiver mSaveReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        //获取第三方应用的包名
	        String PackageName = intent.getExtras().getString("ThirdPartyPackage");
	        //检测是不是自己的应用
	        if (getPackageName().equals(PackageName)) {
	        	EpointToast.showLong(MOATodoDetailActivity.this, "保存...");
	        	List<HashMap<String, Object>> attachlist = new ArrayList<HashMap<String,Object>>();
	    		HashMap<String, Object> item=new HashMap<String, Object>();
	    		item.put("attachGuid", "");
	    		item.put("path", MOATodoAction.zwbjfilepath);
	    		item.put("name", new File(MOATodoAction.zwbjfilepath).getName());
	    		attachlist.add(item);
	        	MOAAttachUploadTask attachupload=new MOAAttachUploadTask(5, MOATodoDetailActivity.this);
	        	attachupload.attches=attachlist;
	        	attachupload.clientGuid=MessageItemGuid;
	        	attachupload.type="ZWWord";
	        	attachupload.start();
	        }
	    }
	};


	/**
	 * Density picks the default zoom: 240 dpi gives FAR, 160 gives MEDIUM and 120 gives CLOSE. Any
	 * other value, such as 320, keeps the WebView default. JavaScript is enabled for the form
	 * page, and the WebViewClient keeps navigation inside this WebView while only logging page
	 * start and finish.
	 */
	public void setWebViewSetting() {
		WebSettings settings = webViewForm.getSettings();
		DisplayMetrics dpi = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dpi);
		int mDensity = dpi.densityDpi;
		if (mDensity == 240) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == 160) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 120) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);

		webViewForm.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i("todo_detail", "onPageStarted");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("todo_detail", "onPageFinished");
			}
		});
		webViewForm.setWebChromeClient(new WebChromeClient());

	}

	@OnClick(R.id.btnOperate)
	public void OperateOnclick() {
		showOpeartePop();

	}

	@OnClick(R.id.btnZwbj)
	public void ZwbjOnclick() {
		// The file is saved as MessageItemGuid + ".doc", for example "abc.doc"; that suffix is
		// what makes onFinish choose handler code 2 and record the path in zwbjfilepath.
		String fileurl = MOATodoAction.Detail_DocDownloadUrl;
		MOADownLoadAction downloadAction = new MOADownLoadAction(getActivity());
		zwbjdownloadid = downloadAction.downloadInBackground(fileurl, MessageItemGuid + ".doc", "TODO", true);
		Log.i("todo_detail", "zwbjdownloadid=" + zwbjdownloadid);
	}

	@Override
	public void refresh(int action, final Object result) {
		hideProgress();
		if (action == MOATodoAction.GetTodoDetailTaskId) {
			new FrmTaskDealFlow(this, (JsonObject) result,
					new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							btnOperate.setVisibility(View.VISIBLE);
							moaTodoAction.getTodoDetailByJson((JsonObject) result);
							SetDetailView();
						}

					}, null, null, null).dealFlow();

		} else if (action == MOATodoAction.UploadDocTaskId) {
			// For the upload action, result is expected to be a Boolean success flag.
			if ((Boolean) result) {
				EpointToast.showShort(getActivity(), "正文编辑修改完成!");
			} else {
				EpointToast.showShort(getActivity(), "发文原稿上传失败!");

			}
		}else if (action == MOATodoAction.GetDoneDetailTaskId) {
			new FrmTaskDealFlow(this, (JsonObject) result,
					new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							btnOperate.setVisibility(View.GONE);
							moaTodoAction.getDoneDetailByJson((JsonObject) result);
							SetDetailView();
						}

					}, null, null, null).dealFlow();

		}
	}

	/**
	 * Returns at once when Detail_Isfirst is "1", leaving operateTitles null and the buttons as
	 * the layout set them. A non-empty PDF URL selects the signing view; otherwise the web form is
	 * loaded.
	 */
	public void SetDetailView() {
		if(MOATodoAction.Detail_Isfirst.equals("1")){
			return;
		}
		if (!MOATodoAction.Detail_PDFDownloadUrl.equals("")) {
			pdfForm.setVisibility(View.VISIBLE);
			webViewForm.setVisibility(View.GONE);
			//如果是Aip方式
			if(MOABaseInfo.getSignWriteType()==1){
				// Sign write type 1 stores the download at the AIP path, and any other type stores
				// it at the PDF path. The URL is the interface URL + File.separator +
				// "OAWebService/" + the relative Detail_PDFDownloadUrl, and completion arrives in
				// doAfterDownloaded.
				new EpointDownloadThread(
						getActivity(),
						MOABaseInfo.getOAInterfaceURL()
								+ File.separator
								+ "OAWebService/"
								+ MOATodoAction.Detail_PDFDownloadUrl,
								MOATodoAction.getAIPFilePath(), this).start();
			}else{
				new EpointDownloadThread(
						getActivity(),
						MOABaseInfo.getOAInterfaceURL()
								+ File.separator
								+ "OAWebService/"
								+ MOATodoAction.Detail_PDFDownloadUrl,
								MOATodoAction.getPDFFilePath(), this).start();
			}

			
			if (MOABaseInfo.isUserNeedWriteSign())
				linShouxie.setVisibility(View.VISIBLE);
			else
				linShouxie.setVisibility(View.GONE);

			if (MOATodoAction.Detail_activityInfo.CanPDFSign.equals("1")
					&& MOATodoAction.Detail_PDFDownloadUrl.equals("")) {
				EpointToast.showShort(getActivity(),
						"PDF下载地址为" + MOATodoAction.Detail_PDFDownloadUrl);
			}

			// PdfOrNodes becomes "pdf" for sign write type 0 and "nodes" otherwise. It stays ""
			// when CanPDFSign is not "1" or when the web form is shown, and it is passed to the
			// next-step screen.
			if (MOATodoAction.Detail_activityInfo.CanPDFSign.equals("1")) {
				if(MOABaseInfo.getSignWriteType()==0)
				PdfOrNodes = "pdf";
				else
					PdfOrNodes = "nodes";
			}
		} else {
			webViewForm.loadUrl(MOATodoAction.Detail_FormUrl);
			pdfForm.setVisibility(View.GONE);
			webViewForm.setVisibility(View.VISIBLE);
		}

		if (MOATodoAction.Detail_materialList.size() > 0) {
			operateTitles = new String[] { "步骤", "附件" };
		} else {
			operateTitles = new String[] { "步骤" };
		}
		btnOperate.setVisibility(View.VISIBLE);
		// Opens the menu 500 ms later, giving btnOperate time to be laid out; the log records its
		// position.
		btnOperate.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("todo_detail", "Location=" + "l=" + btnOperate.getLeft() + "t="
						+ btnOperate.getTop());
				showOpeartePop();
			}
		}, 500);

		// zwbjAction exists only when document editing is allowed; handler code 2 uses it to build
		// the open intent.
		if (MOATodoAction.Detail_CanZWBJ.equals("1")) {
			btnZWBJ.setVisibility(View.VISIBLE);
			zwbjAction = new MOAZWBJAction(this);
		} else
			btnZWBJ.setVisibility(View.GONE);
		if (MOATodoAction.Detail_operationList.size() > 0&&CanHanle.equals("1")) {
			getNbBar().nbRightText.setVisibility(View.VISIBLE);
		} else {
			getNbBar().nbRightText.setVisibility(View.GONE);
		}

	}

	/***
	 * 显示/关闭 步骤和附件菜单
	 */
	private void showOpeartePop() {
		// Index 0 opens the step list. Index 1 turns each material into a map whose keys are the
		// ones MOAAttachListActivity receives in "attachList", along with the type, attachment
		// permission and message id.
		if (moaTodoOperateMenu == null) {
			moaTodoOperateMenu = new MOATodoOperateMenu(MOATodoDetailActivity.this,
					btnOperate, operateTitles, new IconClickListener() {
						@Override
						public void iconClick(int index) {
							switch (index) {
							case 0:
								Intent intent = new Intent(getActivity(),
										MOATodoStepActivity.class);
								startActivity(intent);
								break;
							case 1:
								List<HashMap<String, Object>> attachlist=new ArrayList<HashMap<String,Object>>();
								for (MOAMaterialInfoModel model : MOATodoAction.Detail_materialList) {
									HashMap<String, Object> item=new HashMap<String, Object>();
									item.put("AttachFileName", model.MaterialInstanceName);
									item.put("AttachDownLoadUrl", model.DownLoadUrl);
									item.put("IsBigFile", model.isBigFile);
									item.put("AttachFileSize", model.AttachLength);
									item.put("attachguid", model.MaterialInstanceGuid);
									attachlist.add(item);
								}
								Intent intentAttachList = new Intent(
										getActivity(),
										MOAAttachListActivity.class);
								intentAttachList.putExtra("attachList",
										(Serializable) attachlist);
								intentAttachList.putExtra("type", "TODO");
								intentAttachList.putExtra("attachtype", MOATodoAction.AttachCompetence);
								intentAttachList.putExtra("messageitemguid", MessageItemGuid);
								startActivity(intentAttachList);

								break;
							}
						}
					});
		}
		// Toggles the menu, so a second tap on btnOperate closes it.
		moaTodoOperateMenu.showOrDismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-shows the menu after returning from the step or attachment screens, once it has been
		// created.
		if (moaTodoOperateMenu != null) {
			moaTodoOperateMenu.show();
		}
	}

	/**
	 * 下一步
	 */
	@Override
	public void onNBRight() {
		super.onNBRight();
		// The items are built in Detail_operationList order, so the position passed to onItemClick
		// indexes the same list.
		String[] items = new String[MOATodoAction.Detail_operationList.size()];
		for (int i = 0; i < MOATodoAction.Detail_operationList.size(); i++) {
			items[i] = MOATodoAction.Detail_operationList.get(i).OperationName;
		}
		ActionSheet menu = new ActionSheet(getActivity());
		menu.setCancelButtonTitle("取消");
		menu.addItems(items);
		menu.setItemClickListener(this);
		menu.setCancelableOnTouchMenuOutside(true);
		menu.showMenu();
	}

	@Override
	public void onNBBack() {
		super.onNBBack();
		// Releases the signing view's resources before finishing; RESULT_CANCELED tells the caller
		// that nothing was processed.
		if (djContentView != null) {
			djContentView.disposeResource();
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back the same way as onNBBack, then still passes the key to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (djContentView != null) {
				djContentView.disposeResource();
			}
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(int itemPosition) {
		// SplitType "20" asks the user to choose target activities first; any other value opens
		// the next-step screen directly. With sign write type 0, pdfcontent is sent empty;
		// otherwise it carries the node content from getNodes.
		String splittype = MOATodoAction.Detail_activityInfo.SplitType;
		currentOpeartion = MOATodoAction.Detail_operationList.get(itemPosition);
		if (splittype.equals("20") ) {
			chooesTargetDialog();
		} else {
			Intent intent = new Intent(getActivity(), MOATodoNextStepActivity.class);
			intent.putExtra("operationmodel", currentOpeartion);
			intent.putExtra("messageitemguid", MessageItemGuid);
			intent.putExtra("pdfornodes", PdfOrNodes);
			if(MOABaseInfo.getSignWriteType()==0){
				intent.putExtra("pdfcontent", "");
			}else{
				intent.putExtra("pdfcontent", getNodes());
			}
			intent.putExtra("viewtitle", "事项处理");
			startActivityForResult(intent, 22);
		}

	}

	/**
	 * With no signing view it returns "". Sign write type 0 saves the annotated file to the PDF
	 * path and returns "". Otherwise it returns the view's nodes, and a result starting with
	 * "error" becomes "".
	 */
	private String getNodes() {
		String nodes="";
		if(djContentView!=null)
		{	if(MOABaseInfo.getSignWriteType()==0){
				djContentView.saveFile(MOATodoAction.getPDFFilePath());
			}
			else{
				nodes= djContentView.getNodes();
				if(nodes.startsWith("error")){
					nodes="";
				}
			}
		}
		
		return nodes;
	}

	/***
	 * 多路选择
	 */
	public void chooesTargetDialog() {
		// chooseActivityGuids is reset on each call and holds the checked ids, each followed by
		// ";". For example, checking A and then B gives "A;B;", and unchecking A leaves "B;".
		// Confirming with nothing checked sends "". setCancelable(false) means only the two
		// buttons close the dialog, and cancel does nothing else.
		final List<MOATargetActivityInfoModel> targetlist = currentOpeartion.TargetActivityList;
		String[] item = new String[targetlist.size()];
		final boolean[] c = new boolean[targetlist.size()];
		chooseActivityGuids = "";

		for (int i = 0; i < targetlist.size(); i++) {
			item[i] = targetlist.get(i).ActivityName;
			c[i] = false;

		}
		AlertDialog.Builder dialogChoose = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("多路选择")
				.setMultiChoiceItems(item, c,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								String guid = currentOpeartion.TargetActivityList
										.get(which).ActivityGuid + ";";
								if (isChecked) {
									chooseActivityGuids += guid;
								} else {
									chooseActivityGuids = chooseActivityGuids.replace(guid, "");
								}
							}
						})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(getActivity(),
										MOATodoNextStepActivity.class);
								intent.putExtra("operationmodel",
										currentOpeartion);
								intent.putExtra("choosetargetguids",
										chooseActivityGuids);
								intent.putExtra("messageitemguid",
										MessageItemGuid);
								intent.putExtra("pdfornodes", PdfOrNodes);
								if(MOABaseInfo.getSignWriteType()==0){
									intent.putExtra("pdfcontent", "");
								}else{
									intent.putExtra("pdfcontent", getNodes());
								}
								startActivityForResult(intent, 22);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		dialogChoose.show();
	}

	/**
	 * Files ending in "aip" open through openTempFile, and all others through openFile. If the
	 * license or login step throws, a toast is shown, the view is not added and no caltemexAction
	 * is created, so the handwriting panel stays empty.
	 */
	private void InitDJView(String filepath) {
		djContentView = new DJContentView(getActivity());		
		if(filepath.endsWith("aip")){
			djContentView.openTempFile(filepath);
		}
		else{
			djContentView.openFile(filepath);
		}
		djContentView.setValue("DEL_FORCETYPE_VALUE", "8192");
		try {
			if(!MOABaseInfo.getDJUserId().equals("")){
				DJgetLicOnline();
			}
			pdfForm.addView(djContentView);
		} catch (Exception e) {
			EpointToast.showShort(getActivity(), "PDF文件错误!");
			return;
		}
		caltemexAction = new MOACalteMexAction(getActivity(), djContentView);
		linShouxie.addView(caltemexAction.getView());

	}

	/**
	 * lic stays "" when the online request throws, so success is logged only for a
	 * case-insensitive "ok". Login with the configured login id runs either way, and its numeric
	 * result is logged.
	 */
	private void DJgetLicOnline() {
		String lic = "";
		try {
			lic = djContentView.getLicOnline(
					"http://www.caltemex.cn:9239", MOABaseInfo.getDJUserId());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			LogUtil.Log2Storage("在线注册失败!");
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.Log2Storage("在线注册失败!");
		} finally {
			if (lic.equalsIgnoreCase("ok")) {
				LogUtil.Log2Storage("在线注册成功!");
			}
		}
		int result=djContentView.login(FrmDBService
				.getConfigValue("MOAConfigKeys_LoginId"), 2, "");
		LogUtil.Log2Storage("点聚登陆" + result);

	}

	/**
	 * An empty path sends code -1. A ".doc" suffix gives code 2, and ".aip" or ".pdf" gives code
	 * 1. Any other suffix leaves what at 0, which the handler ignores.
	 */
	@Override
	public void doAfterDownloaded(String filepath) {
		if (!filepath.equals("")) {
			Message msg = new Message();
			if (filepath.endsWith("doc"))
				msg.what = 2;
			else if(filepath.endsWith("aip")){
				msg.what = 1;
			}
			else if(filepath.endsWith("pdf")){
				msg.what = 1;
			}
			Bundle data = new Bundle();
			data.putString("filepath", filepath);
			msg.setData(data);
			mhandler.sendMessage(msg);
		} else
			mhandler.sendEmptyMessage(-1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 21 comes from the pen settings screen (op 7); width defaults to 3 and color to
		// 0. Request 22 comes from the next-step screen, whose RESULT_OK finishes this screen with
		// RESULT_OK as well.
		if (requestCode == 21) {
			if (resultCode == RESULT_OK) {
				int savewidth = data.getIntExtra("width", 3);
				int savecolor = data.getIntExtra("color", 0);
				caltemexAction.setPen(savewidth, savecolor);
			}
		}else if(requestCode==22){
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Dispatches signing actions from MOACalteMexAction by op code. Most act on
	 * djContentView.currNodeName and call freshPDF to redraw. Op 4 needs "write_nodename" in data
	 * and op 1 needs "node"; op 7 opens the pen settings with request code 21.
	 */
	@Override
	public void OperatedjContentView(int op, HashMap<String, Object> data) {
		if (op == 2) {// 写字
			djContentView.insertNote(djContentView.currNodeName, 7, 0, 0, 0, 0,
					0);
			djContentView.freshPDF();
		} else if (op == 3) {// 盖章
			djContentView.insertNote(djContentView.currNodeName, 8, 0, 0, 0, 0,
					0);
			djContentView.freshPDF();
		} else if (op == 5) {// 删除批注内容
			djContentView.delNodeText(djContentView.currNodeName);
		} else if (op == 9) {// 清空内容
			djContentView.setValue(djContentView.currNodeName, "");
			djContentView.freshPDF();
		} else if (op == 4) {// 进行填写批注
			String write_nodename = data.get("write_nodename").toString();
			djContentView.setCurrAction(11);
			djContentView.activeNode(write_nodename);
			djContentView.setValue(write_nodename,":PROP:HWCHARFORMAT:1000,300,300");
		} else if (op == 7) {
			Intent intent = new Intent(getActivity(),
					MOADJSettingActivity.class);
			startActivityForResult(intent, 21);
		} else if (op == 6) {
			djContentView.setCurrAction(0);
		} else if (op == 1) {
			String nodes = data.get("node").toString();
			djContentView.pasteNodesToArea(djContentView.currNodeName, nodes);
			djContentView.freshPDF();
		}
	}

	/**
	 * Tells the signing view about the screen change so it can relayout after rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 if (djContentView != null) {
			 djContentView.setScreeanChange(true);
		 }

	}

	/**
	 * Download start, progress, error and pause events are ignored; only onFinish produces a
	 * handler message.
	 */
	@Override
	public void onStart(long loadId, int contentLength) {
		
	}

	/**
	 * The path comes from the download recorded in zwbjdownloadid, not from loadId. A ".doc" path
	 * is stored in MOATodoAction.zwbjfilepath, which handler code 2 and the save receiver read.
	 * The same suffix rules as doAfterDownloaded apply, and an unmatched suffix sends code 0,
	 * which the handler ignores.
	 */
	@Override
	public void onFinish(long loadId, String filename) {
		Log.i("downloadID", ""+loadId);
		MOADownLoadAction downloadAction = new MOADownLoadAction(getActivity());

		String localfilepath=downloadAction.getDownloadModelById(zwbjdownloadid).LocalPath;
        Message msg = new Message();
        if(localfilepath.endsWith("doc")){
        	MOATodoAction.zwbjfilepath=localfilepath;
			msg.what = 2;
        }
		else if(localfilepath.endsWith("aip")){
			msg.what = 1;
		}
		else if(localfilepath.endsWith("pdf")){
			msg.what = 1;
		}
			
			Bundle data = new Bundle();
			data.putString("filepath", localfilepath);
			msg.setData(data);
			mhandler.sendMessage(msg);
		
	}

	@Override
	public void onPercent(long loadId, int percent, int port) {
		
	}

	@Override
	public void onError(long loadId, String errCode) {
		
	}

	@Override
	public void onPanse(long loadId) {
		
	}
}
