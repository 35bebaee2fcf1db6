/* Stand-in for the work diary (EM) service and the zero report service, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The work diary's methods on the EM SOAP service (FieldService.EM_SERVICE, no token), over the store's diaries
 * (shared with CrmService.insertRZByAction), missions, budgets, diaryAudits and checkIns:
 * <ul>
 * <li>diaries: {RZRowGuid, UserGuid, UserName, RZDate (a seed may give DaysAgo instead), RZStatus (已填, 退回, 已审,
 * 评审结果), RZPerson (出差, 旅游, 请假, 调休 or ""), Experience, LDPS (the auditor's comment or return reason),
 * Details:[{RZDetailRowGuid, ContentType (code), GZDWorkType, GZDWorkTypeName, ProjectGuid, ProjectName,
 * MissionGuid, MissionName, GongZuoSJ, CompletePercent, GongZuoNR, IsPrivateWork, IsExtraWork, CheckWorkSJ}],
 * Expenses:[{FYRowGuid, BudgetName, BXType (text), BXTypeCode, BXMoney, FaShengDi (names), FaShengDiCode, Remarks,
 * KMnum, BudgetGuid, BudgetDetailGuid, BudgetGrantGuid, BudgetProjectGuid}]}; one a user and day, made by the first
 * work item, expense or submit of the day</li>
 * <li>missions: {RowGuid, UserGuid, MissionName, BeginDate, FinishDate, CompletePercent, ProjectGuid, ProjectName};
 * a work item on a mission sets its CompletePercent</li>
 * <li>budgets: {BudgetGuid, BudgetDetailGuid, BudgetName, GrantGuid, ProjectGuid, ProjectName, UserGuid}</li>
 * <li>diaryAudits: {CheckUserGuid, UserGuid, Flag (sq, bm, xm: the auditor's tabs)}: who audits whose diary</li>
 * </ul>
 * Replies are the XML texts the screens read: &lt;Result&gt;true|false&lt;/Result&gt;&lt;Alert/&gt;[&lt;RZRowGuid/&gt;], or
 * rows as &lt;Items&gt;&lt;Item&gt;fields…&lt;/Item&gt;…&lt;/Items&gt;; a diary that is not there is the empty result.
 * Work types and expense types are the CRM code lists 日志明细工作类别 and CBM_报销类别 (crmCodes), places the
 * regions (地区代码).
 * <p>
 * The zero report service (ParasXml SOAP at its fixed address, reached through the proxy setting) over the
 * store's zeroReports and zeroFeedbacks; its photos are files of the FileService store (Type "ZReport",
 * ClientGuid the report's RowGuid), uploaded to UpdateAttachFile.aspx and read from ReadAttachFile.aspx.
 */
final class DiaryService {

	static final String ZR_BASE = "oa.company.example/ZreportServiceV2/";

	private final OfficeServer server;

	DiaryService(OfficeServer server) {
		this.server = server;
		Map<String, OfficeServer.SoapMethod> zr = server.soapServices
				.computeIfAbsent(ZR_BASE + "ZreportServer.asmx", k -> new OfficeServer.SoapService(OfficeServer.TEMPURI)).methods;
		zr.put("ZReport_UserView", this::userView);
		zr.put("ZReport_Select", this::select);
		zr.put("ZReport_Insert", this::insert);
		zr.put("ZReport_Update", this::update);
		zr.put("ZReport_UpdateStatus", this::close);
		zr.put("GetFeedback", this::feedbacks);
		zr.put("AddFeedBack", this::addFeedback);
		server.posts.put(ZR_BASE + "UpdateAttachFile.aspx", this::upload);
		server.pages.put(Pattern.compile(Pattern.quote(ZR_BASE + "ReadAttachFile.aspx")), this::readAttach);

		Map<String, OfficeServer.SoapMethod> em = server.soapServices
				.computeIfAbsent(FieldService.EM_SERVICE, k -> new OfficeServer.SoapService(OfficeServer.TEMPURI)).methods;
		em.put("GongZuoRZ_GetMainPageInfo", this::week);
		em.put("GongZuoRZ_GetRZDetail", a -> dayDetail(diary(a.getOrDefault("RZRowGuid", "")), false));
		em.put("GongZuoRZ_GetBaoxiaoDetail", this::expenses);
		em.put("GongZuoRZ_RZSubmit_Save", this::submit);
		em.put("GongZuoRZ_AddGongZuoRZDetail", a -> addItem(a, "0"));
		em.put("AddGongZuoRZDetail_ExtraWork", a -> addItem(a, "1"));
		em.put("GongZuoRZ_UpdateRZDetail", this::updateItem);
		em.put("GongZuoRZ_DeleteRZDetail", this::deleteItem);
		em.put("GongZuoRZ_GetMissionInfo", a -> items(mine("missions", a.get("UserGuid")), MISSION));
		em.put("GongZuoRZ_GetBudgetInfo", a -> items(mine("budgets", a.get("UserGuid")), BUDGET));
		em.put("GongZuoRZ_AddBaoxiaoDetail_V2", this::addRegular);
		em.put("GongZuoRZ_AddBaoxiaoDetail_Other", this::addOther);
		em.put("GongZuoRZ_UpdateBaoxiaoDetail", this::updateExpense);
		em.put("GongZuoRZ_DeleteBaoxiaoDetail", this::deleteExpense);
		em.put("GongZuoRZCheck_GetCheckMainPageInfo", this::auditWeek);
		em.put("GongZuoRZCheck_GetCanCheckUserList", this::auditPeople);
		em.put("GetInfoDetailByUserGuid_RZRowGuid", this::auditDetail);
		em.put("GongZuoRZCheck_RZCheck", this::approve);
		em.put("GongZuoRZCheck_RZReturn", this::giveBack);
		diaries();
	}

	// ---- work diary (EM service)

	static final String WORK_TYPES = "日志明细工作类别";
	static final String EXPENSE_TYPES = "CBM_报销类别";
	static final String[] ITEM = { "RZDetailRowGuid", "ContentType", "GZDWorkType", "GZDWorkTypeName", "ProjectGuid",
			"ProjectName", "MissionGuid", "MissionName", "GongZuoSJ", "CompletePercent", "GongZuoNR", "IsPrivateWork",
			"IsExtraWork", "CheckWorkSJ" };
	static final String[] EXPENSE = { "FYRowGuid", "BudgetName", "BXType", "BXTypeCode", "BXMoney", "FaShengDi",
			"FaShengDiCode", "Remarks", "KMnum", "BudgetGuid", "BudgetDetailGuid", "BudgetGrantGuid", "BudgetProjectGuid" };
	static final String[] MISSION = { "RowGuid", "MissionName", "BeginDate", "FinishDate", "CompletePercent",
			"ProjectGuid", "ProjectName" };
	static final String[] BUDGET = { "BudgetGuid", "BudgetDetailGuid", "BudgetName", "GrantGuid", "ProjectGuid",
			"ProjectName" };
	static final String[] BUDGET_FIELDS = { "BudgetGuid", "BudgetDetailGuid", "BudgetName", "BudgetGrantGuid",
			"BudgetProjectGuid" };

	/** The diaries, a seed's DaysAgo turned into its RZDate. */
	private JsonArray diaries() {
		JsonArray all = server.list("diaries");
		for (JsonElement e : all) {
			JsonObject d = e.getAsJsonObject();
			if (!d.has("RZDate") && d.has("DaysAgo")) {
				d.addProperty("RZDate", LocalDate.now().minusDays(Integer.parseInt(OfficeServer.str(d, "DaysAgo"))).toString());
			}
		}
		return all;
	}

	private JsonObject diary(String rowGuid) {
		for (JsonElement e : diaries()) {
			if (OfficeServer.str(e.getAsJsonObject(), "RZRowGuid").equals(rowGuid) && !rowGuid.isEmpty()) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject diary(String user, String day) {
		for (JsonElement e : diaries()) {
			JsonObject d = e.getAsJsonObject();
			if (OfficeServer.str(d, "UserGuid").equals(user) && OfficeServer.str(d, "RZDate").equals(day)) {
				return d;
			}
		}
		return null;
	}

	/** The diary the call names by RZRowGuid, else the user's of RZDate, made when the day has none. */
	private JsonObject diaryToWrite(Map<String, String> a) {
		JsonObject d = diary(a.getOrDefault("RZRowGuid", ""));
		if (d == null) {
			d = diary(a.getOrDefault("UserGuid", ""), a.getOrDefault("RZDate", ""));
		}
		if (d == null) {
			d = new JsonObject();
			d.addProperty("RZRowGuid", UUID.randomUUID().toString());
			d.addProperty("UserGuid", a.getOrDefault("UserGuid", ""));
			d.addProperty("UserName", OfficeServer.str(server.find("users", "UserGuid", a.getOrDefault("UserGuid", "")), "DisplayName"));
			d.addProperty("RZDate", a.getOrDefault("RZDate", ""));
			d.addProperty("RZStatus", "已填");
			d.addProperty("RZPerson", "");
			d.addProperty("Experience", "");
			d.addProperty("LDPS", "");
			server.list("diaries").add(d);
		}
		return d;
	}

	private static JsonArray rows(JsonObject diary, String name) {
		if (!diary.has(name)) {
			diary.add(name, new JsonArray());
		}
		return diary.getAsJsonArray(name);
	}

	private static boolean reviewed(JsonObject diary) {
		return "已审".equals(OfficeServer.str(diary, "RZStatus")) || "评审结果".equals(OfficeServer.str(diary, "RZStatus"));
	}

	/** The row of the diaries' list with that guid field, and the diary holding it: {diary, row}; null when none. */
	private JsonObject[] row(String list, String field, String guid) {
		for (JsonElement e : diaries()) {
			for (JsonElement r : rows(e.getAsJsonObject(), list)) {
				if (OfficeServer.str(r.getAsJsonObject(), field).equals(guid)) {
					return new JsonObject[] { e.getAsJsonObject(), r.getAsJsonObject() };
				}
			}
		}
		return null;
	}

	private static String result(boolean ok, String alert, String rzRowGuid) {
		return OfficeServer.element("Result", ok ? "true" : "false") + OfficeServer.element("Alert", alert)
				+ (rzRowGuid == null ? "" : OfficeServer.element("RZRowGuid", rzRowGuid));
	}

	private static String refuse(String alert) {
		return result(false, alert, null);
	}

	private static String items(List<JsonObject> rows, String... fields) {
		StringBuilder sb = new StringBuilder("<Items>");
		for (JsonObject r : rows) {
			sb.append(row("Item", r, fields));
		}
		return sb.append("</Items>").toString();
	}

	private static String table(String name, JsonArray rows, String... fields) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		for (JsonElement r : rows) {
			sb.append(row("Row", r.getAsJsonObject(), fields));
		}
		return sb.append("</" + name + ">").toString();
	}

	private static String cdata(String tag, String text) {
		return "<" + tag + "><![CDATA[" + text + "]]></" + tag + ">";
	}

	private List<JsonObject> mine(String list, String user) {
		return server.select(list, o -> OfficeServer.str(o, "UserGuid").equals(user), "");
	}

	/** The text of a CRM code list's item, "" when there is none. */
	private String codeText(String codeName, String value) {
		JsonObject code = server.find("crmCodes", "CodeName", codeName);
		for (JsonElement e : code == null ? new JsonArray() : code.getAsJsonArray("Items")) {
			if (OfficeServer.str(e.getAsJsonObject(), "ItemValue").equals(value)) {
				return OfficeServer.str(e.getAsJsonObject(), "ItemText");
			}
		}
		return "";
	}

	private static boolean number(String s) {
		return s.matches("\\d+(\\.\\d+)?");
	}

	/** The 7 (StartDate to EndDate) days' rows: RZStatus, RZRowGuid, RZPerson ("" for a day without a diary). */
	private String week(Map<String, String> a) {
		List<JsonObject> days = new java.util.ArrayList<JsonObject>();
		LocalDate end = LocalDate.parse(a.getOrDefault("EndDate", ""));
		for (LocalDate day = LocalDate.parse(a.getOrDefault("StartDate", "")); !day.isAfter(end); day = day.plusDays(1)) {
			JsonObject d = diary(a.getOrDefault("UserGuid", ""), day.toString());
			days.add(d == null ? new JsonObject() : d);
		}
		return items(days, "RZStatus", "RZRowGuid", "RZPerson");
	}

	/** The diary's experience, comment and work items (with the audit's person line, check-ins and expenses). */
	private String dayDetail(JsonObject d, boolean audit) {
		if (d == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (audit) {
			sb.append(cdata("RZPerson", OfficeServer.str(d, "RZPerson")));
		}
		sb.append(cdata("Experience", OfficeServer.str(d, "Experience"))).append(cdata("LDPS", OfficeServer.str(d, "LDPS")));
		if (audit) {
			sb.append("<KaoQinDetails>");
			for (JsonElement e : server.list("checkIns")) {
				JsonObject c = e.getAsJsonObject();
				String time = CrmService.attendTime(c);
				if (OfficeServer.str(c, "UserGuid").equals(OfficeServer.str(d, "UserGuid"))
						&& time.startsWith(OfficeServer.str(d, "RZDate") + " ")) {
					sb.append("<KaoQin>").append(OfficeServer.element("AttendLocation", OfficeServer.str(c, "AttendLocation")))
							.append(OfficeServer.element("AttendTime", time)).append("</KaoQin>");
				}
			}
			sb.append("</KaoQinDetails>");
		}
		JsonArray shown = new JsonArray();
		for (JsonElement e : rows(d, "Details")) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			item.addProperty("ContentType", codeText(WORK_TYPES, OfficeServer.str(item, "ContentType")));
			shown.add(item);
		}
		sb.append(table("GongZuoRZDetails", shown, ITEM));
		if (audit) {
			sb.append(table("BXItems", rows(d, "Expenses"), EXPENSE));
		}
		return sb.toString();
	}

	private String expenses(Map<String, String> a) {
		JsonObject d = diary(a.getOrDefault("RZRowGuid", ""));
		return d == null ? "" : table("Items", rows(d, "Expenses"), EXPENSE);
	}

	/** 提交: keeps the experience; a returned diary is filled again. */
	private String submit(Map<String, String> a) {
		JsonObject d = diary(a.getOrDefault("RZRowGuid", ""));
		d = d != null ? d : diary(a.getOrDefault("UserGuid", ""), a.getOrDefault("RZDate", ""));
		if (d != null && reviewed(d)) {
			return refuse("日志已审核，不能修改");
		}
		if ((d == null || rows(d, "Details").size() + rows(d, "Expenses").size() == 0)
				&& a.getOrDefault("Experience", "").trim().isEmpty()) {
			return refuse("请先填写工作内容");
		}
		d = diaryToWrite(a);
		d.addProperty("Experience", a.getOrDefault("Experience", ""));
		d.addProperty("RZStatus", "已填");
		return result(true, "提交成功", OfficeServer.str(d, "RZRowGuid"));
	}

	/** The item's fields from the call (add and update). */
	private String fillItem(JsonObject item, Map<String, String> a) {
		if (!number(a.getOrDefault("GongZuoSJ", ""))) {
			return "工作时间应为数字";
		}
		StringBuilder names = new StringBuilder();
		String types = a.getOrDefault("GZDWorkType", "");
		for (int i = 0; i + 4 <= types.length(); i += 4) {
			names.append(codeText(WORK_TYPES, types.substring(i, i + 4)));
		}
		for (String f : new String[] { "ContentType", "GZDWorkType", "ProjectGuid", "MissionGuid", "MissionName", "GongZuoSJ",
				"CompletePercent", "GongZuoNR", "IsPrivateWork" }) {
			item.addProperty(f, a.getOrDefault(f, ""));
		}
		item.addProperty("GZDWorkTypeName", names.toString());
		item.addProperty("ProjectName", a.getOrDefault("XiangMuMC", ""));
		JsonObject mission = server.find("missions", "RowGuid", a.getOrDefault("MissionGuid", ""));
		if (mission != null && !a.getOrDefault("MissionGuid", "").isEmpty()) {
			mission.addProperty("CompletePercent", a.getOrDefault("CompletePercent", ""));
		}
		return null;
	}

	private String addItem(Map<String, String> a, String extraWork) {
		Map<String, String> day = new java.util.HashMap<String, String>(a);
		day.put("RZRowGuid", a.getOrDefault("ParentRowGuid", ""));
		JsonObject d = diaryToWrite(day);
		if (reviewed(d)) {
			return refuse("日志已审核，不能修改");
		}
		JsonObject item = new JsonObject();
		item.addProperty("RZDetailRowGuid", UUID.randomUUID().toString());
		String wrong = fillItem(item, a);
		if (wrong != null) {
			return refuse(wrong);
		}
		item.addProperty("IsExtraWork", extraWork);
		item.addProperty("CheckWorkSJ", "");
		rows(d, "Details").add(item);
		return result(true, "添加成功", OfficeServer.str(d, "RZRowGuid"));
	}

	private String updateItem(Map<String, String> a) {
		JsonObject[] found = row("Details", "RZDetailRowGuid", a.getOrDefault("RZDetailRowGuid", ""));
		if (found == null || reviewed(found[0])) {
			return refuse(found == null ? "工作内容不存在" : "日志已审核，不能修改");
		}
		String wrong = fillItem(found[1], a);
		return wrong == null ? result(true, "修改成功", null) : refuse(wrong);
	}

	private String deleteItem(Map<String, String> a) {
		JsonObject[] found = row("Details", "RZDetailRowGuid", a.getOrDefault("RZDetailRowGuid", ""));
		if (found == null || reviewed(found[0])) {
			return refuse(found == null ? "工作内容不存在" : "日志已审核，不能修改");
		}
		rows(found[0], "Details").remove(found[1]);
		return result(true, "删除成功", null);
	}

	/** The budget fields of the call, when the budget is one of the user's; else null. */
	private JsonObject budget(Map<String, String> a) {
		JsonObject b = server.find("budgets", "BudgetGuid", a.getOrDefault("BudgetGuid", ""));
		if (b == null || !OfficeServer.str(b, "UserGuid").equals(a.getOrDefault("UserGuid", ""))) {
			return null;
		}
		JsonObject fields = new JsonObject();
		for (String f : BUDGET_FIELDS) {
			fields.addProperty(f, a.getOrDefault(f, ""));
		}
		return fields;
	}

	private String addExpense(Map<String, String> a, JsonObject expense) {
		JsonObject b = budget(a);
		if (b == null) {
			return refuse("请关联预算");
		}
		JsonObject d = diaryToWrite(a);
		if (reviewed(d)) {
			return refuse("日志已审核，不能修改");
		}
		expense.addProperty("FYRowGuid", UUID.randomUUID().toString());
		for (String f : BUDGET_FIELDS) {
			expense.addProperty(f, OfficeServer.str(b, f));
		}
		rows(d, "Expenses").add(expense);
		return result(true, "添加成功", OfficeServer.str(d, "RZRowGuid"));
	}

	/** 常规费用: the allowance of ChuChaiSJ ("1" 35, "2" 70) plus the lodging amount (ZSBeiZhu), one row. */
	private String addRegular(Map<String, String> a) {
		String lodging = a.getOrDefault("ZSBeiZhu", "");
		if (!lodging.isEmpty() && !number(lodging)) {
			return refuse("住宿补贴应为数字");
		}
		String allowance = "1".equals(a.get("ChuChaiSJ")) ? "35" : "2".equals(a.get("ChuChaiSJ")) ? "70" : "0";
		StringBuilder remarks = new StringBuilder(allowance.equals("0") ? "" : "出差补贴" + allowance + "元；");
		remarks.append("1".equals(a.get("IsLuTuMoney")) ? "路途；" : "2".equals(a.get("IsLuTuMoney")) ? "食宿；" : "");
		remarks.append(lodging.isEmpty() ? "" : "住宿补贴" + lodging + "元；");
		JsonObject e = new JsonObject();
		e.addProperty("BXType", "常规费用");
		e.addProperty("BXTypeCode", "");
		e.addProperty("BXMoney", new java.math.BigDecimal(allowance).add(new java.math.BigDecimal(lodging.isEmpty() ? "0" : lodging))
				.toPlainString());
		e.addProperty("FaShengDi", FieldService.regionNames(server, a.getOrDefault("ZSFaShengDi", "")));
		e.addProperty("FaShengDiCode", a.getOrDefault("ZSFaShengDi", ""));
		e.addProperty("Remarks", remarks.toString());
		e.addProperty("KMnum", "0");
		return addExpense(a, e);
	}

	/** The other expense's fields from the call (add and update); the reason when one is wrong, else null. */
	private String fillOther(JsonObject e, Map<String, String> a) {
		if (!number(a.getOrDefault("BXMoney", ""))) {
			return "报销金额应为数字";
		}
		if (codeText(EXPENSE_TYPES, a.getOrDefault("BXType", "")).isEmpty()) {
			return "请选择报销类别";
		}
		e.addProperty("BXType", codeText(EXPENSE_TYPES, a.getOrDefault("BXType", "")));
		e.addProperty("BXTypeCode", a.getOrDefault("BXType", ""));
		e.addProperty("BXMoney", a.getOrDefault("BXMoney", ""));
		e.addProperty("FaShengDi", FieldService.regionNames(server, a.getOrDefault("FaShengDi", "")));
		e.addProperty("FaShengDiCode", a.getOrDefault("FaShengDi", ""));
		e.addProperty("Remarks", a.getOrDefault("Remarks", ""));
		e.addProperty("KMnum", a.getOrDefault("KMnum", "0"));
		return null;
	}

	private String addOther(Map<String, String> a) {
		JsonObject e = new JsonObject();
		String wrong = fillOther(e, a);
		return wrong != null ? refuse(wrong) : addExpense(a, e);
	}

	private String updateExpense(Map<String, String> a) {
		JsonObject[] found = row("Expenses", "FYRowGuid", a.getOrDefault("FYRowGuid", ""));
		if (found == null || reviewed(found[0])) {
			return refuse(found == null ? "费用不存在" : "日志已审核，不能修改");
		}
		String wrong = fillOther(found[1], a);
		if (wrong != null) {
			return refuse(wrong);
		}
		for (String f : BUDGET_FIELDS) {
			found[1].addProperty(f, a.getOrDefault(f, ""));
		}
		return result(true, "修改成功", null);
	}

	private String deleteExpense(Map<String, String> a) {
		JsonObject[] found = row("Expenses", "FYRowGuid", a.getOrDefault("FYRowGuid", ""));
		if (found == null || !OfficeServer.str(found[0], "RZRowGuid").equals(a.getOrDefault("RZRowGuid", "")) || reviewed(found[0])) {
			return refuse(found == null ? "费用不存在" : "日志已审核，不能修改");
		}
		rows(found[0], "Expenses").remove(found[1]);
		return result(true, "删除成功", null);
	}

	// ---- audit

	/** The people the auditor audits: diaryAudits rows of CheckUserGuid. */
	private List<JsonObject> audited(String auditor) {
		return server.select("diaryAudits", o -> OfficeServer.str(o, "CheckUserGuid").equals(auditor), "");
	}

	/** "1" 未审核, "2" 已审核, "3" 未填写. */
	private static String isCheck(JsonObject diary) {
		return diary == null ? "3" : reviewed(diary) ? "2" : "1";
	}

	/** Each day StartDate to EndDate with the number of the auditor's people's diaries waiting (UnCheckNum). */
	private String auditWeek(Map<String, String> a) {
		List<JsonObject> days = new java.util.ArrayList<JsonObject>();
		LocalDate end = LocalDate.parse(a.getOrDefault("EndDate", ""));
		for (LocalDate day = LocalDate.parse(a.getOrDefault("StartDate", "")); !day.isAfter(end); day = day.plusDays(1)) {
			int waiting = 0;
			for (JsonObject p : audited(a.getOrDefault("CheckUserGuid", ""))) {
				waiting += "1".equals(isCheck(diary(OfficeServer.str(p, "UserGuid"), day.toString()))) ? 1 : 0;
			}
			JsonObject row = new JsonObject();
			row.addProperty("RZDate", day.toString());
			row.addProperty("UnCheckNum", String.valueOf(waiting));
			days.add(row);
		}
		return items(days, "RZDate", "UnCheckNum");
	}

	/** The auditor's people on RZDate: UserGuid, UserName, RZGuid, IsCheck, Flag. */
	private String auditPeople(Map<String, String> a) {
		List<JsonObject> people = new java.util.ArrayList<JsonObject>();
		for (JsonObject p : audited(a.getOrDefault("CheckUserGuid", ""))) {
			JsonObject d = diary(OfficeServer.str(p, "UserGuid"), a.getOrDefault("RZDate", ""));
			JsonObject row = OfficeServer.copy(p, "UserGuid", "Flag");
			row.addProperty("UserName", OfficeServer.str(server.find("users", "UserGuid", OfficeServer.str(p, "UserGuid")), "DisplayName"));
			row.addProperty("RZGuid", OfficeServer.str(d, "RZRowGuid"));
			row.addProperty("IsCheck", isCheck(d));
			people.add(row);
		}
		return items(people, "UserGuid", "UserName", "RZGuid", "IsCheck", "Flag");
	}

	private String auditDetail(Map<String, String> a) {
		JsonObject d = diary(a.getOrDefault("RZRowGuid", ""));
		return dayDetail(d != null ? d : diary(a.getOrDefault("UserGuid", ""), a.getOrDefault("RZDate", "")), true);
	}

	/** The diary of CheckedUserGuid and RZDate when CurrentUserGuid audits that person; else null. */
	private JsonObject auditable(Map<String, String> a) {
		for (JsonObject p : audited(a.getOrDefault("CurrentUserGuid", ""))) {
			if (OfficeServer.str(p, "UserGuid").equals(a.getOrDefault("CheckedUserGuid", ""))) {
				return diary(a.getOrDefault("CheckedUserGuid", ""), a.getOrDefault("RZDate", ""));
			}
		}
		return null;
	}

	/** 审核通过: the approved hours per item (DetailRowGuids and CheckWorkSJs pair by position), the comment. */
	private String approve(Map<String, String> a) {
		JsonObject d = auditable(a);
		if (d == null) {
			return refuse("没有可审核的日志");
		}
		String[] guids = a.getOrDefault("DetailRowGuids", "").split(";");
		String[] hours = a.getOrDefault("CheckWorkSJs", "").split(";", -1);
		for (int i = 0; i < guids.length && !guids[i].isEmpty(); i++) {
			if (i >= hours.length || !number(hours[i])) {
				return refuse("核准工时应为数字");
			}
		}
		for (int i = 0; i < guids.length && !guids[i].isEmpty(); i++) {
			for (JsonElement e : rows(d, "Details")) {
				if (OfficeServer.str(e.getAsJsonObject(), "RZDetailRowGuid").equals(guids[i])) {
					e.getAsJsonObject().addProperty("CheckWorkSJ", hours[i]);
				}
			}
		}
		String comment = a.getOrDefault("PSContent", "");
		d.addProperty("LDPS", comment);
		d.addProperty("RZStatus", comment.trim().isEmpty() ? "已审" : "评审结果");
		d.addProperty("CheckUserGuid", a.getOrDefault("CurrentUserGuid", ""));
		d.addProperty("CheckTime", OfficeServer.now());
		return result(true, "审核成功", null);
	}

	/** 退回: the reason becomes the diary's comment; the writer fills it again. */
	private String giveBack(Map<String, String> a) {
		JsonObject d = auditable(a);
		if (d == null) {
			return refuse("没有可退回的日志");
		}
		d.addProperty("LDPS", a.getOrDefault("RtnReason", ""));
		d.addProperty("RZStatus", "退回");
		d.addProperty("CheckUserGuid", a.getOrDefault("CurrentUserGuid", ""));
		d.addProperty("CheckTime", OfficeServer.now());
		return result(true, "已退回", null);
	}

	private static String status(boolean ok, String description) {
		return "<ReturnInfo>" + OfficeServer.element("Status", ok ? "True" : "False")
				+ OfficeServer.element("Description", description) + "</ReturnInfo>";
	}

	private static String row(String tag, JsonObject o, String... fields) {
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		for (String f : fields) {
			sb.append(OfficeServer.element(f, OfficeServer.str(o, f)));
		}
		return sb.append("</" + tag + ">").toString();
	}

	private JsonObject report(String rowGuid) {
		return server.find("zeroReports", "RowGuid", rowGuid);
	}

	/** One row a day from StartDate to EndDate: the user's report of the day, or RowGuid "" with only RecordData. */
	private String userView(Map<String, String> a) {
		String user = OfficeServer.paras(a, "UserGuid");
		StringBuilder sb = new StringBuilder(status(true, "") + "<ReportList>");
		LocalDate end = LocalDate.parse(OfficeServer.paras(a, "EndDate"));
		for (LocalDate day = LocalDate.parse(OfficeServer.paras(a, "StartDate")); !day.isAfter(end); day = day.plusDays(1)) {
			JsonObject found = null;
			for (JsonElement e : server.list("zeroReports")) {
				JsonObject r = e.getAsJsonObject();
				if (OfficeServer.str(r, "UserGuid").equals(user) && OfficeServer.str(r, "RecordData").equals(day.toString())) {
					found = r;
				}
			}
			JsonObject empty = new JsonObject();
			empty.addProperty("RecordData", day.toString());
			sb.append(row("Report", found == null ? empty : found, "RowGuid", "IsNullProblem", "Status", "RecordData"));
		}
		return sb.append("</ReportList>").toString();
	}

	/** The report with its content and photos: &lt;EpointDataBody&gt;&lt;DATA&gt;&lt;UserArea&gt;&lt;Report&gt;…. */
	private String select(Map<String, String> a) {
		JsonObject r = report(OfficeServer.paras(a, "RowGuid"));
		if (r == null) {
			return "<EpointDataBody><DATA>" + status(false, "报告不存在") + "</DATA></EpointDataBody>";
		}
		StringBuilder files = new StringBuilder("<AttachFiles>");
		for (JsonElement e : server.list(FileService.FILES)) {
			JsonObject f = e.getAsJsonObject();
			if (OfficeServer.str(f, "Type").equals("ZReport") && OfficeServer.str(f, "ClientGuid").equals(OfficeServer.str(r, "RowGuid"))) {
				files.append("<File>").append(OfficeServer.element("AttFileName", OfficeServer.str(f, "AttachName")))
						.append(OfficeServer.element("AttachGuid", OfficeServer.str(f, "AttachGuid"))).append("</File>");
			}
		}
		return "<EpointDataBody><DATA><UserArea><Report>" + OfficeServer.element("RowGuid", OfficeServer.str(r, "RowGuid"))
				+ OfficeServer.element("IsNullProblem", OfficeServer.str(r, "IsNullProblem")) + "<Content><![CDATA["
				+ OfficeServer.str(r, "Content") + "]]></Content>" + files + "</AttachFiles></Report></UserArea>"
				+ status(true, "") + "</DATA></EpointDataBody>";
	}

	/** A new report of the day; one a user and day. */
	private String insert(Map<String, String> a) {
		if (server.find("users", "UserGuid", OfficeServer.paras(a, "UserGuid")) == null) {
			return status(false, "用户不存在");
		}
		for (JsonElement e : server.list("zeroReports")) {
			JsonObject r = e.getAsJsonObject();
			if (OfficeServer.str(r, "UserGuid").equals(OfficeServer.paras(a, "UserGuid"))
					&& OfficeServer.str(r, "RecordData").equals(OfficeServer.paras(a, "RecordData"))) {
				return status(false, "当天已有报告");
			}
		}
		JsonObject r = new JsonObject();
		for (String f : new String[] { "RowGuid", "UserGuid", "RecordData", "Content", "IsNullProblem" }) {
			r.addProperty(f, OfficeServer.paras(a, f));
		}
		r.addProperty("Status", "0");
		server.list("zeroReports").add(r);
		return status(true, "");
	}

	private String update(Map<String, String> a) {
		JsonObject r = report(OfficeServer.paras(a, "RowGuid"));
		if (r == null) {
			return status(false, "报告不存在");
		}
		r.addProperty("Content", OfficeServer.paras(a, "Content"));
		r.addProperty("IsNullProblem", OfficeServer.paras(a, "IsNullProblem"));
		r.addProperty("Status", OfficeServer.paras(a, "Status"));
		return status(true, "");
	}

	/** 办结: Status "1". */
	private String close(Map<String, String> a) {
		JsonObject r = report(OfficeServer.paras(a, "RowGuid"));
		if (r == null) {
			return status(false, "报告不存在");
		}
		r.addProperty("Status", "1");
		return status(true, "");
	}

	/** The report's feedback, oldest first: &lt;FeedBackList&gt;&lt;FeedBack&gt;DisplayName, BackTime, FeedBackContent…. */
	private String feedbacks(Map<String, String> a) {
		StringBuilder sb = new StringBuilder(status(true, "") + "<FeedBackList>");
		for (JsonElement e : server.list("zeroFeedbacks")) {
			JsonObject f = e.getAsJsonObject();
			if (OfficeServer.str(f, "ReportGuid").equals(OfficeServer.paras(a, "ReportGuid"))) {
				JsonObject shown = OfficeServer.copy(f, "BackTime", "FeedBackContent");
				shown.addProperty("DisplayName",
						OfficeServer.str(server.find("users", "UserGuid", OfficeServer.str(f, "UserGuid")), "DisplayName"));
				sb.append(row("FeedBack", shown, "DisplayName", "BackTime", "FeedBackContent"));
			}
		}
		return sb.append("</FeedBackList>").toString();
	}

	private String addFeedback(Map<String, String> a) {
		if (report(OfficeServer.paras(a, "ReportGuid")) == null) {
			return status(false, "报告不存在");
		}
		if (OfficeServer.paras(a, "FeedBackContent").trim().isEmpty()) {
			return status(false, "反馈内容不能为空");
		}
		JsonObject f = new JsonObject();
		for (String field : new String[] { "RowGuid", "ReportGuid", "UserGuid", "FeedBackContent" }) {
			f.addProperty(field, OfficeServer.paras(a, field));
		}
		f.addProperty("BackTime", OfficeServer.now());
		server.list("zeroFeedbacks").add(f);
		return status(true, "");
	}

	/** A report photo (multipart part "file") kept under the query's AttachGuid, AttachName and ClientGuid. */
	private OfficeServer.Reply upload(Map<String, String> query, String contentType, byte[] body) {
		Object[] part = OfficeServer.multipart(contentType, body).get("file");
		if (part == null) {
			return new OfficeServer.Reply(400, OfficeServer.TEXT, "no file");
		}
		JsonObject file = new JsonObject();
		file.addProperty("AttachGuid", query.getOrDefault("AttachGuid", UUID.randomUUID().toString()));
		file.addProperty("AttachName", query.getOrDefault("AttachName", String.valueOf(part[0])));
		file.addProperty("ClientGuid", query.getOrDefault("ClientGuid", ""));
		file.addProperty("Type", "ZReport");
		file.addProperty("UserGuid", query.getOrDefault("UserGuid", ""));
		file.addProperty("UploadTime", OfficeServer.now());
		file.addProperty("Data", Base64.getEncoder().encodeToString((byte[]) part[1]));
		server.list(FileService.FILES).add(file);
		return new OfficeServer.Reply(200, OfficeServer.TEXT, "1");
	}

	private OfficeServer.Reply readAttach(Matcher path, Map<String, String> query) {
		JsonObject file = server.find(FileService.FILES, "AttachGuid", query.getOrDefault("AttachGuid", ""));
		if (file == null) {
			return new OfficeServer.Reply(404, OfficeServer.TEXT, "no such file");
		}
		return new OfficeServer.Reply(200, "application/octet-stream", FileService.bytes(file));
	}
}
