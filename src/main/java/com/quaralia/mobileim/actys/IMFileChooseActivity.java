/*
 * Browses folders starting at the external storage root. showFolder is the only place that changes
 * current and rebuilds the list. It fills files and the displayed names in the same order, so a
 * clicked position indexes straight into files. The back key walks up one folder at a time until
 * current equals the root captured in onCreate.
 */
package com.quaralia.mobileim.actys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择要发送的文件：从存储卡根目录逐级浏览（文件夹在前，不显示隐藏文件），点文件夹进入，返回键回到上一级；
 * 点文件则以 extra "path"（绝对路径）返回 RESULT_OK。
 */
public class IMFileChooseActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {

	private TextView tvPath;
	private ListView lv;

	/**
	 * The top of browsing. onBackPressed leaves the screen only once current equals this folder.
	 */
	private File root;
	private File current;
	/**
	 * Holds the same entries, in the same order, as the adapter's names, so a list position maps
	 * straight to a File.
	 */
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.im_file_choose);
		getNbBar().setNBTitle("选择文件");
		tvPath = (TextView) findViewById(R.id.im_file_choose_path);
		lv = (ListView) findViewById(R.id.im_file_choose_lv);
		lv.setOnItemClickListener(this);
		root = Environment.getExternalStorageDirectory();
		showFolder(root);
	}

	private void showFolder(File folder) {
		current = folder;
		files.clear();
		// listFiles returns null when the folder cannot be listed, and the folder is then shown
		// empty.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File f : children) {
				if (!f.isHidden()) {
					files.add(f);
				}
			}
		}
		// Folders sort before files, and names within each group compare without regard to case.
		// For example, "c.txt", "b" (a folder) and "A.txt" become b/, A.txt, c.txt.
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			// The trailing slash marks folders on screen only. files still keeps the File.
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		tvPath.setText(folder.getAbsolutePath());
		// A new adapter for each folder replaces the whole list, which keeps positions in line
		// with files.
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = files.get(position);
		if (f.isDirectory()) {
			showFolder(f);
		} else {
			Intent data = new Intent();
			data.putExtra("path", f.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// At the root the normal back handling runs, and the activity closes without a result set.
		if (current.equals(root)) {
			super.onBackPressed();
		} else {
			// Otherwise it moves up one level. File.equals compares paths, so climbing back to the
			// root path ends the walk.
			showFolder(current.getParentFile());
		}
	}
}
