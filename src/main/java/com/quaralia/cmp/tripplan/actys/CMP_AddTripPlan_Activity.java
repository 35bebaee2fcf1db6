/*
 * Screen for entering a new business trip plan. It starts with today's date, an 08:00–17:00 time
 * range, and the current user as the only traveller. The region and companion rows open chooser
 * screens, and their selections come back through onActivityResult or a static callback. Each
 * chooser stores the display text on a TextView and the matching ids as that view's tag. The right
 * navigation button checks the form, copies every field into a Task_AddTripPlan and closes the
 * screen once the server reports success.
 */
package com.quaralia.cmp.tripplan.actys;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.cmp.tripplan.model.BSResultModel;
import com.quaralia.cmp.tripplan.task.Task_AddTripPlan;
import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMP_AddTripPlan_Activity extends MOABaseActivity implements View.OnClickListener {

	TextView tvTxry, tvTxsj, tvCcdq, tvCcry;
	Spinner spKssj, spJssj;
	Button btKssj, btJssj;
	LinearLayout llCcdq, llCcry;
	EditText etKhmc, etGznr;
	CheckBox cbSfbrcc, cbUseCar;
	/**
	 * Selection state for the person chooser. It is seeded with the current user and replaced by
	 * whatever the chooser returns, so the next chooser launch starts from the last choice.
	 */
	HashMap<String, Object> checkObjectCCRY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.cmp_businesstripplan_add_activity);

		getNbBar().setNBTitle("新增");
		getNbBar().nbRightText.setText("提交");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

		tvTxry = (TextView) this.findViewById(R.id.tvTxry);
		tvTxsj = (TextView) this.findViewById(R.id.tvTxsj);
		tvTxry.setText(MOABaseInfo.getUserDisplayName());
		tvTxsj.setText(DateUtil.convertDate(new Date(), "yyyy-MM-dd"));

		spKssj = (Spinner) this.findViewById(R.id.spKssj);
		spJssj = (Spinner) this.findViewById(R.id.spJssj);
		ArrayAdapter<String> ada = ControlsHelp.getSPAdapter(this);
		for (String str : DAY_TIME) {
			ada.add(str);
		}
		spKssj.setAdapter(ada);
		// Index 8 of DAY_TIME is "08:00" and index 17 is "17:00". Both spinners share one adapter,
		// so these indices refer to the same list.
		spKssj.setSelection(8);
		spJssj.setAdapter(ada);
		spJssj.setSelection(17);

		btKssj = (Button) this.findViewById(R.id.btKssj);
		btKssj.setOnClickListener(this);
		btKssj.setText(DateUtil.convertDate(new Date(), "yyyy-MM-dd"));
		btJssj = (Button) this.findViewById(R.id.btJssj);
		btJssj.setOnClickListener(this);
		btJssj.setText(DateUtil.convertDate(new Date(), "yyyy-MM-dd"));

		llCcdq = (LinearLayout) this.findViewById(R.id.llCcdq);
		llCcdq.setOnClickListener(this);
		tvCcdq = (TextView) this.findViewById(R.id.tvCcdq);

		tvCcry = (TextView) this.findViewById(R.id.tvCcry);
		// Text and tag are kept in step as ";"-terminated lists: display names in the text, user
		// guids in the tag, starting with just the current user.
		tvCcry.setText(MOABaseInfo.getUserDisplayName() + ";");
		tvCcry.setTag(MOABaseInfo.getUserGuid() + ";");
		llCcry = (LinearLayout) this.findViewById(R.id.llCcry);
		llCcry.setOnClickListener(this);
		etKhmc = (EditText) this.findViewById(R.id.etKhmc);
		etGznr = (EditText) this.findViewById(R.id.etGznr);
		cbSfbrcc = (CheckBox) this.findViewById(R.id.cbBrcc);
		cbUseCar = (CheckBox) this.findViewById(R.id.cbYc);
		checkObjectCCRY = new HashMap<String, Object>();
		checkObjectCCRY.put(MOABaseInfo.getUserGuid(), new MOAContactAction(this).getUserDetailByGuid(MOABaseInfo.getUserGuid()));
	}

	@Override
	public void onNBRight() {
		super.onNBRight();

		// Builds full timestamps from the date button and the hour spinner. For example,
		// "2020-01-05" plus "08:00" becomes "2020-01-05 08:00:00" and is parsed with the matching
		// pattern.
		String kssjstr = btKssj.getText() + " " + spKssj.getSelectedItem().toString() + ":00";
		String jssjstr = btJssj.getText() + " " + spJssj.getSelectedItem().toString() + ":00";
		Date kssj = DateUtil.convertString2Date(kssjstr, "yyyy-MM-dd HH:mm:ss");
		Date jssj = DateUtil.convertString2Date(jssjstr, "yyyy-MM-dd HH:mm:ss");
		// Equal start and end times are rejected too, so a trip must last at least one hour.
		if (kssj.getTime() >= jssj.getTime()) {

			Toast.makeText(this, "出差截止时间不能在起始时间之前，请重新选择！", Toast.LENGTH_LONG).show();
			return;
		}

		// Region text and tag are only set together in onActivityResult, so checking the text here
		// comes before tvCcdq.getTag() is read below.
		if (tvCcdq.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请选择出差地区！", Toast.LENGTH_LONG).show();
			return;
		}

		showLoading();
		Task_AddTripPlan task = new Task_AddTripPlan();
		// The date and the hour are sent as separate fields; StartTime carries only the yyyy-MM-dd
		// text of the button.
		task.StartTime = btKssj.getText().toString();
		task.EndTimte = btJssj.getText().toString();

		task.WorkContent = etGznr.getText().toString();
		task.AddPlanTime = tvTxsj.getText().toString();
		task.Address = etKhmc.getText().toString();
		task.StartTimeHour = spKssj.getSelectedItem().toString();
		task.EndTimeHour = spJssj.getSelectedItem().toString();

		// Check boxes are sent as "1" or "0" strings.
		task.IsUseCar = cbUseCar.isChecked() ? "1" : "0";
		task.IsSelfBTraveling = cbSfbrcc.isChecked() ? "1" : "0";
		// Area gets the ";"-joined ItemValue codes from the region chooser, not the display names.
		task.Area = tvCcdq.getTag().toString();
		task.TripPartners = tvCcry.getText().toString();
		task.TripPartnersGuid = tvCcry.getTag().toString();

		// Runs with the task's result, which is cast to BSResultModel. The loading indicator is
		// hidden whatever the outcome, and the screen closes only on success; otherwise the
		// server's message is shown.
		task.refreshHandler = new BaseRequestor.RefreshHandler() {

			@Override
			public void refresh(Object obj) {
				hideLoading();
				BSResultModel resultmodel = (BSResultModel) obj;
				if (resultmodel.result) {
					EpointToast.showShort(getContext(), "添加成功");
					CMP_AddTripPlan_Activity.this.finish();
				} else {
					EpointToast.showShort(getContext(), resultmodel.message);

				}
			}
		};
		task.start();
	}

	/**
	 * Hour labels for both spinners; a label's position equals its hour.
	 */
	public static final String[] DAY_TIME = { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00",
			"07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
			"19:00", "20:00", "21:00", "22:00", "23:00" };

	@Override
	public void onClick(View v) {

		if (v == btKssj) {
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Picking a start date also moves the end date to the same day. The month from
					// the picker is zero-based, hence the +1. The end date can still be changed
					// separately afterwards.
					btKssj.setText(year + "-" + DateUtil.switchDay(monthOfYear + 1) + "-"
							+ DateUtil.switchDay(dayOfMonth));
					btJssj.setText(year + "-" + DateUtil.switchDay(monthOfYear + 1) + "-"
							+ DateUtil.switchDay(dayOfMonth));
				}
			};
			AlertUtil.showDatePickDialog(this, callBack, null);
		}
		else if (v == btJssj) {
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					btJssj.setText(year + "-" + DateUtil.switchDay(monthOfYear + 1) + "-"
							+ DateUtil.switchDay(dayOfMonth));
				}
			};
			AlertUtil.showDatePickDialog(this, callBack, null);
		}
		else if (v == llCcdq) {
			// Request code 1001 is matched in onActivityResult to read the chosen regions.
			startActivityForResult(new Intent(this, CMP_RegionChoose_Activity.class), 1001);
		}
		else if (v == llCcry) {
			AddPerson(llCcry);
		}
	}

	
	public void AddPerson(View v) {
		Intent intent = new Intent(getActivity(), MOAChoosePersonActivity.class);
		intent.putExtra("CheckTag", "ccry");
		// The chooser reports back through this static callback rather than through an activity
		// result, so it must be assigned before the chooser starts.
		MOAChoosePersonActivity.checkCallBack = new MOAChoosePersonActivity.CheckCallBack() {
			@SuppressWarnings("unchecked")
			@Override
      public void checkedCallBack(String flag, ArrayList<MOAUserModel> usermodels,
          HashMap<String, Object> checkObject) {
			    // The returned selection is stored even when the flag is not "ccry", but the text
			    // and tag are rebuilt only for "ccry".
			    checkObjectCCRY=checkObject;
		    if (flag.equals("ccry")) {
		    	StringBuilder stbguid=new StringBuilder();
		    	StringBuilder stbname=new StringBuilder();
					for (MOAUserModel model : usermodels) {
				    stbguid.append(model.UserGuid + ";");
				    stbname.append(model.DisplayName + ";");
				}
					tvCcry.setText(stbname.toString());
					tvCcry.setTag(stbguid.toString());
					System.out.println(tvCcry.getTag().toString());
					System.out.println(tvCcry.getText().toString());
				}
			}
		};
		// Passes the previous selection under the "CheckObjct" key.
		if (checkObjectCCRY != null) {
			intent.putExtra("CheckObjct", checkObjectCCRY);
		}
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the region chooser (1001) with RESULT_OK are handled; a cancelled
		// chooser leaves the region fields as they were.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			List<Map<String, String>> selectedlist = (List<Map<String, String>>) data.getSerializableExtra(CMP_RegionChoose_Activity.RegionSelectedData);
			StringBuilder stbItemValue = new StringBuilder();
			StringBuilder stbItemText = new StringBuilder();
			// Each selected region adds "ItemText;" to the displayed text and "ItemValue;" to the
			// tag, so both lists keep the same order.
			for (Map<String, String> map : selectedlist) {
				stbItemText.append(map.get("ItemText") + ";");
				stbItemValue.append(map.get("ItemValue") + ";");
			}
			tvCcdq.setText(stbItemText.toString());
			tvCcdq.setTag(stbItemValue.toString());
		}
	}
}
