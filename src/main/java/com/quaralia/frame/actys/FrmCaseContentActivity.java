/*
 * Hosts one Fragment chosen at run time by the class name in the launching intent. On first
 * creation it builds the Fragment by reflection and adds it to the caseContent container; after
 * recreation the FragmentManager restores it instead.
 */
package com.quaralia.frame.actys;

import android.app.Fragment;
import android.os.Bundle;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * 承载一个Fragment的页面：extra "fragment" 为Fragment的完整类名（反射创建），"viewtitle" 为标题。
 * Fragment自带导航栏，所以本页的导航栏隐藏。
 */
public class FrmCaseContentActivity extends MOABaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.frm_case_content);
		// The navigation bar is hidden as soon as the layout is set.
		getNbBar().hide();

		// 重建时Fragment由FragmentManager恢复
		if (savedInstanceState == null) {
			String name = getIntent().getStringExtra("fragment");
			Fragment fragment;
			try {
				// The class must be a Fragment with a public no-argument constructor; a missing or
				// null name also fails here.
				fragment = (Fragment) Class.forName(name).newInstance();
			} catch (ReflectiveOperationException e) {
				// Creation failures are rethrown as an unchecked exception that carries the class
				// name, so the page does not open with no content.
				throw new IllegalArgumentException("不能创建Fragment: " + name, e);
			}
			// The fragment is placed into the caseContent container of the frm_case_content
			// layout.
			getFragmentManager().beginTransaction().add(R.id.caseContent, fragment).commit();
		}
	}
}
