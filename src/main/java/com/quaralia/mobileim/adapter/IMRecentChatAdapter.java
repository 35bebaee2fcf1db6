/*
 * Binds recent conversations, each a map with string keys, to list rows showing an avatar, name,
 * day of the last message, a one-line preview and an optional unread badge. getView reads the map
 * at the position, reuses rows through a ViewHolder in the row tag, and fills each view from that
 * map. Unread counts are fetched per row from the local database only when the constructor flag is
 * set.
 */
package com.quaralia.mobileim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.mobileim.action.IM_CONSTANT;
import com.quaralia.mobileim.utils.DateUtils;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileim.utils.TextViewSetImage;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class IMRecentChatAdapter extends BaseAdapter {

	private Context con;

	private LayoutInflater mInflater;

	private List<Map<String, Object>> currentFriends;
	private ImageLoader imageLoader;
	private boolean isShowUnRead;

	public IMRecentChatAdapter(Context con, List<Map<String, Object>> currentFriends, boolean isShowUnRead) {
		this.con = con;
		this.currentFriends = currentFriends;
		this.isShowUnRead = isShowUnRead;
		this.mInflater = LayoutInflater.from(con);
		imageLoader = ImageLoader.getInstance();
	}

	public Context getContext() {
		return con;
	}

	public int getCount() {
		return currentFriends.size();
	}

	public Object getItem(int position) {
		return currentFriends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Map currentFriend = currentFriends.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_currentfriends_msgitem, null);
			holder = new ViewHolder();
			holder.ivUserImage = ((RoundedImageView) convertView.findViewById(R.id.user_img));
			holder.tvUserName = ((TextView) convertView.findViewById(R.id.user_name));
			holder.tvLastMsg = ((TextView) convertView.findViewById(R.id.last_msg));
			holder.tvLastTime = ((TextView) convertView.findViewById(R.id.lastmsg_time));
			holder.tvTips = ((TextView) convertView.findViewById(R.id.im_tvTips));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ivUserImage.setTag(currentFriend.get("fromSequenceId"));
		String fromUserType = (String) currentFriend.get("fromUserType");
		if ("1".equals(fromUserType)) {
			holder.ivUserImage.setImageResource(R.drawable.img_im_group);
		} else if ("2".equals(fromUserType)) {
			holder.ivUserImage.setImageResource(R.drawable.img_im_room);
		} else {
			// Any type other than "1" or "2" loads a photo: the sequence id maps to a guid, the
			// guid to a photo URL, and ImageLoader fills the view using options built from
			// img_im_man.
			String from = ImDBFrameUtil.getGuidBySequenceId(currentFriend.get("fromSequenceId").toString());
			String url = MOACommonAction.getRealPhotoUrl(from);
			imageLoader.displayImage(url, holder.ivUserImage, FrmAction.getImageLoaderOptions(R.drawable.img_im_man));
		}
		holder.tvUserName.setText((String) currentFriend.get("fromName"));
		holder.tvLastTime.setText(DateUtils.getDateDay((String) currentFriend.get("SendTime")));
		String content = (String) currentFriend.get("Content");
		String senderName = "";
		// For types other than "0" the preview prefix runs up to and including the first
		// full-width colon, e.g. "A：hi" gives "A："; with no colon indexOf gives -1, so
		// substring(0, 0) yields an empty prefix.
		if (!"0".equals(fromUserType)) {
			senderName = content.substring(0, content.indexOf("：") + 1);
		}
		// MsgType "1" shows the first bracketed label when the record markers appear in order and
		// the content ends with the closing marker, otherwise the second; since indexOf gives -1
		// for a missing marker, the endsWith check is what proves a marker is present.
		if ("1".equals(currentFriend.get("MsgType")))
			if ((content.indexOf(IM_CONSTANT.JESONPRO.PROTOCOL_RECORD) < content
					.indexOf(IM_CONSTANT.JESONPRO.PROTOCOL_RECORD_))
					&& (content.endsWith(IM_CONSTANT.JESONPRO.PROTOCOL_RECORD_)))
				holder.tvLastMsg.setText(senderName + "[语音]");
			else
				holder.tvLastMsg.setText(senderName + "[文件]");
		else if ("0".equals(currentFriend.get("MsgType"))) {
			// MsgType "0" shows a bracketed label when the opening image marker is present and
			// precedes the closing one; other text goes through TextViewSetImage with the whole
			// content, prefix included, and any other MsgType leaves the preview unchanged.
			if ((content.indexOf(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE) < content
					.indexOf(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE_))
					&& (content.contains(IM_CONSTANT.JESONPRO.PROTOCOL_IMAGE)))
				holder.tvLastMsg.setText(senderName + "[图片]");
			else
				new TextViewSetImage(this.con).setSpannableText(holder.tvLastMsg, content);
		}
		if (isShowUnRead) {
			int unReadCount = ImDBFrameUtil.getUnReadCountByGuid((String) currentFriend.get("fromSequenceId"),
					fromUserType);
			// Counts 1 to 99 show as digits and 100 or more as "99+"; every branch sets the
			// badge's visibility, so a recycled row never keeps an old badge.
			if (unReadCount > 0) {
				if (unReadCount < 100) {
					holder.tvTips.setText("" + unReadCount);
				} else {
					holder.tvTips.setText("99+");
				}
				holder.tvTips.setVisibility(View.VISIBLE);
			} else {
				holder.tvTips.setVisibility(View.GONE);
			}
		} else {
			holder.tvTips.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public RoundedImageView ivUserImage;
		public TextView tvUserName;
		public TextView tvLastTime;
		public TextView tvLastMsg;
		public TextView tvTips;
	}
}
