/*
 * Lists the user's collection categories and either opens one or, when started with a "flag" extra
 * other than "1", files the favourite passed as "fileinfo" into the tapped category. The category
 * list comes from MOACollectionAction.getCollectCategoryLstTask, whose result arrives through
 * refresh with id 4 and replaces categoryLst, which the adapter shares. Swipe menus offer edit,
 * which opens MOACollectCreateCategoryActivity with request code 3, and delete, whose result (id
 * 7) triggers a reload; the title-bar add button opens the same screen. A RESULT_OK for request 3
 * reloads the list, and result id 5 closes this screen with RESULT_OK.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACollectionAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.adapter.MOACollectAdapter;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;
import com.quaralia.mobileoa.model.MOAFavMoedl;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/** 
 * 收藏
 *
 */
public class MOACollectionActivity extends MOABaseActivity implements
		BaseTask.BaseTaskCallBack, AdapterView.OnItemClickListener {
	@InjectView(R.id.lvCollection)
	SwipeMenuListView mlistview;

	MOACollectAdapter madapter;
	MOACollectionAction moaCollectionAction;
	/**
	 * The adapter holds this same list object, so refresh clears and refills it in place rather
	 * than replacing it.
	 */
	List<MOACollectCategoryInfoModel> categoryLst = new ArrayList<MOACollectCategoryInfoModel>();

	/**
	 * Set only when the "flag" extra is present; it is the item passed to addFaverityTask in
	 * filing mode.
	 */
	MOAFavMoedl favModel = null;
	/**
	 * "1" means browse mode, where a tap opens the category; any other value means a tap files
	 * favModel into it.
	 */
	String Flag = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_collection_layout);
		// Without the extra, Flag stays "1" and favModel stays null, so taps only browse.
		if (getIntent().hasExtra("flag")) {
			Flag = getIntent().getStringExtra("flag");
			favModel = (MOAFavMoedl) getIntent().getSerializableExtra(
					"fileinfo");
		}
		moaCollectionAction = new MOACollectionAction(this);
		getNbBar().setNBTitle("我的收藏");
		getNbBar().nbRight.setImageResource(R.drawable.img_add_btn);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(MOANetDiskAction.dp2px(90, getActivity()));
				// set item title
				openItem.setTitle("修改");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem
						.setWidth(MOANetDiskAction.dp2px(90, getActivity()));
				// set item icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mlistview.setMenuCreator(creator);

		// step 2. listener item click event
		mlistview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The position indexes categoryLst directly, and the menu index follows
						// the order items were added in the creator: 0 is edit, 1 is delete.
						MOACollectCategoryInfoModel model = categoryLst
								.get(position);
						switch (index) {
						case 0: {
							// 修改
							EpointToast.showShort(getActivity(), "修改");
							Intent intent = new Intent(getActivity(),
									MOACollectCreateCategoryActivity.class);
							// Edit sends the parent guid plus the category's own guid, name and
							// description, while the add button sends only an empty "guid".
							intent.putExtra("guid", model.ParentCategoryGuid);
							intent.putExtra("categoryguid",
									model.CateGoryGuid);
							intent.putExtra("name", model.CateGoryName);
							intent.putExtra("des", model.CategoryDes);
							// Request code 3 is shared with the add button, so onActivityResult
							// reloads after either an edit or a new category.
							startActivityForResult(intent, 3);
							break;
						}
						case 1: {
							// 删除
							moaCollectionAction
									.DelCateoryTask(model.CateGoryGuid);
							break;
						}
						}
					}
				});

		// set SwipeListener
		mlistview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		mlistview.setOnItemClickListener(this);
		// The list request is started before the adapter exists; categoryLst is empty until result
		// id 4 fills it and notifies the adapter.
		moaCollectionAction.getCollectCategoryLstTask();
		madapter = new MOACollectAdapter(categoryLst, getActivity());
		mlistview.setAdapter(madapter);
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		Intent intent = new Intent(getActivity(),
				MOACollectCreateCategoryActivity.class);
		intent.putExtra("guid", "");
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads; a cancelled create or edit leaves the list as it is.
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				moaCollectionAction.getCollectCategoryLstTask();
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				moaCollectionAction.getCollectCategoryLstTask();
			}
		}
	}

	@Override
	public void refresh(int viewid, final Object data) {
		// The progress indicator is hidden for every callback id before the id is examined.
		hideProgress();
		if (viewid == 4) {
			// 获取收藏夹列表返回
			FrmTaskDealFlow dealFlow = new FrmTaskDealFlow(this,
					(JsonObject) data, new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							// Clearing first keeps a reload from duplicating categories already
							// shown.
							categoryLst.clear();
							categoryLst.addAll(moaCollectionAction.getCategoryLstByJson((JsonObject) data));
							madapter.notifyDataSetChanged();
						}
					}, null, null, null);

			dealFlow.dealFlow();
		} else if (viewid == 5) {
			FrmTaskDealFlow dealFlow = new FrmTaskDealFlow(this,
					(JsonObject) data, new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							// Ends the screen with RESULT_OK so the starting activity can tell the
							// operation succeeded.
							setResult(RESULT_OK);
							finish();
						}
					}, null, null, null);

			dealFlow.dealFlow();
		} else if (viewid == 7) {
			// 删除分类
			FrmTaskDealFlow dealFlow = new FrmTaskDealFlow(this,
					(JsonObject) data, new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							EpointToast.showShort(getActivity(), "删除成功!");
							// Reloads so the deleted category disappears and swipe positions match
							// categoryLst.
							moaCollectionAction.getCollectCategoryLstTask();
						}
					}, null, null, null);

			dealFlow.dealFlow();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MOACollectCategoryInfoModel model = categoryLst.get(position);
		// In browse mode names longer than 10 characters are cut for the title, e.g. a
		// 14-character name becomes its first 10 characters plus "...".
		if (Flag.equals("1")) {
			String viewtitle = model.CateGoryName.length() > 10 ? model.CateGoryName
					.substring(0, 10) + "..." : model.CateGoryName;
			Intent intent = new Intent(getActivity(),
					MOACollectFavActivity.class);
			intent.putExtra("guid", model.CateGoryGuid);
			intent.putExtra("viewtitle", viewtitle);
			startActivity(intent);
		} else {
			// 将资源文件添加至收藏夹
			moaCollectionAction.addFaverityTask(model, favModel);
		}

	}

}
