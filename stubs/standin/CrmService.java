/* Stand-in for the CRM web service, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The CRM SOAP service at its fixed address (reached through the proxy setting), over the store's customers,
 * contacts, actions, code lists and check-ins. Every answer is the platform's result string
 * ({@link OfficeServer#platformData}) with Status True or False, its UserArea holding the tables as &lt;Name&gt;&lt;Row&gt;fields…&lt;/Row&gt;…&lt;/Name&gt;. Records keep codes; lists and details answer
 * with the code's text. A user sees the customers and actions they created and the contacts of those customers.
 * <ul>
 * <li>crmCodes: {CodeID, CodeName, Items:[{ItemValue, ItemText}]}</li>
 * <li>crmCustomers: {RowGuid, CusName, CusType (code), ContactName, MobilePhone, LocusID (region code), Address,
 * CreateUserGuid, CreateTime}</li>
 * <li>crmContacts: {RowGuid, UserName, Sex ("1" male, "2" female), Tel, Mobilephone1, Mobilephone2, CustomerGuid,
 * CreateByGuid, CreateTime}</li>
 * <li>crmActions: the InsertAction fields (ActionType, Action, ActionSate as codes) with RowGuid and CreateTime</li>
 * <li>checkIns (shared with attendance): {UserGuid, AttendTime, AttendLocation}; a seed may give DaysAgo and Time
 * instead of AttendTime</li>
 * <li>diaries: the work diary a user's action is written into (InsertRZByAction), see {@link #insertRZByAction}</li>
 * </ul>
 */
final class CrmService {

	static final String KEY = "oa.example/WebServiceManage/CRMWeb.asmx";
	static final String TYPE = "CRM相关行动类型";
	static final String ACTION = "CRM相关行动动作";
	static final String STATE = "CRM相关动作状态";
	static final String CUSTOMER_TYPE = "CRM客户类型";
	static final String[] ACTION_ROW = { "RowGuid", "ActionName", "PlanStartTime", "PlanFinishTime", "CusName",
			"ActionType", "ActionSate" };
	static final String[] ACTION_FIELDS = { "ActionType", "ActionName", "PlanStartTime", "PlanFinishTime",
			"RealStartTime", "RealFinishTime", "RealStartLocation", "RealFinishLocation", "CallStartTime", "CallDuration",
			"Phone", "CallType", "ContactName", "Decription", "Action", "ActionSate", "CusGuid", "ContactGuids" };

	private final OfficeServer server;

	CrmService(OfficeServer server) {
		this.server = server;
		// the work diary's area may add its methods to the same address
		OfficeServer.SoapService crm = server.soapServices.computeIfAbsent(KEY, k -> new OfficeServer.SoapService(OfficeServer.TEMPURI));
		crm.methods.put("Select_Action", this::selectAction);
		crm.methods.put("Select_Customer", this::selectCustomer);
		crm.methods.put("Select_Contact", this::selectContact);
		crm.methods.put("GetActionDetail", this::actionDetail);
		crm.methods.put("GetCustomerDetail", this::customerDetail);
		crm.methods.put("GetContactDetail", this::contactDetail);
		crm.methods.put("GetWorkAttendanceRecord", this::attendance);
		crm.methods.put("InsertCRMCustomer", this::insertCustomer);
		crm.methods.put("InsertCRMContact", this::insertContact);
		crm.methods.put("InsertAction", a -> saveAction(a, null));
		crm.methods.put("UpdateAction", a -> saveAction(a, a.getOrDefault("RowGuid", "")));
		crm.methods.put("InsertRZByAction", this::insertRZByAction);
		crm.methods.put("Select_CodeItems_By_CodeName", this::codeItems);
	}

	// ---- replies

	private static String ok(String description, String userArea) {
		return OfficeServer.platformData(true, description, userArea);
	}

	private static String fail(String description) {
		return OfficeServer.platformData(false, description, "");
	}

	/** A table: &lt;name&gt;&lt;Row&gt;…&lt;/Row&gt;…&lt;/name&gt;, each row the fields' text. */
	private static String table(String name, List<JsonObject> rows, String... fields) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		for (JsonObject row : rows) {
			sb.append("<Row>");
			for (String f : fields) {
				sb.append(OfficeServer.element(f, OfficeServer.str(row, f)));
			}
			sb.append("</Row>");
		}
		return sb.append("</").append(name).append(">").toString();
	}

	/** The page (PageIndex from 1, PageSize) of the rows. */
	private static List<JsonObject> page(List<JsonObject> rows, Map<String, String> a) {
		int size = Integer.parseInt(a.get("PageSize"));
		int from = Math.max(0, (Integer.parseInt(a.get("PageIndex")) - 1) * size);
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}

	private boolean noUser(String userGuid) {
		return server.find("users", "UserGuid", userGuid) == null;
	}

	// ---- code lists

	private JsonObject code(String codeName) {
		return server.find("crmCodes", "CodeName", codeName);
	}

	/** The text of a code of the list, "" when the list has no such code. */
	private String textOf(String codeName, String value) {
		String text = text(codeName, value);
		return text == null ? "" : text;
	}

	/** The text of a code of the list, or null when the list has no such code. */
	private String text(String codeName, String value) {
		JsonObject code = code(codeName);
		for (JsonElement e : code == null ? new JsonArray() : code.getAsJsonArray("Items")) {
			if (OfficeServer.str(e.getAsJsonObject(), "ItemValue").equals(value)) {
				return OfficeServer.str(e.getAsJsonObject(), "ItemText");
			}
		}
		return null;
	}

	/** The items of the code list: &lt;CodeItems&gt;&lt;Row&gt;ItemValue, ItemText, ItemID, CodeID, CodeName…. */
	private String codeItems(Map<String, String> a) {
		JsonObject code = code(a.getOrDefault("CodeName", ""));
		if (code == null) {
			return fail("代码项不存在：" + a.get("CodeName"));
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : code.getAsJsonArray("Items")) {
			JsonObject item = OfficeServer.copy(e.getAsJsonObject(), "ItemValue", "ItemText");
			item.addProperty("CodeID", OfficeServer.str(code, "CodeID"));
			item.addProperty("ItemID", OfficeServer.str(code, "CodeID") + "-" + OfficeServer.str(item, "ItemValue"));
			item.addProperty("CodeName", OfficeServer.str(code, "CodeName"));
			rows.add(item);
		}
		return ok("", table("CodeItems", rows, "ItemValue", "ItemText", "ItemID", "CodeID", "CodeName"));
	}

	// ---- lists

	private static boolean contains(JsonObject o, String field, String keyword) {
		return keyword == null || OfficeServer.str(o, field).contains(keyword);
	}

	private boolean ownCustomer(String customerGuid, String user) {
		return OfficeServer.str(server.find("crmCustomers", "RowGuid", customerGuid), "CreateUserGuid").equals(user);
	}

	/** The user's actions (of CusGuid when given) whose name holds ActionName, newest first. */
	private String selectAction(Map<String, String> a) {
		String user = a.getOrDefault("BelongUserGuid", "");
		if (noUser(user)) {
			return fail("用户不存在");
		}
		String cus = a.getOrDefault("CusGuid", "");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : page(server.select("crmActions", x -> OfficeServer.str(x, "CreateUserGuid").equals(user)
				&& (cus.isEmpty() || OfficeServer.str(x, "CusGuid").equals(cus)) && contains(x, "ActionName", a.get("ActionName")),
				"CreateTime"), a)) {
			rows.add(actionWithTexts(o));
		}
		return ok("", table("DtAction", rows, ACTION_ROW));
	}

	/** The user's customers (only CusGuid when given) whose name holds CusName, newest first. */
	private String selectCustomer(Map<String, String> a) {
		String user = a.getOrDefault("BelongUserGuid", "");
		if (noUser(user)) {
			return fail("用户不存在");
		}
		String cus = a.getOrDefault("CusGuid", "");
		List<JsonObject> rows = page(server.select("crmCustomers", x -> OfficeServer.str(x, "CreateUserGuid").equals(user)
				&& (cus.isEmpty() || OfficeServer.str(x, "RowGuid").equals(cus)) && contains(x, "CusName", a.get("CusName")),
				"CreateTime"), a);
		return ok("", table("dtCustomer", rows, "RowGuid", "CusName", "ContactName", "MobilePhone"));
	}

	/** The contacts of the user's customers (of CusGuid when given) whose name holds ContactName, newest first. */
	private String selectContact(Map<String, String> a) {
		String user = a.getOrDefault("BelongUserGuid", "");
		if (noUser(user)) {
			return fail("用户不存在");
		}
		String cus = a.getOrDefault("CusGuid", "");
		Predicate<JsonObject> test = x -> ownCustomer(OfficeServer.str(x, "CustomerGuid"), user)
				&& (cus.isEmpty() || OfficeServer.str(x, "CustomerGuid").equals(cus)) && contains(x, "UserName", a.get("ContactName"));
		return ok("", table("DtContact", page(server.select("crmContacts", test, "CreateTime"), a), "RowGuid", "UserName",
				"Tel", "Mobilephone1", "Mobilephone2"));
	}

	// ---- details

	/** The action with its customer's name and the texts of its codes, under the names the app reads. */
	private JsonObject actionWithTexts(JsonObject o) {
		JsonObject row = o.deepCopy();
		row.addProperty("CusName", OfficeServer.str(server.find("crmCustomers", "RowGuid", OfficeServer.str(o, "CusGuid")), "CusName"));
		row.addProperty("ActionType", textOf(TYPE, OfficeServer.str(o, "ActionType")));
		row.addProperty("Action", textOf(ACTION, OfficeServer.str(o, "Action")));
		row.addProperty("ActionSate", textOf(STATE, OfficeServer.str(o, "ActionSate")));
		row.addProperty("CallPhoneNumber", OfficeServer.str(o, "Phone"));
		row.addProperty("ContactNames", OfficeServer.str(o, "ContactName"));
		row.addProperty("BelongUserGuid", OfficeServer.str(o, "CreateUserGuid"));
		return row;
	}

	private static List<JsonObject> one(JsonObject o) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (o != null) {
			rows.add(o);
		}
		return rows;
	}

	/** DtAction with the action (no row when there is none). */
	private String actionDetail(Map<String, String> a) {
		JsonObject o = server.find("crmActions", "RowGuid", a.getOrDefault("ActionGuid", ""));
		return ok("", table("DtAction", one(o == null ? null : actionWithTexts(o)), "RowGuid", "ActionType", "ActionName",
				"PlanStartTime", "PlanFinishTime", "RealStartTime", "RealFinishTime", "RealStartLocation", "RealFinishLocation",
				"CallStartTime", "CallDuration", "CallPhoneNumber", "CallType", "ContactNames", "ContactGuids", "Decription",
				"BelongUserGuid", "Action", "ActionSate", "CusGuid", "CusName"));
	}

	/** dtCustomer with the customer, its type's text and its region's name. */
	private String customerDetail(Map<String, String> a) {
		JsonObject o = server.find("crmCustomers", "RowGuid", a.getOrDefault("CusGuid", ""));
		JsonObject row = null;
		if (o != null) {
			row = o.deepCopy();
			row.addProperty("CusType", textOf(CUSTOMER_TYPE, OfficeServer.str(o, "CusType")));
			row.addProperty("LocusID", region(OfficeServer.str(o, "LocusID")));
		}
		return ok("", table("dtCustomer", one(row), "RowGuid", "CusName", "CusType", "ContactName", "MobilePhone", "LocusID",
				"Address"));
	}

	/** The region's name from the region codes (the trip plans' "regions"), or the code when they do not hold it. */
	private String region(String value) {
		JsonObject region = server.find("regions", "ItemValue", value);
		return region == null ? value : OfficeServer.str(region, "ItemText");
	}

	/** dtContact with the contact and its customer's name. */
	private String contactDetail(Map<String, String> a) {
		JsonObject o = server.find("crmContacts", "RowGuid", a.getOrDefault("ContactGuid", ""));
		JsonObject row = null;
		if (o != null) {
			row = o.deepCopy();
			row.addProperty("CusName", OfficeServer.str(server.find("crmCustomers", "RowGuid", OfficeServer.str(o, "CustomerGuid")), "CusName"));
		}
		return ok("", table("dtContact", one(row), "RowGuid", "UserName", "Sex", "Tel", "Mobilephone1", "Mobilephone2",
				"CustomerGuid", "CusName"));
	}

	// ---- check-ins

	/** The check-in's time: AttendTime, or for a seed DaysAgo days before today at Time. */
	static String attendTime(JsonObject c) {
		if (c.has("AttendTime")) {
			return OfficeServer.str(c, "AttendTime");
		}
		return daysAgo(OfficeServer.str(c, "DaysAgo")) + " " + OfficeServer.str(c, "Time");
	}

	/** The day (yyyy-MM-dd) that many days before today. */
	static String daysAgo(String days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(days));
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** dtAttendance: the user's check-ins on the day dt (yyyy-MM-dd), in time order. */
	private String attendance(Map<String, String> a) {
		String user = a.getOrDefault("UserGuid", "");
		if (noUser(user)) {
			return fail("用户不存在");
		}
		return ok("", table("dtAttendance", checkIns(server, user, a.getOrDefault("dt", "")), "AttendTime", "AttendLocation"));
	}

	/** The user's check-ins on the day (yyyy-MM-dd) as {AttendTime, AttendLocation}, in time order. */
	static List<JsonObject> checkIns(OfficeServer server, String user, String day) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("checkIns")) {
			JsonObject c = e.getAsJsonObject();
			if (OfficeServer.str(c, "UserGuid").equals(user) && attendTime(c).startsWith(day + " ")) {
				JsonObject row = new JsonObject();
				row.addProperty("AttendTime", attendTime(c));
				row.addProperty("AttendLocation", OfficeServer.str(c, "AttendLocation"));
				rows.add(row);
			}
		}
		rows.sort((x, y) -> OfficeServer.str(x, "AttendTime").compareTo(OfficeServer.str(y, "AttendTime")));
		return rows;
	}

	// ---- saves

	private static JsonObject record(Map<String, String> a, String... fields) {
		JsonObject o = new JsonObject();
		o.addProperty("RowGuid", UUID.randomUUID().toString());
		for (String f : fields) {
			o.addProperty(f, a.getOrDefault(f, ""));
		}
		o.addProperty("CreateTime", OfficeServer.now());
		return o;
	}

	/** A new customer of CreateUserGuid: a name and a type of the customer type list. */
	private String insertCustomer(Map<String, String> a) {
		if (noUser(a.getOrDefault("CreateUserGuid", ""))) {
			return fail("用户不存在");
		}
		if (a.getOrDefault("CusName", "").trim().isEmpty()) {
			return fail("客户名称不能为空");
		}
		if (text(CUSTOMER_TYPE, a.getOrDefault("CusType", "")) == null) {
			return fail("客户类型不存在");
		}
		server.list("crmCustomers").add(record(a, "CusName", "CusType", "ContactName", "MobilePhone", "LocusID", "Address",
				"CreateUserGuid"));
		return ok("新增成功", "");
	}

	/** A new contact of an existing customer: a name is needed. */
	private String insertContact(Map<String, String> a) {
		if (noUser(a.getOrDefault("CreateByGuid", ""))) {
			return fail("用户不存在");
		}
		if (server.find("crmCustomers", "RowGuid", a.getOrDefault("CustomerGuid", "")) == null) {
			return fail("客户不存在");
		}
		if (a.getOrDefault("UserName", "").trim().isEmpty()) {
			return fail("联系人姓名不能为空");
		}
		server.list("crmContacts").add(record(a, "UserName", "Sex", "Tel", "Mobilephone1", "Mobilephone2", "CustomerGuid",
				"CreateByGuid"));
		return ok("新增成功", "");
	}

	/**
	 * A new action (rowGuid null) of CreateUserGuid, or the edit of action rowGuid (its creator stays): a title, an
	 * existing customer and type, action and state codes of their lists are needed.
	 */
	private String saveAction(Map<String, String> a, String rowGuid) {
		JsonObject old = rowGuid == null ? null : server.find("crmActions", "RowGuid", rowGuid);
		if (rowGuid != null && old == null) {
			return fail("该行动不存在");
		}
		if (old == null && noUser(a.getOrDefault("CreateUserGuid", ""))) {
			return fail("创建人不存在");
		}
		if (a.getOrDefault("ActionName", "").trim().isEmpty()) {
			return fail("行动主题不能为空");
		}
		if (server.find("crmCustomers", "RowGuid", a.getOrDefault("CusGuid", "")) == null) {
			return fail("客户不存在");
		}
		if (text(TYPE, a.getOrDefault("ActionType", "")) == null || text(ACTION, a.getOrDefault("Action", "")) == null
				|| text(STATE, a.getOrDefault("ActionSate", "")) == null) {
			return fail("行动类型、动作或状态不存在");
		}
		if (old == null) {
			JsonObject o = record(a, ACTION_FIELDS);
			o.addProperty("CreateUserGuid", a.get("CreateUserGuid"));
			server.list("crmActions").add(o);
			return ok("新增成功", "");
		}
		for (String f : ACTION_FIELDS) {
			old.addProperty(f, a.getOrDefault(f, ""));
		}
		return ok("修改成功", "");
	}

	// ---- work diary

	/**
	 * Writes the action into the user's work diary of the action's day (its real start, else plan start, else call
	 * time, else today): a "diaries" record {RZRowGuid, UserGuid, UserName, RZDate, RZStatus "已填", RZPerson "",
	 * Experience "", LDPS "", Details:[…], Expenses:[]} is made when the day has none, and one work item is added to
	 * its Details: {RZDetailRowGuid, ContentType "01" (业务), GZDWorkType and GZDWorkTypeName (0101 客户拜访, or
	 * 0102 电话沟通 for a call), ProjectGuid "", ProjectName "", MissionGuid "", MissionName "", GongZuoSJ (hours of
	 * the real, else planned, times, or of the call), CompletePercent ("100" when 已完成, else "0"), GongZuoNR (type,
	 * title, customer, contacts, description), IsPrivateWork "0", IsExtraWork "0", CheckWorkSJ "", ActionGuid}.
	 * An action is written once.
	 */
	private String insertRZByAction(Map<String, String> a) {
		String user = a.getOrDefault("UserGuid", "");
		JsonObject person = server.find("users", "UserGuid", user);
		if (person == null) {
			return fail("用户不存在");
		}
		JsonObject action = server.find("crmActions", "RowGuid", a.getOrDefault("ActionGuid", ""));
		if (action == null) {
			return fail("该行动不存在");
		}
		for (JsonElement d : server.list("diaries")) {
			for (JsonElement item : d.getAsJsonObject().has("Details") ? d.getAsJsonObject().getAsJsonArray("Details") : new JsonArray()) {
				if (OfficeServer.str(item.getAsJsonObject(), "ActionGuid").equals(OfficeServer.str(action, "RowGuid"))) {
					return fail("该行动已写入工作日志");
				}
			}
		}
		String start = first(action, "RealStartTime", "PlanStartTime", "CallStartTime");
		String day = start.length() >= 10 ? start.substring(0, 10) : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JsonObject diary = null;
		for (JsonElement d : server.list("diaries")) {
			JsonObject o = d.getAsJsonObject();
			if (OfficeServer.str(o, "UserGuid").equals(user) && rzDate(o).equals(day)) {
				diary = o;
			}
		}
		if (diary == null) {
			diary = new JsonObject();
			diary.addProperty("RZRowGuid", UUID.randomUUID().toString());
			diary.addProperty("UserGuid", user);
			diary.addProperty("UserName", OfficeServer.str(person, "DisplayName"));
			diary.addProperty("RZDate", day);
			diary.addProperty("RZStatus", "已填");
			diary.addProperty("RZPerson", "");
			diary.addProperty("Experience", "");
			diary.addProperty("LDPS", "");
			diary.add("Details", new JsonArray());
			diary.add("Expenses", new JsonArray());
			server.list("diaries").add(diary);
		}
		if (!diary.has("Details")) {
			diary.add("Details", new JsonArray());
		}
		JsonObject row = actionWithTexts(action);
		boolean call = !OfficeServer.str(action, "CallDuration").isEmpty();
		JsonObject item = new JsonObject();
		item.addProperty("RZDetailRowGuid", UUID.randomUUID().toString());
		item.addProperty("ContentType", "01");
		item.addProperty("GZDWorkType", call ? "0102" : "0101");
		item.addProperty("GZDWorkTypeName", call ? "电话沟通" : "客户拜访");
		item.addProperty("ProjectGuid", "");
		item.addProperty("ProjectName", "");
		item.addProperty("MissionGuid", "");
		item.addProperty("MissionName", "");
		item.addProperty("GongZuoSJ", hours(action, call));
		item.addProperty("CompletePercent", "已完成".equals(OfficeServer.str(row, "ActionSate")) ? "100" : "0");
		item.addProperty("GongZuoNR", OfficeServer.str(row, "ActionType") + "：" + OfficeServer.str(row, "ActionName") + "（客户："
				+ OfficeServer.str(row, "CusName") + "，联系人：" + OfficeServer.str(row, "ContactNames") + "）"
				+ OfficeServer.str(row, "Decription"));
		item.addProperty("IsPrivateWork", "0");
		item.addProperty("IsExtraWork", "0");
		item.addProperty("CheckWorkSJ", "");
		item.addProperty("ActionGuid", OfficeServer.str(action, "RowGuid"));
		diary.getAsJsonArray("Details").add(item);
		return ok("已写入工作日志", OfficeServer.element("RZRowGuid", OfficeServer.str(diary, "RZRowGuid")));
	}

	/** The diary's day: RZDate, or for a seed DaysAgo days before today. */
	private static String rzDate(JsonObject diary) {
		return diary.has("RZDate") || !diary.has("DaysAgo") ? OfficeServer.str(diary, "RZDate")
				: daysAgo(OfficeServer.str(diary, "DaysAgo"));
	}

	private static String first(JsonObject o, String... fields) {
		for (String f : fields) {
			if (!OfficeServer.str(o, f).isEmpty()) {
				return OfficeServer.str(o, f);
			}
		}
		return "";
	}

	/** The hours of the call, or between the real (else planned) start and finish, to one decimal; "0" when unknown. */
	private static String hours(JsonObject action, boolean call) {
		double h = 0;
		if (call) {
			String minutes = OfficeServer.str(action, "CallDuration");
			h = minutes.matches("\\d+") ? Integer.parseInt(minutes) / 60.0 : 0;
		} else {
			boolean real = !OfficeServer.str(action, "RealFinishTime").isEmpty();
			Date from = time(OfficeServer.str(action, real ? "RealStartTime" : "PlanStartTime"));
			Date to = time(OfficeServer.str(action, real ? "RealFinishTime" : "PlanFinishTime"));
			if (from != null && to != null && to.after(from)) {
				h = (to.getTime() - from.getTime()) / 3600000.0;
			}
		}
		String s = String.format(java.util.Locale.ROOT, "%.1f", h);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	/** "yyyy-MM-dd HH:mm[:ss]" read, or null. */
	private static Date time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
		} catch (java.text.ParseException e) {
			return null;
		}
	}
}
