/*
 * Lists the user's groups and discussion groups from the local database in two ListViews, with a
 * two-tab segment control that switches which one is visible. The type field holds "1" or "2" for
 * the visible tab. It decides which list onItemClick reads and which list is reloaded when a group
 * turns out to be gone. The refresh button starts GetGroupInfoTask, and refresh reloads both lists
 * from the database once FrmTaskDealFlow accepts the result.
 */
package com.quaralia.mobileim.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.adapter.IMGroupsAdapter;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.task.GetGroupInfoTask;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.google.gson.JsonObject;

import java.util.List;

public class IMGroupsActivity extends MOABaseActivity implements AdapterView.OnItemClickListener, SegActionCallBack,
		BaseTask.BaseTaskCallBack {

	@InjectView(R.id.im_group_lv)
	ListView lv_groups;
	@InjectView(R.id.im_room_lv)
	ListView lv_rooms;

	/**
	 * "1" is the groups tab and "2" the discussion-group tab; segAction keeps this in step with
	 * the visible list.
	 */
	String type = "1";

	IMGroupsAdapter groupAdapter;
	List<IMGroupInfoModel> groupList;
	IMGroupsAdapter roomAdapter;
	List<IMGroupInfoModel> roomList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_groups_activity);
		initViews();
		InitData();
	}

	private void initViews() {
		ActionBarSeg actionBarSeg = new ActionBarSeg(getActivity(), this, new String[] { "我的群", "讨论组" },
				R.drawable.frm_nav_tab_bg, 0);
		getNbBar().addNBCustomView(actionBarSeg.create());
		// The screen starts on the groups tab, so the discussion list is hidden.
		lv_rooms.setVisibility(View.GONE);

		lv_groups.setOnItemClickListener(this);
		lv_rooms.setOnItemClickListener(this);

		getNbBar().nbRight.setImageResource(R.drawable.img_refresh_icon);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
	}

	private void InitData() {
		// These lists are kept and later cleared and refilled in place, since the adapters were
		// built over them.
		groupList = ImDBFrameUtil.getImGroupData("1");
		groupAdapter = new IMGroupsAdapter(IMGroupsActivity.this, groupList);
		lv_groups.setAdapter(groupAdapter);

		roomList = ImDBFrameUtil.getImGroupData("2");
		roomAdapter = new IMGroupsAdapter(IMGroupsActivity.this, roomList);
		lv_rooms.setAdapter(roomAdapter);
	}

	@Override
	public void segAction(int currentID) {
		// Tab 0 is groups; any other index shows discussion groups.
		if (currentID == 0) {
			type = "1";
			lv_groups.setVisibility(View.VISIBLE);
			lv_rooms.setVisibility(View.GONE);
		} else {
			type = "2";
			lv_groups.setVisibility(View.GONE);
			lv_rooms.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		showLoading();
		GetGroupInfoTask task = new GetGroupInfoTask(0, IMGroupsActivity.this);
		task.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean exist = false;
		if ("1".equals(type)) {
			// The index is read from the list for the current tab, which matches the clicked
			// ListView because only the visible one can be clicked.
			exist = ImDBFrameUtil.isGroupExist(groupList.get(position).groupid, type);
		} else {
			exist = ImDBFrameUtil.isGroupExist(roomList.get(position).groupid, type);
		}
		if (exist) {
			Intent it = new Intent(IMGroupsActivity.this, IMChattingActivity.class);
			it.putExtra("type", type);
			// The id and name come from the list that raised the click, and are passed with type
			// to the chat screen.
			if (parent == lv_groups) {
				it.putExtra("fromSequenceId", groupList.get(position).groupid);
				it.putExtra("fromName", groupList.get(position).groupname);
			} else if (parent == lv_rooms) {
				it.putExtra("fromSequenceId", roomList.get(position).groupid);
				it.putExtra("fromName", roomList.get(position).groupname);
			}
			startActivity(it);
		} else {
			// The group no longer exists, so the current tab's list is reloaded from the database
			// to drop it.
			EpointToast.showShort(IMGroupsActivity.this, "该群组已被解散!");
			if ("1".equals(type)) {
				groupList.clear();
				groupList.addAll(ImDBFrameUtil.getImGroupData(type));
				groupAdapter.notifyDataSetChanged();
			} else if ("2".equals(type)) {
				roomList.clear();
				roomList.addAll(ImDBFrameUtil.getImGroupData(type));
				roomAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void refresh(int taskId, Object result) {
		hideLoading();
		// deal runs through FrmTaskDealFlow on the JSON result and reloads both tabs in place from
		// the database.
		new FrmTaskDealFlow(IMGroupsActivity.this, (JsonObject) result, new FrmTaskDealFlow.BusinessOperation() {
			@Override
			public void deal() {
				groupList.clear();
				groupList.addAll(ImDBFrameUtil.getImGroupData("1"));
				groupAdapter.notifyDataSetChanged();

				roomList.clear();
				roomList.addAll(ImDBFrameUtil.getImGroupData("2"));
				roomAdapter.notifyDataSetChanged();
			}
		}, null, null, null).dealFlow();
	}
}
