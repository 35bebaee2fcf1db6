/*
 * Shows one mail and its feedback thread, and lets the user favourite it, reply, forward, give
 * feedback, add receivers or switch its task-mail flag. Every server call is a task whose result
 * comes back to refresh keyed by its task id. Loading is a chain: for mailboxes other than sent, a
 * favourite-state check runs first and then requests the detail whatever its outcome; a successful
 * detail fills the header and requests feedback; a successful feedback renders the mail body and
 * replies into the WebView through the two format templates. The favourite icon's view tag holds a
 * drawable id that acts as the favourite state.
 */
package com.quaralia.mobileoa.actys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.action.FrmTaskDealFlow.BusinessErrorOperation;
import com.quaralia.frame.action.FrmTaskDealFlow.BusinessOperation;
import com.quaralia.frame.action.FrmTaskDealFlow.NetErrorOperation;
import com.quaralia.frame.action.FrmTaskDealFlow.ServerErrorOperation;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAEmailAction;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.quaralia.mobileoa.model.MOAFavMoedl;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.MOACollectChecTask;
import com.quaralia.mobileoa.task.MOACollectDeleteTask;
import com.quaralia.mobileoa.task.MOAEmailAddReceiverTask;
import com.quaralia.mobileoa.task.MOAEmailConvertTask;
import com.quaralia.mobileoa.task.MOAEmailGetDetailTask;
import com.quaralia.mobileoa.task.MOAEmailGetFeedBackTask;
import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件详情页
 */
public class MOAMailDetailActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack, ActionSheet.MenuItemClickListener,
		MOAChoosePersonActivity.CheckCallBack {
	/**
	 * Its tag holds the drawable id set by changeCollectState, and onClickIvCollect compares
	 * against it to choose between removing and adding the favourite.
	 */
	@InjectView(R.id.ivMiddle)
	ImageView ivCollect;
	@InjectView(R.id.ivLeft)
	ImageView ivAttach;
	@InjectView(R.id.mail_detail_btnHiddenInfo)
	TextView btnHiddenInfo;
	@InjectView(R.id.mail_detail_webview)
	WebView wvDetail;
	@InjectView(R.id.mail_detail_llCC)
	LinearLayout llCC;
	@InjectView(R.id.mail_detaul_ll_misong)
	LinearLayout llSC;
	@InjectView(R.id.mail_detail_top_hidden)
	LinearLayout llTopHidden;
	@InjectView(R.id.mail_detail_MailTitle)
	TextView tvTitle;
	@InjectView(R.id.mail_detail_receivePersons)
	TextView tvReveiverName;
	@InjectView(R.id.mail_detail_chaosongPersons)
	TextView tvCcName;
	@InjectView(R.id.mail_detail_sendPersons)
	TextView tvSenderName;
	@InjectView(R.id.mail_detail_mailtime)
	TextView tvTime;
	@InjectView(R.id.mail_detail_misongPersons)
	TextView tvScName;
	@InjectView(R.id.tvTips)
	TextView tvAttachTips;
	/**
	 * Set by the detail task's success branch and read by the menu, attachment, favourite and
	 * task-conversion paths.
	 */
	private MOAEmailDetailModel detailInfo;
	private String mailGuid;
	/**
	 * Task ids are matched in refresh and request codes in onActivityResult, so each must stay
	 * distinct within its own group; being final and initialised, they are constants and can serve
	 * as switch case labels.
	 */
	private final int GetEmailDetailTask_ID = 1, GetEmailFeedBackTask_ID = 2, GetHasCollectTask_ID = 3,
			DeleteCollectTask_ID = 4, ConvertTask_ID = 5, EndTask_ID = 6, AddReceiverTask_ID = 9,
			AddFavRequestCode = 7, FeedBackRequestCode = 8;
	/**
	 * False only for boxType "100001"; it removes the reply item from the menu and shifts
	 * positions in onItemClick.
	 */
	private boolean isReceiveMail = true;
	/**
	 * Passed to the person chooser and checked in checkedCallBack, so only selections made for
	 * this request add receivers.
	 */
	private final String AddReceiverTag = "AddReceiverTag";// 添加收件人
	private List<MOAEmailFeedBackModel> feedBackList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setLayout so the views inflated there use this style.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		setLayout(R.layout.moa_emaildetail_layout);
		initView();
		// The progress shown here is hidden once the feedback request or a favourite deletion
		// succeeds.
		showProgress();
		initData();
	}

	private void initView() {
		getNbBar().setNBTitle("邮件详情");
		wvDetail.getSettings().setJavaScriptEnabled(true);
		// Cached resources are used even when expired; the network is used only when nothing is
		// cached.
		wvDetail.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	private void initData() {
		mailGuid = getIntent().getStringExtra("MAILGUID");
		// Sent mail goes straight to the detail request; other boxes check the favourite state
		// first, and that callback requests the detail in every outcome.
		if ("100001".equals(getIntent().getStringExtra("boxType"))) {
			// 已发送邮件
			isReceiveMail = false;
			ivCollect.setVisibility(View.INVISIBLE);
			getDetailData();
		} else {
			getHasCollectData();
		}
	}

	private void getHasCollectData() {
		MOACollectChecTask task = new MOACollectChecTask(GetHasCollectTask_ID, this);
		task.relationGuid = mailGuid;
		task.start();
	}

	private void getDetailData() {
		MOAEmailGetDetailTask task = new MOAEmailGetDetailTask(GetEmailDetailTask_ID, this);
		task.mailGuid = mailGuid;
		task.start();
	}

	private void getFeedBackData() {
		MOAEmailGetFeedBackTask task = new MOAEmailGetFeedBackTask(GetEmailFeedBackTask_ID, this);
		task.mailGuid = mailGuid;
		task.start();
	}

	private void convertTask(int taskId) {
		MOAEmailConvertTask task = new MOAEmailConvertTask(taskId, this);
		task.mailGuid = mailGuid;
		// The current flag is sent as it stands; the task id passed in decides which message and
		// new flag refresh applies.
		task.needTaskMonitor = detailInfo.NeedTaskMonitor;
		task.start();
	}

	/**
	 * userList is the semicolon-joined guid string built in checkedCallBack, e.g. "a;b;".
	 */
	private void addReceiverTask(String userList) {
		MOAEmailAddReceiverTask task = new MOAEmailAddReceiverTask(AddReceiverTask_ID, this);
		task.mailGuid = mailGuid;
		task.userList = userList;
		task.start();
	}

	@OnClick(R.id.mail_detail_btnHiddenInfo)
	public void onClickHiddenInfoBtn() {
		// Any state other than GONE, including INVISIBLE, is treated as shown and collapses on the
		// next tap.
		if (llTopHidden.getVisibility() == View.GONE) {
			llTopHidden.setVisibility(View.VISIBLE);
			btnHiddenInfo.setText("隐藏详情");
		} else {
			llTopHidden.setVisibility(View.GONE);
			btnHiddenInfo.setText("显示详情");
		}
	}

	@OnClick(R.id.ivMiddle)
	public void onClickIvCollect() {
		// The tag is an Integer, so both sides are compared as decimal strings; a tag holding the
		// disabled drawable matches neither branch and the tap does nothing.
		if (ivCollect.getTag().toString().equals(R.drawable.moa_email_collected_btn + "")) {
			// 取消收藏
			DialogUtil.showDialog(getContext(), "取消收藏", "确定取消收藏?", true, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MOACollectDeleteTask task = new MOACollectDeleteTask(DeleteCollectTask_ID,
							MOAMailDetailActivity.this);
					task.relationGuid = mailGuid;
					task.start();
				}
			}, null);
		} else if (ivCollect.getTag().toString().equals(R.drawable.moa_email_collect_btn + "")) {
			MOAFavMoedl model = new MOAFavMoedl();
			model.FavName = detailInfo.Subject;
			model.FavType = "1";
			model.RelationGuid = mailGuid;
			addFav(model);
		}
	}

	public void addFav(MOAFavMoedl fm) {
		Intent intent = new Intent(this, MOACollectionActivity.class);
		intent.putExtra("fileinfo", fm);
		intent.putExtra("flag", "2");
		// A RESULT_OK reply marks the mail as favourited in onActivityResult.
		startActivityForResult(intent, AddFavRequestCode);
	}

	@OnClick(R.id.ivLeft)
	public void onClickAttachBtn() {
		// A null or empty list opens nothing.
		if (detailInfo.attachList != null && detailInfo.attachList.size() > 0) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map;
			for (MOAEmailAttachModel attachInfo : detailInfo.attachList) {
				map = new HashMap<String, Object>();
				map.put("AttachFileName", attachInfo.ATTACHFILENAME);
				map.put("AttachDownLoadUrl", attachInfo.DownLoadUrl);
				map.put("IsBigFile", attachInfo.isBigFile);
				map.put("AttachFileSize", attachInfo.AttachLength);
				list.add(map);
			}
			Intent intent = new Intent(getActivity(), MOAAttachListActivity.class);
			// The cast picks the Serializable overload; ArrayList and HashMap are serializable, so
			// the values put in each map must be too.
			intent.putExtra("attachList", (Serializable) list);
			intent.putExtra("type", "MAIL");
			startActivity(intent);
		}
	}

	@OnClick(R.id.ivRight)
	public void onClickMoreBtn() {
		String convertTitle = "转任务邮件";
		// Only "1" gives the end-task label; "2", null or any other value keeps the convert label.
		if ("1".equals(detailInfo.NeedTaskMonitor)) {
			// 任务邮件
			convertTitle = "结束任务邮件";
		} else if ("2".equals(detailInfo.NeedTaskMonitor)) {
			convertTitle = "转任务邮件";
		}
		// 如果是已发送，不需要显示“回复”
		ActionSheet actionSheet = new ActionSheet(getActivity());
		actionSheet.setCancelButtonTitle("取消");
		// Sent mail has no reply item, so its list is one entry shorter.
		if (isReceiveMail) {
			actionSheet.addItems("回复", "转发", "反馈", "添加收件人", convertTitle);
		} else {
			actionSheet.addItems("转发", "反馈", "添加收件人", convertTitle);
		}
		actionSheet.setItemClickListener(this);
		actionSheet.setCancelableOnTouchMenuOutside(true);
		actionSheet.showMenu();
	}

	@Override
	public void onItemClick(int position) {
		if (!isReceiveMail) {
			// Re-aligns sent-mail positions with the switch: tapping the first item, forward,
			// gives 0, which becomes 1, the forward case.
			position += 1;
		}
		switch (position) {
		case 0: {
			Intent intent = new Intent(getContext(), MOAMailEditActivity.class);
			intent.putExtra("viewtitle", "回复");
			intent.putExtra("detailInfo", detailInfo);
			startActivity(intent);
		}
			break;
		case 1: {
			Intent intent = new Intent(getContext(), MOAMailEditActivity.class);
			intent.putExtra("viewtitle", "转发");
			intent.putExtra("detailInfo", detailInfo);
			startActivity(intent);
		}
			break;
		case 2: {
			// 反馈跳转
			Intent intent = new Intent(getContext(), MOAFeedBackActivity.class);
			intent.putExtra("guid", mailGuid);
			intent.putExtra("showNotice", true);
			intent.putExtra("fromClassName", getActivity().getClass().getName());
			// A RESULT_OK reply reloads the feedback list in onActivityResult.
			startActivityForResult(intent, FeedBackRequestCode);
		}
			break;
		case 3: {
			// 添加收件人
			MOAEmailAction.goChoosePersonActivity(getActivity(), AddReceiverTag, null, this);
		}
			break;
		case 4: {
			// With the flag at "1" the end task runs and refresh sets it to "2"; otherwise the
			// convert task runs and sets "1".
			convertTask("1".equals(detailInfo.NeedTaskMonitor) ? EndTask_ID : ConvertTask_ID);
		}
			break;
		}
	}

	@Override
	public void refresh(final int taskId, final Object obj) {
		// The favourite check gets its own handlers because every outcome, including errors, must
		// still request the detail; the other tasks pass null for all three error operations and
		// handle only success here.
		if (taskId == GetHasCollectTask_ID) {
			FrmTaskDealFlow taskDealFlow = new FrmTaskDealFlow(this, (JsonObject) obj,
					new BusinessOperation() {

						@Override
						public void deal() {
							// 获取邮件详情
							getDetailData();
							// 判断是否收藏，因为这个接口只判断是否收藏了，不管收
							// 藏成功还是失败，都不对用户造成影响
							String hasCollectStr = "";
							try {
								// 如果有收藏，则显示HasCollect是1,没有收藏时HasCollect为0,失败时HasCollect为空
								JsonObject jsonObject = (JsonObject) ((JsonObject) obj).get("UserArea");
								// A missing UserArea or HasCollect throws, leaving the empty
								// string, which changeCollectState shows as the disabled icon.
								hasCollectStr = jsonObject.get("HasCollect").getAsString();
							} catch (Exception e) {
								e.printStackTrace();
							}
							changeCollectState(hasCollectStr);
						}
					}, new BusinessErrorOperation() {

						@Override
						public void deal(String msg) {
							getDetailData();
							changeCollectState("");
						}
					}, new NetErrorOperation() {

						@Override
						public void deal() {
							getDetailData();
							changeCollectState("");
						}
					}, new ServerErrorOperation() {

						@Override
						public void deal() {
							getDetailData();
							changeCollectState("");
						}
					});
			taskDealFlow.dealFlow();
		} else {
			FrmTaskDealFlow taskDealFlow = new FrmTaskDealFlow(this, (JsonObject) obj,
					new BusinessOperation() {

						@Override
						public void deal() {
							switch (taskId) {
							case GetEmailDetailTask_ID: {
								detailInfo = MOAEmailAction.getEmailDetailInfo(obj);
								if (detailInfo != null) {
									tvTitle.setText(detailInfo.Subject);
									tvSenderName.setText(detailInfo.FROMDISPNAME);
									tvReveiverName.setText(detailInfo.ToUserDispNameList);
									tvTime.setText(detailInfo.SENDTIME);
									if (TextUtils.isEmpty(detailInfo.ChaoSongUserDispNameList)) {
										llCC.setVisibility(View.GONE);
									} else {
										tvCcName.setText(detailInfo.ChaoSongUserDispNameList);
									}
									// In any box except "100000" the blind-copy row is shown when
									// the list is non-empty.
									if (!"100000".equals(getIntent().getStringExtra("boxType"))) {
										if (TextUtils.isEmpty(detailInfo.SecretUserDispNameList)) {
											llSC.setVisibility(View.GONE);
										} else {
											tvScName.setText(detailInfo.SecretUserDispNameList);
										}
									} else {
										// 收件箱隐藏密送人员
										llSC.setVisibility(View.GONE);
									}
									// A null list greys the icon and hides the count, while an
									// empty non-null list shows "0".
									if (detailInfo.attachList == null) {
										tvAttachTips.setVisibility(View.GONE);
										ivAttach.setImageResource(R.drawable.img_attach_grey);
									} else {
										tvAttachTips.setVisibility(View.VISIBLE);
										tvAttachTips.setText("" + detailInfo.attachList.size());
									}
									// 成功取得邮件信息，再取反馈信息
									getFeedBackData();
								}
							}
								break;
							case GetEmailFeedBackTask_ID: {
								// Feedback is also reloaded after conversion, ending and new
								// feedback, so this may run when no progress is showing.
								hideProgress();
								String feedBackHtml = "";
								feedBackList = MOAEmailAction.getEmailFeedBackList(obj);
								if (feedBackList != null) {
									for (MOAEmailFeedBackModel item : feedBackList) {
										// Overwrites each item's Content with the cleaned markup
										// and gives every paragraph the reply style, e.g.
										// "<p>ok</p>" becomes "<p class=\"reply-con\">ok</p>".
										item.Content = cleanHtml(item.Content).replaceAll("<p>", "<p class=\"reply-con\">");
										// Arguments fill the avatar url, name, an empty department
										// slot, content and time; the plain-text fields are
										// HTML-escaped, while the content goes in unescaped
										// because it is already cleaned markup.
										feedBackHtml += String.format(feedBackItemHtml,
												encodeText(MOACommonAction.getRealPhotoUrl(item.UserGuid)),
												encodeText(item.DISPNAME), "",
												item.Content, encodeText(item.BackTime));
									}
								}
								// Newlines are converted only after all items are joined, so they
								// apply to the whole reply block.
								feedBackHtml = feedBackHtml.replace("\n", "<br>");

								// 刷新webview将回车置换成<br>
								detailInfo.MailContent = detailInfo.MailContent.replace("\n", "<br>");
								wvDetail.loadDataWithBaseURL(null, String.format(contentHtml,
										cleanHtml(detailInfo.MailContent), feedBackHtml), "text/html", "utf-8", null);
							}
								break;
							case DeleteCollectTask_ID: {
								hideProgress();
								// Setting "0" gives the icon the add tag, so the next tap opens
								// the favourite screen.
								changeCollectState("0");
								EpointToast.showShort(getContext(), "已取消收藏！");
							}
								break;
							case ConvertTask_ID: {
								// Only the local flag changes, with no new detail request;
								// reloading the feedback re-renders the page and the menu label
								// follows the new value.
								detailInfo.NeedTaskMonitor = "1";
								getFeedBackData();
								EpointToast.showShort(getContext(), "已转为任务邮件！");
							}
								break;
							case EndTask_ID: {
								detailInfo.NeedTaskMonitor = "2";
								getFeedBackData();
								EpointToast.showShort(getContext(), "已结束任务邮件！");
							}
								break;
							case AddReceiverTask_ID: {
								// Reloading the detail refreshes the receiver line and then runs
								// the feedback request again.
								getDetailData();
								EpointToast.showShort(getContext(), "添加收件人成功！");
							}
								break;
							}
						}
					}, null, null, null);
			taskDealFlow.dealFlow();
		}

	}

	/**
	 * Null stays null instead of being escaped.
	 */
	private static String encodeText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/** Mail and feedback HTML as sent, without scripts, event handlers or other active content. */
	private static String cleanHtml(String html) {
		// Keeps the relaxed tag set plus font and hr, style, class and align on every tag, and
		// colour, face and size on font; with an empty base URI relative links cannot be resolved
		// and are dropped, and pretty-printing is off so whitespace and newlines are kept as
		// given.
		return Jsoup.clean(html, "", Safelist.relaxed().addTags("font", "hr")
				.addAttributes(":all", "style", "class", "align").addAttributes("font", "color", "face", "size"),
				new Document.OutputSettings().prettyPrint(false));
	}

	/**
	 * 改变收藏状态
	 * 
	 * @param state
	 *            收藏与否标记
	 */
	private void changeCollectState(String state) {
		// "1" means favourited and "0" not favourited; any other value, including empty, shows the
		// disabled icon, and the tag always mirrors the image.
		if ("1".equals(state)) {
			ivCollect.setImageResource(R.drawable.moa_email_collected_btn);
			ivCollect.setTag(R.drawable.moa_email_collected_btn);
		} else if ("0".equals(state)) {
			ivCollect.setImageResource(R.drawable.moa_email_collect_btn);
			ivCollect.setTag(R.drawable.moa_email_collect_btn);
		} else {
			ivCollect.setImageResource(R.drawable.moa_email_collect_btn_unable);
			ivCollect.setTag(R.drawable.moa_email_collect_btn_unable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK.
		if (requestCode == FeedBackRequestCode && resultCode == -1) {
			getFeedBackData();
			EpointToast.showShort(getContext(), "反馈成功！");
		} else if (requestCode == AddFavRequestCode && resultCode == -1) {
			changeCollectState("1");
			EpointToast.showShort(getContext(), "收藏成功！");
		}
	}

	/**
	 * The first slot takes the mail body and the second the joined feedback; nofind swaps a broken
	 * avatar for the bundled image and clears onerror so a failing fallback cannot loop. Any
	 * literal percent sign added here must be written as a double percent sign, since the string
	 * goes through String.format.
	 */
	private String contentHtml = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\"><meta name=\"renderer\" content=\"webkit\"><meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\" /><title>邮件详情</title><link rel=\"stylesheet\" href=\"file:///android_asset/css/common.css\"><link rel=\"stylesheet\" href=\"file:///android_asset/css/mail.css\"><script type=\"text/javascript\" charset=\"utf-8\">function nofind(){var img=event.srcElement;img.src=\"file:///android_asset/reply-heads.jpg\";img.onerror=null;}</script></head><body><div class=\"mail-detail\" style=\"font-size:16px;height:auto;margin:10px;\">"
			+ "%s"
			+ "</div><p>&nbsp</p><div class=\"reply\">"
			+ "%s"
			+ "</div></body></html>";

	/**
	 * Five slots, in order: avatar url, name, department, content and time.
	 */
	private String feedBackItemHtml = "<section class=\"reply-block\"><img src=\""
			+ "%s"
			+ "\" onerror=\"nofind();\" alt=\"\" class=\"reply-heads\"><h5 class=\"reply-name\">"
			+ "%s"
			+ "</h5><p class=\"reply-dep\">"
			+ "%s"
			+ "</p><p class=\"reply-con\">"
			+ "%s" + "</p><i class=\"reply-time\">" + "%s" + "</i></section>";

	@Override
	public void checkedCallBack(String checkTag, ArrayList<MOAUserModel> checkedList,
			HashMap<String, Object> checkedMap) {
		// Builds a trailing-semicolon list, e.g. two users give "g1;g2;"; an empty selection sends
		// no request.
		if (checkTag.equals(AddReceiverTag)) {
			String userGuid = "";
			for (MOAUserModel model : checkedList) {
				userGuid += model.UserGuid + ";";
			}
			if (!"".equals(userGuid)) {
				addReceiverTask(userGuid);
			}
		}
	}

}
