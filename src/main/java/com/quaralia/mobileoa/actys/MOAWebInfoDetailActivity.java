/*
 * Shows one info item's detail page in a WebView, with buttons for attachments, favourites and
 * feedback. Loading runs as a chain of tasks whose results all arrive in refresh. First comes the
 * favourite check, and whatever its outcome the detail request follows. The detail result sets the
 * attachment badge and then, by its infoProperty, either loads a link, stops, or requests the
 * feedback list. The feedback result fills the two HTML templates through
 * MOAWebInfoAction.getLoadHtml and shows the font button. That button flips fontState and
 * re-renders from the stored detailInfo and feedBackList. Results of the favourite and feedback
 * screens come back through onActivityResult.
 */
package com.quaralia.mobileoa.actys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.mobileoa.action.MOAWebInfoAction;
import com.quaralia.mobileoa.model.MOAFavMoedl;
import com.quaralia.mobileoa.model.MOAWebInfoDetailModel;
import com.quaralia.mobileoa.model.MOAWebInfoFeedBackModel;
import com.quaralia.mobileoa.model.MOAWebInfolAttachModel;
import com.quaralia.mobileoa.task.MOACollectChecTask;
import com.quaralia.mobileoa.task.MOACollectDeleteTask;
import com.quaralia.mobileoa.task.MOAWebInfoGetDetailTask;
import com.quaralia.mobileoa.task.MOAWebInfoGetFeedBackTask;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息公开详情
 *
 */
public class MOAWebInfoDetailActivity extends MOABaseActivity implements
        BaseTask.BaseTaskCallBack {

    /**
     * The fields below are bound to views by the InjectView annotations, so they are only usable
     * after setLayout has inflated the layout.
     */
    @InjectView(R.id.mail_detail_webview)
    WebView wvDetail;
    @InjectView(R.id.ivLeft)
    ImageView ivAttach;
    @InjectView(R.id.ivMiddle)
    ImageView ivCollect;
    @InjectView(R.id.ivRight)
    ImageView ivFeedBack;
    @InjectView(R.id.tvTips)
    TextView tvAttachTips;

    /**
     * This stays null until the detail request succeeds. onNBRight checks it before re-rendering.
     */
    private MOAWebInfoDetailModel detailInfo;
    /**
     * This is set only by the feedback result. A link or attach item never requests feedback, so
     * it can stay null for those items.
     */
    private List<MOAWebInfoFeedBackModel> feedBackList;

    /**
     * These IDs route each task result to its branch in refresh. ID 1 has its own error handling,
     * and the others share one switch.
     */
    private final int GetHasCollectTask_ID = 1, DeleteCollectTask_ID = 2,
            GetWebInfoDetailTask_ID = 3, GetWebInfoFeedBackTask_ID = 4;
    private final int AddFavRequestCode = 5, FeedBackRequestCode = 6;

    /**
     * "0" and "1" are the two font states onNBRight toggles between. The value is passed on to
     * getLoadHtml each time the page is built.
     */
    private String fontState = "0";

    private String infoGuid;

    /**
     * This is the page template, with six %s slots, filled by getLoadHtml. The second stylesheet
     * link takes its file name from a slot, and the nofind script swaps a broken image for a
     * bundled one.
     */
    private String contentHtml = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\"><meta name=\"renderer\" content=\"webkit\"><meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\" /><title>邮件详情</title><link rel=\"stylesheet\" href=\"file:///android_asset/css/common.css\"><link rel=\"stylesheet\" href=\"file:///android_asset/css/%s\"><script type=\"text/javascript\" charset=\"utf-8\">function nofind(){var img=event.srcElement;img.src=\"file:///android_asset/reply-heads.jpg\";img.onerror=null;}</script></head><body><div class=\"mail-detail\" ><h5 style=\"font-weight:bold; padding-top:10px;padding-bottom:10px\">%s</h5><p class=\"reply-dep\">%s %s</P><hr style=\"margin-left:-10px;margin-right:-10px;\"/> %s</div><p>&nbsp</p><div class=\"reply\">%s</div></body></html>";
    /**
     * This is the template for one feedback entry, with five %s slots. Its onerror calls nofind
     * from the page template, so entries only work inside contentHtml.
     */
    private String feedBackItemHtml = "<section class=\"reply-block\"><img src=\"%s\" onerror=\"nofind();\" alt=\"\" class=\"reply-heads\"><h5 class=\"reply-name\">%s</h5><p class=\"reply-dep\">%s</p><p class=\"reply-con\">%s</p><i class=\"reply-time\">%s</i></section>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_webinfodetail_layout);
        initViews();
        // The progress indicator shown here is hidden later, only by the branch of refresh that
        // ends the chain: link, attach or feedback.
        showProgress();
        initData();
    }

    private void initViews() {
        getNbBar().nbRight.setImageResource(R.drawable.img_font_big);
        ivFeedBack.setImageResource(R.drawable.moa_todo_sp);
        // JavaScript is enabled so the nofind handler in the page template can run.
        wvDetail.getSettings().setJavaScriptEnabled(true);
        wvDetail.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置优先缓存开
        wvDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    private void initData() {
        // The guid from the launching Intent is used by every task and by the favourite and
        // feedback screens.
        infoGuid = getIntent().getStringExtra("InfoGuid");
        // Only the favourite check starts here; the detail request is started from its result in
        // refresh.
        getHasCollectData();
    }

    @Override
    public void onNBRight() {
        // Any value other than "0" counts as the large state, so the toggle always lands on "0" or
        // "1". The icon shows the size a tap will switch to next.
        if ("0".equals(fontState)) {
            fontState = "1";
            getNbBar().nbRight.setImageResource(R.drawable.img_font_small);
        } else {
            fontState = "0";
            getNbBar().nbRight.setImageResource(R.drawable.img_font_big);
        }
        // Before the detail result arrives, a tap only changes the icon and state, and the new
        // state is used when the page is first built.
        if (detailInfo != null) {
            String html = MOAWebInfoAction.getLoadHtml(feedBackList, detailInfo,
                    feedBackItemHtml, contentHtml, fontState);
            wvDetail.loadDataWithBaseURL(null, html, "text/html", "utf-8",
                    null);
        }
    }

    private void getHasCollectData() {// 获取是否收藏
        MOACollectChecTask task = new MOACollectChecTask(
                GetHasCollectTask_ID, this);
        task.relationGuid = infoGuid;
        task.start();
    }

    private void getDetailData() {// 获取详细内容
        MOAWebInfoGetDetailTask task = new MOAWebInfoGetDetailTask(
                GetWebInfoDetailTask_ID, this);
        task.infoGuid = infoGuid;
        task.start();
    }

    private void getFeedBackData() {// 获取反馈列表
        MOAWebInfoGetFeedBackTask task = new MOAWebInfoGetFeedBackTask(
                GetWebInfoFeedBackTask_ID, this);
        task.infoGuid = infoGuid;
        task.start();
    }

    /**
     * The "2" flag and the request code let onActivityResult mark the item as collected when the
     * favourite screen returns RESULT_OK.
     */
    public void addFav(MOAFavMoedl moedl) {
        Intent intent = new Intent(this, MOACollectionActivity.class);
        intent.putExtra("fileinfo", moedl);
        intent.putExtra("flag", "2");
        startActivityForResult(intent, AddFavRequestCode);
    }

    @OnClick(R.id.ivMiddle)
    public void onClickIvCollect() {// 收藏处理
        // The tag holds the drawable ID that changeCollectState last set, so it is compared as a
        // string with each button drawable. For the unable drawable, neither branch matches and
        // the tap does nothing.
        if (ivCollect.getTag().toString().equals(R.drawable.moa_email_collected_btn + "")) {
            DialogUtil.showDialog(getContext(), "取消收藏", "确定取消收藏?", true,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete result comes back to refresh under DeleteCollectTask_ID,
                            // which switches the button to the not-collected state.
                            MOACollectDeleteTask task = new MOACollectDeleteTask(
                                    DeleteCollectTask_ID,
                                    MOAWebInfoDetailActivity.this);
                            task.relationGuid = infoGuid;
                            task.start();
                        }
                    }, null);
        } else if (ivCollect.getTag().toString().equals(R.drawable.moa_email_collect_btn + "")) {
            MOAFavMoedl favItem = new MOAFavMoedl();
            favItem.FavName = detailInfo.title;
            // "2" is the same favourite type that addFav passes as its flag.
            favItem.FavType = "2";
            favItem.RelationGuid = infoGuid;
            addFav(favItem);
        }
    }

    @OnClick(R.id.ivLeft)
    public void onClickAttachBtn() {// 跳转到附件列表
        // If there is no attachment list, or it is empty, the tap does nothing.
        if (detailInfo.attachList != null
                && detailInfo.attachList.size() > 0) {
            // 构造跳转数据
            List<Map<String, String>> listTransferBundle = new ArrayList<Map<String, String>>();
            // Each attachment becomes a string map under the keys the attachment-list screen
            // reads. The list is sent as Serializable, which works because ArrayList and HashMap
            // are both serializable.
            for (MOAWebInfolAttachModel attItem : detailInfo.attachList) {
                Map<String, String> mapTransferBundle = new HashMap<String, String>();
                mapTransferBundle.put("AttachFileName",
                        attItem.AttFileName);
                mapTransferBundle.put("AttachDownLoadUrl",
                        attItem.DownLoadUrl);
                mapTransferBundle.put("IsBigFile", attItem.isBigFile);
                mapTransferBundle.put("AttachFileSize",
                        attItem.AttachLength);
                listTransferBundle.add(mapTransferBundle);
            }
            Intent intent = new Intent(getActivity(),
                    MOAAttachListActivity.class);
            intent.putExtra("attachList", (Serializable) listTransferBundle);
            intent.putExtra("type", "CLASSITFY");
            startActivity(intent);
        }
    }

    @OnClick(R.id.ivRight)
    public void onClickFeedBack() {// 跳转到反馈页面
        Intent intent = new Intent(getContext(), MOAFeedBackActivity.class);
        intent.putExtra("guid", infoGuid);
        intent.putExtra("showNotice", false);

        // The caller's class name is passed along with the guid. showNotice is false for this
        // screen.
        intent.putExtra("fromClassName", this.getActivity()
                .getClass().getName());

        startActivityForResult(intent, FeedBackRequestCode);
    }

    @Override
    public void refresh(final int taskID, final Object obj) {
        // The favourite check is the only task with handlers for business, network and server
        // errors. Each outcome still calls getDetailData, so the page loads even when the check
        // fails. On failure the button is set to the unable state.
        if (taskID == GetHasCollectTask_ID) {
            new FrmTaskDealFlow(this, (JsonObject) obj,
                    new FrmTaskDealFlow.BusinessOperation() {

                        @Override
                        public void deal() {
                            getDetailData();
                            String hasCollect = "";
                            try {
                                // A missing UserArea or HasCollect field throws and is caught,
                                // leaving hasCollect empty, so the button is shown as unable.
                                hasCollect = ((JsonObject) ((JsonObject) obj).get("UserArea"))
                                        .get("HasCollect").getAsString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            changeCollectState(hasCollect);
                        }
                    },
                    new FrmTaskDealFlow.BusinessErrorOperation() {
                        @Override
                        public void deal(String code) {
                            getDetailData();
                            changeCollectState("");
                        }
                    }, new FrmTaskDealFlow.NetErrorOperation() {

                        @Override
                        public void deal() {
                            getDetailData();
                            changeCollectState("");
                        }
                    }, new FrmTaskDealFlow.ServerErrorOperation() {

                        @Override
                        public void deal() {
                            getDetailData();
                            changeCollectState("");
                        }
                    }).dealFlow();
        } else {
            // The other three tasks pass null for every error handler, so on a failed detail or
            // feedback request none of the progress-hiding branches run.
            new FrmTaskDealFlow(this, (JsonObject) obj,
                    new FrmTaskDealFlow.BusinessOperation() {

                        @Override
                        public void deal() {
                            switch (taskID) {
                                case DeleteCollectTask_ID:
                                    changeCollectState("0");
                                    EpointToast.showShort(getContext(), "已取消收藏！");
                                    break;
                                case GetWebInfoDetailTask_ID:
                                    detailInfo = MOAWebInfoAction
                                            .getWebInfoDetailInfo(obj);
                                    // A null detail result leaves the progress indicator up and
                                    // the feedback list unrequested.
                                    if (detailInfo != null) {
                                        // A null attachment list hides the badge and greys the
                                        // icon. A non-null list shows its size, so an empty list
                                        // shows "0".
                                        if (detailInfo.attachList == null) {
                                            tvAttachTips
                                                    .setVisibility(View.GONE);
                                            ivAttach.setImageResource(R.drawable.img_attach_grey);
                                        } else {
                                            tvAttachTips
                                                    .setVisibility(View.VISIBLE);
                                            tvAttachTips.setText(""
                                                    + detailInfo.attachList
                                                    .size());
                                        }
                                        // infoProperty is compared case-insensitively. A "link"
                                        // item loads its LinkUrl directly, and feedback is
                                        // disabled for both link and attach items.
                                        if ("link".equals(detailInfo.infoProperty
                                                .toLowerCase())) {
                                            hideProgress();
                                            wvDetail.loadUrl(detailInfo.LinkUrl);
                                            ivFeedBack.setImageResource(R.drawable.moa_todo_sp_grey);
                                            ivFeedBack.setEnabled(false);
                                        } else if ("attach".equals(detailInfo.infoProperty
                                                .toLowerCase())) {
                                            hideProgress();
                                            ivFeedBack.setImageResource(R.drawable.moa_todo_sp_grey);
                                            ivFeedBack.setEnabled(false);
                                        } else {
                                            // Any other property goes on to fetch feedback, and
                                            // that result builds the page.
                                            getFeedBackData();
                                        }
                                    }
                                    break;
                                case GetWebInfoFeedBackTask_ID:
                                    hideProgress();
                                    feedBackList = MOAWebInfoAction
                                            .getFeedBackList(obj);
                                    // The page is built only once both detailInfo and feedBackList
                                    // are set. The font button becomes visible only here, so link
                                    // and attach items never show it.
                                    String html = MOAWebInfoAction.getLoadHtml(
                                            feedBackList, detailInfo,
                                            feedBackItemHtml, contentHtml,
                                            fontState);
                                    wvDetail.loadDataWithBaseURL(null, html,
                                            "text/html", "utf-8", null);
                                    getNbBar().nbRight.setVisibility(View.VISIBLE);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }, null, null, null).dealFlow();
        }
    }

    private void changeCollectState(String flag) {// 处理收藏按钮
        // "1" means collected and "0" means not collected. Any other value, such as the empty
        // string used on errors, shows the unable drawable. The tag is set with the image because
        // onClickIvCollect reads the state from the tag.
        if ("1".equals(flag)) {
            ivCollect.setImageResource(R.drawable.moa_email_collected_btn);
            ivCollect.setTag(R.drawable.moa_email_collected_btn);

        } else if ("0".equals(flag)) {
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
        // After feedback is sent, the feedback list is fetched again, so the page is rebuilt with
        // the new entry through the feedback branch of refresh.
        if (requestCode == FeedBackRequestCode && resultCode == RESULT_OK) {
            getFeedBackData();
            EpointToast.showShort(getContext(), "反馈成功！");
        }
        // Only a RESULT_OK from the favourite screen marks the item as collected. Cancelling
        // leaves the button as it was.
        if (requestCode == AddFavRequestCode && resultCode == RESULT_OK) {
            changeCollectState("1");
            EpointToast.showShort(getContext(), "收藏成功！");
        }
    }

}
