/* Stand-in for attendance, trip plans, car query and leave messages, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Attendance check-ins (JSON WorkAttendance, GetKaoQinRecords), leave messages (JSON LeaveMessage_*_V6 and
 * their detail pages), trip plans and region codes (the EM SOAP service) and the car search (User_SearchCar on
 * the OA SOAP service), over the store's checkIns, leaveMessages, tripPlans, regions and cars.
 */
final class FieldService {

	static final String EM_SERVICE = "oa.vendor.example/WebServiceManage/EMWebService.asmx";

	private final OfficeServer server;

	FieldService(OfficeServer server) {
		this.server = server;
		server.jsonMethods.put("WorkAttendance", this::workAttendance);
		server.jsonMethods.put("GetKaoQinRecords", this::kaoQinRecords);
		server.jsonMethods.put("LeaveMessage_GetList_V6", this::leaveMessages);
		server.jsonMethods.put("LeaveMessage_Add_V6", this::addLeaveMessage);
		server.jsonMethods.put("LeaveMessage_Delete_V6", this::deleteLeaveMessage);
		server.pages.put(Pattern.compile("/leavemessage/detail"), this::leaveMessageDetail);
		Map<String, OfficeServer.SoapMethod> em = server.soapServices
				.computeIfAbsent(EM_SERVICE, k -> new OfficeServer.SoapService(OfficeServer.TEMPURI)).methods;
		em.put("SelectBusinessTripPlan", this::tripPlans);
		em.put("AddBusinessTripPlan", this::addTripPlan);
		em.put("Select_CodeItems_By_CodeName", this::codeItems);
		server.soapServices.computeIfAbsent(FrameService.OA_SERVICE, k -> new OfficeServer.SoapService(OfficeServer.TEMPURI)).methods
				.put("User_SearchCar", this::searchCar);
	}

	private JsonObject user(JsonObject paras) {
		return server.find("users", "UserGuid", OfficeServer.str(paras, "UserGuid"));
	}

	// ---- attendance

	/** Keeps the check-in at CurrentArea with the time now. */
	private JsonObject workAttendance(JsonObject paras) {
		if (user(paras) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		if (OfficeServer.str(paras, "CurrentArea").isEmpty()) {
			return OfficeServer.refuse("没有签到位置");
		}
		JsonObject record = OfficeServer.copy(paras, "UserGuid", "PhoneType", "PhoneModel");
		record.addProperty("AttendLocation", OfficeServer.str(paras, "CurrentArea"));
		record.addProperty("AttendTime", OfficeServer.now());
		server.list("checkIns").add(record);
		return OfficeServer.ok(new JsonObject());
	}

	/** The user's check-ins of the day Date (yyyy-MM-dd), oldest first: KaoQinRecords[{AttendTime, AttendLocation}]. */
	private JsonObject kaoQinRecords(JsonObject paras) {
		if (user(paras) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		JsonArray records = new JsonArray();
		for (JsonObject row : CrmService.checkIns(server, OfficeServer.str(paras, "UserGuid"), OfficeServer.str(paras, "Date"))) {
			records.add(row);
		}
		JsonObject area = new JsonObject();
		area.add("KaoQinRecords", records);
		return OfficeServer.ok(area);
	}

	// ---- leave messages

	/** A page of the user's leave messages whose content holds KeyWord: InfoList[{Info:{…, DetailUrl}}]. */
	private JsonObject leaveMessages(JsonObject paras) {
		if (user(paras) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		String key = OfficeServer.str(paras, "KeyWord");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : server.select("leaveMessages", m -> OfficeServer.str(m, "UserGuid").equals(
				OfficeServer.str(paras, "UserGuid")) && OfficeServer.str(m, "Content").contains(key), "StartTime")) {
			JsonObject info = OfficeServer.copy(m, "InfoGuid", "Content", "StartTime", "EndTime");
			info.addProperty("DetailUrl", server.baseUrl() + "/leavemessage/detail?InfoGuid=" + OfficeServer.str(m, "InfoGuid"));
			rows.add(info);
		}
		JsonObject area = new JsonObject();
		area.add("InfoList", OfficeServer.page(rows, paras, "Info"));
		return OfficeServer.ok(area);
	}

	private JsonObject addLeaveMessage(JsonObject paras) {
		if (user(paras) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		JsonObject m = OfficeServer.copy(paras, "UserGuid", "Content", "StartTime", "EndTime");
		m.addProperty("InfoGuid", UUID.randomUUID().toString());
		m.addProperty("AddTime", OfficeServer.now());
		server.list("leaveMessages").add(m);
		return OfficeServer.ok(new JsonObject());
	}

	private JsonObject deleteLeaveMessage(JsonObject paras) {
		JsonObject m = server.find("leaveMessages", "InfoGuid", OfficeServer.str(paras, "RowGuid"));
		if (m == null || !OfficeServer.str(m, "UserGuid").equals(OfficeServer.str(paras, "UserGuid"))) {
			return OfficeServer.refuse("留言不存在");
		}
		server.list("leaveMessages").remove(m);
		return OfficeServer.ok(new JsonObject());
	}

	private OfficeServer.Reply leaveMessageDetail(Matcher path, Map<String, String> query) {
		JsonObject m = server.find("leaveMessages", "InfoGuid", query.getOrDefault("InfoGuid", ""));
		if (m == null) {
			return new OfficeServer.Reply(404, OfficeServer.HTML, "<html><body>留言不存在</body></html>");
		}
		return new OfficeServer.Reply(200, OfficeServer.HTML, "<html><head><meta charset=\"utf-8\"><title>留言</title></head><body><p>"
				+ OfficeServer.esc(OfficeServer.str(m, "Content")) + "</p><p>" + OfficeServer.esc(OfficeServer.str(m, "StartTime"))
				+ " 至 " + OfficeServer.esc(OfficeServer.str(m, "EndTime")) + "</p></body></html>");
	}

	// ---- trip plans (EM service)

	/**
	 * Who travels on day dt (yyyy-MM-dd): a row per partner of each plan covering that day, ordered by department:
	 * &lt;Items&gt;&lt;Item&gt;&lt;OUName/&gt;&lt;UserName/&gt;&lt;Area/&gt;&lt;DateTime/&gt;&lt;WorkContent/&gt;&lt;/Item&gt;…&lt;/Items&gt;.
	 */
	private String tripPlans(Map<String, String> a) {
		String day = a.getOrDefault("dt", "");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.list("tripPlans")) {
			JsonObject p = e.getAsJsonObject();
			if (day.compareTo(OfficeServer.str(p, "StartTime")) < 0 || day.compareTo(OfficeServer.str(p, "EndTime")) > 0) {
				continue;
			}
			for (String guid : OfficeServer.str(p, "TripPartnersGuid").split(";")) {
				JsonObject u = server.find("users", "UserGuid", guid);
				if (u == null) {
					continue;
				}
				JsonObject row = new JsonObject();
				row.addProperty("OUName", OfficeServer.str(server.find("ous", "OUGuid", OfficeServer.str(u, "OUGuid")), "OUName"));
				row.addProperty("UserName", OfficeServer.str(u, "DisplayName"));
				row.addProperty("Area", regionNames(server, OfficeServer.str(p, "Area")));
				row.addProperty("DateTime", OfficeServer.str(p, "StartTime") + " " + OfficeServer.str(p, "StartTimeHour") + " 至 "
						+ OfficeServer.str(p, "EndTime") + " " + OfficeServer.str(p, "EndTimeHour"));
				row.addProperty("WorkContent", OfficeServer.str(p, "WorkContent"));
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> OfficeServer.str(r, "OUName")));
		StringBuilder sb = new StringBuilder("<Items>");
		for (JsonObject r : rows) {
			sb.append("<Item>");
			for (String f : new String[] { "OUName", "UserName", "Area", "DateTime", "WorkContent" }) {
				sb.append(OfficeServer.element(f, OfficeServer.str(r, f)));
			}
			sb.append("</Item>");
		}
		return sb.append("</Items>").toString();
	}

	/** The region names of "code;code;". */
	static String regionNames(OfficeServer server, String codes) {
		StringBuilder names = new StringBuilder();
		for (String code : codes.split(";")) {
			JsonObject r = server.find("regions", "ItemValue", code);
			if (r != null) {
				names.append(OfficeServer.str(r, "ItemText")).append(";");
			}
		}
		return names.toString();
	}

	/** Keeps the plan: &lt;Result&gt;true&lt;/Result&gt;, or false with the reason in &lt;Alert&gt;. */
	private String addTripPlan(Map<String, String> a) {
		String alert = null;
		if (server.find("users", "UserGuid", a.getOrDefault("UserGuid", "")) == null) {
			alert = "用户不存在";
		} else if (a.getOrDefault("StartTime", "").compareTo(a.getOrDefault("EndTimte", "")) > 0) {
			alert = "出差截止时间不能在起始时间之前";
		} else if (regionNames(server, a.getOrDefault("Area", "")).isEmpty()) {
			alert = "请选择出差地区";
		}
		if (alert != null) {
			return OfficeServer.element("Result", "false") + OfficeServer.element("Alert", alert);
		}
		JsonObject plan = new JsonObject();
		for (Map.Entry<String, String> e : a.entrySet()) {
			plan.addProperty(e.getKey().equals("EndTimte") ? "EndTime" : e.getKey(), e.getValue());
		}
		plan.addProperty("RowGuid", UUID.randomUUID().toString());
		server.list("tripPlans").add(plan);
		return OfficeServer.element("Result", "true");
	}

	/** The code items of CodeName: &lt;CodeItems&gt;&lt;CodeItem&gt;&lt;ItemValue/&gt;…&lt;/CodeItem&gt;…&lt;/CodeItems&gt;. */
	private String codeItems(Map<String, String> a) {
		StringBuilder sb = new StringBuilder("<CodeItems>");
		for (JsonElement e : server.list("regions")) {
			JsonObject r = e.getAsJsonObject();
			if (OfficeServer.str(r, "CodeName").equals(a.getOrDefault("CodeName", ""))) {
				sb.append("<CodeItem>");
				for (String f : new String[] { "ItemValue", "ItemText", "ItemID", "CodeID", "CodeName" }) {
					sb.append(OfficeServer.element(f, OfficeServer.str(r, f)));
				}
				sb.append("</CodeItem>");
			}
		}
		return sb.append("</CodeItems>").toString();
	}

	// ---- car query (OA service, ParasXml)

	/** The cars whose number or owner's name holds KeyWord: &lt;UserArea&gt;&lt;Car&gt;…&lt;/Car&gt;&lt;/UserArea&gt;. */
	private String searchCar(Map<String, String> a) {
		String key = OfficeServer.paras(a, "KeyWord");
		StringBuilder sb = new StringBuilder("<ReturnInfo><Status>True</Status></ReturnInfo><UserArea>");
		for (JsonElement e : server.list("cars")) {
			JsonObject car = e.getAsJsonObject();
			String owner = OfficeServer.str(server.find("users", "UserGuid", OfficeServer.str(car, "UserGuid")), "DisplayName");
			if (OfficeServer.str(car, "CarNumber").contains(key) || owner.contains(key)) {
				sb.append("<Car>").append(OfficeServer.element("UserGuid", OfficeServer.str(car, "UserGuid")))
						.append(OfficeServer.element("DisplayName", owner))
						.append(OfficeServer.element("CarNumber", OfficeServer.str(car, "CarNumber"))).append("</Car>");
			}
		}
		return sb.append("</UserArea>").toString();
	}
}
