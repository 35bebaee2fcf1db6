package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.adapter.MOAContactOuAdapter;
import com.quaralia.mobileoa.model.MOAUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选择人员，数据来自本地通讯录（MOA_OU / MOA_User）。
 * Extras: "CheckTag" (handed back as the tag), "CheckObjct" (guid → user map, the preselection),
 * "TransactorFilterUserGuids" / "TransactorFilterUserNames" (";" lists: only these people can be
 * chosen), "Choose_Tag_Single" (single choice: a tap picks and closes). The result goes only through
 * the static callbacks, which the caller sets before starting this screen.
 */
public class MOAChoosePersonActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {

	public static CheckCallBack checkCallBack;
	public static SingleCheckCallBack singleCheckCallBack;

	public interface CheckCallBack {
		void checkedCallBack(String tag, ArrayList<MOAUserModel> users, HashMap<String, Object> choosedPerson);
	}

	public interface SingleCheckCallBack {
		void singleCheckCallBack(String tag, MOAUserModel user);
	}

	ListView lv;
	MOAContactOuAdapter adapter;
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	MOAContactAction contactAction;

	String checkTag;
	boolean isSingle;
	/**
	 * Chosen people in the order they were picked: guid → user map.
	 */
	LinkedHashMap<String, Object> choosedPerson = new LinkedHashMap<String, Object>();
	/**
	 * Non-null when the caller restricts the choice; the list then shows only these people.
	 */
	ArrayList<HashMap<String, Object>> filterUsers;
	/**
	 * Department path, "" is the root and the last entry is the one on screen.
	 */
	ArrayList<String> ouGuidStack = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_choose_person_activity);
		getNbBar().setNBTitle("选择人员");
		contactAction = new MOAContactAction(this);

		isSingle = getIntent().hasExtra("Choose_Tag_Single");
		checkTag = isSingle ? getIntent().getStringExtra("Choose_Tag_Single")
				: getIntent().getStringExtra("CheckTag");
		HashMap<String, Object> checked = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("CheckObjct");
		if (checked != null && !isSingle) {
			choosedPerson.putAll(checked);
		}
		String filterGuids = getIntent().getStringExtra("TransactorFilterUserGuids");
		if (!TextUtils.isEmpty(filterGuids)) {
			filterUsers = getFilterUsers(filterGuids,
					getIntent().getStringExtra("TransactorFilterUserNames"));
		}

		lv = (ListView) findViewById(R.id.lvChoosePerson);
		lv.setEmptyView(findViewById(R.id.tvChoosePersonEmpty));
		adapter = new MOAContactOuAdapter(data, this);
		if (isSingle) {
			adapter.setSingleChoose();
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		ouGuidStack.add("");
		loadData();
		updateConfirm();
	}

	/**
	 * The allowed people, from the local contacts; someone missing there still gets a row with the
	 * name the caller sent.
	 */
	private ArrayList<HashMap<String, Object>> getFilterUsers(String guids, String names) {
		ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
		String[] guidArr = guids.split(";");
		String[] nameArr = names == null ? new String[0] : names.split(";");
		for (int i = 0; i < guidArr.length; i++) {
			String guid = guidArr[i].trim();
			if (guid.equals("")) {
				continue;
			}
			HashMap<String, Object> user = contactAction.getUserDetailByGuid(guid);
			if (user.isEmpty()) {
				user.put("type", "user");
				user.put("UserGuid", guid);
				user.put("DisplayName", i < nameArr.length ? nameArr[i].trim() : "");
				user.put("Title", "");
				user.put("OUName", "");
			} else {
				user.put("OUName", contactAction.getOuNameByOuGuid(String.valueOf(user.get("OUGuid"))));
			}
			users.add(user);
		}
		return users;
	}

	/**
	 * Fills the list for the department on top of the stack (or the allowed people) and marks the
	 * chosen ones.
	 */
	private void loadData() {
		data.clear();
		if (filterUsers != null) {
			data.addAll(filterUsers);
		} else {
			data.addAll(contactAction.getAllUserByOuGuid(ouGuidStack.get(ouGuidStack.size() - 1)));
		}
		if (!isSingle) {
			for (HashMap<String, Object> map : data) {
				if (!"ou".equals(map.get("type"))) {
					map.put("check", choosedPerson.containsKey(String.valueOf(map.get("UserGuid"))));
				}
			}
		}
		adapter.notifyDataSetChanged();
		lv.setSelection(0);
	}

	private void updateConfirm() {
		if (!isSingle) {
			getNbBar().nbRightText.setText("确定(" + choosedPerson.size() + ")");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> map = data.get(position);
		if ("ou".equals(map.get("type"))) {
			ouGuidStack.add(map.get("OUGuid").toString());
			loadData();
			return;
		}
		String guid = String.valueOf(map.get("UserGuid"));
		if (isSingle) {
			if (singleCheckCallBack != null) {
				singleCheckCallBack.singleCheckCallBack(checkTag, toUserModel(guid, map));
			}
			finish();
			return;
		}
		if (choosedPerson.containsKey(guid)) {
			choosedPerson.remove(guid);
			map.put("check", false);
		} else {
			// The stored map is a copy without the row's "check" flag.
			HashMap<String, Object> user = new HashMap<String, Object>(map);
			user.remove("check");
			choosedPerson.put(guid, user);
			map.put("check", true);
		}
		adapter.notifyDataSetChanged();
		updateConfirm();
	}

	@SuppressWarnings("unchecked")
	private MOAUserModel toUserModel(String guid, Object value) {
		MOAUserModel model = value instanceof HashMap ? contactAction
				.getUserModelByMap((HashMap<String, Object>) value) : new MOAUserModel();
		// A preselected person unknown to the local contacts has an empty map; the key is the guid.
		if (model.UserGuid == null) {
			model.UserGuid = guid;
		}
		return model;
	}

	/**
	 * 确定：hands every chosen person and the guid → user map back to the caller.
	 */
	@Override
	public void onNBRight() {
		if (isSingle) {
			return;
		}
		ArrayList<MOAUserModel> users = new ArrayList<MOAUserModel>();
		for (Map.Entry<String, Object> entry : choosedPerson.entrySet()) {
			users.add(toUserModel(entry.getKey(), entry.getValue()));
		}
		if (checkCallBack != null) {
			checkCallBack.checkedCallBack(checkTag, users, choosedPerson);
		}
		finish();
	}

	/**
	 * Back goes up one department; at the top it closes without a result.
	 */
	@Override
	public void onNBBack() {
		if (filterUsers == null && ouGuidStack.size() > 1) {
			ouGuidStack.remove(ouGuidStack.size() - 1);
			loadData();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		onNBBack();
	}
}
