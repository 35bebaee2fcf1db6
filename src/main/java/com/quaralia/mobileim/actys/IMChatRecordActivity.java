/*
 * Shows one conversation's locally stored message history a page of 30 at a time, starting on the
 * newest page. Arrow buttons and a page-number box move between pages, and a search bar swaps in a
 * list of matching messages. initData counts the records and fills mDataArrays, the list handed to
 * mAdapter; later page changes refill that same list through refreshUI. pageNum is shared state:
 * the arrows, the go-to box and a search-hit click all set it before loading. A keyword search
 * sets it to 0 so that clearing the search can tell it must restore the paging view.
 */
package com.quaralia.mobileim.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.adapter.IMChatMsgViewAdapter;
import com.quaralia.mobileim.adapter.IMRecentChatAdapter;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.task.GetRecordSearchTask;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMChatRecordActivity extends MOABaseActivity implements View.OnClickListener,
		FrmSearchBar.SearchActionListener, BaseTask.BaseTaskCallBack {

	private IMChatMsgViewAdapter mAdapter;
	private List<IMChatMsgModel> mDataArrays = new ArrayList<IMChatMsgModel>();
	private ListView mListView;
	private ImageButton ibLArrows, ibRArrows;
	private LinearLayout llArrows;
	private String fromSequenceId, fromName, type;
	private Button btnGotoPage;
	/**
	 * Page size, also used by the arrow fetches and by the page computed from a search hit.
	 */
	private int itemNums = 30;// 每页显示多少条记录
	private int pageNum;// 当前页
	private int totalNum;// 总共条记录
	private int totalPages;// 总共多少页
	private EditText etPageNum;
	private TextView tvPageNum;
	private String mySequenceId;

	private int IMRecord_Search_TaskId = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_record_activity);
		initView();
		initEvents();
		initData();
	}

	/**
	 * 初始化布局控件
	 */
	public void initView() {
		new FrmSearchBar(getRootView(), this);
		mListView = (ListView) findViewById(R.id.lv);
		ibLArrows = (ImageButton) findViewById(R.id.ib_leftArrows);
		ibRArrows = (ImageButton) findViewById(R.id.ib_rightArrows);
		llArrows = (LinearLayout) findViewById(R.id.ll_arrows);
		btnGotoPage = (Button) findViewById(R.id.btn_gotopage);
		etPageNum = (EditText) findViewById(R.id.et_pagenum);
		tvPageNum = (TextView) findViewById(R.id.tv_pagenum);

		// The view opens on the newest page, so there is no later page and the right arrow starts
		// disabled.
		ibRArrows.setEnabled(false);
		ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
	}

	private void initEvents() {
		ibLArrows.setOnClickListener(this);
		ibRArrows.setOnClickListener(this);
		btnGotoPage.setOnClickListener(this);
	}

	private void initData() {
		mySequenceId = FrmDBService.getConfigValue("MOAConfigKeys_SequenceId");
		fromSequenceId = getIntent().getStringExtra("fromSequenceId");
		fromName = getIntent().getStringExtra("fromName");
		type = getIntent().getStringExtra("type");
		getNbBar().setNBTitle(fromName + "(本地)");
		totalNum = ImDBFrameUtil.getRecordImessageNumByGuid(fromSequenceId, type);
		// Ceiling division: 61 records gives (61 + 29) / 30 = 3 pages; 0 records gives 0 pages and
		// a page label of 0/0.
		totalPages = (totalNum + itemNums - 1) / itemNums;
		// Starting on the last page shows the newest records first.
		pageNum = totalPages;
		tvPageNum.setText(pageNum + "/" + totalPages);
		// With one page or none there is nothing earlier to go to, so the left arrow is disabled.
		if (totalNum < 1 || totalPages < 2) {
			ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
			ibLArrows.setEnabled(false);
		}

		mDataArrays = getData();
		mAdapter = new IMChatMsgViewAdapter(this, mDataArrays, mySequenceId);
		mListView.setAdapter(mAdapter);
		// Scrolls to the bottom so the newest message of the page is in view.
		mListView.setSelection(mListView.getCount() - 1);
	}

	/**
	 * Loads the page next to the message msgId; onClick passes 0 for the left arrow and 1 for the
	 * right arrow as leftOrRight.
	 */
	public List<IMChatMsgModel> getData(String msgId, int leftOrRight) {
		return ImDBFrameUtil.getRecordImessageByGuid(fromSequenceId, itemNums, msgId, leftOrRight, type);
	}

	/**
	 * Loads page pageNum by number, so callers set pageNum first.
	 */
	public List<IMChatMsgModel> getData() {
		return ImDBFrameUtil.getRecordImessageByGuid(fromSequenceId, itemNums, pageNum, type);
	}

	@Override
	public void onClick(View v) {
		if (v == ibLArrows) {
			// The arrow fetches are anchored on a shown message id, so nothing happens while the
			// list is empty.
			if (null != mDataArrays && mDataArrays.size() > 0) {
				pageNum--;
				ibRArrows.setEnabled(true);
				ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
				if (pageNum == 1) {
					ibLArrows.setEnabled(false);
					ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
				} else {
					ibLArrows.setEnabled(true);
					ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				}
				// The first shown message anchors the step to the left; the step to the right
				// below uses the last one.
				refreshUI(getData(mDataArrays.get(0).msgid, 0));
			}
		} else if (v == ibRArrows) {
			if (null != mDataArrays && mDataArrays.size() > 0) {
				pageNum++;
				ibLArrows.setEnabled(true);
				ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				if (pageNum == totalPages) {
					ibRArrows.setEnabled(false);
					ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
				} else {
					ibRArrows.setEnabled(true);
					ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
				}
				refreshUI(getData(mDataArrays.get(mDataArrays.size() - 1).msgid, 1));
			}
		} else if (v == btnGotoPage) {
			// There is nothing to jump between with fewer than two pages.
			if (TextUtils.isEmpty(etPageNum.getText()) || totalPages < 2) {
				return;
			}
			int inputPage = Integer.parseInt(etPageNum.getText().toString());
			// Only pages 1 to totalPages are accepted; with 4 pages, an input of 5 or 0 is
			// ignored. After loading, the arrows are set for the new page's position at either
			// end.
			if (inputPage <= totalPages && inputPage > 0) {
				pageNum = inputPage;
				refreshUI(getData());
				if (pageNum == 1) {
					ibLArrows.setEnabled(false);
					ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
				} else if (totalPages > 1) {
					ibLArrows.setEnabled(true);
					ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				}

				if (pageNum == totalPages) {
					ibRArrows.setEnabled(false);
					ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
				} else if (pageNum < totalPages && totalPages > 1) {
					ibRArrows.setEnabled(true);
					ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
				}
			}
		}
	}

	@Override
	public void search(String key) {
		// A non-empty key hides the arrows and runs the search in the background; its result
		// arrives in refresh.
		if (key.length() != 0) {
			showLoading();
			// 0 marks search mode; the else branch below restores paging only when pageNum is
			// below 1.
			pageNum = 0;
			llArrows.setVisibility(View.GONE);
			GetRecordSearchTask task = new GetRecordSearchTask(IMRecord_Search_TaskId, this);
			task.key = key;
			task.fromSequenceId = fromSequenceId;
			task.type = type;
			task.start();
		} else {
			// An empty key after a search goes back to the newest page. The message adapter is
			// rebuilt because the ListView still holds the search adapter and its item click
			// handler.
			if (pageNum < 1) {
				pageNum = totalPages;
				tvPageNum.setText(pageNum + "/" + totalPages);
				llArrows.setVisibility(View.VISIBLE);
				ibRArrows.setEnabled(false);
				ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
				ibLArrows.setEnabled(true);
				ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				if (totalNum < 1 || totalPages < 2) {
					ibLArrows.setEnabled(false);
					ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
				}

				mDataArrays.clear();
				mDataArrays.addAll(getData());
				mAdapter = new IMChatMsgViewAdapter(this, mDataArrays, mySequenceId);
				mListView.setAdapter(mAdapter);
				mListView.setDivider(null);
				mListView.setOnItemClickListener(null);
			}
		}
	}

	/**
	 * Replaces the message list with the search hits, drawn with dividers. Clicking a hit asks the
	 * database for the message's position number, jumps to the page that holds it and scrolls to
	 * it. It then puts back the message adapter and clears the hits.
	 */
	public void showSearchResultUI(final List<Map<String, Object>> list) {
		mDataArrays.clear();
		IMRecentChatAdapter adapter = new IMRecentChatAdapter(IMChatRecordActivity.this, list, false);
		mListView.setDivider(getResources().getDrawable(R.drawable.img_line));
		mListView.setAdapter(adapter);
		mListView.setSelection(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				llArrows.setVisibility(View.VISIBLE);
				int msgnum = ImDBFrameUtil
						.getImessageNumByMsgId(fromSequenceId, (String) list.get(position).get("MsgId"), type);
				// Worked case: msgnum 65 with 30 per page gives page 65 / 30 + 1 = 3 and, when
				// there are more than 30 records, row 65 % 30 = 5.
				pageNum = (msgnum / itemNums) + 1;
				int selectionNum = msgnum;
				if (totalNum > itemNums) {
					selectionNum = msgnum % itemNums;
				}
				tvPageNum.setText(pageNum + "/" + totalPages);
				mDataArrays = getData();
				mAdapter = new IMChatMsgViewAdapter(IMChatRecordActivity.this, mDataArrays, mySequenceId);
				mListView.setAdapter(mAdapter);
				mListView.setDivider(null);
				mListView.setSelection(selectionNum);
				// The hits are cleared and the click handler removed so the list behaves as a
				// plain message view again.
				list.clear();
				mListView.setOnItemClickListener(null);
				ibRArrows.setEnabled(true);
				ibRArrows.setBackgroundResource(R.drawable.im_btn_recordbtn3);
				ibLArrows.setEnabled(true);
				ibLArrows.setBackgroundResource(R.drawable.im_btn_recordbtn2);
				if (pageNum == totalPages) {
					ibRArrows.setEnabled(false);
					ibRArrows.setBackgroundResource(R.drawable.img_im_quickacition_right_unuse);
				}
				if (pageNum == 1) {
					ibLArrows.setEnabled(false);
					ibLArrows.setBackgroundResource(R.drawable.img_im_quickacition_left_unuse);
				}

			}
		});
	}

	/**
	 * mDataArrays is the list handed to mAdapter, so it is refilled in place and the adapter is
	 * notified instead of a new one being built. The label is taken from pageNum, which callers
	 * set first.
	 */
	public void refreshUI(List<IMChatMsgModel> list) {
		tvPageNum.setText(pageNum + "/" + totalPages);

		mDataArrays.clear();
		mDataArrays.addAll(list);
		mAdapter.notifyDataSetChanged();
		mListView.setDivider(null);
		mListView.setSelection(mListView.getCount() - 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playback started by the message adapter, after the superclass teardown.
		mAdapter.stopPlaying();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskId, Object result) {
		hideLoading();
		if (IMRecord_Search_TaskId == 1) {
			showSearchResultUI((List<Map<String, Object>>) result);
		}
	}

}
