/*
 * Shows a paged list of system alert messages in a WebView whose HTML is built in Java, and the
 * page's pager and item links call back into the fragment through the JavaScript bridge named moa.
 * Each page request goes through MOANotificationAction. Replies arrive in refresh keyed by an
 * integer code, and FrmTaskDealFlow sends success and each kind of error to its own handler. Two
 * stored config values link the branches: SYS_ALERT_MESSAGE (total count) sets the page limit and
 * tab badge, and Notificaton_First_Guid (first guid of page one) decides when an update check
 * reloads page one.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOANotificationAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class FrmMessageAlertsFragment extends MOABaseFragment implements BaseTask.BaseTaskCallBack
{
	WebView webView;
	/**
	 * Holds the state last sent to the page's showWarn, so each tap of the right button flips it.
	 */
	boolean isWarn;
	MOANotificationAction notificationAction;
	// 当前页码
	int currentPage;
	// 一页展示的数量
	String PgeSize = "15";
	// 最大页码
	int maxPage = 1 << 10;
	/**
	 * The most recently parsed page, replaced on every successful list reply.
	 */
	ArrayList<MOAMessageInfoModel> data;
	// 是否可见
	boolean isCurrentFragment;
	// 不再提醒记录
	int noRemindCount;

	/**
	 * The bridge is registered and notificationAction created before the first page-1 request,
	 * because the reply handlers and page scripts use both.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_message_alert);

		webView = (WebView) findViewById(R.id.moa_message_alert_webview);
		// 开启js
		webView.getSettings().setJavaScriptEnabled(true);
		// 优先使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Exposes this fragment's @JavascriptInterface methods to page scripts as window.moa,
		// which the generated pager links call.
		webView.addJavascriptInterface(this, "moa");
		getNbBar().setNBTitle("消息提醒");
		getNbBar().nbBack.setVisibility(View.GONE);
		getNbBar().nbRight.setImageResource(R.drawable.never_remend_btn);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		// 初始化当前页码页
		currentPage = 1;
		notificationAction = new MOANotificationAction(this);
		showProgress();
		notificationAction.getAlertMsgList(PgeSize, String.valueOf(currentPage));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isCurrentFragment = true;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		isCurrentFragment = false;
	}

	/**
	 * Page script passes mail guids joined by ';', so "a;b;c" gives noRemindCount 3, which is
	 * subtracted from the stored count when the reply arrives. Bridge calls run off the UI thread,
	 * so the loading view is shown through runOnUiThread.
	 */
	@JavascriptInterface
	public void noReMind(String mailGuids)
	{
		String[] guidArr = mailGuids.split(";");
		noRemindCount = guidArr.length;
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showLoading();
			}
		});
		notificationAction.noRemindMialFeedMsg(guidArr);
	}

	/**
	 * Opens MOAMailDetailActivity with the guid under the extra key MAILGUID.
	 */
	@JavascriptInterface
	public void itemClick(String mailGuid)
	{
		Log.i("tracy", "mailGuid=" + mailGuid);
		Intent intent = new Intent(getContext(), MOAMailDetailActivity.class);
		intent.putExtra("MAILGUID", mailGuid);
		startActivity(intent);
	}

	/**
	 * Increments first, then clamps. maxPage starts at 1 << 10 (1024) and is replaced by
	 * getMaxPage on each render. With maxPage 3 on page 3, the page goes to 4, is restored to 3,
	 * and only a toast is shown, with no request sent.
	 */
	@JavascriptInterface
	public void nextPage()
	{
		Log.i("tracy", "nextPage");
		currentPage++;
		if (currentPage > maxPage)
		{
			currentPage = maxPage;
			ToastUtil.toastShort(getContext(), "已经是最后一页");
			return;
		}
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showLoading();
			}
		});
		notificationAction.getAlertMsgList(PgeSize, String.valueOf(currentPage));
	}

	/**
	 * Mirror of nextPage: decrement, then clamp at 1. On page 1 it stays at 1 and sends nothing.
	 */
	@JavascriptInterface
	public void lastPage()
	{
		Log.i("tracy", "lastPage");
		currentPage--;
		if (currentPage < 1)
		{
			currentPage = 1;
			ToastUtil.toastShort(getContext(), "已经是第一页");
			return;
		}
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showLoading();
			}
		});
		notificationAction.getAlertMsgList(PgeSize, String.valueOf(currentPage));
	}

	/**
	 * Calls the showWarn function defined at the end of getHtmlContent, which passes the flag to
	 * showPage.
	 */
	@Override
	public void onNBRight()
	{
		if (isWarn)
		{
			isWarn = false;
			webView.loadUrl("javascript:showWarn(false)");
		}
		else
		{
			isWarn = true;
			webView.loadUrl("javascript:showWarn(true)");
		}
	}

	/**
	 * Both replies are handled in refresh: the count updates SYS_ALERT_MESSAGE, and the update
	 * check may reload page 1.
	 */
	@Override
	public void onVisible()
	{
		// 初始化消息数量
		notificationAction.getAlertMsgNum();
		notificationAction.getAlertMsgListUpdate();
	}

	// 转义服务端返回的文本，避免被当作页面标签或脚本执行
	private static String htmlEncode(String value)
	{
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	String getHtmlContent(ArrayList<MOAMessageInfoModel> alertMsgDic)
	{
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("<html lang='zh-CN'>" + "<head>" + "<meta charset='UTF-8'>"
				+ "<meta http-equiv='X-UA-Compatible' content='IE=Edge'>" + "<meta name='renderer' content='webkit'>" + "<meta content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0' name='viewport' />"
				+ "<title>消息中心-系统提醒</title>" + "<link rel='stylesheet' href='file:///android_asset/css/common.css'>" + "<link rel='stylesheet' href='file:///android_asset/css/message.css'>"
				+ "<script type='text/javascript' src='file:///android_asset/js/zepto.min.js'></script>" + "<script type='text/javascript' src='file:///android_asset/js/touch.js'></script>" + "</head>"
				+ "<body>" + "<div class='message' id='msg-list'>");
		String feedback = "";
		for (MOAMessageInfoModel moaMessageInfoModel : alertMsgDic)
		{
			feedback = "来自邮件《" + htmlEncode(moaMessageInfoModel.Subject) + "》的反馈";
			sBuffer.append("<div class='message' id='msg-list'>" + "<section class='message-block edit'>" + "<h3 class='message-title' data-mailid='" + htmlEncode(moaMessageInfoModel.MailGuid) + "'>"
					+ "<a class='unread' ><i class='messtage-ticon'></i>");
			sBuffer.append(htmlEncode(moaMessageInfoModel.Content));
			sBuffer.append("</a>" + "</h3>" + "<p class='message-con'>");
			sBuffer.append(feedback);
			sBuffer.append("</p>" + "<div class='message-note'>" + "<span class='message-from'>");
			sBuffer.append(htmlEncode(moaMessageInfoModel.DisplayName));
			sBuffer.append("</span>" + "<i class='message-time'>");
			sBuffer.append(htmlEncode(moaMessageInfoModel.FeedBackTime));
			sBuffer.append("</i>" + "</div>" + "<div class='select-area'><span class='edit-icon' data-id='" + htmlEncode(moaMessageInfoModel.InfoGuid) + "'></span></div>" + "</section>");
		}
		sBuffer.append(" <div class='mui-content-padded'>" + "<ul class='mui-pager'>" + "<li class='mui-previous'>" + "<a href='#' onclick='window.moa.lastPage();'>上一页</a>" + "</li>"
				+ "<li class='mui-pagination'>" + "<span class='mui-active'>" + currentPage + "</span>/" + getMaxPage() + "</li>" + "<li class='mui-next'>"
				+ "<a href='#' onclick='window.moa.nextPage();'>下一页</a>" + "</li>" + "</ul>" + "</div>" + "</div>"
				+ "<a href='#' class='noremind-btn hidden' id='noremind-btn'>不再提醒</a>" + "<script>var targetUrl = 'demo.html'</script>"
				+ "<script src='file:///android_asset/js/msg.js'></script>" + "<script type='text/javascript'>function showWarn(flag){showPage(flag);}</script>"
				+ "</body></html>");
		return sBuffer.toString();
	}

	/**
	 * A missing or empty count counts as 0, and the result is saved to the field. With PgeSize 15:
	 * 31 gives 2, plus 1 for the remainder, so 3; 30 gives 2; 15 gives 1; 10 and 0 fall below the
	 * size and give 1. Any parseable count yields at least 1.
	 */
	int getMaxPage()
	{
		String sysAlertMessage = FrmDBService.getConfigValue("SYS_ALERT_MESSAGE");
		if (sysAlertMessage == null || "".equals(sysAlertMessage))
		{
			sysAlertMessage = "0";
		}
		int maxPage = Integer.parseInt(sysAlertMessage) / Integer.parseInt(PgeSize);
		if (Integer.parseInt(sysAlertMessage) % Integer.parseInt(PgeSize) != 0 && Integer.parseInt(sysAlertMessage) > Integer.parseInt(PgeSize))
		{
			maxPage++;
		}
		else if (Integer.parseInt(sysAlertMessage) < Integer.parseInt(PgeSize))
		{
			maxPage = 1;
		}
		this.maxPage = maxPage;
		return maxPage;
	}

	/**
	 * Each branch casts obj to JsonObject and runs it through FrmTaskDealFlow.dealFlow. Codes
	 * matched by no branch are ignored.
	 */
	@Override
	public void refresh(int what, final Object obj)
	{
		// 196610 is the page list reply. Only successful replies reach deal(); business errors hide
		// the loading indicators and show the returned message.
		if (what == 196610)
		{
			new FrmTaskDealFlow((BaseActivity) getActivity(), (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation()
			{

				@Override
				public void deal()
				{
					// Posting to the WebView runs the parse, page load and view updates on the UI
					// thread.
					webView.post(new Runnable()
					{

						@Override
						public void run()
						{
							data = notificationAction.getAlertMsgDic((JsonObject) obj);
							// An empty page stops here and shows the empty status, leaving the
							// previous HTML and the stored first guid unchanged.
							if (data.size() == 0)
							{
								hideLoading();
								hideProgress();
								showStatus(R.drawable.ico_message_bubble, "暂无消息提醒");
								return;
							}
							if (currentPage == 1)
							{
								// 第一页获取数据后更新当前显示的首条消息的
								// guid
								FrmDBService.setConfigValue("Notificaton_First_Guid", data.get(0).InfoGuid);
							}
							String contentString = getHtmlContent(data);
							webView.loadDataWithBaseURL(null, contentString, "text/html", "utf-8", null);
							// 新载入的页面处于普通模式
							isWarn = false;
							hideLoading();
							hideProgress();
						}
					});

				}
			}, new FrmTaskDealFlow.BusinessErrorOperation()
			{

				@Override
				public void deal(final String message)
				{
					webView.post(new Runnable()
					{

						@Override
						public void run()
						{
							hideLoading();
							hideProgress();
							ToastUtil.toastShort(getContext(), message);
						}
					});
				}
			}, new FrmTaskDealFlow.NetErrorOperation()
			{

				@Override
				public void deal()
				{
					ToastUtil.toastShort(getContext(), "网络请求超时");
				}
			}, new FrmTaskDealFlow.ServerErrorOperation()
			{

				@Override
				public void deal()
				{
					ToastUtil.toastShort(getContext(), "服务器请求失败");
				}
			}).dealFlow();

		}
		else if (what == 196611)
		{
			// After a no-remind request succeeds, the stored count drops by noRemindCount, floored
			// at 0: 20 minus 3 gives 17, and 2 minus 3 gives 0. Tab 0's badge is then updated and
			// page 1 is requested again.
			new FrmTaskDealFlow((BaseActivity) getActivity(), (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation()
			{

				@Override
				public void deal()
				{
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							int sysAlertMessage = Integer.parseInt(FrmDBService.getConfigValue("SYS_ALERT_MESSAGE")) - noRemindCount;
							sysAlertMessage = (sysAlertMessage < 0) ? 0 : sysAlertMessage;
							FrmDBService.setConfigValue("SYS_ALERT_MESSAGE", String.valueOf(sysAlertMessage));
							FrmMainTabbarFragment.mainTabbarFragment.changeTips(0, String.valueOf(sysAlertMessage));
						}
					});
					// 当前选中页
					currentPage = 1;
					// Resetting to page 1 makes the following list reply rewrite
					// Notificaton_First_Guid as well.
					notificationAction.getAlertMsgList(PgeSize, String.valueOf(currentPage));
				}
			}, null, new FrmTaskDealFlow.NetErrorOperation()
			{

				@Override
				public void deal()
				{
					ToastUtil.toastShort(getContext(), "网络请求超时");
				}
			}, new FrmTaskDealFlow.ServerErrorOperation()
			{

				@Override
				public void deal()
				{
					ToastUtil.toastShort(getContext(), "服务器请求失败");
				}
			}).dealFlow();
		}
		else if (what == 196609)
		{
			// Stores the server count under SYS_ALERT_MESSAGE, which getMaxPage and the no-remind
			// branch read, and shows it on tab 0's badge.
			new FrmTaskDealFlow((BaseActivity) getActivity(), (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation()
			{

				@Override
				public void deal()
				{
					String SystemMessageNum = (((JsonObject) obj).getAsJsonObject("UserArea").getAsJsonObject("SysAlertNum")).get("SystemMessageNum").getAsString();
					FrmDBService.setConfigValue("SYS_ALERT_MESSAGE", SystemMessageNum);
					// 跟新未读消息数
					FrmMainTabbarFragment.mainTabbarFragment.changeTips(0, SystemMessageNum);
				}
			}, null, new FrmTaskDealFlow.NetErrorOperation()
			{

				@Override
				public void deal()
				{
					ToastUtil.toastShort(getContext(), "网络请求超时");
				}
			}, new FrmTaskDealFlow.ServerErrorOperation()
			{

				@Override
				public void deal()
				{
					ToastUtil.toastShort(getContext(), "服务器请求失败");
				}
			}).dealFlow();
		}
		else if (what == 196612)
		{
			// Compares the first InfoGuid of the update check with the one saved at the last
			// page-1 load. A mismatch, or no saved guid, reloads page 1. An empty reply changes
			// nothing.
			new FrmTaskDealFlow((BaseActivity) getActivity(), (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation()
			{

				@Override
				public void deal()
				{
					ArrayList<MOAMessageInfoModel> newData = notificationAction.getAlertMsgDic((JsonObject) obj);
					if (newData == null || newData.size() <= 0)
					{
						return;
					}
					MOAMessageInfoModel firstData = newData.get(0);
					String firstMessageGuid = FrmDBService.getConfigValue("Notificaton_First_Guid");
					if (!(firstData.InfoGuid).equals(firstMessageGuid))
					{
						// 首条消息有变化
						// 刷新第一页
						currentPage = 1;
						notificationAction.getAlertMsgList(PgeSize, String.valueOf(currentPage));
					}
				}
			}, null, new FrmTaskDealFlow.NetErrorOperation()
			{

				@Override
				public void deal()
				{
					ToastUtil.toastShort(getContext(), "网络请求超时");
				}
			}, new FrmTaskDealFlow.ServerErrorOperation()
			{

				@Override
				public void deal()
				{
					ToastUtil.toastShort(getContext(), "服务器请求失败");
				}
			}).dealFlow();
		}
	}
}
