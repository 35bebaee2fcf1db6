/*
 * Shows one contact's details and acts on them. The contact is a map taken from the intent's
 * "userMap" extra, or looked up by the "userguid" extra when that extra is absent. onCreate wires
 * every button to this activity before initData copies the map's fields into the views. onClick
 * then uses those views and the map to dial a number, open a system mail chooser, start the in-app
 * mail composer, or open an IM chat. The call buttons dial the text already shown in their views,
 * so the number filtering done in initData is what gets dialed.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.R;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class MOAContactsDetailActivity extends MOABaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.moa_contact_detail_header_backbtn)
	ImageButton backBtn;

	@InjectView(R.id.moa_contact_detail_header_collection)
	LinearLayout collectionView;

	@InjectView(R.id.moa_contact_detail_header_micro_message)
	LinearLayout microMessageView;

	@InjectView(R.id.moa_contact_detail_header_oa_mail)
	LinearLayout oaMailView;

	@InjectView(R.id.moa_contact_detail_header_headImageView)
	RoundedImageView headIv;

	@InjectView(R.id.moa_contact_detail_header_name)
	TextView nameTv;

	@InjectView(R.id.moa_contact_detail_deptname)
	TextView deptTv;

	@InjectView(R.id.moa_contact_detail_title)
	TextView titleTv;

	@InjectView(R.id.moa_contact_detail_sex)
	TextView sexTv;

	@InjectView(R.id.moa_contact_detail_moible_call)
	RelativeLayout moibleCallBtn;
	@InjectView(R.id.moa_contact_detail_moible)
	TextView moibleTv;

	@InjectView(R.id.moa_contact_detail_work_call)
	RelativeLayout officeCallBtn;

	@InjectView(R.id.moa_contact_detail_office_shortNo)
	TextView officeShortNoTv;
	@InjectView(R.id.moa_contact_detail_homephone_call)
	RelativeLayout homePhoneCallBtn;
	@InjectView(R.id.moa_contact_detail_home_phone)
	TextView homePhoneTv;
	@InjectView(R.id.moa_contact_detail_mail_call)
	RelativeLayout mailBtn;
	@InjectView(R.id.moa_contact_detail_mail)
	TextView mailTv;
	ImageLoader imageLoader;

	HashMap<String, Object> userMap;
	MOAContactAction contactAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		imageLoader = ImageLoader.getInstance();
		// The title and fullscreen window features are requested before super.onCreate and
		// setLayout, because Android rejects window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 得到当前窗体
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setLayout(R.layout.moa_contact_detail);

		getNbBar().hide();

		contactAction = new MOAContactAction(this);

		// The passed map takes priority, and the database lookup by "userguid" runs only when no
		// map was supplied. The result must hold every key initData reads, each with a non-null
		// value.
		userMap = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"userMap");
		if (userMap == null) {
			String userguid = getIntent().getStringExtra("userguid");
			userMap = contactAction.getUserDetailByGuid(userguid);
		}

		backBtn.setOnClickListener(this);
		collectionView.setOnClickListener(this);
		microMessageView.setOnClickListener(this);
		oaMailView.setOnClickListener(this);
		moibleCallBtn.setOnClickListener(this);
		officeCallBtn.setOnClickListener(this);
		homePhoneCallBtn.setOnClickListener(this);
		mailBtn.setOnClickListener(this);

		collectionView.setVisibility(View.GONE);// 默认隐藏收藏按钮

		initData();
	}

	void initData() {
		// The photo URL is built from the contact's UserGuid and loaded asynchronously into the
		// round head image.
		String userimgurl = MOACommonAction.getRealPhotoUrl(userMap.get(
				"UserGuid").toString());

		imageLoader
				.displayImage(userimgurl, headIv,
						MOACommonAction.getImageLoaderOptions());

		nameTv.setText(userMap.get("DisplayName").toString());
		// The map stores only the department's OUGuid, so the readable department name is looked
		// up through the contact action.
		deptTv.setText(contactAction.getOuNameByOuGuid(userMap.get("OUGuid")
				.toString()));
		titleTv.setText(userMap.get("Title").toString());
		sexTv.setText(userMap.get("Sex").toString());

		// The stored numbers are filtered with getNumberOnly before display. The call buttons
		// later read these views, so they dial the filtered text, not the raw map values.
		moibleTv.setText(StringHelp.getNumberOnly(userMap.get("Mobile")
				.toString()));
		officeShortNoTv.setText(StringHelp.getNumberOnly(userMap.get(
				"TelephoneOffice").toString()));
		homePhoneTv.setText(StringHelp.getNumberOnly(userMap.get(
				"TelephoneHome").toString()));
		mailTv.setText(userMap.get("Email").toString());
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == collectionView) {
			// The favourite button is hidden in onCreate, so this branch only shows a toast.
			ToastUtil.toastShort(this, "收藏");
		} else if (v == oaMailView) {
			// The contact is placed in the model's sender fields and handed to the mail editor as
			// "detailInfo". The editor is opened with the title "写邮件" (write mail).
			MOAEmailDetailModel info = new MOAEmailDetailModel();
			info.FROMDISPNAME = userMap.get("DisplayName").toString();
			info.FromUserGuid = userMap.get("UserGuid").toString();
			Intent intent1 = new Intent(getContext(), MOAMailEditActivity.class);
			intent1.putExtra("viewtitle", "写邮件");
			intent1.putExtra("detailInfo", info);
			startActivity(intent1);
		} else if (v == moibleCallBtn) {
			callPhoneNo(moibleTv.getText().toString());
		} else if (v == officeCallBtn) {
			callPhoneNo(officeShortNoTv.getText().toString());
		} else if (v == homePhoneCallBtn) {
			callPhoneNo(homePhoneTv.getText().toString());
		} else if (v == mailBtn) {
			sendSysEmail(userMap.get("Email").toString());
		} else if (v == microMessageView) {// IM
			// A negative needWXX() value means the chat feature is switched off, and the user only
			// gets a toast.
			if (MOABaseInfo.needWXX() < 0) {
				EpointToast.showShort(getActivity(), "功能未开放!");
			} else {
				// If a "from" extra was passed, this screen closes instead of opening another
				// chat.
				String from = getIntent().getStringExtra("from");
				if (!TextUtils.isEmpty(from)) {
					finish();
				} else {
					// The contact's IM sequence id is resolved from its UserGuid. An empty result
					// stops here with a "数据异常" (data error) toast.
					String sequenceId = ImDBFrameUtil
							.getSequenceIdByGuid(userMap.get("UserGuid").toString());
					if(TextUtils.isEmpty(sequenceId)){
						EpointToast.showShort(getActivity(), "数据异常!");
					}else{
						//判断是否是同一个人
						String currentSeqId = FrmDBService.getConfigValue("MOAConfigKeys_SequenceId");
						// The resolved id is compared with the logged-in user's id from config, so
						// nobody can open a chat with themselves.
						if(sequenceId.equals(currentSeqId)){
							EpointToast.showShort(getActivity(), "您无法与自己聊天!");
						}else{
							Intent intent = new Intent(getActivity(),IMChattingActivity.class);
							intent.putExtra("fromSequenceId", sequenceId);
							intent.putExtra("fromName", userMap.get("DisplayName").toString());
							// The chat is opened with type "0", the contact's sequence id and the
							// contact's display name.
							intent.putExtra("type", "0");
							startActivity(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * A null or empty number is ignored, so a contact with no number makes its call button do
	 * nothing.
	 */
	private void callPhoneNo(String phoneNo) {
		if (phoneNo == null || "".equals(phoneNo)) {
			return;
		}
		PhoneUtil.Call(this, phoneNo);
	}

	/**
	 * A null or empty address returns without starting anything. Otherwise an ACTION_SEND
	 * text/plain intent is sent, with the address in the EXTRA_EMAIL array, through a chooser so
	 * the user picks the mail app.
	 */
	private void sendSysEmail(String mail) {
		if (mail == null || "".equals(mail)) {
			return;
		}
		//1.创建一个打开邮箱的intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		//2.设置intent要打开邮箱文件的类型
		intent.setType("text/plain");
		//3.设置intent要打开邮箱的地址
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
		//4.打开窗口的标题名称
		startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
	}
}
