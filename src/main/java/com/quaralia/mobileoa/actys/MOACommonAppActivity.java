/*
 * Fetches a list of common apps and shows each with its icon and name; tapping one downloads its
 * package into an apps folder under app storage. MOAGetCommonAppListRequestor runs once from
 * onCreate, and its handler hides progress, then either shows network status on null data or
 * stores the list and attaches AppListAdapter and the click listener. The adapter and onItemClick
 * both read the list field, which is set only in that handler.
 */
package com.quaralia.mobileoa.actys;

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

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.net.EpointDownloader;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOAGetCommonAppAction;
import com.quaralia.mobileoa.adapter.MOAIconAdapter;
import com.quaralia.mobileoa.model.MOACommonAppModel;
import com.quaralia.mobileoa.task.MOAGetCommonAppListRequestor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MOACommonAppActivity extends MOABaseActivity implements 
	AdapterView.OnItemClickListener
	{
		@InjectView(value = R.id.appList)
		ListView appList;

	/**
	 * The shared loader instance, used by getView to fetch icons without blocking.
	 */
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();

		setLayout(R.layout.moa_appextend);

		showProgress();
		MOAGetCommonAppListRequestor commonApp = new MOAGetCommonAppListRequestor();
		commonApp.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object data) {
				hideProgress();
				if (data == null) {
					showNetStatus();
				} else {
					// The adapter and click listener are attached only after this assignment, so
					// getCount and onItemClick never run while list is null.
					list = (List<MOACommonAppModel>) data;
					appList.setAdapter(new AppListAdapter());
					appList.setOnItemClickListener(MOACommonAppActivity.this);
				}
			}
		};
		commonApp.start();

	}

	List<MOACommonAppModel> list;

	class AppListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 如果缓存convertView为空，则需要创建View
			ViewHolder holder = null;
			// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse the tag and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater
						.inflate(R.layout.moa_appcommon_adapter, null);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.tvAppTitle = (TextView) convertView
						.findViewById(R.id.tvAppTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MOACommonAppModel app = list.get(position);
			// The model's icon value is turned into a full URL before the image loader fetches it
			// into the row's ImageView.
			String iconUrl = MOAGetCommonAppAction.getCommonAppIconURL(app.icon);

			imageLoader.displayImage(iconUrl, holder.ivIcon,
					MOAIconAdapter.getImageLoaderOptions());
			holder.tvAppTitle.setText(app.name);
			return convertView;

		}

	}

	public class ViewHolder {
		public ImageView ivIcon;
		public TextView tvAppTitle;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MOACommonAppModel app = list.get(position);

		String appsFolder = AppUtil.getStoragePath() + "/apps/";
		// The file is named after the app's display name, so a name with path segments changes
		// where the file would land.
		String apkPath = appsFolder + app.name + ".apk";
		// For example a name of "../x" gives ".../apps/../x.apk", which resolves outside the apps
		// folder, so no download starts.
		if (!isInsideFolder(appsFolder, apkPath)) {
			return;
		}
		EpointDownloader down = new EpointDownloader(getActivity(), app.url,
				apkPath);
		down.start();
	}

	/**
	 * Resolves both paths to canonical form, collapsing ".." and links, and reports whether path
	 * lies beneath folder.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended so a sibling such as ".../apps2/x" does not match
			// ".../apps", and the folder itself does not count as inside.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			// If either path cannot be resolved the check fails, and onItemClick skips the
			// download.
			return false;
		}
	}

}
