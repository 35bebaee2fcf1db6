/*
 * Carries out one chosen operation on a to-do item: it builds a person-picking row for each target
 * step, collects an opinion, an SMS flag and an urgency level, and submits them. onCreate reads
 * the operation model and item identifiers from the intent. initLayout then builds rows according
 * to the current step's SplitType: "10" means all targets, "20" only targets named in the passed
 * GUID string, and "30" one user-picked target. Each row is a ChoosePesronViewHolder kept in
 * choosePersonLst. Picks made in MOAChoosePersonActivity return through checkedCallBack, matched
 * by target ActivityGuid, and removals return through removeUser, matched by EETTAG. The right bar
 * button may first upload an edited PDF as task 2, then Commit sends task 1, and refresh passes
 * its reply to FrmTaskDealFlow before the screen closes with RESULT_OK.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.model.MOADealTargetActivityModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoOpinionModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.MOAAttachUploadTask;
import com.quaralia.mobileoa.task.MOADealWaitHandleTask;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MOATodoNextStepActivity extends MOABaseActivity implements
		ActionSheet.MenuItemClickListener, View.OnClickListener,
		BaseTask.BaseTaskCallBack, MOAChoosePersonActivity.CheckCallBack,
		EpointEditTextView.EpointEditTextCallBack {
	TextView tvCurrentOperationName;
	TextView tvCurrentStepName;
	LinearLayout alloperateLin;
	EditText etOpinion;
	// 当前选择的操作的model
	MOAOperationModel currentOperateMode;
	// 当前选择的目标环节
	MOATargetActivityInfoModel currentTargetModel;
	String[] opinionLst;
	/**
	 * MessageItemGuid identifies the item for both submission and PDF upload. PdfOrNodes selects
	 * "pdf", "nodes" or neither in Commit. Nodes holds the "pdfcontent" extra and is sent as
	 * PDFContent only in "nodes" mode.
	 */
	public String MessageItemGuid, PdfOrNodes, Nodes;
	HashMap<String, String> activityHandlerPerson = new HashMap<String, String>();
	// 传过来的目标环节
	String chooseTargetGuids;
	TextView tvCurrentTargetName;
	LinearLayout linCurrentTarget;
	LinearLayout linImportDegree;
	TextView tvImportDegree;
	MOATodoAction moaTodoAction;
	LinearLayout linActivityInfo;
	@InjectView(R.id.linAllView)
	LinearLayout linAllView;
	LinearLayout linBottom;
	Button btnPersonOpinion, btnCommOpinion;
	ToggleButton togSendMessage;
	/**
	 * Mirrors the toggle state; Commit turns it into SendSms "1" or "0".
	 */
	boolean sendMessage = false;
	// 可能存在分批的情况，所以用这个类型持有每个目标环节的选人情况
	List<MOATodoNextStepActivity.ChoosePesronViewHolder> choosePersonLst = new ArrayList<MOATodoNextStepActivity.ChoosePesronViewHolder>();

	MOAContactAction moaContactAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ActionSheet menus opened from this screen take their look from this theme, so it is
		// set before any layout is inflated.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);

		setLayout(R.layout.moa_todo_nextstep_layout);
		getNbBar().setNBTitle("事项处理");
		moaTodoAction = new MOATodoAction(this);
		moaContactAction = new MOAContactAction(this);
		Intent intent = this.getIntent();
		currentOperateMode = (MOAOperationModel) intent
				.getSerializableExtra("operationmodel");
		MessageItemGuid = intent.getStringExtra("messageitemguid");
		PdfOrNodes = intent.getStringExtra("pdfornodes");
		Nodes = intent.getStringExtra("pdfcontent");
		// 如果传选人过来（新版OA操作）
		if (intent.hasExtra("choosetargetguids")) {
			chooseTargetGuids = intent.getStringExtra("choosetargetguids");
			Log.i("choosetarget", chooseTargetGuids);
		}
		getNbBar().nbRightText.setText("提交");
		// initLayout reads currentOperateMode, so it must run after the intent is read. It may
		// call Commit straight away.
		initLayout();

	}

	public void initLayout() {

		linActivityInfo = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.moa_todonextstep_top_layout, null);
		tvCurrentStepName = (TextView) linActivityInfo
				.findViewById(R.id.moa_todonext_currentstep);
		tvCurrentOperationName = (TextView) linActivityInfo
				.findViewById(R.id.moa_todonext_currentOperate);
		tvCurrentTargetName = (TextView) linActivityInfo
				.findViewById(R.id.moa_todonext_currenttarget);
		// Detail_activityInfo is static and is read with no null check, so the current step must
		// already be loaded before this screen opens.
		tvCurrentStepName
				.setText(MOATodoAction.Detail_activityInfo.ActivityName);
		tvCurrentOperationName.setText(currentOperateMode.OperationName);
		linCurrentTarget = (LinearLayout) linActivityInfo
				.findViewById(R.id.linCurrentTarget);
		linCurrentTarget.setOnClickListener(this);
		// The order of addView calls sets the vertical order: step info first, then the target
		// rows in alloperateLin, then the opinion panel.
		linAllView.addView(linActivityInfo);

		String spliteTypeString = moaTodoAction.Detail_activityInfo.SplitType;
		alloperateLin = new LinearLayout(this);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		alloperateLin.setLayoutParams(ll);
		alloperateLin.setOrientation(LinearLayout.VERTICAL);
		linAllView.addView(alloperateLin);

		// Any other SplitType adds no rows and picks no target, so Commit sends an empty target
		// list unless the review branch applies.
		if (spliteTypeString.equals("10")) {
			linCurrentTarget.setVisibility(View.GONE);
			addSpliteType10();
		} else if (spliteTypeString.equals("20")) {
			linCurrentTarget.setVisibility(View.GONE);
			addSpliteType20();
		} else if (spliteTypeString.equals("30")) {
			linCurrentTarget.setVisibility(View.VISIBLE);
			// With SplitType "30" the first target is preselected. An empty target list leaves
			// currentTargetModel null and adds no row.
			if (currentOperateMode.TargetActivityList.size() > 0) {
				currentTargetModel = currentOperateMode.TargetActivityList
						.get(0);
				addSpliteType30();
				setCurrentTarget();
			}
		}
		linBottom = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.moa_todo_opinion, null);
		linAllView.addView(linBottom);
		etOpinion = (EditText) linBottom.findViewById(R.id.etTodoOpinion);
		// DefaultOpinion must be non-null; an empty default leaves the field untouched.
		if (!currentOperateMode.DefaultOpinion.equals("")) {
			etOpinion.setText(currentOperateMode.DefaultOpinion);
		}
		btnPersonOpinion = (Button) linBottom
				.findViewById(R.id.btnPersonOpinion);
		btnPersonOpinion.setOnClickListener(this);
		btnCommOpinion = (Button) linBottom.findViewById(R.id.btncommOpinion);
		btnCommOpinion.setOnClickListener(this);
		togSendMessage = (ToggleButton) linBottom
				.findViewById(R.id.tbsendMessage);
		togSendMessage.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				sendMessage = on;
			}
		});
		linImportDegree = (LinearLayout) linBottom.findViewById(R.id.linImport);
		linImportDegree.setOnClickListener(this);
		tvImportDegree = (TextView) linBottom.findViewById(R.id.tvImport);
		tvImportDegree.setText("一般");
		// 1 matches "一般", the first of the three urgency items. The urgency picker later stores
		// position+1 as the tag, and Commit sends the tag's toString as SendSms_JJCD.
		tvImportDegree.setTag(Integer.valueOf(1));
		// "20" submits without showing the page to the user, using the default opinion and urgency
		// 1. Commit still stops with a toast if an opinion is required and the field is empty.
		if (currentOperateMode.Is_ShowOperationPage.equals("20")) {
			Commit();
		}
	}

	/**
	 * 设置当前环节的环节名
	 */
	private void setCurrentTarget() {
		tvCurrentTargetName.setText(currentTargetModel.ActivityName);
	}

	/**
	 * 全部操作，所有环节纳入操作
	 */
	public void addSpliteType10() {
		// Appends each target GUID followed by ";" to chooseTargetGuids. Commit then finds the
		// string non-empty and sends one entry per row.
		for (MOATargetActivityInfoModel mp : currentOperateMode.TargetActivityList) {
			chooseTargetGuids += mp.ActivityGuid + ";";
			addOperationLayout(mp);
		}
	}

	/**
	 * 由传来的目标环节，添加操作项
	 */
	public void addSpliteType20() {
		for (MOATargetActivityInfoModel mp : currentOperateMode.TargetActivityList) {
			// Uses a substring test against the semicolon-joined GUID string from the intent, so
			// SplitType "20" needs the choosetargetguids extra. Targets not found in it get no
			// row.
			if (chooseTargetGuids.contains(mp.ActivityGuid)) {
				addOperationLayout(mp);
			}
		}
	}

	/**
	 * 自选环节
	 */
	public void addSpliteType30() {
		// Builds exactly one row, for currentTargetModel. The target picker calls this again after
		// clearing the rows.
		addOperationLayout(currentTargetModel);
	}

	/**
	 * 创建目标环节的选人布局
	 */
	public void addPYType(MOATargetActivityInfoModel atm) {
		LinearLayout linPerson = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.moa_todonext_operation_layout, null);
		ImageButton ibadduser = (ImageButton) linPerson
				.findViewById(R.id.ibAddUser);
		ibadduser.setOnClickListener(new AddPersonOnclick());
		ibadduser.setTag(atm);
		linPerson.setTag(atm);
		TextView tvActivityName = (TextView) linPerson
				.findViewById(R.id.tvActvityName);
		tvActivityName.setText(atm.ActivityName);
	}

	public void addOperationLayout(MOATargetActivityInfoModel atm) {
		// The holder's constructor inflates its own row and adds it to alloperateLin, so
		// alloperateLin must exist first. Adding the holder to the list makes Commit and the
		// callbacks see that row.
		ChoosePesronViewHolder tag = new ChoosePesronViewHolder(atm);
		choosePersonLst.add(tag);
	}

	@Override
	public void refresh(final int taskId, final Object data) {
		// Task 1 is submission, 2 the PDF upload before it, 3 is common opinions and 4 is personal
		// opinions. The opinion lists are cached in fields, so later clicks skip the request.
		hideLoading();
		// Task 2's data is a Boolean upload result. Only TRUE goes on to Commit; anything else
		// shows a failure toast and nothing is submitted.
		if (taskId == 2) {// PDF上传完成后提交
			if (Boolean.TRUE.equals(data)) {
				Commit();
			} else {
				EpointToast.showShort(getActivity(), "PDF上传失败!");
			}
		} else if (taskId == 1) {// 提交完成
			FrmTaskDealFlow flow = new FrmTaskDealFlow(this,
					(JsonObject) data, new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							EpointToast.showShort(getActivity(), "处理完成!");
							setResult(RESULT_OK);
							finish();
						}
					}, null, null, null);
			flow.dealFlow();
		} else if (taskId == 3 || taskId == 4) {
			FrmTaskDealFlow flow = new FrmTaskDealFlow(this,
					(JsonObject) data, new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							if (taskId == 3) {
								// The parsed list is stored in a field, so onClick shows it
								// directly next time instead of requesting it again.
								commOpinionLst = moaTodoAction
										.getOpinionByJson((JsonObject) data);
								showAlter(commOpinionLst);
							} else {
								userOpinionLst = moaTodoAction
										.getOpinionByJson((JsonObject) data);
								showAlter(userOpinionLst);
							}
						}
					}, null, null, null);
			flow.dealFlow();
		}
	}

	@Override
	public void checkedCallBack(String TAG, ArrayList<MOAUserModel> users,
			HashMap<String, Object> choosedPerson) {
		// Builds three parallel lists in the same user order: display names, user GUIDs and OU
		// GUIDs. setUsers takes them in that order.
		ArrayList<String> lstuser = new ArrayList<String>();
		ArrayList<String> lstuserGuid = new ArrayList<String>();
		ArrayList<String> lstOUGuid = new ArrayList<String>();
		for (MOAUserModel mp : users) {
			lstuserGuid.add(mp.UserGuid);
			lstuser.add(mp.DisplayName);
			lstOUGuid.add(mp.OUGuid);
		}

		for (MOATodoNextStepActivity.ChoosePesronViewHolder mp : choosePersonLst) {
			// TAG is the ActivityGuid that AddPersonOnclick sent as "CheckTag". The matching row's
			// pick map is replaced as a whole, and its count label shows the new number of users.
			if (mp.targetModel.ActivityGuid.equals(TAG)) {
				mp.choosedPerson = choosedPerson;
				mp.eetv.setUsers(lstuser, lstuserGuid, lstOUGuid);
				mp.tvChoosedPerson.setText(lstuser.size() + "");
			}
		}
	}

	// 移除选中人后，判断这里选中的人是否一致
	@Override
	public void removeUser(EpointEditTextView eet_) {
		for (MOATodoNextStepActivity.ChoosePesronViewHolder mp : choosePersonLst) {
			// EETTAG was set to the row's ActivityGuid in the holder constructor, so it identifies
			// the row whose chip view changed.
			if (mp.eetv.EETTAG.equals(eet_.EETTAG)) {
				mp.eetv = eet_;
				mp.tvChoosedPerson.setText("" + eet_.getGuidList().size());
				List<String> newguid = eet_.getGuidList();
				HashMap<String, Object> newChooseVessors = new HashMap<String, Object>();
				// Keeps only the map entries whose GUID is still in the view, and keeps their
				// detail objects. For example, a map with A, B and C and a view left with A and C
				// gives a map with A and C. GUIDs in the view but missing from the map are not
				// added.
				Iterator<String> iter = newguid.iterator();
				while (iter.hasNext()) {
					String targetGuid = iter.next();
					if (mp.choosedPerson.containsKey(targetGuid)) {
						Object target = mp.choosedPerson.get(targetGuid);
						newChooseVessors.put(targetGuid, target);
					}
				}
				// Clearing and refilling keeps the same map instance that the row already holds.
				mp.choosedPerson.clear();
				mp.choosedPerson.putAll(newChooseVessors);
			}
		}
	}

	/**
	 * One row per target step. choosedPerson maps user GUID to user detail object, and Commit
	 * submits its keys as the handlers for targetModel.
	 */
	class ChoosePesronViewHolder {
		public MOATargetActivityInfoModel targetModel;
		public HashMap<String, Object> choosedPerson;
		public TextView tvChoosedPerson, tvActivityName;
		public ImageButton ibadduser;
		EpointEditTextView eetv;
		ChoosePesronViewHolder currentChooseModle;

		public ChoosePesronViewHolder(MOATargetActivityInfoModel atm) {
			choosedPerson = new HashMap<String, Object>();
			LinearLayout linPerson = (LinearLayout) LayoutInflater
					.from(MOATodoNextStepActivity.this).inflate(
							R.layout.moa_todonext_operation_layout, null);
			ibadduser = (ImageButton) linPerson.findViewById(R.id.ibAddUser);
			tvChoosedPerson = (TextView) linPerson
					.findViewById(R.id.tvChoosedPerosn);
			eetv = (EpointEditTextView) linPerson
					.findViewById(R.id.eetChoosePerson);
			eetv.setVisible(false);
			eetv.EETTAG = atm.ActivityGuid;
			targetModel = atm;
			tvActivityName = (TextView) linPerson
					.findViewById(R.id.tvActvityName);
			tvActivityName.setText(atm.ActivityName);
			// "10" marks the handlers as editable: the add button opens the picker, with this
			// holder as its tag. Otherwise the add button and the count are hidden, and the
			// defaults below are the only handlers.
			if (atm.Is_TargetTransactor_Editable.equals("10")) {
				ibadduser.setOnClickListener(new AddPersonOnclick());
				alloperateLin.addView(linPerson);
				currentChooseModle = this;
				ibadduser.setTag(currentChooseModle);

			} else {
				ibadduser.setVisibility(View.GONE);
				tvChoosedPerson.setVisibility(View.GONE);
				alloperateLin.addView(linPerson);
				currentChooseModle = this;
			}
			// A hidden row is still in choosePersonLst, so Commit still submits its default
			// handlers.
			if (atm.Is_ShowSelectUser.equals("1")) {
				linPerson.setVisibility(View.VISIBLE);
			} else {
				linPerson.setVisibility(View.GONE);
			}
			// UserGuid and UserName are parallel semicolon lists. For example, "g1;g2;" with
			// "Ann;Bob;" gives two users, because split drops trailing empty parts. Names are read
			// by the GUID's index, so UserName needs at least as many parts as UserGuid.
			if (atm.DefaultTransactorList != null
					&& !atm.DefaultTransactorList.UserGuid.equals("")) {
				String uguids = atm.DefaultTransactorList.UserGuid;
				String usernames = atm.DefaultTransactorList.UserName;
				String[] guidlst = uguids.split(";");
				String[] namelst = usernames.split(";");
				ArrayList<String> lstuserNames = new ArrayList<String>();
				ArrayList<String> lstuserGuids = new ArrayList<String>();
				ArrayList<String> lstUserOuguids = new ArrayList<String>();
				for (int i = 0; i < guidlst.length; i++) {
					String guidsingle = guidlst[i];
					String namesingle = namelst[i].trim();
					// Empty GUID parts, such as the middle one in "g1;;g2", are skipped. OU GUIDs
					// are left blank for default users.
					if (!guidsingle.equals("")) {
						lstuserNames.add(namesingle);
						lstuserGuids.add(guidsingle);
						lstUserOuguids.add("");
						choosedPerson
								.put(guidsingle, moaContactAction
										.getUserDetailByGuid(guidsingle));
					}
				}
				eetv.setUsers(lstuserNames, lstuserGuids, lstUserOuguids);
				tvChoosedPerson.setText(lstuserGuids.size() + "");
			}
		}
	}

	class AddPersonOnclick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The tag is the holder set in its constructor; only editable rows attach this
			// listener.
			MOATodoNextStepActivity.ChoosePesronViewHolder tag = (MOATodoNextStepActivity.ChoosePesronViewHolder) view
					.getTag();
			Intent intent = new Intent(getActivity(),
					MOAChoosePersonActivity.class);
			intent.putExtra("CheckTag", tag.targetModel.ActivityGuid);
			// The picker reports back through this static field, so it is set to this screen
			// before the picker starts.
			MOAChoosePersonActivity.checkCallBack = MOATodoNextStepActivity.this;
			// TransactorFilterList is read without a null check and limits which users the picker
			// offers.
			intent.putExtra("TransactorFilterUserNames",
					tag.targetModel.TransactorFilterList.UserName);
			intent.putExtra("TransactorFilterUserGuids",
					tag.targetModel.TransactorFilterList.UserGuid);
			if (tag.choosedPerson != null) {
				// Sends the row's current picks so the picker can start with them selected.
				intent.putExtra("CheckObjct", tag.choosedPerson);
			}
			startActivity(intent);

		}

	}

	@Override
	public void onItemClick(int itemPosition) {
		// Appends the opinionLst entry at that position plus a newline; showAlter fills
		// opinionLst.
		etOpinion.append(opinionLst[itemPosition] + "\n");

	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// When sign-write type is 0, this todo is signed as a PDF and a marked-up PDF exists, it is
		// uploaded first (task id 2); refresh submits once the upload succeeded.
		if (MOABaseInfo.getSignWriteType() == 0 && "pdf".equals(PdfOrNodes)
				&& new File(MOATodoAction.getPDFFilePath()).exists()) {
			// 如果有修改笔迹的pdf，上传
			List<HashMap<String, Object>> attches = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> attObjct = new HashMap<String, Object>();
			// Each upload gets a fresh random attachGuid, always under the name "GW.pdf".
			attObjct.put("attachGuid", UUID.randomUUID().toString());
			attObjct.put("path", MOATodoAction.getPDFFilePath());
			attObjct.put("name", "GW.pdf");
			attches.add(attObjct);
			MOAAttachUploadTask task_uploadAtt = new MOAAttachUploadTask(2,
					this);
			task_uploadAtt.attches = attches;
			task_uploadAtt.clientGuid = MessageItemGuid;
			task_uploadAtt.type = "PDF";
			task_uploadAtt.start();
		} else {
			Commit();
		}

	}

	public void Commit() {

		// The loading indicator shows first, so the required-opinion check must hide it again
		// before returning.
		showLoading();
		MOADealWaitHandleTask task = new MOADealWaitHandleTask(1, this);
		// "10" makes an opinion required. Only exactly empty text is rejected; whitespace passes.
		if (currentOperateMode.Is_RequireOpinion.equals("10")) {
			if (etOpinion.getText().toString().equals("")) {
				EpointToast.showShort(getActivity(), "请填写意见");
				hideLoading();
				return;
			}
		}
		task.MessageItemGuid = MessageItemGuid;
		task.Opinion = etOpinion.getText().toString();
		task.OperationGuid = currentOperateMode.OperationGuid;
		if (sendMessage) {
			task.SendSms = "1";
		} else {
			task.SendSms = "0";
		}
		task.SendSms_JJCD = tvImportDegree.getTag().toString();
		task.PdfOrNodes = PdfOrNodes;
		// "nodes" also sends the Nodes content. Any value other than "pdf" or "nodes" blanks both
		// fields, and "pdf" leaves PDFContent unset.
		if (PdfOrNodes.equals("pdf")) {
			task.PdfOrNodes = "pdf";
		} else if (PdfOrNodes.equals("nodes")) {
			task.PdfOrNodes = "nodes";
			task.PDFContent = Nodes;
		} else {
			task.PdfOrNodes = "";
			task.PDFContent = "";
		}
		List<MOADealTargetActivityModel> dealpersons = new ArrayList<MOADealTargetActivityModel>();
		// In the review path no dealPersons are sent. Each row's GUID string goes to
		// YueDuUserGuidLst if its ActivityGuid is "yuedu", otherwise to PiBanUserGuidLst. With
		// several non-"yuedu" rows, the last row's value is the one kept.
		if (currentOperateMode.IsSongPY.equals("1")
				&& currentOperateMode.PYNeedUsers.equals("1")) {// 批阅操作，没有分批
			String[] selectpyTargetGuids = chooseTargetGuids.split(";");
			for (MOATodoNextStepActivity.ChoosePesronViewHolder mp : choosePersonLst) {
				MOADealTargetActivityModel pymodel = new MOADealTargetActivityModel();
				pymodel.ActivityGuid = mp.targetModel.ActivityGuid;
				pymodel.HandlePerson = getChoosePersonGuids(mp.choosedPerson);
				if (pymodel.ActivityGuid.equals("yuedu")) {
					task.YueDuUserGuidLst = pymodel.HandlePerson;
				} else {
					task.PiBanUserGuidLst = pymodel.HandlePerson;
				}
			}
		} else {
			task.PiBanUserGuidLst = "";
			task.YueDuUserGuidLst = "";
			// This branch applies with no GUID string and a picked target, as in SplitType "30".
			// Only the row whose ActivityGuid matches the current target supplies handlers; if
			// none matches, HandlePerson is "".
			if ((chooseTargetGuids == null || chooseTargetGuids.equals(""))
					&& currentTargetModel != null) {// 老版本OA，选择人员
				String targetActivityGuid = currentTargetModel.ActivityGuid;
				String operationUsers = "";
				for (MOATodoNextStepActivity.ChoosePesronViewHolder mp : choosePersonLst) {
					if (mp.targetModel.ActivityGuid
							.equals(targetActivityGuid)) {
						operationUsers = getChoosePersonGuids(mp.choosedPerson);
					}
				}
				MOADealTargetActivityModel pymodel = new MOADealTargetActivityModel();
				pymodel.ActivityGuid = targetActivityGuid;
				pymodel.HandlePerson = operationUsers;
				dealpersons.add(pymodel);
			} else {
				// Every row is sent, including hidden ones, and a row with no picks sends an empty
				// HandlePerson.
				for (MOATodoNextStepActivity.ChoosePesronViewHolder mp : choosePersonLst) {
					MOADealTargetActivityModel pymodel = new MOADealTargetActivityModel();
					pymodel.ActivityGuid = mp.targetModel.ActivityGuid;
					pymodel.HandlePerson = getChoosePersonGuids(mp.choosedPerson);
					dealpersons.add(pymodel);
				}
			}
		}
		task.dealPersons = dealpersons;
		task.start();

	}

	/**
	 * Joins the map keys, each followed by ";". HashMap order is unspecified, so picks g1 and g2
	 * give "g1;g2;" or "g2;g1;". An empty map gives "".
	 */
	private String getChoosePersonGuids(HashMap<String, Object> choosedPerson) {
		String opertorspersonGuid = "";
		Iterator iter = choosedPerson.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry targetMap = (Map.Entry) iter.next();
			opertorspersonGuid += targetMap.getKey() + ";";
		}
		return opertorspersonGuid;
	}

	@Override
	public void onClick(View v) {
		if (v == linCurrentTarget) {
			String[] actitityNameLst = new String[currentOperateMode.TargetActivityList
					.size()];
			for (int i = 0; i < currentOperateMode.TargetActivityList.size(); i++) {
				actitityNameLst[i] = currentOperateMode.TargetActivityList
						.get(i).ActivityName;
			}
			ActionSheet actionSheet = new ActionSheet(getActivity());
			actionSheet.setCancelButtonTitle("取消");
			actionSheet.addItems(actitityNameLst);
			actionSheet
					.setItemClickListener(new ActionSheet.MenuItemClickListener() {
						@Override
						public void onItemClick(int itemPosition) {
							// Positions outside the target list are ignored.
							if (itemPosition < currentOperateMode.TargetActivityList
									.size()) {
								MOATargetActivityInfoModel newTarget = currentOperateMode.TargetActivityList
										.get(itemPosition);
								if (currentTargetModel != null) {
									// Compares references. Picking the current target again
									// changes nothing and keeps its picks. Picking another target
									// discards every row and every pick before building the new
									// row.
									if (currentTargetModel != newTarget) {
										currentTargetModel = newTarget;
										alloperateLin.removeAllViews();
										choosePersonLst.clear();
										addSpliteType30();
									}
								} else {
									currentTargetModel = newTarget;
									alloperateLin.removeAllViews();
									addSpliteType30();
								}
								setCurrentTarget();
							}
						}
					});
			actionSheet.setCancelableOnTouchMenuOutside(true);
			actionSheet.showMenu();
		} else if (v == linImportDegree) {
			final String[] items = new String[] { "一般", "重要", "紧急" };
			ActionSheet actionSheet = new ActionSheet(getActivity());
			actionSheet.setCancelButtonTitle("取消");
			actionSheet.addItems(items);
			actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
				public void onItemClick(int itemPosition) {
					String msg = items[itemPosition];
					tvImportDegree.setText(msg);
					// The tag becomes a String: "一般" gives "1", "重要" gives "2" and "紧急" gives "3".
					tvImportDegree.setTag((itemPosition+1)+"");
				}
			});
			actionSheet.setCancelableOnTouchMenuOutside(true);
			actionSheet.showMenu();
		} else if (v == btnCommOpinion) {
			// Null means not loaded yet. The request's reply arrives in refresh, which caches the
			// list and shows it.
			if (commOpinionLst == null) {
				moaTodoAction.getCommOpinion();
			} else {
				showAlter(commOpinionLst);
			}
		} else if (v == btnPersonOpinion) {
			if (userOpinionLst == null) {
				moaTodoAction.getUserOpinion();
			} else {
				showAlter(userOpinionLst);
			}
		}

	}

	/**
	 * Both stay null until first loaded. A loaded empty list is non-null, so it is not fetched
	 * again, and showAlter reports that there are no templates.
	 */
	List<MOATodoOpinionModel> commOpinionLst = null, userOpinionLst = null;

	private void showAlter(List<MOATodoOpinionModel> commOpinionLst) {
		// An empty list only shows the "no template" toast and leaves opinionLst unchanged.
		if (commOpinionLst.size() == 0) {
			EpointToast.showShort(getActivity(), "无模板!");
			return;
		}
		opinionLst = new String[commOpinionLst.size()];
		for (int i = 0; i < commOpinionLst.size(); i++) {
			opinionLst[i] = commOpinionLst.get(i).OpinionText;
		}
		// Passes the texts and the opinion field to showIOSAlter.
		moaTodoAction.showIOSAlter(opinionLst, etOpinion);
	}

}
