/*
 * Binds chat messages to list rows using eight view types, one sent and one received variant each
 * for text, picture, file and voice. getView asks IMChatAction.getitemType for each message's
 * type, inflates the matching layout once, and caches its child views in a ViewHolder. It then
 * fills the sender avatar and name, time header, progress bar, failure icon and body according to
 * msgtype. Clicks go to ClickListener, which plays voice, opens or downloads files, opens the
 * image gallery, or asks for a resend. Long clicks open a copy/delete/forward popup, which reports
 * back through the supplied Handler. Voice playback keeps one MediaPlayer in shared fields. The
 * update methods patch an already visible row in place, without a full refresh.
 */
package com.quaralia.mobileim.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileim.action.IM_CONSTANT;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.actys.IMGalleryPreviewActivity;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileim.utils.TextViewSetImage;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 消息界面适配器
 * */
public class IMChatMsgViewAdapter extends BaseAdapter {
	/**
	 * Received variants use 0–3 and sent variants use 4–7. Together they fill the range 0..7 that
	 * getViewTypeCount declares.
	 */
	public static final int TEXT_R = 0;
	public static final int IMAGE_R = 1;
	public static final int FILE_R = 2;
	public static final int VOICE_R = 3;

	public static final int TEXT_S = 4;
	public static final int IMAGE_S = 5;
	public static final int FILE_S = 6;
	public static final int VOICE_S = 7;

	private MOANetDiskAction netDiskAction;
	/**
	 * The local user's sequence id. It is compared with each message's sender_userid to tell the
	 * user's own messages from those of others.
	 */
	private String mySequenceId;
	private LayoutInflater mInflater;
	private List<IMChatMsgModel> coll;

	private ImageLoader imageLoader;

	/**
	 * Only one clip plays at a time. isPlaying blocks a second start, and mCompletionListener is
	 * kept so that stopPlaying can run the same cleanup.
	 */
	private MediaPlayer mPlayer;
	private boolean isPlaying = false;
	private MediaPlayer.OnCompletionListener mCompletionListener;
	private Context con;
	private PopupWindow popupWindow;
	private Handler handler;
	/**
	 * Screen height used to scale how far above a row the popup appears.
	 */
	private int height;
	/**
	 * Its bottom edge, plus the status bar height, is the highest screen position the popup may
	 * take.
	 */
	private View topBar;

	/**
	 * Leaves handler null, height 0 and topBar null. getView attaches long-click popups only when
	 * a handler is set, so rows built with this constructor get none. The context must be a
	 * MOABaseActivity, or the cast throws.
	 */
	public IMChatMsgViewAdapter(Context con, List<IMChatMsgModel> coll,
			String seq_id) {
		this.con = con;
		this.coll = coll;
		this.mySequenceId = seq_id;
		mInflater = LayoutInflater.from(con);
		netDiskAction = new MOANetDiskAction((MOABaseActivity) con);
		imageLoader = ImageLoader.getInstance();
	}

	public IMChatMsgViewAdapter(Context con, List<IMChatMsgModel> coll,
			String seq_id, Handler handler, int height, View topBar) {
		this.con = con;
		this.coll = coll;
		this.mySequenceId = seq_id;
		this.handler = handler;
		this.height = height;
		this.topBar = topBar;
		mInflater = LayoutInflater.from(con);
		netDiskAction = new MOANetDiskAction((MOABaseActivity) con);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public IMChatMsgModel getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires getItemViewType to return a value in 0..7. Recycled views are then
		// handed back only to rows of the same type, so a cached ViewHolder always matches its
		// layout.
		return 8;
	}

	@Override
	public int getItemViewType(int position) {
		IMChatMsgModel entity = getItem(position);
		int type = IMChatAction.getitemType(entity, mySequenceId);
		return type;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IMChatMsgModel entity = getItem(position);
		final String chattype = entity.chattype;
		int type = getItemViewType(position);
		ViewHolder viewHolder;
		View finalView = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The ViewHolder fields that get set depend on the type. Fields that do not apply stay
			// null, which is why pb, staus_iv and tv_userId are null-checked further down.
			convertView = createViewByMessage(type);
			finalView = convertView;
			viewHolder.staus_iv = (ImageView) convertView
					.findViewById(R.id.msg_status);
			viewHolder.head_iv = (RoundedImageView) convertView
					.findViewById(R.id.iv_userhead);
			viewHolder.tv_userId = (TextView) convertView
					.findViewById(R.id.tv_userid);

			if (type == IMAGE_R || type == IMAGE_S) {
				viewHolder.iv = ((ImageView) convertView
						.findViewById(R.id.iv_sendPicture));
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.percentage);
				viewHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				viewHolder.tv_pic_top = (TextView) convertView
						.findViewById(R.id.tv_recv_toptext);
				viewHolder.tv_pic_bottom = (TextView) convertView
						.findViewById(R.id.tv_recv_bottomtext);
			} else if (type == TEXT_S || type == TEXT_R) {
				viewHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
			} else if (type == VOICE_R || type == VOICE_S) {
				viewHolder.iv = ((ImageView) convertView
						.findViewById(R.id.iv_voice));
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.tv_length);
				viewHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				viewHolder.iv_read_status = (ImageView) convertView
						.findViewById(R.id.iv_unread_voice);
			} else if (type == FILE_R || type == FILE_S) {
				viewHolder.iv = ((ImageView) convertView
						.findViewById(R.id.iv_file_ico));
				viewHolder.tv_file_name = (TextView) convertView
						.findViewById(R.id.tv_file_name);
				viewHolder.tv_file_size = (TextView) convertView
						.findViewById(R.id.tv_file_size);
				viewHolder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				viewHolder.tv_file_download_state = (TextView) convertView
						.findViewById(R.id.tv_file_state);
				viewHolder.ll_container = (LinearLayout) convertView
						.findViewById(R.id.ll_file_container);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.percentage);
			}
			convertView.setTag(viewHolder);
		} else {
			finalView = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final String fromUserGuid = ImDBFrameUtil
				.getGuidBySequenceId(entity.sender_userid);
		// Rebound on every call, because a recycled row may now show a different sender.
		viewHolder.head_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(con,
						MOAContactsDetailActivity.class);
				intent.putExtra("userguid", fromUserGuid);
				intent.putExtra("from", con.getClass().getName());
				con.startActivity(intent);
			}
		});
		// postt is the row's body view, the part the user taps. Its click listener is given the
		// row position so a picture tap can find its place in the gallery.
		View postt = null;
		if (type == IMAGE_R || type == IMAGE_S) {
			postt = finalView.findViewById(R.id.iv_sendPicture);
		} else if (type == TEXT_R || type == TEXT_S) {
			postt = finalView.findViewById(R.id.tv_chatcontent);
		} else if (type == VOICE_R || type == VOICE_S) {
			postt = finalView.findViewById(R.id.iv_voice);
		} else if (type == FILE_R || type == FILE_S) {
			postt = finalView.findViewById(R.id.ll_file_container);
		}

		if (postt != null) {
			postt.setOnClickListener(new ClickListener(entity, position));
			// Long-press actions need the handler to report deletes, so they are skipped when no
			// handler was given.
			if (handler != null) {
				postt.setOnLongClickListener(new LongClickListener(entity));
			}
		}

		// For example, a message with issend "" (still sending) or filestate "4" shows the
		// spinner, and issend "0" or "2" shows the status icon.
		boolean showProgress = ("".equals(entity.issend)) ? true : ("4"
				.equals(entity.filestate)) ? true : false;
		boolean showStatus = ("0".equals(entity.issend)) ? true : ("2"
				.equals(entity.issend)) ? true : false;

		if (viewHolder.pb != null) {
			viewHolder.pb.setVisibility((showProgress == true) ? View.VISIBLE
					: View.INVISIBLE);
		}

		if (viewHolder.staus_iv != null) {
			if (showStatus) {
				// Tapping the status icon resends the message. The listener gets the icon view, so
				// ClickListener.onClick can tell this tap apart from a body tap.
				postt = finalView.findViewById(R.id.msg_status);
				postt.setOnClickListener(new ClickListener(entity,
						viewHolder.staus_iv));
			}
			viewHolder.staus_iv.setVisibility((showStatus == true) ? View.VISIBLE
					: View.INVISIBLE);
		}
		if (viewHolder.tv_userId != null) {
			// Sender names are hidden when chattype is "0" and shown for any other value.
			if (!"0".equals(chattype)) {
				viewHolder.tv_userId.setText(ImDBFrameUtil
						.getDisplayNameBySequenceId(entity.sender_userid));
			} else {
				viewHolder.tv_userId.setVisibility(View.GONE);
			}
		}

		String photoUrl = MOACommonAction.getRealPhotoUrl(fromUserGuid);
		imageLoader.displayImage(photoUrl, viewHolder.head_iv,
				FrmAction.getImageLoaderOptions(R.drawable.img_im_man));// 默认头像

		String chattime = entity.sendtime;
		// The first row compares against an empty string. IMChatAction.showSendTime decides from
		// both times whether to show a time header on this row.
		String preChatTime = (position - 1 > -1) ? coll.get(position - 1).sendtime
				: "";
		IMChatAction.showSendTime(position, convertView, chattime, preChatTime);

		if ("1".equals(entity.msgtype)) {
			boolean isVoiceMsg = IMChatAction.isVoiceMSg(entity.content);
			if (isVoiceMsg) {
				// The voice length is shown with a trailing quote mark, for example 12".
				viewHolder.tv.setText((entity.duration) + "\"");
			} else {
				String fileNameFromContent = IMChatAction
						.getFileNameFromContent(entity.content);
				// Only the part after the last slash is shown. For example, "docs/a.pdf" becomes
				// "a.pdf", and that name also picks the file-type icon.
				String fileName = fileNameFromContent
						.substring(fileNameFromContent.lastIndexOf("/") + 1);
				viewHolder.tv_file_name.setText(fileName);
				viewHolder.iv.setImageBitmap(netDiskAction
						.getImgByFileName(fileName));
				String fileSize = IMChatAction.getFileSize(entity.filesize);
				viewHolder.tv_file_size.setText(fileSize);
				String fileState = IMChatAction.getFileState(mySequenceId,
						entity.sender_userid, entity.filestate);
				viewHolder.tv_file_download_state.setText(fileState);
			}
		} else if ("0".equals(entity.msgtype)) {
			TextViewSetImage setImage = new TextViewSetImage(con);
			boolean hasPic = IMChatAction.hasPic(entity.content);
			if (hasPic) {
				// In pictures from others, text before the PROTOCOL_IMAGE marker goes above the
				// image and text after the PROTOCOL_IMAGE_ marker goes below it. An empty part
				// hides its TextView.
				if (!mySequenceId.equals(entity.sender_userid)) {
					String toptext = entity.content.substring(0,
							entity.content
									.indexOf(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE));
					String bottomtext = entity.content
							.substring(entity.content
									.indexOf(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE_)
									+ IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE_
											.length());
					if (!TextUtils.isEmpty(toptext)) {
						viewHolder.tv_pic_top.setVisibility(View.VISIBLE);
						setImage.setSpannableText(viewHolder.tv_pic_top,
								toptext);
					} else {
						viewHolder.tv_pic_top.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(bottomtext)) {
						viewHolder.tv_pic_bottom.setVisibility(View.VISIBLE);
						setImage.setSpannableText(viewHolder.tv_pic_bottom,
								bottomtext);
					} else {
						viewHolder.tv_pic_bottom.setVisibility(View.GONE);
					}
				}
				viewHolder.iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				if ("3".equals(entity.filestate)) {
					imageLoader.displayImage("file://"
							+ IMChatAction.getLocalPathFromContent(entity.content),
							viewHolder.iv, FrmAction
									.getImageLoaderOptions(R.drawable.img_im_default));// 设置默认图片
				} else if ("2".equals(entity.filestate)
						|| "0".equals(entity.filestate)) {
					viewHolder.iv.setImageResource(R.drawable.img_im_default);
				} else {
					viewHolder.iv
							.setImageResource(R.drawable.img_im_default2);
				}
			} else {
				setImage.setSpannableText(viewHolder.tv, entity.content);
				// This removes the body click listener set above, so plain text rows react only to
				// long press.
				viewHolder.tv.setOnClickListener(null);
			}
		}
		return convertView;
	}

	/**
	 * Returns null for any type outside the eight constants, and getView would then fail on the
	 * null view.
	 */
	private View createViewByMessage(int type) {
		switch (type) {
		case TEXT_R:
			return mInflater.inflate(R.layout.im_row_received_message, null);
		case TEXT_S:
			return mInflater.inflate(R.layout.im_row_sent_message, null);
		case IMAGE_R:
			return mInflater.inflate(R.layout.im_row_received_picture, null);
		case IMAGE_S:
			return mInflater.inflate(R.layout.im_row_sent_picture, null);
		case VOICE_R:
			return mInflater.inflate(R.layout.im_row_received_voice, null);
		case VOICE_S:
			return mInflater.inflate(R.layout.im_row_sent_voice, null);
		case FILE_R:
			return mInflater.inflate(R.layout.im_row_received_file, null);
		case FILE_S:
			return mInflater.inflate(R.layout.im_row_sent_file, null);
		default:
			return null;
		}
	}

	/**
	 * Caches the child views of one row so that findViewById runs only when the row is inflated.
	 * Which fields are set depends on the row type.
	 */
	public static class ViewHolder {
		RoundedImageView head_iv;
		ImageView iv;
		TextView tv;
		TextView tv_pic_top, tv_pic_bottom;
		TextView tv_file_name, tv_file_size;
		TextView tv_file_download_state;
		ProgressBar pb;
		ImageView staus_iv;
		ImageView iv_read_status;// 显示语音消息是否已读的图标
		TextView tv_delivered;// 显示报告是否已送达的标签
		TextView tv_userId;
		TextView size;
		LinearLayout ll_container;
		ImageView playBtn;
		TextView timeLength;
		LinearLayout container_status_btn;
	}

	/**
	 * Plays the clip synchronously prepared from path and swaps the anchor ImageView to an
	 * animated drawable. Click and long click are disabled until playback ends, so the same row
	 * cannot start it twice. Which icons are used depends on whether sedner is the local user.
	 */
	private void startPlaying(String path, final View anchorView,
			final String sedner) {
		if (isPlaying) {
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
			// The flag is set only after start succeeds. After an IOException, playback can still
			// be tried again.
			isPlaying = true;
			anchorView.setClickable(false);
			anchorView.setLongClickable(false);
			if (mySequenceId.equals(sedner)) {
				((ImageView) anchorView)
						.setImageResource(R.drawable.im_voice_to_icon);
			} else {
				((ImageView) anchorView)
						.setImageResource(R.drawable.im_voice_from_icon);
			}
			final AnimationDrawable voiceAnimation = (AnimationDrawable) ((ImageView) anchorView)
					.getDrawable();
			voiceAnimation.start();
			// The listener is kept in a field so that stopPlaying can call it directly to release
			// the player and restore the row.
			mPlayer.setOnCompletionListener(mCompletionListener = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					mPlayer.release();// 释放资源
					mPlayer = null;
					anchorView.setClickable(true);
					anchorView.setLongClickable(true);
					voiceAnimation.stop();
					int res = mySequenceId.equals(sedner) ? R.drawable.img_im_chatto_voice_playing
							: R.drawable.img_im_chatfrom_voice_playing;
					((ImageView) anchorView).setImageResource(res);
					isPlaying = false;
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void stopPlaying() {
		// With nothing playing there is no player to stop, and mCompletionListener may not exist
		// yet.
		if (isPlaying == false || mPlayer == null) {
			return;
		}
		isPlaying = false;
		mPlayer.stop();
		// Runs the same cleanup as completion: releases the player and restores the anchor.
		mCompletionListener.onCompletion(mPlayer);
	}

	/**
	 * Handles taps on a row. Built with a view, it handles only taps on that view (the status
	 * icon) and triggers a resend. Built with a position, it handles body taps, and the position
	 * locates a picture in the gallery.
	 */
	public class ClickListener implements View.OnClickListener {
		IMChatMsgModel entity;
		View view;
		int position;

		public ClickListener(IMChatMsgModel entity, View view) {
			this.entity = entity;
			this.view = view;
		}

		public ClickListener(IMChatMsgModel entity, int position) {
			this.entity = entity;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (view != null && view == v) {
				clickResend(entity);
				return;
			}

			Class<?> current_cls = con.getClass();
			boolean isChat = current_cls.getName().equals(
					IMChattingActivity.class.getName());

			// The state is read from the database by msgid, not from entity.filestate, so a
			// download that finished after the row was bound is seen here.
			String currentStatus = ImDBFrameUtil.getFileState(entity.msgid);
			// In the chatting screen, a file message (msgtype "1") with status "1" or "2" starts a
			// download instead of opening, unless its content starts with PROTOCOL_RECORD.
			if ("1".equals(entity.msgtype)
					&& ("1".equals(currentStatus) || "2"
							.equals(currentStatus)) && isChat) {
				if (!entity.content
						.startsWith(IM_CONSTANT.JESONPRO.PROTOCOL_RECORD)) {
					IMChatAction.download(entity, con);// 不允许下载录音文件
					return;
				}
			}
			// Status "4" ignores taps on ordinary files, while record messages go on to the voice
			// branch below.
			if ("4".equals(currentStatus)) {
				if (!entity.content
						.startsWith(IM_CONSTANT.JESONPRO.PROTOCOL_RECORD)) {
					return;
				}
			}
			String fileNameFromContent = IMChatAction
					.getFileNameFromContent(entity.content);
			String path = null;
			// Names starting with "/" are taken as absolute paths. Any other name is resolved
			// inside the IM cache directory.
			if (fileNameFromContent.startsWith("/")) {
				path = fileNameFromContent;
			} else {
				path = IMChatAction.getImCachePath() + fileNameFromContent;
			}
			File file = new File(path);

			if (IMChatAction.isVoiceMSg(entity.content)) {// 语音消息
				if ("4".equals(currentStatus)) {
					EpointToast.showShort(con, "正在下载语音文件");
				} else if (file.exists()) {
					startPlaying(path, v, entity.sender_userid);
				} else {
					EpointToast.showShort(con, "文件未找到");
				}
			} else {
				String downloadUrl = IMChatAction.getDownloadUrl(con, entity,
						fileNameFromContent);
				if (IMChatAction.isFileMSg(entity.content)) {// 普通文件
					// Files from other users go through MOADownLoadAction. The sender's own file
					// is opened directly from the local path.
					if (!mySequenceId.equals(entity.sender_userid)) {// 别人发送的文件，重新下载文件
						new MOADownLoadAction(con)
								.downloadFileIsExists(downloadUrl);
					} else {// 我发送的文件,直接打开
						IOHelp.openFile(con, file);
					}
				} else if (IMChatAction.hasPic(entity.content)) {
					// IMChatAction.setGalleryImages returns the picture's index in the gallery, or
					// a negative value when it cannot be found.
					int idx = IMChatAction.setGalleryImages(coll, position);
					if (idx >= 0) {
						Intent intent = new Intent(con,
								IMGalleryPreviewActivity.class);
						intent.putExtra("ID", idx);
						con.startActivity(intent);
					} else {
						EpointToast.showShort(con, "文件未找到");
					}
				} else {
					EpointToast.showShort(con, "文件未找到");
				}
			}
		}
	}

	/**
	 * Asks the owner to resend with what=2. handleMessage is called directly, so the owner's code
	 * runs synchronously on this thread rather than through the message queue.
	 */
	private void clickResend(IMChatMsgModel model) {
		if (handler == null) {
			return;
		}
		Message obtain = handler.obtainMessage();
		obtain.what = 2;
		obtain.obj = model;
		handler.handleMessage(obtain);
	}

	/**
	 * Opens the copy/delete/forward popup for the message it was created with.
	 */
	public class LongClickListener implements View.OnLongClickListener {
		IMChatMsgModel entity;

		public LongClickListener(IMChatMsgModel entity) {
			this.entity = entity;
		}

		@Override
		public boolean onLongClick(View v) {
			showPopUp(v, entity);
			// Returning true consumes the long press, so the view's click handling does not run
			// when the finger is released.
			return true;
		}
	}

	/**
	 * Builds a popup of actions for one message. Delete and forward report back through handler,
	 * and the popup is placed just above the pressed view.
	 */
	private void showPopUp(View v, final IMChatMsgModel entity) {
		View popView = ((Activity) con).getLayoutInflater().inflate(
				R.layout.im_chatting_pop, null, false);
		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Touches outside close the popup because it is outside-touchable and has a background
		// drawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		Button pop_copy = (Button) popView.findViewById(R.id.pop_copy);
		Button pop_delete = (Button) popView.findViewById(R.id.pop_delete);
		Button pop_forward = (Button) popView.findViewById(R.id.pop_forward);

		// Copy is hidden for file messages and pictures, and delete gets a different background to
		// fill the space.
		if ("1".equals(entity.msgtype) || IMChatAction.hasPic(entity.content)) {
			pop_copy.setVisibility(View.GONE);
			pop_delete.setBackgroundResource(R.drawable.im_btn_chatbtn_pop1);
		}
		pop_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				if (entity.msgtype.equals("0")) {
					IMChatAction.copy(entity.content, con);
				} else {
					IMChatAction.copy("", con);
				}
				popupWindow.dismiss();
			}
		});
		pop_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion is tried by rowid first, then by msgid. Only a return of 1 counts as
				// success and sends what=1 with the message to the handler.
				int delete = ImDBFrameUtil.deleteChatContent(entity.rowid);
				if (delete != 1) {
					delete = ImDBFrameUtil.deleteChatContent(entity.msgid);
				}
				if (delete == 1) {
					Message obtain = handler.obtainMessage();
					obtain.what = 1;
					obtain.obj = entity;
					handler.handleMessage(obtain);
				} else {
					EpointToast.showShort(con, "删除失败");
				}
				popupWindow.dismiss();
			}
		});
		pop_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IMChatAction.goChoosePersonActivity(con, entity, handler);
				popupWindow.dismiss();
			}
		});
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		// Lifts the popup by 62 pixels per 800 pixels of screen height. For example, with height
		// 1600 and a view at y 300, y becomes 176. If min_y is 200, y is clamped to 200, so the
		// popup never covers the top bar or the status bar.
		int y = location[1] - (int) ((double) height / 800 * 62);
		int min_y = topBar.getBottom()
				+ IMChatAction.getStatusBarHeight((Activity) con);
		if (y < min_y) {
			y = min_y;
		}
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], y);
	}

	/**
	 * Text, voice and file rows use pb_sending and picture rows use progressBar, so whichever is
	 * present is hidden. The status icon is only shown here for status "0" or "2" and is never
	 * hidden.
	 */
	public void updateSendStatus(View view, String status) {
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_sending);
		if (pb != null) {
			pb.setVisibility(View.INVISIBLE);
		} else {
			pb = (ProgressBar) view.findViewById(R.id.progressBar);
			if (pb != null) {
				pb.setVisibility(View.INVISIBLE);
			}
		}
		boolean showStatus = ("0".equals(status)) ? true : ("2"
				.equals(status)) ? true : false;
		if (showStatus) {
			ImageView staus_iv = (ImageView) view.findViewById(R.id.msg_status);
			if (staus_iv != null) {
				staus_iv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * For file messages, this refreshes the state text and shows the spinner only while filestate
	 * is "4". For pictures, state "3" loads the image at path, state "4" leaves the current image,
	 * and any other state shows the default image.
	 */
	public void updatePicStatus(View view, IMChatMsgModel msgModel, String path) {
		if ("1".equals(msgModel.msgtype)) {
			TextView tv = (TextView) view.findViewById(R.id.tv_file_state);
			if (tv != null) {
				tv.setText(IMChatAction.getFileState(mySequenceId,
						msgModel.sender_userid, msgModel.filestate));
			}
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_sending);
			if (pb != null) {
				if ("4".equals(msgModel.filestate)) {
					pb.setVisibility(View.VISIBLE);
				} else {
					pb.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.iv_sendPicture);
			if (imageView != null) {
				if ("3".equals(msgModel.filestate)) {
					imageLoader
							.displayImage("file://" + path, imageView, FrmAction
									.getImageLoaderOptions(R.drawable.img_im_default));
				} else {
					if (!"4".equals(msgModel.filestate)) {
						imageView
								.setImageResource(R.drawable.img_im_default);
					}
				}
			}
		}

	}

	/**
	 * The view must contain tv_file_state. There is no null check, unlike the other update
	 * methods.
	 */
	public void updateFileState(View view, String status) {
		TextView tv = (TextView) view.findViewById(R.id.tv_file_state);
		tv.setText(status);
	}
}
