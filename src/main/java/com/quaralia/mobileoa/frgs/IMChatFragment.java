/*
 * Lists recent chat conversations read through ImDBFrameUtil and lets the user open them, mark
 * them read or delete them, and, from a side menu, view groups or clear the list. currentMsgList
 * is the one list handed to IMRecentChatAdapter, so every refresh clears and refills it in place
 * and then notifies the adapter. The list reloads in onResume and in receiveMessageAction. A
 * reconnect banner shows when the MQTT service is not connected or the warning "01" arrives.
 */
package com.quaralia.mobileoa.frgs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.IMChatAction;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.actys.IMGroupsActivity;
import com.quaralia.mobileim.adapter.IMRecentChatAdapter;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileim.utils.ListUtils;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 当前聊天
 * 
 */
public class IMChatFragment extends MOABaseFragment implements AdapterView.OnItemClickListener 
{
	private LinearLayout llReconncet; // 重连线条
	private SwipeMenuListView listView;// 消息列表
	/**
	 * Shared with the adapter. Assigning a new list here instead of changing this one would leave
	 * the adapter showing stale rows.
	 */
	private List<Map<String, Object>> currentMsgList = new ArrayList<Map<String, Object>>();
	private IMRecentChatAdapter cfAdapter; // 数据Eadapte适配器

	@Override
	public void onActivityCreated(Bundle saveInstanceState) 
	{
		super.onActivityCreated(saveInstanceState);

		setLayout(R.layout.im_currentfriends_activity);

		initViews();
		initEvent();

	}

	private void initViews() 
	{
		getNbBar().setNBTitle("微消息");
		getNbBar().nbBack.setVisibility(View.GONE);
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		
		listView = (SwipeMenuListView) findViewById(R.id.im_lv);
		llReconncet = (LinearLayout) findViewById(R.id.ll_reconncet);
		// 创建一个滑动菜单自定义的class
		SwipeMenuCreator creator = new SwipeMenuCreator() 
		{

			// Menu indices follow the add order: item1 (mark read) is index 0 and item2 (delete)
			// is index 1, which the switch in onMenuItemClick relies on.
			@Override
			public void create(SwipeMenu menu) 
			{
				// 创建滑动所要执行的样式
				menu.removeAllItem();
				// 创建一个滑动条目
				SwipeMenuItem item1 = new SwipeMenuItem(getActivity().getApplicationContext());
				// 设置条目背景颜色
				item1.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				// 设置条目显示的宽度
				item1.setWidth(MOANetDiskAction.dp2px(90, getContext()));
				// 设置条目要显示的标题
				item1.setTitle("标为已读");
				// 设置标题大小
				item1.setTitleSize(18);
				// 设置标题颜色
				item1.setTitleColor(Color.WHITE);
				// 将条目加入到滑动菜单中
				menu.addMenuItem(item1);

				SwipeMenuItem item2 = new SwipeMenuItem(getActivity().getApplicationContext());
				item2.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				item2.setWidth(MOANetDiskAction.dp2px(90, getContext()));
				item2.setTitle("删除");
				item2.setTitleSize(18);
				item2.setTitleColor(Color.WHITE);

				menu.addMenuItem(item2);
			}
		};
		// 给listview设置滑动菜单的创建
		listView.setMenuCreator(creator);
	}

	private void initEvent() 
	{
		listView.setOnItemClickListener(this);
		// 给listview设置所创建的内容的item被点击时的监听
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() 
		{

			// Only delete removes the row; mark read keeps it and relies on notifyDataSetChanged
			// to redraw it. Both paths then recompute the unread badge from the database and
			// cancel that conversation's status-bar notification.
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) 
			{
				String round = currentMsgList.get(position).get("fromSequenceId").toString();
				String type = currentMsgList.get(position).get("fromUserType").toString();
				switch (index) 
				{
				case 0:
					ImDBFrameUtil.updateIsShow(type, round); // 标为已读
					break;
				case 1:
					ImDBFrameUtil.deleteCurrentFirend(round, type);

					currentMsgList.remove(position);

					break;
				}
				cfAdapter.notifyDataSetChanged();

				// 消除未读显示
				FrmMainTabbarFragment.mainTabbarFragment.changeTips(MOABaseInfo.needWXX(), "" + ImDBFrameUtil.getUnReadCount());
				// 取消状态栏通知
				IMChatAction.cancelNotify(round, type, getContext());
			}
		});
	}

	/**
	 * Returns the rows in the order ListUtils.sortList produces.
	 */
	private List<Map<String, Object>> getData() 
	{
		List<Map<String, Object>> list = ImDBFrameUtil.getCurrentFriend();
		return ListUtils.sortList(list);
	}

	// 列表项点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// These values are cast to String directly, unlike the menu handler, which uses
		// toString(), so these entries must hold Strings.
		String fromSequenceId = (String) currentMsgList.get(position).get("fromSequenceId");
		String fromName = (String) currentMsgList.get(position).get("fromName");
		String type = (String) currentMsgList.get(position).get("fromUserType");

		Intent intent = new Intent(getContext(), IMChattingActivity.class);
		intent.putExtra("fromSequenceId", fromSequenceId);
		intent.putExtra("fromName", fromName);
		intent.putExtra("type", type);
		startActivity(intent);

	}

	/**
	 * The side menu is built on the first tap and reused, so later taps only toggle it. Clearing
	 * asks for confirmation first, since the dialog says chat history is kept, then empties the
	 * tab tip and clears the list in place.
	 */
	@Override
	// 创建边导航
	public void onNBRight() 
	{
		if (sideMenu == null) 
		{
			String[] titles = { "查看群组", "清空列表" };
			int[] icons = { R.drawable.img_im_groups, R.drawable.img_im_clearrecent };

			sideMenu = new EpointSideMenu(getActivity(), getNbBar().nbRight, titles, icons, new IconClickListener() 
			{
				@Override
				public void iconClick(int position) 
				{
					switch (position) 
					{
					case 0:
						Intent intent = new Intent(getContext(), IMGroupsActivity.class);
						startActivity(intent);
						break;

					case 1:// 清空消息列表
						DialogUtil.showDialog(getContext(), "清空消息列表", "清空消息列表后聊天记录依然保存，确定清空？", true, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								ImDBFrameUtil.deleteCurrentFirend(null, null);

								FrmMainTabbarFragment.mainTabbarFragment.changeTips(3, "");// 清除Tips

								currentMsgList.clear();

								cfAdapter.notifyDataSetChanged();
							}
						}, null);
						break;
					default:
						break;
					}
				}
			});
		}
		sideMenu.showOrDismiss();
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		// 更新消息页面数据

		// 清空列表
		currentMsgList.clear();
		// A new adapter is made when none exists or when the current one was built for another
		// activity. Otherwise the refilled list is just redrawn.
		currentMsgList.addAll(getData());

		// 显示消息列表Adapter
		if (cfAdapter == null || getActivity() != cfAdapter.getContext()) 
		{

			cfAdapter = new IMRecentChatAdapter(getActivity(), currentMsgList, true);
			listView.setAdapter(cfAdapter);
		}
		else 
		{
			cfAdapter.notifyDataSetChanged();
		}

		// 重置提醒
		if (FrmMqttService.isConncet()) 
		{
			llReconncet.setVisibility(View.GONE);
		}
		else 
		{
			llReconncet.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 接收消息（聊天数据有变），更新listview内容
	 */
	public void receiveMessageAction(String warning) 
	{
		// With the banner view present, a non-null warning only sets the banner (shown for "01",
		// hidden otherwise) and returns without reloading. A null warning hides the banner and
		// reloads. Before onResume has created the adapter, the reload is skipped.
		if (llReconncet != null) 
		{
			llReconncet.setVisibility(View.GONE);
			if (warning != null) 
			{
				// 提醒重连
				if ("01".equals(warning)) 
				{
					llReconncet.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
		if (currentMsgList == null || cfAdapter == null) 
		{
			return;
		}
		currentMsgList.clear();
		currentMsgList.addAll(getData());
		cfAdapter.notifyDataSetChanged();
	}

}
