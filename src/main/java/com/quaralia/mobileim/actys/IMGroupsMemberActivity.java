/*
 * Shows the members of one group or discussion group, first from the local database and again
 * after GetGroupMembersTask finishes and reports success. The inner adapter reads memberList
 * directly, so the list is refilled in place rather than replaced. Clicking a member looks up the
 * contact's details and opens the contact detail screen.
 */
package com.quaralia.mobileim.actys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.model.IMGroupMemberModel;
import com.quaralia.mobileim.task.GetGroupMembersTask;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;

import java.util.HashMap;
import java.util.List;

public class IMGroupsMemberActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack {

	@InjectView(R.id.im_lv)
	ListView lv;

	private List<IMGroupMemberModel> memberList;
	private MyAdapter adapter;
	private String groupId, type;
	/**
	 * Id passed to the task and checked in refresh to pick out its callback.
	 */
	public final int GetGroupMembers_TaskId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_currentfriends_activity);
		initData();
	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		groupId = getIntent().getStringExtra("groupId");
		// Shows stored members at once while the background task runs.
		memberList = ImDBFrameUtil.getGroupMembersById(groupId, type);
		adapter = new MyAdapter(IMGroupsMemberActivity.this);
		lv.setAdapter(adapter);
		// "1" titles the screen for a group and "2" for a discussion group; any other value leaves
		// the title unset.
		if ("1".equals(type)) {
			getNbBar().setNBTitle("群成员");
		} else if ("2".equals(type)) {
			getNbBar().setNBTitle("讨论组成员");
		}
		getGroupMembers();
	}

	private void getGroupMembers() {
		GetGroupMembersTask task = new GetGroupMembersTask(GetGroupMembers_TaskId, IMGroupsMemberActivity.this);
		task.groupId = this.groupId;
		task.type = this.type;
		task.start();
	}

	@OnItemClick(R.id.im_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The member id is turned into a guid for the contact lookup. An empty detail map means
		// the contact is not available, and the user is told to sync.
		String guid = ImDBFrameUtil.getGuidBySequenceId(memberList.get(position).memberid);
		MOAContactAction contactAction = new MOAContactAction(IMGroupsMemberActivity.this);
		HashMap<String, Object> userMap = contactAction.getUserDetailByGuid(guid);
		if (!userMap.isEmpty()) {
			Intent it = new Intent(getActivity(), MOAContactsDetailActivity.class);
			it.putExtra("userMap", userMap);
			startActivity(it);
		} else {
			EpointToast.showShort(getContext(), "个人信息异常,请先同步数据!");
		}
	}

	@Override
	public void refresh(int taskId, Object result) {
		if (GetGroupMembers_TaskId == taskId) {
			// The task result is a Boolean success flag; on true the members are read again from
			// the database, since the result carries no list.
			boolean isSuccess = (Boolean) result;
			if (isSuccess) {
				memberList.clear();
				memberList.addAll(ImDBFrameUtil.getGroupMembersById(groupId, type));
				adapter.notifyDataSetChanged();
			} else {
				EpointToast.showShort(getContext(), "成员信息刷新失败!");
			}
		}
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return memberList.size();
		}

		public Object getItem(int position) {
			return memberList.get(position);
		}

		public long getItemId(int position) {
			// Items have no stable ids; every row reports 0.
			return 0;
		}

		/**
		 * Shared across calls and reassigned on every getView, either from a new holder or from
		 * the recycled view's tag.
		 */
		ViewHolder holder = null;

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no view to recycle, and its holder is
			// stored as the tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.im_groups_item_view, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img.setBackgroundResource(R.drawable.img_im_person);
			String name = memberList.get(position).name;
			String ismanager = memberList.get(position).ismanager;
			String temp;
			// An ismanager value of "1" adds the manager suffix to the name.
			if ("1".equals(ismanager)) {
				temp = name + "(管理员)";
			} else {
				temp = name;
			}
			holder.title.setText(temp);
			return convertView;
		}

	}

	/**
	 * Holds a row's icon and title views so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

}
