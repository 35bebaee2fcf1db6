/*
 * Runs one chat conversation screen: it loads stored messages page by page into mDataArrays, shows
 * them through IMChatMsgViewAdapter, and lets the user send text, photos, files and voice
 * recordings. The conversation's identity (fromSequenceId and type) comes from the launching
 * Intent in initData, which runs again from onNewIntent. Outgoing messages go through updateUI,
 * which saves them to the local DB and appends them, and are then sent with IMChatSendMsgAction or
 * uploaded with IMChatAction.uploadFile. Broadcasts arrive in receiveMessageAction, which patches
 * send state, progress, file state or the title. The shared handler runs panel toggles, the
 * recording timer and resend requests on the main thread.
 */
package com.quaralia.mobileim.actys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileim.action.IMChatSendMsgAction;
import com.quaralia.mobileim.action.IM_CONSTANT;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.action.UIReceiveAction;
import com.quaralia.mobileim.adapter.IMChatMsgViewAdapter;
import com.quaralia.mobileim.commonview.IMEmoteInputView;
import com.quaralia.mobileim.commonview.IMEmoticonsEditText;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.task.GetChatDataTask;
import com.quaralia.mobileim.utils.DateUtils;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileim.utils.PhotoUtils;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selectphotos.action.SelectPhotosAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, long-click and touch listener. It takes chat broadcasts through
 * UIReceiveAction and gets the login-status task result through BaseTaskCallBack.refresh.
 */
public class IMChattingActivity extends MOABaseActivity implements
		View.OnTouchListener, UIReceiveAction, View.OnLongClickListener, View.OnClickListener,
		BaseTask.BaseTaskCallBack {
	private SwipeRefreshLayout mSwipeLayout;
	private ListView mListView;
	private Button btnSetVoiceMode, btnMore, btnSend;
	private ImageView ivEmoji, btnTakephoto, btnImage, btnFile,btnAttachs;
	private LinearLayout llMore, llMoreBtns, llEmoji;
	private RelativeLayout recording_container;
	private TextView recording_warn;
	private ImageView ivMic;
	private View tvSpeak;
	private IMEmoticonsEditText etContent;
	/**
	 * Kept oldest first: load-more inserts at index 0 and uses that item's rowid as the cursor,
	 * while new messages are appended at the end.
	 */
	private List<IMChatMsgModel> mDataArrays;
	private IMChatMsgViewAdapter mAdapter;
	private String folderPath;// 录音与拍照文件临时存放地址
	/**
	 * Name of the latest camera capture; onActivityResult and the SendPhoto dialog rebuild its
	 * path as folderPath + cameraFileName.
	 */
	private String cameraFileName;
	/**
	 * Set for each recording in onLongClick; stopRecord either sends or deletes folderPath +
	 * voiceFileName.
	 */
	private String voiceFileName;
	private String fromSequenceId, fromName, type = "";
	private String mySequenceId;
	/**
	 * Y position at ACTION_DOWN on the speak button; a later move more than 20 px above it cancels
	 * the recording.
	 */
	private float pointY;

	private UIDataReceiver dataReceiver = new UIDataReceiver();
	private MediaRecorder mRecorder = null;
	/**
	 * Start time of the current recording in milliseconds; 0 means no recording, which stops the
	 * SendAudio tick loop and makes stopRecord treat the recording as too short.
	 */
	private long startRecordTime;
	/**
	 * True only from the long press that starts a recording until stopRecord; while false, touches
	 * on the speak button are not consumed.
	 */
	private boolean isStartRecord = false;
	/**
	 * Whole seconds of the last recording, consumed by sendFile and reset there to 0; a value of 1
	 * or more makes sendFile build a voice message instead of a file message.
	 */
	private int duration = 0;
	/**
	 * Built lazily in onNBRight and nulled in onNewIntent, so a new conversation gets the menu
	 * that matches its type.
	 */
	private EpointSideMenu popupWindow;
	/**
	 * Milliseconds between mic-level ticks before the 50-second countdown, which uses 1000 ms
	 * ticks instead.
	 */
	private int updateRecordDelay = 100;
	private IMChatSendMsgAction sendMsg;
	/**
	 * Serves as both the size of each loaded page and the load-more threshold: with fewer than 20
	 * messages in the list, a pull does not query older ones.
	 */
	private int pageSize = 20;
	
	/**
	 * Passed to getUserLoginStatus and matched in refresh to recognize that task's result.
	 */
	private int GetUserLoginStatus_TaskId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_chatting_activity);
		// Order matters: initEvent attaches listeners to the views that initViews finds, and
		// initData creates mDataArrays and the adapter that those listeners use later.
		initViews();
		initEvent();
		initData(getIntent());

	}

	private void initViews() {
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeLayout.setColorSchemeColors(Color.BLUE);
		mListView = (ListView) findViewById(R.id.lv);
		tvSpeak = findViewById(R.id.btn_press_to_speak);
		btnTakephoto = (ImageView) findViewById(R.id.btn_takephoto);
		btnImage = (ImageView) findViewById(R.id.btn_image);
		btnFile = (ImageView) findViewById(R.id.btn_file);
		btnAttachs = (ImageView)findViewById(R.id.btn_attach);
		recording_container = (RelativeLayout) findViewById(R.id.recording_container);
		ivMic = (ImageView) findViewById(R.id.mic_image);
		recording_warn = (TextView) findViewById(R.id.recording_warn);
		btnSend = (Button) findViewById(R.id.btn_send);
		etContent = (IMEmoticonsEditText) findViewById(R.id.et_sendmessage);
		etContent.setRelativeLayout((LinearLayout) findViewById(R.id.rl_bottom));
		((IMEmoteInputView) findViewById(R.id.vPager)).setEditText(etContent);
		btnSetVoiceMode = (Button) findViewById(R.id.btn_set_mode_voice);
		// The tags on btnSetVoiceMode, btnMore and ivEmoji hold a 0/1 toggle state that onClick,
		// showBottomLL and onTouch read and reset.
		btnSetVoiceMode.setTag(0);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setTag(0);
		ivEmoji = (ImageView) findViewById(R.id.iv_emoticons);
		ivEmoji.setTag(0);
		llMore = (LinearLayout) findViewById(R.id.more);
		llEmoji = (LinearLayout) findViewById(R.id.ll_face_container);
		llMoreBtns = (LinearLayout)findViewById(R.id.ll_btn_container);
	}

	private void initEvent() {
		btnSend.setOnClickListener(this);
		btnSetVoiceMode.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		ivEmoji.setOnClickListener(this);
		btnTakephoto.setOnClickListener(this);
		btnImage.setOnClickListener(this);
		btnFile.setOnClickListener(this);
		btnAttachs.setOnClickListener(this);
		tvSpeak.setOnLongClickListener(this);
		tvSpeak.setOnTouchListener(this);
		mListView.setOnTouchListener(this);
		etContent.setOnTouchListener(this);
		etContent.requestFocus();
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only one of the send and voice buttons is visible at a time: any text shows
				// send, and clearing the field, as sendText does, brings the voice button back.
				if (!TextUtils.isEmpty(s)) {
					btnSend.setVisibility(View.VISIBLE);
					btnSetVoiceMode.setVisibility(View.GONE);
				} else {
					btnSend.setVisibility(View.GONE);
					btnSetVoiceMode.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Moves the cursor to the end after every edit, including text inserted by the
				// emoticon pager.
				etContent.setSelection(etContent.getText().length());
			}
		});

		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Loads older history only when at least a full page is loaded. It passes the
				// rowid of the first item, for example "101" when the list holds rowids 101 to
				// 120. Otherwise it just stops the spinner.
				if (mDataArrays.size() >= pageSize) {
					getChatData(false,
							String.valueOf(mDataArrays.get(0).rowid));
				} else {
					mSwipeLayout.setRefreshing(false);
				}
			}
		});

		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		// This registration is undone in onDestroy.
		IMChatAction.registReceiveChatMsg(dataReceiver, getContext());
	}

	private void initData(Intent data) {
		folderPath = IMChatAction.getImCachePath();
		sendMsg = new IMChatSendMsgAction(this);

		// These extras are read on every call, including the call from onNewIntent, so the fields
		// always describe the current conversation.
		type = data.getStringExtra("type");
		fromSequenceId = data.getStringExtra("fromSequenceId");
		fromName = data.getStringExtra("fromName");
		mySequenceId = FrmDBService
				.getConfigValue("MOAConfigKeys_SequenceId");
		
		
		// IMConfigKeys_IsChatTo records the open conversation: the bare id for type "0", otherwise
		// id + "_" + type (id "42" with type "1" gives "42_1"). Only type "0" requests the login
		// status, which comes back through refresh.
		if("0".equals(type)){
			FrmDBService.setConfigValue(
					"IMConfigKeys_IsChatTo", fromSequenceId);
			//*******刷新用户状态******//
			IMChatAction.getUserLoginStatus(
					GetUserLoginStatus_TaskId, fromSequenceId, this);
		}else{
			FrmDBService.setConfigValue(
					"IMConfigKeys_IsChatTo", fromSequenceId + "_"
							+ type);
		}
		
		// Sets the first title without a status. For type "0" this takes refreshTitle's else
		// branch until a real state arrives.
		refreshTitle("");
		int screenHeight = IMChatAction.getScreenHeight(getActivity());
		// Creates a fresh list and adapter each time, so a conversation opened through onNewIntent
		// does not show the previous one's messages.
		mDataArrays = new ArrayList<IMChatMsgModel>();
		mAdapter = new IMChatMsgViewAdapter(this, mDataArrays, mySequenceId,
				handler, screenHeight, getNbBar().root);
		mListView.setAdapter(mAdapter);
		showLoading();
		// The first load uses an empty rowId with isRefresh true, so the result replaces the list.
		getChatData(true, "");
	}

	/**
	 * Runs GetChatDataTask for one page of pageSize messages. Its refreshHandler always hides the
	 * loading view and the swipe spinner; with isRefresh the page replaces the list, otherwise it
	 * is prepended as older history.
	 */
	private void getChatData(final boolean isRefresh, String rowId) {
		GetChatDataTask task = new GetChatDataTask();
		task.chatType = type;
		task.fromSequenceId = fromSequenceId;
		task.pageSize = pageSize;
		task.rowId = rowId;
		task.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				hideLoading();
				mSwipeLayout.setRefreshing(false);
				if (isRefresh) {
					mDataArrays.clear();
					mDataArrays.addAll((List<IMChatMsgModel>) obj);
					mAdapter.refresh();
					// Scrolls to the newest message, which is the last item.
					mListView.setSelection(mListView.getCount() - 1);
				} else {
					// 加载更多信息
					@SuppressWarnings("unchecked")
					List<IMChatMsgModel> data = (List<IMChatMsgModel>) obj;
					if (data.size() > 0) {
						// Transcript mode is off during the prepend so the adapter refresh does
						// not pull the list to the bottom. Example: with 20 loaded and 20 older
						// prepended, oldCount is 20, the count becomes 40, and the selection is 40
						// − 20 = 20, the message that was at the top before. Normal mode is
						// restored afterwards so new arrivals still scroll into view.
						mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						int oldCount = mDataArrays.size();

						mDataArrays.addAll(0, data);
						mAdapter.refresh();
						mListView.setSelection(mListView.getCount()
								- oldCount);
						mListView
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}
				}
			}
		};
		task.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Nulling the menu makes the next onNBRight build one for the new type; initData then
		// reloads the whole conversation.
		popupWindow = null;
		initData(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			sendText();

		} else if (v == btnSetVoiceMode) {
			// Tag 0 switches to voice input: it hides the keyboard and the bottom panel and resets
			// the emoji and more toggles. Tag 1 switches back to the text field.
			if ((Integer) v.getTag() == 0) {
				v.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn);
				v.setTag(1);
				IMChatAction.hideKeyBoard(getContext(), etContent);
				tvSpeak.setVisibility(View.VISIBLE);
				etContent.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
				ivEmoji.setTag(0);
				ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
				btnMore.setTag(0);
				btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
			} else {
				v.setTag(0);
				v.setBackgroundResource(R.drawable.im_chatting_setmode_voice_btn);
				tvSpeak.setVisibility(View.GONE);
				etContent.setVisibility(View.VISIBLE);
			}
		} else if (v == ivEmoji) {
			// Tag 1 closes the shared bottom panel. Tag 0 hides the keyboard and shows the emoji
			// panel 100 ms later through ShowBottomEmoji.
			if ((Integer) v.getTag() == 1) {
				v.setTag(0);
				ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
				llMore.setVisibility(View.GONE);

			} else {
				v.setTag(1);
				v.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn);
				IMChatAction.hideKeyBoard(getContext(), etContent);
				handler.sendEmptyMessageDelayed(ShowBottomEmoji, 100);
			}
		} else if (v == btnMore) {
			// Works like the emoji toggle, but shows the button row through ShowBottomMore.
			if ((Integer) v.getTag() == 1) {
				v.setTag(0);
				v.setBackgroundResource(R.drawable.im_type_select_btn);
				llMore.setVisibility(View.GONE);
			} else {
				v.setTag(1);
				v.setBackgroundResource(R.drawable.im_chatting_setmode_keyboard_btn);
				IMChatAction.hideKeyBoard(getContext(), etContent);
				handler.sendEmptyMessageDelayed(ShowBottomMore, 100);
			}

		} else if (v == btnTakephoto) {
			// The name is kept in cameraFileName so onActivityResult can find the capture after
			// the camera returns.
			cameraFileName = DateUtils.getDateNum() + ".jpg";
			PhotoUtils.takePicture(getActivity(), folderPath + cameraFileName);

		} else if (v == btnImage) {
			PhotoUtils.selectPhoto(getActivity());

		} else if (v == btnFile) {
			// The file chooser and the attachment manager share ChooseFile_RC; onActivityResult
			// reads a "path" extra from either result.
			startActivityForResult(new Intent(this, IMFileChooseActivity.class),
					ChooseFile_RC);
		}
		else if (v == btnAttachs) {
			Intent intent = new Intent(this, MOADownloadAttachManagerActivity.class);
			intent.putExtra("from", IMChattingActivity.class.getName());
			startActivityForResult(intent,
					ChooseFile_RC);
		}
	}

	/**
	 * Handler message codes; together with SendPhoto, SendAudio and the codes further down they
	 * take the values 1 to 8, and must stay distinct for the handler's switch.
	 */
	private final static int ShowBottomMore = 6;
	private final static int ShowBottomEmoji = 5;

	/**
	 * llMore holds both the emoji pager and the button row. This shows one of them, resets the
	 * other's toggle and leaves voice mode, because the panel goes with the text field.
	 */
	private void showBottomLL(boolean isEmoji) {
		if (isEmoji) {
			btnMore.setTag(0);
			btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
			llMoreBtns.setVisibility(View.GONE);
			llEmoji.setVisibility(View.VISIBLE);
		}else{
			ivEmoji.setTag(0);
			ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
			llMoreBtns.setVisibility(View.VISIBLE);
			llEmoji.setVisibility(View.GONE);
		}
		btnSetVoiceMode
				.setBackgroundResource(R.drawable.im_chatting_setmode_voice_btn);
		btnSetVoiceMode.setTag(0);
		tvSpeak.setVisibility(View.GONE);
		etContent.setVisibility(View.VISIBLE);
		llMore.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		IMChatAction.hideKeyBoard(getContext(), etContent);
		// The menu is built once per conversation, from the type current at that time.
		if (popupWindow == null) {
			String[] text;
			int[] imageResourceArr;
			// The order of labels and icons decides what each index means in iconClick.
			if ("0".equals(type)) {
				text = new String[] { "查看记录", "删除记录" };
				imageResourceArr = new int[] { R.drawable.img_im_recordsearch,
						R.drawable.img_im_clearrecent };

			} else {
				String type0 = "群成员";
				// Non-"0" types get a member-list entry first, with a different label for type "1"
				// than for any other type.
				if ("1".equals(type)) {
					type0 = "群成员";
				} else {
					type0 = "讨论组成员";
				}
				text = new String[] { type0, "查看记录", "删除记录" };
				imageResourceArr = new int[] { R.drawable.img_im_person,
						R.drawable.img_im_recordsearch,
						R.drawable.img_im_clearrecent };

			}
			popupWindow = new EpointSideMenu(getActivity(), getNbBar().nbRight,
					text, imageResourceArr, new IconClickListener() {

						@Override
						public void iconClick(int arg1) {
							// Index mapping: type "0" has two items (0 opens the record view, 1
							// deletes); other types have three (0 members, 1 record view, 2
							// delete). Delete removes the conversation's rows from the DB and
							// clears the list in memory.
							if (arg1 == 2 || ("0".equals(type) && arg1 == 1)) {
								ImDBFrameUtil.deleteChatData(fromSequenceId,
										type);
								mDataArrays.clear();
								mAdapter.refresh();
							} else if (arg1 == 0 && !("0".equals(type))) {
								Intent i = new Intent(getContext(),
										IMGroupsMemberActivity.class);
								i.putExtra("groupId", fromSequenceId);
								i.putExtra("type", type);
								startActivity(i);

							} else if ((arg1 == 0 && "0".equals(type))
									|| (arg1 == 1 && !("0".equals(type)))) {
								Intent i = new Intent(getContext(),
										IMChatRecordActivity.class);
								i.putExtra("fromSequenceId", fromSequenceId);
								i.putExtra("fromName", fromName);
								i.putExtra("type", type);
								startActivity(i);
							}

						}
					});

		}
		popupWindow.showOrDismiss();
	}

	private final static int ChooseFile_RC = 1003;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// The 4098 branch checks the file the camera request wrote. The 4097 branch turns the
		// returned content Uri into a file path through the MediaStore DATA column.
		switch (requestCode) {
		case 4098:
			File file = new File(folderPath + cameraFileName);
			// Sending is deferred to the SendPhoto handler case, which asks whether to send the
			// original or a compressed copy.
			if (resultCode == RESULT_OK && cameraFileName != null
					&& file.exists() && file.canRead()) {
				// 发送图片
				Message msg = handler.obtainMessage();
				msg.what = SendPhoto;
				handler.sendMessage(msg);
			}
			// A capture that exists but cannot be read is deleted.
			if (file.exists() && !file.canRead()) {
				file.delete();
			}
			break;
		case 4097:
			if (resultCode == RESULT_OK) {
				if (data == null || data.getData() == null) {
					return;
				}

				Uri selectedImageUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri,
						filePathColumn, null, null, null);
				// The query can return null; otherwise the column index, row count and moveToFirst
				// are all checked before reading, and the cursor is closed afterwards.
				if (cursor == null) {
					break;
				}
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex >= 0 && cursor.getCount() > 0 && cursor.moveToFirst()) {
					// Link to the image
					final String imageFilePath = cursor.getString(columnIndex);
					if (imageFilePath != null && new File(imageFilePath).exists()) {
						sendPhoto(imageFilePath);
					} else {
						EpointToast.showShort(getContext(),
								"您选择的图片不存在");
					}
				}
				cursor.close();
			}
			break;
		case ChooseFile_RC:
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("path");
				File filechoose = new File(filePath);
				if (filechoose.exists()) {
					sendFile(filechoose);
				} else {
					EpointToast.showShort(getContext(), "您选择的文件不存在");
				}

			}
			break;
		default:
			break;
		}
	}

	private final static int SendPhoto = 3;

	private void sendText() {
		String text = etContent.getText().toString().trim();

		if (text.length() > 0) {
			IMChatMsgModel entity = IMChatAction.getMsgModel(mySequenceId,
					fromSequenceId, type);
			// The trimmed text passes through replaceText for the image, file and record protocol
			// markers before it is stored as the content.
			String content = IMChatAction.replaceText(text, IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE);
			content = IMChatAction.replaceText(content,
					IM_CONSTANT.JESONPRO.PROTOCOL_FILE);
			content = IMChatAction.replaceText(content,
					IM_CONSTANT.JESONPRO.PROTOCOL_RECORD);
			entity.content = content;
			entity.msgtype = "0";

			// Clearing the field fires the TextWatcher, which swaps the send button back to the
			// voice button.
			etContent.setText("");
			// The message is saved and shown before sending so it appears at once; the second
			// argument to sendChatMsg is 0 for text and 1 for photos and files in this class.
			updateUI(entity);
			sendMsg.sendChatMsg(entity, 0);

		} else {
			EpointToast.showShort(IMChattingActivity.this, "不能发送空白消息");
		}
	}

	/**
	 * Photos use msgtype "0", the same as text, so the LoadSendStatus handler tells them apart by
	 * the PROTOCOL_IMAGE and PROTOCOL_IMAGE_ markers around the path.
	 */
	private void sendPhoto(String fileName) {
		IMChatMsgModel entity = IMChatAction.getMsgModel(mySequenceId,
				fromSequenceId, type);
		entity.msgtype = "0";
		entity.content = IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE + fileName
				+ IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE_;
		updateUI(entity);
		sendMsg.sendChatMsg(entity, 1);
	}

	private void sendFile(File file) {
		String mFileName = file.getAbsolutePath();
		IMChatMsgModel entity = IMChatAction.getMsgModel(mySequenceId,
				fromSequenceId, type);
		// Example: after a 3-second recording, duration becomes "3" and the record markers are
		// used; with duration 0 it becomes "", and the file markers are used, or the group-file
		// ones when type is not "0".
		entity.msgtype = "1";
		entity.duration = duration < 1 ? "" : (duration + "");
		// Resetting duration here keeps a later file pick from being sent as a voice message.
		duration = 0;
		entity.filesize = file.length() + "";
		if (TextUtils.isEmpty(entity.duration)) {
			if ("0".equals(type)) {
				entity.content = IM_CONSTANT.JESONPRO.PROTOCOL_FILE + mFileName
						+ IM_CONSTANT.JESONPRO.PROTOCOL_FILE_;
			} else {
				entity.content = IM_CONSTANT.JESONPRO.PROTOCOL_GROUP_FILE + mFileName
						+ IM_CONSTANT.JESONPRO.PROTOCOL_GROUP_FILE_;
			}

		} else {
			entity.content = IM_CONSTANT.JESONPRO.PROTOCOL_RECORD + mFileName
					+ IM_CONSTANT.JESONPRO.PROTOCOL_RECORD_;
		}
		// Without a connection the message is marked issend "0" and not uploaded, but it is still
		// saved and shown by updateUI.
		boolean isConncect = FrmMqttService.isConncet();
		if (!isConncect) {
			// 未连接时将消息标记为发送失败
			entity.issend = "0";
		} else {
			// 上传文件
			IMChatAction.uploadFile(entity, mySequenceId, getContext(), type);
		}
		updateUI(entity);
	}

	/**
	 * Saves the message to the DB, appends it to the end of the list and scrolls to it.
	 */
	private void updateUI(IMChatMsgModel entity) {
		ImDBFrameUtil.saveImessage(entity);
		mDataArrays.add(entity);
		mAdapter.refresh();
		mListView.setSelection(mListView.getCount() - 1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == tvSpeak) {
			// Speak-button touches are consumed only while a recording is running.
			if (!isStartRecord)
				return false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pointY = event.getY();// 按下记录当前Y坐标
			}
			// Lifting the finger ends the recording, and stopRecord sends it if it is long enough.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				stopRecord();
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (pointY - event.getY() > 20) {// 上滑取消发送

					// The cancel path stops the recorder here and clears isStartRecord, so
					// stopRecord deletes the file instead of sending it. MediaRecorder.stop throws
					// RuntimeException when nothing was captured, so that exception is caught.
					if (mRecorder != null) {
						try {
							mRecorder.stop();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
					isStartRecord = false;
					stopRecord();
					return false;
				}
			}

			return true;

		} else if (v == mListView) {
			// Touching the message list hides the keyboard and closes the bottom panel, resetting
			// both toggles.
			IMChatAction.hideKeyBoard(getContext(), etContent);
			llMore.setVisibility(View.GONE);
			btnMore.setTag(0);
			btnMore.setBackgroundResource(R.drawable.im_type_select_btn);
			ivEmoji.setTag(0);
			ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
		} else if (v == etContent) {
			// Touching the text field closes the panel so it does not sit under the keyboard.
			llMore.setVisibility(View.GONE);
			ivEmoji.setTag(0);
			ivEmoji.setBackgroundResource(R.drawable.im_emoj_select_btn);
			btnMore.setTag(0);
			btnMore.setBackgroundResource(R.drawable.im_type_select_btn);

		}
		// Returns false so the normal scrolling and focus handling still run.
		return false;
	}

	private final static int SendAudio = 4;
	/**
	 * Runs on the main thread and is shared with the adapter. onDestroy clears its queue.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Resends an item: image messages are uploaded again when issend is "2" or re-sent
			// when it is "0", text is re-sent, and msgtype "1" is uploaded. The item's issend is
			// then cleared and its visible row redrawn.
			case LoadSendStatus:
				IMChatMsgModel entity = (IMChatMsgModel) msg.obj;
				int index = mDataArrays.indexOf(entity);
				if (entity.msgtype.equals("0")) {
					if (entity.content.startsWith(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE)
							&& entity.content.endsWith(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE_)) {
						if ("2".equals(entity.issend)) {
							// 上传文件
							IMChatAction.uploadFile(entity, mySequenceId,
									getContext(), type);
						} else if ("0".equals(entity.issend)) {
							// 发送图片消息
							sendMsg.sendChatMsg(entity, 1);
						}
					} else {
						// 发送文本消息
						sendMsg.sendChatMsg(entity, 0);
					}
				} else if (entity.msgtype.equals("1")) {
					// 上传文件
					IMChatAction.uploadFile(entity, mySequenceId, getContext(),
							type);
				}
				mDataArrays.get(index).issend = "";
				// Converts the list index to a child index. For example, item 15 with the first
				// visible position at 10 is child 5.
				int currentIndex = index
						- mListView.getFirstVisiblePosition();
				View view = mListView.getChildAt(currentIndex);
				mAdapter.updateSendStatus(view, "");
				mAdapter.refresh();
				break;
			case DeleteMessage:
				// The message is removed from the list in memory only.
				IMChatMsgModel entity1 = (IMChatMsgModel) msg.obj;
				// 删除消息
				mDataArrays.remove(entity1);
				mAdapter.refresh();
				break;
			case SendText:
				IMChatMsgModel entity2 = (IMChatMsgModel) msg.obj;
				// The message is shown only if its receiver is this conversation; otherwise it is
				// just saved. Either way it is sent.
				if (entity2.receiver_userid.equals(fromSequenceId)) {
					updateUI(entity2);
				} else {
					ImDBFrameUtil.saveImessage(entity2);
				}
				// 发送文本消息
				sendMsg.sendChatMsg(entity2, 0);
				break;
			case SendFile: // 发送文件消息
				IMChatMsgModel entity3 = (IMChatMsgModel) msg.obj;
				if (entity3.receiver_userid.equals(fromSequenceId)) {
					updateUI(entity3);
				} else {
					ImDBFrameUtil.saveImessage(entity3);
				}
				sendMsg.sendChatMsg(entity3, 1);
				break;
			case SendPhoto:
				// 发送图片
				AlertUtil.showAlertMenu(getActivity(), "发送图片",
						new String[] { "发送原图", "发送压缩图片", "取消" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								switch (arg1) {
								case 0:
									// 发送原图
									sendPhoto(folderPath + cameraFileName);
									break;
								case 1:
									// 发送压缩图片
									Bitmap bitmap = PhotoUtils
											.getBitmapFromFile(folderPath
													+ cameraFileName, 800);
									if (bitmap != null) {
										PhotoUtils.savePhotoToSDCard(
												bitmap, folderPath
														+ cameraFileName,
												200);
									}
									sendPhoto(folderPath + cameraFileName);
									if (bitmap != null
											&& bitmap.isRecycled() == false)
										bitmap.recycle();
									break;
								case 2:
									// Cancelling deletes the capture.
									File file = new File(folderPath
											+ cameraFileName);
									if (file.exists()) {
										file.delete();
									}
									break;
								default:
									break;
								}
							}
						});
				break;
			case SendAudio:
				// Each tick comes from updateMicStatus. Once stopRecord or onDestroy sets
				// startRecordTime to 0, no further tick is scheduled.
				if (startRecordTime != 0) {
					int recordTime = (int) ((System.currentTimeMillis() - startRecordTime) / 1000);
					// 录音满50秒后开始10秒倒计时
					if (recordTime >= 50) {
						// The first tick at or past 50 seconds replaces the mic with a "10"
						// warning. Each later 1000 ms tick counts down, and at 0 stopRecord ends
						// the recording, about 60 seconds after it began.
						if (recording_warn.getTag() == null) {

							ivMic.setVisibility(View.INVISIBLE);
							recording_warn.setVisibility(View.VISIBLE);
							recording_warn.setTag(10);
							recording_warn.setText("10");
						} else {
							int remain = (Integer) recording_warn.getTag();
							recording_warn.setText((--remain) + "");
							recording_warn.setTag(remain);
							if (remain < 1) {
								// 倒计时结束，停止录音
								stopRecord();
								break;
							}
						}
						IMChatAction.updateMicStatus(mRecorder, handler, 1000);
					} else {
						// The level is padded to two digits for the drawable name: 5 gives
						// "img_im_record_animate_05" and 12 gives "img_im_record_animate_12".
						int level = msg.arg1;
						ivMic.setImageResource(ResManager.getDrawableInt("img_im_record_animate_"
								+ ((level < 10) ? ("0" + level) : (level + ""))));
						IMChatAction.updateMicStatus(mRecorder, handler,
								updateRecordDelay);
					}

				}

				break;
			case ShowBottomEmoji:
				showBottomLL(true);
				break;
			case ShowBottomMore:
				showBottomLL(false);
				break;

			default:
				break;

			}

		}

	};

	/**
	 * Called for incoming messages in this conversation. An empty list loads the first page;
	 * otherwise it fetches from the last message's rowid, and a negative rowid is first looked up
	 * in the DB by msgid and content. It then scrolls to the end.
	 */
	private void refreshChatList(String fromid) {
		if (mDataArrays.isEmpty()) {
			mDataArrays.addAll(IMChatAction.getChatData(fromSequenceId,
					pageSize, type));
		} else {
			int rowId = mDataArrays.get(mDataArrays.size() - 1).rowid;
			List<IMChatMsgModel> list = ImDBFrameUtil.getImessageByGuid(
					fromid,
					rowId < 0 ? ImDBFrameUtil.getRowId(
							mDataArrays.get(mDataArrays.size() - 1).msgid,
							mDataArrays.get(mDataArrays.size() - 1).content)
							: rowId + "", 1, true, type);
			if (list != null) {
				for (IMChatMsgModel entity : list) {
					mDataArrays.add(entity);
				}
			}

		}
		mAdapter.refresh();
		if (mListView.getCount() > 0) {
			mListView.setSelection(mListView.getCount() - 1);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the open-conversation key that onStop cleared, and cancels notifications for
		// this conversation.
		if ("0".equals(type)) {
			FrmDBService.setConfigValue(
					"IMConfigKeys_IsChatTo", fromSequenceId);
		} else {
			FrmDBService.setConfigValue(
					"IMConfigKeys_IsChatTo", fromSequenceId + "_"
							+ type);
		}
		IMChatAction.cancelNotify(fromSequenceId, type, getContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FrmDBService
				.setConfigValue("IMConfigKeys_IsChatTo", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the queue stops pending SendAudio ticks and delayed panel messages from
		// touching the destroyed views. The recorder, the adapter's playback and the receiver
		// registration are then released.
		handler.removeCallbacksAndMessages(null);
		startRecordTime = 0;
		isStartRecord = false;
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		mAdapter.stopPlaying();
		IMChatAction.unregistReceiveChatMsg(dataReceiver, getContext());
		SelectPhotosAction.clearCach();
	}

	@Override
	public boolean onLongClick(View v) {
		// Starts a recording. It re-attaches the touch listener because stopRecord detaches it,
		// and returns false.
		if (v == tvSpeak) {
			isStartRecord = true;
			startRecordTime = System.currentTimeMillis();

			tvSpeak.setBackgroundResource(R.drawable.im_chat_press_speak_btn);
			voiceFileName = DateUtils.getDateNum() + ".amr";
			startRecord(folderPath + voiceFileName);
			tvSpeak.setOnTouchListener(this);
		}
		return false;
	}

	/**
	 * Releases any earlier recorder, then records AMR-NB audio at 8000 Hz, mono, into filepath. If
	 * prepare fails, mRecorder is left null, so stopRecord later treats the attempt as too short.
	 */
	private void startRecord(String filepath) {
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

		mRecorder.setAudioSamplingRate(8000);
		mRecorder.setAudioChannels(1);
		mRecorder.setOutputFile(filepath);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
		// Mic-level polling starts here and feeds SendAudio ticks into handler.
		IMChatAction.updateMicStatus(mRecorder, handler, updateRecordDelay);
		recording_container.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the overlay and resets the countdown tag, then sends or deletes the file. Example:
	 * 3500 ms gives duration (3500 / 1000) = 3 and the file goes to sendFile as a voice message.
	 * Under 1000 ms the user sees a too-short toast and the file is deleted.
	 */
	private void stopRecord() {
		recording_container.setVisibility(View.GONE);
		recording_warn.setVisibility(View.GONE);
		recording_warn.setTag(null);
		ivMic.setVisibility(View.VISIBLE);
		tvSpeak.setBackgroundResource(R.drawable.im_chat_normal_speak_btn);
		tvSpeak.setPressed(false);
		long currentTime = System.currentTimeMillis();
		if (isStartRecord) {
			if (currentTime - startRecordTime < 1000 || startRecordTime == 0
					|| mRecorder == null) {
				EpointToast.showShort(getActivity(), "录音时间过短");
				IOHelp.deleteFile(new File(folderPath + voiceFileName));
			} else {
				mRecorder.stop();
				duration = (int) ((currentTime - startRecordTime) / 1000);
				sendFile(new File(this.folderPath + this.voiceFileName));
			}
		} else {
			IOHelp.deleteFile(new File(folderPath + voiceFileName));
		}
		// The recording state is reset and the recorder released on every path, so a new long
		// press starts clean.
		startRecordTime = 0;
		isStartRecord = false;
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		tvSpeak.setOnTouchListener(null);

	}

	private final static int LoadSendStatus = 2;
	private final static int DeleteMessage = 1;
	private final static int SendText = 7;
	private final static int SendFile = 8;

	@Override
	public void receiveMessageAction(Context context, Intent data) {
		// Closes the screen when an "03" or "04" notice names this conversation's id and type.
		String intentType = data
				.getStringExtra("NOTIFI_REFLAG");
		if (("03".equals(intentType) || "04"
				.equals(intentType))
				&& fromSequenceId.equals(data
						.getStringExtra("groupid"))
				&& type.equals(data.getStringExtra("type"))) {
			finish();
			return;
		}
		// 通知发送或接收状态改变
		String state = data.getStringExtra("sendState");
		// A send-state change updates the message whose msgid matches; its row is redrawn only if
		// it is on screen.
		if (state != null) {
			String id = data.getStringExtra("msgId");
			int firstVisiblePos = mListView.getFirstVisiblePosition();
			int length = mDataArrays.size();
			for (int i = 0; i < length; i++) {
				if (mDataArrays.get(i).msgid.equals(id)) {
					mDataArrays.get(i).issend = state;
					View view = mListView.getChildAt(i - firstVisiblePos);
					if (view != null) {
						mAdapter.updateSendStatus(view, state);
					}
					break;
				}
			}
			return;
		}
		// Progress updates use the same msgid lookup and redraw only a visible row.
		String percent = data.getStringExtra("percent");
		if (percent != null) {
			// 通知发送或接收进度
			String id = data.getStringExtra("msgId");
			int firstVisiblePos = mListView.getFirstVisiblePosition();
			int length = mDataArrays.size();
			for (int i = 0; i < length; i++) {
				if (mDataArrays.get(i).msgid.equals(id)) {
					View view = mListView.getChildAt(i - firstVisiblePos);
					if (view != null) {
						mAdapter.updateFileState(view, percent);
					}
					break;
				}
			}
			return;
		}
		// 接收数据
		String fromid = data.getStringExtra("fromSequenceId");
		// A message in this conversation reloads the tail of the list.
		if (fromSequenceId.equals(fromid)) {
			// 刷新ui
			refreshChatList(fromSequenceId);
		} else {
			// A path extra updates the file state of the message with the matching rowid,
			// searching from the newest end.
			String path = data.getStringExtra("path");
			if (!TextUtils.isEmpty(path))
			{
				// 更新文件状态
				int id = data.getIntExtra("id", 0);
				int length = mDataArrays.size();
				for (int i = length - 1; i >= 0; --i) {
					IMChatMsgModel entity = mDataArrays.get(i);
					if (entity.rowid == id) {
						entity.filestate = ImDBFrameUtil.getFileState(id);
						int firstVisiblePos = mListView.getFirstVisiblePosition();
						int index = i - firstVisiblePos;
						View view = mListView.getChildAt(index);
						if (view != null) {
							mAdapter.updatePicStatus(view, entity, path);
						}
						break;
					}
				}
				return;
			}

			// An entity extra is uploaded with its own chattype rather than this screen's type.
			IMChatMsgModel message = (IMChatMsgModel) data
					.getSerializableExtra("entity");
			if (message != null) {
				// 上传文件
				IMChatAction.uploadFile(message, mySequenceId, context, message.chattype);

			} else {
				// A login-state change only refreshes the title.
				String loginState = data.getStringExtra("LOGIN_STATE");
				if (!TextUtils.isEmpty(loginState)) {// 用户登录状态改变
						refreshTitle(loginState);
				}

			}
		}

	}

	/**
	 * Only type "0" gets a status suffix: "1", "2" and "3" each append their own label in white,
	 * and any other value appends the last label and turns the title grey.
	 */
	private void refreshTitle(String loginState) {
		String titleName = fromName;
		if("0".equals(type)){
			getNbBar().nbTitle.setTextColor(getResources().getColor(R.color.white));
			if("1".equals(loginState)){
				titleName = titleName + "(电脑在线)";
			}else if("2".equals(loginState)){
				titleName = titleName + "(手机在线)";
			}else if("3".equals(loginState)){
				titleName = titleName + "(OA在线)";
			}else{
				titleName = titleName + "(离线)";
				getNbBar().nbTitle.setTextColor(getResources().getColor(R.color.title_grey));
			}
		}
		getNbBar().nbTitle.setText(titleName);
	}

	@Override
	public void refresh(int taskId, Object object) {
		// Only the login-status task's non-null result updates the title.
		if(GetUserLoginStatus_TaskId == taskId && object != null){
			//刷新用户登录状态
			refreshTitle((String)object);
		}
		
	}

}
