/*
 * Picks a budget for the caller. onCreate starts one load with only the base parameters; refresh
 * parses the reply into list, which BudgetAdapter reads by position. Tapping a row puts six fields
 * of that model into a result Intent with RESULT_OK and finishes, so the starting activity
 * receives them.
 */
package com.quaralia.cmp.workdiary.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.cmp.workdiary.action.CMPWorkdiaryAction;
import com.quaralia.cmp.workdiary.model.BudgetInfoModel;
import com.quaralia.cmp.workdiary.task.GongZuoRZ_GetBudgetInfoTask;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 预算选择：列出当前用户可关联的预算，点选后以 RESULT_OK 返回 BudgetGuid、BudgetDetailGuid、BudgetName、
 * GrantGuid、ProjectGuid、ProjectName。
 */
public class BudgetListActivity extends MOABaseActivity implements AdapterView.OnItemClickListener,
		BaseRequestor.RefreshHandler {

	private ListView lv;
	/**
	 * The same list instance is cleared and refilled, so the adapter always reads the current
	 * rows.
	 */
	private List<BudgetInfoModel> list = new ArrayList<BudgetInfoModel>();
	private BudgetAdapter adapter = new BudgetAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_workdiary_budgetlist_activity);
		getNbBar().setNBTitle("选择预算");

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);

		showProgress();
		GongZuoRZ_GetBudgetInfoTask task = new GongZuoRZ_GetBudgetInfoTask();
		// Only UserGuid and namespace are sent; the service chooses the budgets for that user.
		task.params = CMPWorkdiaryAction.getTaskParams();
		task.refreshHandler = this;
		task.start();
	}

	@Override
	public void refresh(Object obj) {
		hideProgress();
		// A null reply means the request failed; the current list is left as it is.
		if (obj == null) {
			showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
			return;
		}
		// Only the Items section of the reply is parsed; a null parse result leaves the list
		// empty.
		List<BudgetInfoModel> result = XMLUtil.DomAnalysisCommon(StringHelp.getXMLAttOut(obj.toString(), "Items"),
				BudgetInfoModel.class);
		list.clear();
		if (result != null) {
			list.addAll(result);
		}
		adapter.notifyDataSetChanged();
		// Shown both when the reply has no rows and when it cannot be parsed.
		if (list.isEmpty()) {
			EpointToast.showShort(getContext(), "没有可关联的预算");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter shows list in order, so the clicked position indexes it directly.
		BudgetInfoModel model = list.get(position);
		Intent data = new Intent();
		data.putExtra("BudgetGuid", model.BudgetGuid);
		data.putExtra("BudgetDetailGuid", model.BudgetDetailGuid);
		data.putExtra("BudgetName", model.BudgetName);
		data.putExtra("GrantGuid", model.GrantGuid);
		data.putExtra("ProjectGuid", model.ProjectGuid);
		data.putExtra("ProjectName", model.ProjectName);
		setResult(RESULT_OK, data);
		finish();
	}

	class BudgetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row is inflated only when no recycled view is given; the ViewHolder tag
				// saves the findViewById lookups on reuse.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cmp_workdiary_budgetlist_adapter, null);
				holder = new ViewHolder();
				holder.tvBudgetName = (TextView) convertView.findViewById(R.id.tvBudgetName);
				holder.tvProjectName = (TextView) convertView.findViewById(R.id.tvProjectName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BudgetInfoModel model = list.get(position);
			holder.tvBudgetName.setText(model.BudgetName);
			holder.tvProjectName.setText(model.ProjectName);
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvBudgetName, tvProjectName;
	}
}
