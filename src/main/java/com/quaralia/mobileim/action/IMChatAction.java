/*
 * Static helpers for a chat screen: they parse message content wrapped in JESONPRO start and end
 * markers, pick list row types and labels, forward messages, and handle notifications, the
 * clipboard and broadcast receivers. Files are uploaded as multipart POSTs on a background thread;
 * the result is reported through IMChatSendMsgAction. Downloads go through the shared
 * FrmDownLoadManager, and file state is written back to the chat database. Some calls leave shared
 * state for later: the photo gallery list, the choose-person callback, and config entries that map
 * download ids to message row ids. Local media paths resolve under getImCachePath.
 */
package com.quaralia.mobileim.action;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.download.FrmDownLoadListener;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.action.IM_CONSTANT.JESONPRO;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.task.GetUserLoginStatusTask;
import com.quaralia.mobileim.utils.DateUtils;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.model.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class IMChatAction
{

	public static void hideKeyBoard(Context con, View v)
	{
		// Takes the keyboard away from whatever window holds the given view; the view only
		// provides the window token.
		InputMethodManager manager = ((InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity activity)
	{
		// Fills the metrics from the default display, so the height is the full display in pixels
		// rather than the activity's own area.
		DisplayMetrics dm = (DisplayMetrics) new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		return height;
	}

	/**
	 * 设置图片浏览列表（仅本地存在的图片），返回当前图片在列表中的位置
	 * 
	 * @param list
	 * @param index
	 */
	public static int setGalleryImages(List<IMChatMsgModel> list, int index)
	{
		List<ImageItem> imgList = new ArrayList<ImageItem>();
		// pos counts the kept images up to and including index: the tapped image's place in the
		// gallery list, or -1 when the tapped image is not on disk.
		if (!new File(getLocalPathFromContent(list.get(index).content)).exists())
			return -1;
		int pos = -1;
		for (int i = 0; i < list.size(); i++)
		{
			IMChatMsgModel map = list.get(i);
			String content = map.content;
			// Text, voice and file messages never enter the gallery, so gallery positions differ
			// from chat-list positions.
			if (!IMChatAction.hasPic(content))
			{
				continue;
			}
			content = getLocalPathFromContent(content);
			File file = new File(content);
			if (!file.exists())
				continue;
			// Example: list [image A on disk, text, image B missing, image C on disk] with index 3
			// gives pos 0 at A and 1 at C, and a gallery of [A, C].
			if (i <= index)
				pos++;
			ImageItem item3 = new ImageItem();
			item3.imagePath = content;
			imgList.add(item3);
		}
		// Replaces the shared photo-viewer list so the viewer shows these images in chat order.
		SelectPhotosAction.tempSelectBitmap.clear();
		SelectPhotosAction.tempSelectBitmap.addAll(imgList);
		return pos;
	}

	/**
	 * 获得状态栏的高度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getStatusBarHeight(Activity activity)
	{
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The status bar height is taken as the top edge of the window's visible frame.
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}

	/**
	 * 返回聊天文件的路径
	 * 
	 * @return
	 */
	public static String getImCachePath()
	{
		String path = AppUtil.getStoragePath();

		// Each logged-in user gets a separate folder, keyed by the user guid stored in config, and
		// the folder is created on every call.
		path += "/im/"
				+ FrmDBService
						.getConfigValue("MOAConfigKeys_UserGuid")
				+ "/";

		IOHelp.FoldCreate(path);
		return path;
	}

	/**
	 * 获取用户的在线状态
	 * 
	 * @param useridorname
	 */
	public static void getUserLoginStatus(int what, String useridorname,
			BaseTask.BaseTaskCallBack callBack)
	{
		// Runs asynchronously; the result reaches callBack tagged with what.
		GetUserLoginStatusTask getUserLoginStatusTask = new GetUserLoginStatusTask(
				what, callBack);
		getUserLoginStatusTask.useridorname = useridorname;
		getUserLoginStatusTask.start();
	}

	/**
	 * 获取聊天记录
	 * 
	 * @param tousername
	 * @param page
	 */
	public static List<IMChatMsgModel> getChatData(String tousername, int page,
			String chatType)
	{

		// Delegates paging entirely to ImDBFrameUtil, which receives the conversation id, the page
		// number and the chat type.
		List<IMChatMsgModel> chatlist = ImDBFrameUtil.getImessageByGuid(
				tousername, "", page, false, chatType);

		return chatlist;
	}

	/**
	 * 图片,文字转发
	 * 
	 * @param con
	 */
	public static void goChoosePersonActivity(final Context con,
			final IMChatMsgModel model, final Handler handler)
	{

		String modelmsg = model.content;
		final int type;

		// 判断是否是转发图片
		if ("0".equals(model.msgtype) && hasPic(modelmsg))
		{
			// A picture forward needs the image tag to open at index 0 and the content to end with
			// the closing marker, so the whole message is one image. Example: PROTOCOL_IMAGE +
			// "a.jpg" + PROTOCOL_IMAGE_ gives type 1 and the local path of a.jpg.
			if (modelmsg.endsWith(JESONPRO.PROTOCOL_IMAGE_)
					&& modelmsg.lastIndexOf(JESONPRO.PROTOCOL_IMAGE) == 0)
			{
				type = 1;
				modelmsg = getLocalPathFromContent(modelmsg);
			}
			else
			{
				type = 0;
				// Mixed text and image content is forwarded as text. Every copy of the first full
				// image tag is replaced by the placeholder "[图片]".
				modelmsg = modelmsg.replace(
						modelmsg.substring(
								modelmsg.indexOf(JESONPRO.PROTOCOL_IMAGE),
								modelmsg.indexOf(JESONPRO.PROTOCOL_IMAGE_)
										+ JESONPRO.PROTOCOL_IMAGE_.length()),
						"[图片]");
			}
		}
		else
		{
			type = 0;
		}

		// 文件暂时不支持转发
		if ("1".equals(model.msgtype))
		{
			EpointToast.showShort(con, "暂不支持文件转发");
			return;
		}

		Intent intent = new Intent(con, MOAChoosePersonActivity.class);
		intent.putExtra("Choose_Tag_Single", modelmsg);
		intent.putExtra("MsgType", type);

		final String message = modelmsg;

		// The callback lives in a static field of the chooser activity, so starting another
		// forward replaces it; it fires after the user picks one person.
		MOAChoosePersonActivity.singleCheckCallBack = new MOAChoosePersonActivity.SingleCheckCallBack()
		{

			@Override
			public void singleCheckCallBack(String tag, MOAUserModel userModel)
			{

				String userid = MOABaseInfo.getUserSequenceId();
				// Choosing oneself shows a toast and sends nothing to the handler.
				if (userid.equals(userModel.SequenceId))
				{
					EpointToast.showShort(con, "您无法与自己聊天");
					return;
				}

				String receuserid = userModel.SequenceId;
				Message msg = handler.obtainMessage();
				// 存到数据
				IMChatMsgModel chatmodel = IMChatAction.getMsgModel(userid,
						receuserid, "0");
				chatmodel.msgtype = model.msgtype;

				// 文字转发
				if (type == 0)
				{
					chatmodel.content = message;
					msg.obj = chatmodel;
					// The handler gets what 7 for text forwards and what 8 for picture forwards.
					msg.what = 7;
				}
				// 图片转发
				else if (type == 1)
				{
					// The local path is wrapped back in image markers, so the new message points
					// at the same file on disk.
					chatmodel.content = JESONPRO.PROTOCOL_IMAGE + message
							+ JESONPRO.PROTOCOL_IMAGE_;

					msg.obj = chatmodel;
					msg.what = 8;
				}
				// handleMessage is called directly instead of through sendMessage, so the handler
				// code runs right away on the callback's thread.
				handler.handleMessage(msg);

			}
		};
		con.startActivity(intent);
	}

	/**
	 * 取消消息提醒
	 */
	public static void cancelNotify(String touserguid, String sendmessageguid,
			Context con)
	{
		NotificationManager nm = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// If either id is empty, every notification of this app is cleared, not only the one for
		// this chat.
		if (TextUtils.isEmpty(touserguid) || TextUtils.isEmpty(sendmessageguid))
		{
			nm.cancelAll();
			return;
		}
		int id = 1;
		try
		{
			// The notification id is the numeric sum of both ids. Example: "12" and "30" cancel
			// tag "IM" with id 42; if either id is not numeric, the id stays 1.
			id = Integer.parseInt(touserguid)
					+ Integer.parseInt(sendmessageguid);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		nm.cancel("IM", id);
	}

	public static IMChatMsgModel getMsgModel(String user,
			String chatSequenceId, String chattype)
	{

		IMChatMsgModel model = new IMChatMsgModel();
		// The message id is a random UUID with its dashes removed, which leaves 32 hex characters.
		model.msgid = UUID.randomUUID().toString().replace("-", "");
		model.sender_userid = user;
		model.sendtime = DateUtils.getDate();
		model.receiver_userid = chatSequenceId;
		model.isshow = "1";
		model.issend = "";
		// New messages start with file state "3", the same code getFileState shows as download
		// succeeded, so they do not look pending for download.
		model.filestate = "3";
		model.chattype = chattype;

		return model;
	}

	// 注册广播接收者
	public static void registReceiveChatMsg(UIDataReceiver receiver,
			Context context)
	{
		// A null receiver is skipped, so callers can pass a field that was never set.
		if (receiver == null)
		{
			return;
		}
		IntentFilter itfilter = new IntentFilter();
		itfilter.addAction(UIDataReceiver.ActionName);
		context.registerReceiver(receiver, itfilter);
	}

	// 反注册广播接收者
	public static void unregistReceiveChatMsg(UIDataReceiver receiver,
			Context context)
	{
		if (receiver == null)
		{
			return;
		}
		try
		{
			// Exceptions are swallowed, such as the one Android throws for a receiver that was
			// never registered, so calling this twice is harmless.
			context.unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 复制文字
	 * 
	 * @param content
	 *            复制的内容
	 */
	public static void copy(String content, Context context)
	{
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing whitespace is trimmed before copying.
		cmb.setPrimaryClip(ClipData
				.newPlainText("simple text", content.trim()));
	}

	/**
	 * 粘贴文字
	 * 
	 * @return 剪贴板中的内容
	 */
	public static String paste(Context context)
	{
		// 得到剪贴板管理器
		String resultString = "";
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cmb.getPrimaryClip();
		if (clip == null)
		{
			return resultString;
		}
		// With several clip items, their texts are joined with no separator. With no clip at all,
		// an empty string is returned.
		if (clip.getItemCount() == 1)
		{
			resultString = clip.getItemAt(0).coerceToText(context)
					.toString();
		}
		else
		{
			int count = clip.getItemCount();
			for (int i = 0; i < count; i++)
			{
				resultString += clip.getItemAt(i).coerceToText(context)
						.toString();
			}
		}
		return resultString;
	}

	/**
	 * 转换聊天内容 返回 String
	 * 
	 * @param message
	 * @param tag
	 * @return
	 */
	public static String replaceText(String message, String tag)
	{
		// tag格式应该为[transfer]
		try
		{
			// tag must have the form "[name]"; the brackets are stripped to build the closing tag
			// "[/name]".
			String substring = tag.substring(1, tag.length() - 1);
			// The rewrite only happens when the opening tag comes before the closing tag. Example:
			// "a[transfer]b[/transfer]" becomes "a【transfer】b【/transfer】". If neither tag is
			// found, both indexes are -1 and nothing changes.
			if (message.indexOf(tag) < message.indexOf("[/" + substring + "]"))
			{
				if (message.contains(tag))
				{
					// replace changes every occurrence, not only the first pair.
					message = message.replace(tag, "【" + substring + "】");
					message = message.replace("[/" + substring + "]", "【/"
							+ substring + "】");
				}
			}
		} catch (Exception e)
		{
			// Failures such as a tag shorter than two characters are caught, and the message is
			// returned unchanged.
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 获取文件的状态
	 * 
	 * @param userid
	 * @param touserid
	 * @param filestate
	 *            1：未下载；2：下载失败；3：下载成功；4：下载中
	 * @return
	 */
	public static String getFileState(String userid, String touserid,
			String filestate)
	{
		String state = "";
		// Messages whose two ids are equal, and any unknown state code, get an empty label.
		if (!userid.equals(touserid))
		{
			if ("1".equals(filestate))
			{
				state = "　未下载";
			}
			else if ("2".equals(filestate))
			{
				state = "下载失败";
			}
			else if ("3".equals(filestate))
			{
				state = "下载成功";
			}
			else if ("4".equals(filestate))
			{
				state = "正在下载";
			}
		}
		return state;
	}

	/**
	 * 获取文件名
	 * 
	 * @param content
	 * @return
	 */
	public static String getFileNameFromContent(String content)
	{

		String name = "";
		// Example: "[Msg_X]a.txt[/Msg_X]" yields "a.txt", the text between the first "]" and the
		// last "[".
		if (content.startsWith("[Msg_") && content.endsWith("]"))
		{
			// 取得名字
			name = content.substring(content.indexOf("]") + 1,
					content.lastIndexOf("["));
		}
		else if (hasPic(content))
		{
			// For images the name is whatever sits inside the first image tag, which may be a
			// path.
			name = content.substring(content.indexOf(JESONPRO.PROTOCOL_IMAGE)
					+ JESONPRO.PROTOCOL_IMAGE.length(),
					content.indexOf(JESONPRO.PROTOCOL_IMAGE_));
		}
		// Content matching neither form yields an empty name.
		return name;
	}

	public static String getDownloadUrl(Context con, IMChatMsgModel model,
			String filename)
	{

		String fileUrl = MOABaseInfo.getMQTTserverIP().replace("tcp", "http")
				.replace("1883", "5880");

		String chatType = model.chattype;
		// For file messages (msgtype "1"), one-to-one chats are keyed by the sender, and group
		// ("1") or room (any other type) chats by the receiver. The message id and the encoded
		// file name are then added as path segments.
		if ("1".equals(model.msgtype))
		{
			if ("0".equals(chatType))
			{
				fileUrl += con.getString(R.string.im_downloadFileURL)
						+ model.sender_userid;
			}
			else
			{
				int id = "1".equals(chatType) ? R.string.im_downloadGroupFileURL
						: R.string.im_downloadRoomFileURL;
				fileUrl += con.getString(id) + model.receiver_userid;
			}
			fileUrl += "/" + model.msgid + "/" + Uri.encode(filename);
		}
		else
		{
			// For images, only group and room URLs carry the receiver id; one-to-one photo URLs
			// end with the encoded file name alone.
			if ("0".equals(chatType))
			{
				fileUrl += con.getString(R.string.im_downloadPhotoURL);
			}
			else
			{
				int id = "1".equals(chatType) ? R.string.im_downloadGroupPhotoURL
						: R.string.im_downloadRoomPhotoURL;
				fileUrl += con.getString(id) + model.receiver_userid + "/";
			}
			fileUrl += Uri.encode(filename);
		}

		return fileUrl;
	}

	/**
	 * 格式化文件大小
	 * 
	 * @param size
	 * @return
	 */
	public static String getFileSize(String size)
	{
		if (size == null)
		{
			return "";
		}
		// Only all-digit strings count as byte counts to format. Other text, such as an already
		// formatted size, is returned as is. A digit string too large for a long throws
		// NumberFormatException.
		Pattern pattern = Pattern.compile("[0-9]+");
		if (pattern.matcher(size).matches())
		{
			size = MOANetDiskAction.FormetFileSize(Long.parseLong(size));
		}
		return size;
	}

	/**
	 * 显示发送发送时间
	 * 
	 * @param position
	 * @param view
	 * @param currentTime
	 * @param preTime
	 */
	public static void showSendTime(int position, View view,
			String currentTime, String preTime)
	{
		TextView timestamp = (TextView) view.findViewById(R.id.timestamp);

		// The first row always shows its time; later rows show it only when DateUtils.isShowDate
		// decides the gap from the previous message is large enough.
		if (position == 0
				|| DateUtils.isShowDate(currentTime, preTime))
		{
			timestamp.setText(DateUtils.getDateTime(currentTime));
			timestamp.setVisibility(View.VISIBLE);
		}
		else
		{
			timestamp.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否是语音消息
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isVoiceMSg(String content)
	{

		return content.startsWith(JESONPRO.PROTOCOL_RECORD)
				&& content.endsWith(JESONPRO.PROTOCOL_RECORD_);

	}

	/**
	 * 是否是文件 消息
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isFileMSg(String content)
	{

		// && binds tighter than ||, so this tests a personal file wrapper or a group file wrapper.
		return content.startsWith(JESONPRO.PROTOCOL_FILE)
				&& content.endsWith(JESONPRO.PROTOCOL_FILE_)
				|| content.startsWith(JESONPRO.PROTOCOL_GROUP_FILE)
				&& content.endsWith(JESONPRO.PROTOCOL_GROUP_FILE_);

	}

	/**
	 * 判断是否是图片
	 * 
	 * @param content
	 * @return
	 */
	public static boolean hasPic(String content)
	{
		// Requires the opening marker before the closing marker. If the closing marker is absent,
		// its index is -1 and the test is false.
		return content.contains(JESONPRO.PROTOCOL_IMAGE)
				&& content.indexOf(JESONPRO.PROTOCOL_IMAGE) < content
						.indexOf(JESONPRO.PROTOCOL_IMAGE_);
	}

	/**
	 * 获取图片的本地路径
	 * 
	 * @param content
	 * @return
	 */
	public static String getLocalPathFromContent(String content)
	{
		// The content must contain both image markers, otherwise substring throws.
		String modelmsg = content
				.substring(content.indexOf(JESONPRO.PROTOCOL_IMAGE)
						+ JESONPRO.PROTOCOL_IMAGE.length(),
						content.indexOf(JESONPRO.PROTOCOL_IMAGE_));
		// 相对路径时补全为聊天缓存目录
		if (!modelmsg.startsWith("/"))
		{
			modelmsg = IMChatAction.getImCachePath() + modelmsg;
		}
		return modelmsg;
	}

	public static int getitemType(IMChatMsgModel Model, String userid)
	{
		String content = Model.content;
		// sendmsg is true when the message's sender differs from userid.
		boolean sendmsg = !userid.equals(Model.sender_userid);
		// 图片消息类型
		if (content.indexOf(JESONPRO.PROTOCOL_IMAGE) < content
				.indexOf(JESONPRO.PROTOCOL_IMAGE_)
				&& content.contains(JESONPRO.PROTOCOL_IMAGE))
		{
			// Row types 0 to 3 (text, image, file, voice) are used when sendmsg is true, and 4 to
			// 7 for the same kinds otherwise. Images are checked first, so content with both image
			// and file tags counts as an image.
			return sendmsg ? 1 : 5;
		}
		else if (content.indexOf(JESONPRO.PROTOCOL_FILE) < content
				.indexOf(JESONPRO.PROTOCOL_FILE_)
				&& content.contains(JESONPRO.PROTOCOL_FILE)
				|| content.indexOf(JESONPRO.PROTOCOL_GROUP_FILE) < content
						.indexOf(JESONPRO.PROTOCOL_GROUP_FILE_)
				&& content.contains(JESONPRO.PROTOCOL_GROUP_FILE))
		{
			// 个人文件、群组文件
			return sendmsg ? 2 : 6;
		}
		else if (content.startsWith(JESONPRO.PROTOCOL_RECORD)
				&& content.endsWith(JESONPRO.PROTOCOL_RECORD_))
		{
			return sendmsg ? 3 : 7;
		}
		return sendmsg ? 0 : 4;
	}

	/**
	 * 更改从麦克风得到的音量
	 */
	public static void updateMicStatus(MediaRecorder recorder_, Handler mHandler, int delaymillis)

	{
		int BASE = 1;
		if (recorder_ != null)
		{
			// getMaxAmplitude returns the peak since the last call. With BASE 1 the ratio is the
			// raw amplitude.
			double ratio = (double) recorder_.getMaxAmplitude() / BASE;
			double db = 0;// 分贝
			if (ratio > 1)
				db = 20 * Math.log10(ratio);
			// The decibel value is scaled by 14/100 and rounded, with a floor of 1. Example:
			// amplitude 1000 gives 60 dB and volume 8; amplitude 32767 gives about 90.3 dB and
			// volume 13; silence gives 0 dB and volume 1.
			int volume = (int) Math.rint((db * 14 / 100));
			volume = volume >= 1 ? volume : 1;
			Message msg = mHandler.obtainMessage();
			msg.what = 4;
			msg.arg1 = volume;
			// Sends what 4 after the delay; a null recorder sends nothing.
			mHandler.sendMessageDelayed(msg, delaymillis);
		}
	}

	/**
	 * 上传聊天文件
	 * 
	 * @param model
	 * @param userid
	 * @param con
	 * @param chatType
	 */
	public static void uploadFile(IMChatMsgModel model, String userid,
			final Context con, String chatType)
	{

		// The stored copy of the message, when found, overrides content, send flag, chat type and
		// msgtype from the caller's model.
		Map<?, ?> imessageByMsgid = ImDBFrameUtil
				.getImessageByMsgid(model.msgid);
		if (!imessageByMsgid.isEmpty())
		{
			model.content = imessageByMsgid.get("Content").toString();
			model.issend = imessageByMsgid.get("IsSend").toString();
			model.chattype = imessageByMsgid.get("ChatType").toString();
			model.msgtype = imessageByMsgid.get("MsgType").toString();
		}
		String content = model.content;

		// Stripping every marker pair leaves the bare local path, whatever kind of media the
		// message holds.
		content = content.replace(JESONPRO.PROTOCOL_IMAGE, "")
				.replace(JESONPRO.PROTOCOL_IMAGE_, "")
				.replace(JESONPRO.PROTOCOL_RECORD, "")
				.replace(JESONPRO.PROTOCOL_RECORD_, "")
				.replace(JESONPRO.PROTOCOL_FILE, "")
				.replace(JESONPRO.PROTOCOL_FILE_, "")
				.replace(JESONPRO.PROTOCOL_GROUP_FILE, "")
				.replace(JESONPRO.PROTOCOL_GROUP_FILE_, "");
		File file = new File(content);
		if (file.exists())
		{
			String serverIP2 = MOABaseInfo.getMQTTserverIP().replace("tcp",
					"http");
			serverIP2 = serverIP2.replace("1883", "5880");
			String url = serverIP2;
			// A chat type other than "0", "1" or "2" leaves the URL as the bare server address.
			if ("0".equals(chatType))
				url += con.getString(R.string.im_uploadfileURL);
			else if ("1".equals(chatType))
				url += con.getString(R.string.im_uploadGroupfileURL);
			else if ("2".equals(chatType))
				url += con.getString(R.string.im_uploadRoomfileURL);
			// Image messages (msgtype "0") send no uid, which makes postFile mark the upload as
			// type "0".
			String uid = "0".equals(model.msgtype) ? null : userid;

			try
			{
				postFile(url, file, uid, model.msgid, con, model, chatType);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			EpointToast.showShort(con, "您上传的文件不存在");

			// A missing file is reported with the same send2Activity call that postFile uses for
			// failed uploads.
			new IMChatSendMsgAction(con).send2Activity(model.msgid,
					model.msgtype);
		}
	}

	public static void postFile(final String url, final File file,
			final String userid, final String sid, final Context con,
			final IMChatMsgModel im, final String chatType)
			throws FileNotFoundException
	{
		// A file that does not exist makes this method return silently, with no thread and no
		// report.
		if (file.exists())
		{
			final IMChatSendMsgAction sendMsg = new IMChatSendMsgAction(con);

			// 参数
			// sid:msgid;uid:用户guid
			// groupid:群组id；roomid:聊天室id
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			String uptype = "0";
			if (userid != null)
			{
				map.put("uid", userid);
				uptype = "1";
			}
			if ("1".equals(chatType))
				map.put("groupid", im.receiver_userid);
			else if ("2".equals(chatType))
				map.put("roomid", im.receiver_userid);

			// 上传类型：传了uid时为1，否则为0
			map.put("uptype", uptype);

			final Map<String, String> parms = map;
			// The upload runs on a new plain thread, so listeners reached through sendMsg are
			// called off the UI thread.
			new Thread()
			{
				@Override
				public void run()
				{

					super.run();
					try
					{
						String result = httpPostFile(url, parms, file);

						// Only a response body of exactly "0" counts as success. A non-200 reply
						// (null) or any other text goes to the failure branch.
						if ("0".equals(result))
						{
							// 发送文件内容
							sendMsg.sendChatMsg(im, "0".equals(im.msgtype) ? 3
									: 2);
						}
						else
						{
							sendMsg.send2Activity(im.msgid, im.msgtype);
						}

					} catch (IOException e)
					{
						e.printStackTrace();
						// Network errors are reported the same way as a rejected upload; any other
						// exception type would end the thread with no report.
						sendMsg.send2Activity(im.msgid, im.msgtype);
					}
				}
			}.start();
		}

	}

	/**
	 * post上传数据，参数中带文件
	 * 
	 * @param actionUrl
	 * @param params
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String httpPostFile(String actionUrl,
			Map<String, String> params, File file) throws IOException
	{
		// A fresh random boundary per request; each part starts with "--" plus the boundary, and
		// the body ends with the boundary followed by "--".
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		URL uri = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		conn.setReadTimeout(20 * 1000);
		conn.setConnectTimeout(20 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
				+ BOUNDARY);

		StringBuilder sb = new StringBuilder();
		// Each form field becomes its own text/plain part, written before the file part.
		for (Map.Entry<String, String> entry : params.entrySet())// 构建表单字段内容
		{
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"" + LINE_END);
			sb.append("Content-Type: text/plain; charset=UTF-8" + LINE_END);
			sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
			sb.append(LINE_END);
			sb.append(entry.getValue());
			sb.append(LINE_END);
		}

		DataOutputStream outStream = null;
		InputStream in = null;
		try
		{
		outStream = new DataOutputStream(
				conn.getOutputStream());
		// getBytes uses the platform default charset for field headers and values.
		outStream.write(sb.toString().getBytes());
		if (file.exists())// 有文件才上传
		{

			StringBuilder split = new StringBuilder();
			split.append(PREFIX);
			split.append(BOUNDARY);
			split.append(LINE_END);
			// The file goes in the part named "upfile", with its bare file name as the filename.
			split.append("Content-Disposition: form-data; name=\"upfile\"; filename=\""
					+ file.getName() + "\"" + LINE_END);
			split.append("Content-Type: application/octet-stream; charset="
					+ "UTF-8" + LINE_END);
			split.append(LINE_END);
			// 发送文件数据
			outStream.write(split.toString().getBytes());

			in = new FileInputStream(file);
			int bytes = 0;
			byte[] bufferOut = new byte[1024];
			while ((bytes = in.read(bufferOut)) != -1)
			{
				outStream.write(bufferOut, 0, bytes);
			}
			in.close();
			outStream.write(LINE_END.getBytes());
		}
		byte[] end_data = (PREFIX + BOUNDARY + "--" + LINE_END).getBytes();// 数据结束标志

		outStream.write(end_data);

		outStream.flush();

		String result = null;
		// The reply body is read only for HTTP 200 and decoded with the default charset; other
		// status codes give null.
		if (conn.getResponseCode() == 200)
		{
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int count = 0;
			while ((count = is.read(buffer)) >= 0)
			{
				bais.write(buffer, 0, count);
			}
			byte[] data = bais.toByteArray();
			is.close();
			result = new String(data);

		}
		else
		{
			result = null;
		}

		return result;
		} finally
		{
			// The inner finally makes sure the connection is disconnected even if closing a stream
			// throws.
			try
			{
				if (in != null)
					in.close();
				if (outStream != null)
					outStream.close();
			} finally
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载单个聊天文件或图片
	 * 
	 * @param model
	 * @param con
	 */
	public static void download(final IMChatMsgModel model, final Context con)
	{
		String fileName = getFileNameFromContent(model.content);
		String downloadUrl = getDownloadUrl(con, model, fileName);

		final String filePath = getImCachePath();
		// The download is refused when the name resolves outside the cache folder, for example
		// "../x".
		if (!isInsideFolder(filePath, fileName))
		{
			return;
		}
		final String filePathAll = filePath + fileName;
		final IMChatSendMsgAction sendMsg = new IMChatSendMsgAction(con);

		final FrmDownLoadModel downLoadModel = new FrmDownLoadModel();
		downLoadModel.Name = fileName;
		downLoadModel.Url = downloadUrl;
		downLoadModel.Type = "IM";
		downLoadModel.Status = 0;
		// The download manager receives the folder without its trailing slash.
		downLoadModel.fileDir = filePath.endsWith("/") ? filePath.substring(0,
				filePath.length() - 1) : filePath;
		downLoadModel.FileSize = model.filesize;

		FrmDownLoadManager downLoadManager = FrmDownLoadManager
				.getInstance(con);

		// The listener is installed on the app-wide manager instance, and each callback finds its
		// chat row through the config entry written after downLoad.
		downLoadManager.setDwonLoadListener(new FrmDownLoadListener()
		{
			@Override
			public void onStart(long downloadId, int fileSize)
			{
				String rowidString = FrmDBService.getConfigValue(downloadId
						+ "");
				// Unknown download ids, which have no row-id entry, are ignored.
				if (!TextUtils.isEmpty(rowidString))
				{
					// 更新聊天消息的文件状态为下载中
					if ("0".equals(model.msgtype))
						ImDBFrameUtil.updateFileStateByRowId(rowidString, "4");
					else
						ImDBFrameUtil.updateFileStateByMsgId(model.msgid, "4");

					model.filestate = "4";
					sendMsg.send2Activity(Integer.parseInt(rowidString),
							filePathAll);
				}
			}

			@Override
			public void onPercent(long downloadId, int current, int totalPersent)
			{

			}

			@Override
			public void onPanse(long downloadId)
			{

			}

			@Override
			public void onFinish(long downloadId, String filePath)
			{
				// 成功后更新对应文件的rowid
				String rowidString = FrmDBService.getConfigValue(downloadId
						+ "");
				if (!TextUtils.isEmpty(rowidString))
				{
					// Completed file downloads are also recorded in the shared download list,
					// marked with status 4.
					if (isFileMSg(model.content))
					{
						MOADownLoadAction downLoadAction = new MOADownLoadAction(
								con);
						downLoadModel.DownLoadId = downloadId;
						downLoadModel.Status = 4;
						downLoadModel.LocalPath = filePath;
						downLoadModel.FileType = downLoadAction
								.getFileType(downLoadModel.Name);
						downLoadAction.addLocalBD(downLoadModel);
					}
					// 更新聊天消息的文件状态为下载成功
					if ("0".equals(model.msgtype))
						ImDBFrameUtil.updateFileStateByRowId(rowidString, "3");
					else
						ImDBFrameUtil.updateFileStateByMsgId(model.msgid, "3");

					model.filestate = "3";
					sendMsg.send2Activity(Integer.parseInt(rowidString),
							filePath);
					// The id mapping is removed after success or failure but kept after onStart,
					// so later callbacks can still find the row.
					FrmDBService.deleteConfigValue(downloadId + "");
				}
			}

			@Override
			public void onError(long downloadId, String error)
			{
				String rowidString = FrmDBService.getConfigValue(downloadId
						+ "");
				if (!TextUtils.isEmpty(rowidString))
				{
					// 更新聊天消息的文件状态为下载失败
					if ("0".equals(model.msgtype))
						ImDBFrameUtil.updateFileStateByRowId(rowidString, "2");
					else
						ImDBFrameUtil.updateFileStateByMsgId(model.msgid, "2");

					model.filestate = "2";
					sendMsg.send2Activity(Integer.parseInt(rowidString),
							filePathAll);
					FrmDBService.deleteConfigValue(downloadId + "");
				}
			}
		});

		downLoadManager.downLoad(downLoadModel, true);

		String rowidString = ImDBFrameUtil.getRowId(model.msgid,
				model.content);
		// downLoad must have set DownLoadId before this line, since the stored download id is the
		// key the listener callbacks look up.
		FrmDBService.setConfigValue(downLoadModel.DownLoadId + "", rowidString);
	}

	/**
	 * 判断文件名解析后是否位于指定目录内
	 */
	private static boolean isInsideFolder(String folder, String name)
	{
		try
		{
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			// Appending the separator means a name that resolves to the folder itself, such as an
			// empty name, is rejected. Example: folder "/s/im/u/" with "a.jpg" passes, and with
			// "../x" it fails.
			return target.startsWith(base + File.separator);
		} catch (IOException e)
		{
			// When canonical paths cannot be resolved, the name is rejected.
			return false;
		}
	}

}
