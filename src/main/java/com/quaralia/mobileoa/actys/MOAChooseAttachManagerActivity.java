/*
 * Shows a fixed list of five attachment sources, each with a title and icon taken from parallel
 * arrays by row position. Tapping a row opens MOAChooseAttachListActivity with a title and type
 * code for request 1000. When that screen returns result 1000, this one finishes as well, so the
 * user goes straight back to whoever opened the library. The tab strip from the shared layout is
 * hidden here.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 附件管理选择
 */
public class MOAChooseAttachManagerActivity extends MOABaseActivity implements
		AdapterView.OnItemClickListener {

	@InjectView(R.id.moa_attach_manager_tab_layout)
	LinearLayout tabLayout;
	@InjectView(R.id.moa_attach_manager_tab_layout_line)
	LinearLayout tabLayoutLine;

	@InjectView(R.id.moa_attach_manager_listview)
	ListView listView;

	AttacthAdapter adapter;
	Bitmap defaultBtimap;

	/**
	 * titles and iconRes must stay the same length and in the same order, because getCount uses
	 * titles.length and getView indexes both by position; the switch in onItemClick must also
	 * follow this order.
	 */
	String[] titles = new String[] { "待办", "邮件", "分类信息", "网络硬盘", "微消息" };
	int[] iconRes = new int[] { R.drawable.moa_attacth_icon_todo,
			R.drawable.moa_attacth_icon_mail,
			R.drawable.moa_attacth_icon_classify,
			R.drawable.moa_attacth_icon_netdisk,
			R.drawable.moa_attacth_icon_other };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_attach_manager);
		getNbBar().setNBTitle("附件库");
		listView.setOnItemClickListener(this);
		tabLayout.setVisibility(View.GONE);
		tabLayoutLine.setVisibility(View.GONE);

		initData();
	}

	/**
	 * Decodes a default icon from assets; on a read failure the bitmap stays null and the error is
	 * printed, and the stream is closed in either case.
	 */
	void initData() {
		InputStream in = null;
		try {
			in = MOAChooseAttachManagerActivity.this.getResources().getAssets().open("imgRes/attachicon/ico_article_large@2x.png");
			defaultBtimap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		adapter = new AttacthAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * 附件管理适配器
	 *
	 */
	public class AttacthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(MOAChooseAttachManagerActivity.this.getActivity())
						.inflate(R.layout.moa_netdisk_rootfolder_adapter, null);
				hodler = new ViewHodler();
				hodler.iv = (ImageView) convertView.findViewById(R.id.iv);
				hodler.tv = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			String title = titles[position];
			hodler.tv.setText(title);
			hodler.iv.setImageResource(iconRes[position]);
			return convertView;

		}

		class ViewHodler {
			ImageView iv;
			TextView tv;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MOAChooseAttachListActivity.class);
		// Maps row position to a source code, for example position 3 sends "NETDISK"; any other
		// position adds no extras, so the list screen reads a null type.
		switch (position) {
		case 0:
			intent.putExtra("viewtitle", "待办");
			intent.putExtra("type", "TODO");
			break;
		case 1:
			intent.putExtra("viewtitle", "邮件");
			intent.putExtra("type", "MAIL");
			break;
		case 2:
			intent.putExtra("viewtitle", "分类信息");
			intent.putExtra("type", "CLASSITFY");
			break;
		case 3:
			intent.putExtra("viewtitle", "网络硬盘");
			intent.putExtra("type", "NETDISK");
			break;
		case 4:
			intent.putExtra("viewtitle", "微消息");
			intent.putExtra("type", "IM");
			break;
		default:
			break;
		}
		startActivityForResult(intent, 1000);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list screen sets 1000 both on confirm and when nothing was chosen; leaving it with
		// back yields a cancelled result, so this screen stays open.
		if (requestCode == 1000 && resultCode == 1000) {
			this.finish();
		}
	}

}
