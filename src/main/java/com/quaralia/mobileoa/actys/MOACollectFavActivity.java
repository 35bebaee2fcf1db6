/*
 * Shows the favourites inside one collection category, given by the "guid" extra, as a paged,
 * searchable list with swipe-to-delete. Every load goes through getFavLst, which asks
 * MOACollectionAction for page PageIndex of PageSize items filtered by SerachKeyWord. The result
 * comes back through refresh with id 1 and is appended to favLst, which the adapter shares. A
 * search, a pull-to-refresh or a finished delete (id 6) resets PageIndex to 1 so the next result
 * replaces the list, while scrolling onto the footer increments it to append; the footer's
 * presence marks whether more pages may exist.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACollectionAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.adapter.MOACollectFavLstAdapter;
import com.quaralia.mobileoa.model.MOAFavMoedl;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/** 
 * 收藏夹的详细内容
 *
 */
public class MOACollectFavActivity extends MOABaseActivity implements
		BaseTask.BaseTaskCallBack, FrmSearchBar.SearchActionListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Empty means no filter; the keyword persists across paging and pull-to-refresh, and only
	 * search changes it.
	 */
	String SerachKeyWord = "";
	/**
	 * One-based; when a result arrives while this is 1, favLst is cleared before the new rows are
	 * added.
	 */
	public int PageIndex = 1;
	public final int PageSize = 20;
	String currentCategoryGuid = "";
	@InjectView(R.id.lvCollection)
	SwipeMenuListView mlistview;

	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mswiprefresh;

	MOACollectFavLstAdapter madapter;
	/**
	 * The adapter is built on this same list object, so rows are changed in place and shown after
	 * notifyDataSetChanged.
	 */
	List<MOAFavMoedl> favLst = new ArrayList<MOAFavMoedl>();
	MOACollectionAction moaCollectionAction;
	ListFootLoadView footLoadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_collect_favlist_layout);
		new FrmSearchBar(getRootView(), this);
		currentCategoryGuid = getIntent().getStringExtra("guid");
		moaCollectionAction = new MOACollectionAction(this);
		madapter = new MOACollectFavLstAdapter(getActivity(), favLst);
		mswiprefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Restart at the first page so the result replaces old rows; the current
						// keyword is kept, so a pull refreshes the active search.
						PageIndex = 1;

						getFavLst();
					}
				});
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				openItem.setWidth(MOANetDiskAction.dp2px(90, getActivity()));
				// set item icon
				openItem.setIcon(R.drawable.ic_delete);

				// add to menu
				menu.addMenuItem(openItem);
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
						switch (index) {
						case 0:
							// The position indexes favLst directly, and index 0 is the only menu
							// item, the delete; its result arrives as id 6.
							moaCollectionAction.deleteFaverityTask(favLst
									.get(position).RelationGuid);
							break;
						}

					}
				});

		footLoadView = new ListFootLoadView(getActivity());
		// The footer starts attached so reaching the end can request page 2 before the first
		// result decides whether more pages exist.
		mlistview.addFooterView(footLoadView);
		mlistview.setOnScrollListener(this);
		mlistview.setOnItemClickListener(this);
		mlistview.setAdapter(madapter);
		getFavLst();
	}

	@Override
	public void search(String keyword) {
		this.SerachKeyWord = keyword;
		PageIndex = 1;
		// A search is not started by a pull gesture, so the spinner is turned on here and turned
		// off when result id 1 arrives.
		mswiprefresh.setRefreshing(true);
		getFavLst();
	}

	public void getFavLst() {
		moaCollectionAction.getCollectLstTask(currentCategoryGuid, PageIndex,
				PageSize, SerachKeyWord);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so with 20 rows plus footer the count is 21 and loading
		// fires once position 20, the footer, is visible and scrolling stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// the footer is only present while more pages can be loaded
			if (mlistview.getFooterViewsCount() > 0) {
				this.PageIndex++;
				getFavLst();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the footer view has no entry in favLst
		if (position >= favLst.size()) {
			return;
		}
		MOAFavMoedl moedl=favLst.get(position);
		Intent intent=new Intent();
		// Type "1" opens the mail detail and "2" the web info detail, each passing RelationGuid
		// under the key that screen reads.
		if(moedl.FavType.equals("1")){
			intent.setClass(getActivity(), MOAMailDetailActivity.class);
			intent.putExtra("MAILGUID",moedl.RelationGuid );
		}
		else if (moedl.FavType.equals("2")) {
			intent.setClass(getActivity(), MOAWebInfoDetailActivity.class);
			intent.putExtra("InfoGuid", moedl.RelationGuid);
		}
		startActivity(intent);
	}

	@Override
	public void refresh(int viewid, final Object data) {
		if (viewid == 1) {
			// 取收藏的文件
			mswiprefresh.setRefreshing(false);
			FrmTaskDealFlow dealFlow = new FrmTaskDealFlow(this,
					(JsonObject) data, new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							List<MOAFavMoedl> list = moaCollectionAction
									.getFavLstByJosn((JsonObject) data);
							// Page 1 replaces the list; later pages append to it.
							if (PageIndex == 1) {
								favLst.clear();
							}
							// Fires on any empty page during a search, so with exactly 20 matches
							// the empty page 2 also shows the toast.
							if (list.size() == 0
									&& !SerachKeyWord.equals("")) {
								EpointToast.showShort(getActivity(),
										"搜索为空!");
							}
							for (MOAFavMoedl item : list) {
								favLst.add(item);
							}
							// A short page ends paging: a page of 20 keeps or restores the footer,
							// a page of 7 removes it so later scrolls stop loading; with exactly
							// 40 items page 3 returns 0 and removes it.
							if (list.size() < PageSize) {
								if (mlistview.getFooterViewsCount() == 1) {
									mlistview.removeFooterView(footLoadView);
								}
							} else {
								if (mlistview.getFooterViewsCount() < 1) {
									mlistview.addFooterView(footLoadView);
								}
							}
							madapter.notifyDataSetChanged();
						}
					}, null, null, null);

			dealFlow.dealFlow();
		} else if (viewid == 6) {
			// 删除收藏
			FrmTaskDealFlow dealFlow = new FrmTaskDealFlow(this,
					(JsonObject) data, new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							// After a delete the list is reloaded from page 1, so swipe positions
							// line up with favLst again.
							PageIndex = 1;
							getFavLst();
						}
					}, null, null, null);

			dealFlow.dealFlow();
		}

	}
}
