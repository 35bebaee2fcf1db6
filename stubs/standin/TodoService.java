/* Stand-in for the OA todo (workflow) methods, the bus application service and the signing licence address, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers its methods and pages on the server; they work on the server's store.
 * <ul>
 * <li>"todos": MessageItemGuid, UserGuid (whose todo), Title, HandleType (fw/sw/sp), CanHanle, ClientIdentifier,
 * SendTime, Handled ("1" done, with HandleTime).</li>
 * <li>"workflows": per MessageItemGuid the ProcessGuid, PDF ("1" the todo is read as a PDF), CanEditZW, Activity (the
 * current step, with SplitType and AttachCompetence), Form (the form page's fields), Operations (OperationGuid,
 * OperationName, Is_RequireOpinion "10" = required, Is_ShowOperationPage, DefaultOpinion, IsSongPY, PYNeedUsers,
 * OperationType, Targets: ActivityGuid, ActivityName, Is_TargetTransactor_Editable, TransactorAllowMaxCount,
 * Is_ShowSelectUser, Default and Filter user guids) and Steps (HandleDateTime, Opinion, HandleUserGuid,
 * ActivityName). A todo without one has only its form.</li>
 * <li>"files" of type "Workflow" whose ClientGuid is the MessageItemGuid are the todo's attachments; a "PDF" upload
 * with that ClientGuid is the signed PDF, served instead of the one made from the todo.</li>
 * <li>"opinions": OpinionText, UserGuid ("" the common ones).</li>
 * <li>"todoHandles": what each Handle_DealWaitHandle_V6 sent (opinion, operation, targets and transactors, SMS,
 * urgency, PDF mode); handling marks the todo done and adds a step.</li>
 * <li>"busApplies": the bus applications of the bus todos (ParasXml service Vehicle_GetInfo).</li>
 * <li>"licenceRequests": the signing licence requests; the licence address always refuses.</li>
 * </ul>
 */
final class TodoService {

	static final String TODOS = "todos";
	static final String WORKFLOWS = "workflows";
	/** The bus application service, at the fixed address the app names (reached through the proxy setting). */
	static final String BUS_SERVICE = "oa.vendor.example/OAWebservice_GXH/OAWebService.asmx";
	/** The signing licence address the app names. */
	static final String LICENCE = "www.caltemex.cn:9239/KeyAuth/manage/getLicAndriod.jsp";

	private final OfficeServer server;

	TodoService(OfficeServer server) {
		this.server = server;
		server.jsonMethods.put("Handle_GetUnHandleList_V6", p -> list(p, false));
		server.jsonMethods.put("Handle_GetHandleList_YiBan_V6", p -> list(p, true));
		server.jsonMethods.put("Handle_GetWaitHandleDetail_V6", p -> detail(p, false));
		server.jsonMethods.put("Handle_GetWaitHandleDetail_Done_V6", p -> detail(p, true));
		server.jsonMethods.put("Opinion_GetComm_V6", p -> opinions(p, ""));
		server.jsonMethods.put("Opinion_GetUserOpinion_V6", p -> opinions(p, str(p, "UserGuid")));
		server.jsonMethods.put("Handle_DealWaitHandle_V6", this::deal);
		server.jsonMethods.put("Workflow_DeleteAttach_V6", this::deleteAttach);
		server.pages.put(Pattern.compile("/todo/form"), this::form);
		server.pages.put(Pattern.compile(OfficeServer.OA_PATH + "ReadPDF_V6"), this::pdf);
		OfficeServer.SoapService bus = new OfficeServer.SoapService(OfficeServer.TEMPURI);
		bus.methods.put("Vehicle_GetInfo", this::busApply);
		server.soapServices.put(BUS_SERVICE, bus);
		server.posts.put(LICENCE, this::licence);
	}

	private static String str(JsonObject o, String field) {
		return OfficeServer.str(o, field);
	}

	private static JsonArray array(JsonObject o, String field) {
		return o != null && o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
	}

	private String name(String user) {
		return str(server.find("users", "UserGuid", user), "DisplayName");
	}

	/** The user's todo of that guid, or null. */
	private JsonObject todo(String user, String guid) {
		JsonObject todo = server.find(TODOS, "MessageItemGuid", guid);
		return todo != null && str(todo, "UserGuid").equals(user) ? todo : null;
	}

	/** A page of the user's todos (not handled) or done items, by type and keyword: HandleList[{Handle}]. */
	private JsonObject list(JsonObject p, boolean done) {
		String user = str(p, "UserGuid");
		if (server.find("users", "UserGuid", user) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		String type = str(p, "HandleType");
		String keyword = str(p, "KeyWord");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject t : server.select(TODOS, t -> str(t, "UserGuid").equals(user)
				&& "1".equals(str(t, "Handled")) == done && (type.isEmpty() || str(t, "HandleType").equals(type))
				&& str(t, "Title").contains(keyword), "SendTime")) {
			rows.add(OfficeServer.copy(t, "MessageItemGuid", "Title", "CanHanle", "ClientIdentifier", "HandleType", "SendTime"));
		}
		JsonObject area = new JsonObject();
		area.add("HandleList", OfficeServer.page(rows, p, "Handle"));
		return OfficeServer.ok(area);
	}

	/** "g1;g2;" and "n1;n2;" of the users, or "" for none (the app reads an object only when there are some). */
	private JsonElement transactors(JsonArray users) {
		if (users.size() == 0) {
			return new com.google.gson.JsonPrimitive("");
		}
		StringBuilder guids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (JsonElement u : users) {
			guids.append(u.getAsString()).append(';');
			names.append(name(u.getAsString())).append(';');
		}
		JsonObject o = new JsonObject();
		o.addProperty("UserGuid", guids.toString());
		o.addProperty("UserName", names.toString());
		return o;
	}

	private static JsonObject item(String key, JsonObject value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	/** The todo's workflow record, or an empty one. */
	private JsonObject workflow(String guid) {
		JsonObject wf = server.find(WORKFLOWS, "MessageItemGuid", guid);
		return wf == null ? new JsonObject() : wf;
	}

	/** The todo's attachments in the file store. */
	private List<JsonObject> attachments(String guid) {
		return server.select(FileService.FILES, f -> str(f, "ClientGuid").equals(guid) && "Workflow".equals(str(f, "Type")),
				"UploadTime");
	}

	/** The todo's Workflowinfo: form page, PDF, current step, attachments, operations (pending only) and steps. */
	private JsonObject detail(JsonObject p, boolean done) {
		String guid = str(p, "MessageItemGuid");
		JsonObject todo = todo(str(p, "UserGuid"), guid);
		if (todo == null) {
			return OfficeServer.refuse("待办不存在");
		}
		JsonObject wf = workflow(guid);
		JsonObject info = new JsonObject();
		info.addProperty("CanEditZW", "1".equals(str(wf, "CanEditZW")) ? "1" : "0");
		info.addProperty("IsFirst", "0");
		info.addProperty("ProcessGuid", str(wf, "ProcessGuid"));
		info.addProperty("FormShowUrl", server.baseUrl() + "/todo/form?MessageItemGuid="
				+ URLEncoder.encode(guid, StandardCharsets.UTF_8));
		info.addProperty("PDFDownloadUrl", "1".equals(str(wf, "PDF")) ? "ReadPDF_V6?MessageItemGuid="
				+ URLEncoder.encode(guid, StandardCharsets.UTF_8) : "");
		JsonObject wait = new JsonObject();
		wait.addProperty("WorkItemGuid", "wi-" + guid);
		wait.addProperty("ProcessVersionInstanceGuid", "pvi-" + guid);
		info.add("WaitHandleInfo", wait);
		JsonObject activity = wf.has("Activity") ? wf.getAsJsonObject("Activity") : new JsonObject();
		info.add("ActivityInfo", OfficeServer.copy(activity, "ActivityDispName", "ActivityGuid", "ActivityName", "SplitType",
				"CanPDFSign", "AttachCompetence"));
		JsonArray materials = new JsonArray();
		for (JsonObject f : attachments(guid)) {
			JsonObject m = new JsonObject();
			m.addProperty("MaterialType", "attach");
			m.addProperty("DownLoadUrl", FileService.url(server, f));
			m.addProperty("MaterialInstanceName", str(f, "AttachName"));
			m.addProperty("isBigFile", "0");
			m.addProperty("AttachLength", String.valueOf(FileService.bytes(f).length));
			m.addProperty("MaterialInstanceGuid", str(f, "AttachGuid"));
			materials.add(item("MaterialInfo", m));
		}
		info.add("MaterialList", materials);
		JsonArray operations = new JsonArray();
		for (JsonElement e : done || "1".equals(str(todo, "Handled")) ? new JsonArray() : array(wf, "Operations")) {
			JsonObject op = e.getAsJsonObject();
			JsonObject o = OfficeServer.copy(op, "OperationGuid", "OperationName", "Is_RequireOpinion", "Is_ShowOperationPage",
					"DefaultOpinion", "IsSongPY", "PYNeedUsers", "OperationType");
			JsonArray targets = new JsonArray();
			for (JsonElement te : array(op, "Targets")) {
				JsonObject t = te.getAsJsonObject();
				JsonObject ti = OfficeServer.copy(t, "ActivityGuid", "ActivityName", "Is_TargetTransactor_Editable",
						"TransactorAllowMaxCount", "Is_ShowSelectUser");
				ti.add("DefaultTransactorList", transactors(array(t, "Default")));
				ti.add("TransactorFilterList", transactors(array(t, "Filter")));
				targets.add(item("TargetActivityInfo", ti));
			}
			o.add("TargetActivityList", targets);
			operations.add(item("OperationInfo", o));
		}
		info.add("OperationList", operations);
		JsonArray steps = new JsonArray();
		for (JsonElement e : array(wf, "Steps")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject f = OfficeServer.copy(s, "HandleDateTime", "Opinion", "ActivityName");
			f.addProperty("HandleUserName", name(str(s, "HandleUserGuid")));
			steps.add(item("FlowInfo", f));
		}
		info.add("FlowInfoLst", steps);
		JsonObject area = new JsonObject();
		area.add("Workflowinfo", info);
		return OfficeServer.ok(area);
	}

	/** The common opinions (owner "") or the user's own: OpinionList[{OpinionInfo:{OpinionText}}]. */
	private JsonObject opinions(JsonObject p, String owner) {
		if (server.find("users", "UserGuid", str(p, "UserGuid")) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : server.list("opinions")) {
			if (str(e.getAsJsonObject(), "UserGuid").equals(owner)) {
				list.add(item("OpinionInfo", OfficeServer.copy(e.getAsJsonObject(), "OpinionText")));
			}
		}
		JsonObject area = new JsonObject();
		area.add("OpinionList", list);
		return OfficeServer.ok(area);
	}

	private static List<String> guids(String list) {
		List<String> guids = new ArrayList<String>();
		for (String g : list.split(";")) {
			if (!g.trim().isEmpty()) {
				guids.add(g.trim());
			}
		}
		return guids;
	}

	/**
	 * Handles the user's pending todo with one of its operations: the opinion (required when the operation says so),
	 * each target a target of the operation with transactors from its filter list (when it has one). Keeps what was
	 * sent in "todoHandles", adds the step and moves the todo to the done list.
	 */
	private JsonObject deal(JsonObject p) {
		String user = str(p, "UserGuid");
		String guid = str(p, "MessageItemGuid");
		JsonObject todo = todo(user, guid);
		if (todo == null) {
			return OfficeServer.refuse("待办不存在");
		}
		if ("1".equals(str(todo, "Handled"))) {
			return OfficeServer.refuse("该待办已处理");
		}
		JsonObject wf = workflow(guid);
		JsonObject op = null;
		for (JsonElement e : array(wf, "Operations")) {
			if (str(e.getAsJsonObject(), "OperationGuid").equals(str(p, "OperationGuid"))) {
				op = e.getAsJsonObject();
			}
		}
		if (op == null) {
			return OfficeServer.refuse("操作不存在");
		}
		if ("10".equals(str(op, "Is_RequireOpinion")) && str(p, "Opinion").trim().isEmpty()) {
			return OfficeServer.refuse("请填写意见");
		}
		JsonArray targets = new JsonArray();
		for (JsonElement e : array(p, "TargetActivityList")) {
			JsonObject sent = e.getAsJsonObject().getAsJsonObject("TargetActivityInfo");
			JsonObject target = null;
			for (JsonElement te : array(op, "Targets")) {
				if (str(te.getAsJsonObject(), "ActivityGuid").equals(str(sent, "ActivityGuid"))) {
					target = te.getAsJsonObject();
				}
			}
			if (target == null) {
				return OfficeServer.refuse("目标环节不存在");
			}
			JsonArray persons = new JsonArray();
			for (String g : guids(str(sent, "HandlePerson"))) {
				JsonArray filter = array(target, "Filter");
				if (server.find("users", "UserGuid", g) == null
						|| filter.size() > 0 && !filter.contains(new com.google.gson.JsonPrimitive(g))) {
					return OfficeServer.refuse("处理人员不在可选范围内");
				}
				persons.add(g);
			}
			JsonObject t = new JsonObject();
			t.addProperty("ActivityGuid", str(sent, "ActivityGuid"));
			t.add("HandlePersons", persons);
			targets.add(t);
		}
		String now = OfficeServer.now();
		JsonObject handle = OfficeServer.copy(p, "MessageItemGuid", "UserGuid", "OperationGuid", "Opinion", "SendSms",
				"SendSms_JJCD", "PdfOrNodes", "SignType", "PDFContent");
		handle.addProperty("OperationName", str(op, "OperationName"));
		handle.add("Targets", targets);
		JsonArray piban = new JsonArray();
		guids(str(p, "PiBanUserGuidLst")).forEach(piban::add);
		handle.add("PiBanUsers", piban);
		JsonArray yuedu = new JsonArray();
		guids(str(p, "YueDuUserGuidLst")).forEach(yuedu::add);
		handle.add("YueDuUsers", yuedu);
		handle.addProperty("HandleTime", now);
		server.list("todoHandles").add(handle);
		todo.addProperty("Handled", "1");
		todo.addProperty("HandleTime", now);
		if (wf.has("Steps")) {
			JsonObject step = new JsonObject();
			step.addProperty("HandleDateTime", now);
			step.addProperty("Opinion", str(p, "Opinion"));
			step.addProperty("HandleUserGuid", user);
			step.addProperty("ActivityName", str(wf.getAsJsonObject("Activity"), "ActivityName"));
			wf.getAsJsonArray("Steps").add(step);
		}
		return OfficeServer.ok(new JsonObject());
	}

	/** Removes an attachment of the user's todo from the file store. */
	private JsonObject deleteAttach(JsonObject p) {
		String guid = str(p, "MessageItemGuid");
		if (todo(str(p, "UserGuid"), guid) == null) {
			return OfficeServer.refuse("待办不存在");
		}
		for (JsonObject f : attachments(guid)) {
			if (str(f, "AttachGuid").equals(str(p, "MaterialInstanceGuid"))) {
				server.list(FileService.FILES).remove(f);
				return OfficeServer.ok(new JsonObject());
			}
		}
		return OfficeServer.refuse("附件不存在");
	}

	/** The todo's form page (FormShowUrl): its title, sender time, state and form fields. */
	private OfficeServer.Reply form(Matcher path, Map<String, String> query) {
		JsonObject todo = server.find(TODOS, "MessageItemGuid", query.getOrDefault("MessageItemGuid", ""));
		if (todo == null) {
			return new OfficeServer.Reply(404, OfficeServer.HTML, "<html><body>没有此待办</body></html>");
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(OfficeServer.esc(str(todo, "Title"))).append("</title></head><body><h3>")
				.append(OfficeServer.esc(str(todo, "Title"))).append("</h3><table><tr><th>发送时间</th><td>")
				.append(OfficeServer.esc(str(todo, "SendTime"))).append("</td></tr><tr><th>状态</th><td>")
				.append("1".equals(str(todo, "Handled")) ? "已办" : "待办").append("</td></tr>");
		JsonObject wf = workflow(str(todo, "MessageItemGuid"));
		if (wf.has("Form")) {
			for (Map.Entry<String, JsonElement> e : wf.getAsJsonObject("Form").entrySet()) {
				sb.append("<tr><th>").append(OfficeServer.esc(e.getKey())).append("</th><td>")
						.append(OfficeServer.esc(e.getValue().getAsString())).append("</td></tr>");
			}
		}
		return new OfficeServer.Reply(200, OfficeServer.HTML, sb.append("</table></body></html>").toString());
	}

	/** The todo's PDF: the newest signed one uploaded for it, else a one-page PDF made from the todo. */
	private OfficeServer.Reply pdf(Matcher path, Map<String, String> query) {
		String guid = query.getOrDefault("MessageItemGuid", "");
		JsonObject todo = server.find(TODOS, "MessageItemGuid", guid);
		if (todo == null || !"1".equals(str(workflow(guid), "PDF"))) {
			return new OfficeServer.Reply(404, OfficeServer.TEXT, "no PDF for " + guid);
		}
		List<JsonObject> signed = server.select(FileService.FILES,
				f -> str(f, "ClientGuid").equals(guid) && "PDF".equals(str(f, "Type")), "UploadTime");
		return new OfficeServer.Reply(200, "application/pdf",
				signed.isEmpty() ? pdfOf(guid + " " + str(todo, "SendTime")) : FileService.bytes(signed.get(0)));
	}

	/** A valid one-page PDF showing the text (ASCII). */
	static byte[] pdfOf(String text) {
		String content = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("[^ -~]", "?").replace("\\", "\\\\")
				.replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		byte[] bytes = pdf.toString().getBytes(StandardCharsets.US_ASCII);
		out.write(bytes, 0, bytes.length);
		return out.toByteArray();
	}

	/**
	 * Vehicle_GetInfo: ParasXml &lt;paras&gt;&lt;UserGuid/&gt;&lt;MessageItemGuid/&gt;&lt;/paras&gt; of the user's bus todo → the
	 * application's fields (txtUserName … txtBeiZhu).
	 */
	private String busApply(Map<String, String> args) {
		String user = OfficeServer.paras(args, "UserGuid");
		String guid = OfficeServer.paras(args, "MessageItemGuid");
		JsonObject apply = server.find("busApplies", "MessageItemGuid", guid);
		if (todo(user, guid) == null || apply == null) {
			return OfficeServer.platformData(false, "用车申请不存在", "");
		}
		String applicant = str(apply, "ApplyUserGuid");
		JsonObject ou = server.find("ous", "OUGuid", str(server.find("users", "UserGuid", applicant), "OUGuid"));
		return OfficeServer.platformData(true, "", OfficeServer.element("txtUserName", name(applicant))
				+ OfficeServer.element("txtOuName", str(ou, "OUName"))
				+ OfficeServer.element("txtApplyTime", str(apply, "ApplyTime"))
				+ OfficeServer.element("txtYongCheRS", str(apply, "YongCheRS"))
				+ OfficeServer.element("txtPlanStartTime", str(apply, "PlanStartTime"))
				+ OfficeServer.element("txtPlanEndTime", str(apply, "PlanEndTime"))
				+ OfficeServer.element("txtYongCheQX", str(apply, "YongCheQX"))
				+ OfficeServer.element("txtYongCheSY", str(apply, "YongCheSY"))
				+ OfficeServer.element("txtJiaShiYuan", str(apply, "JiaShiYuan"))
				+ OfficeServer.element("jpdVehicle", str(apply, "Vehicle"))
				+ OfficeServer.element("txt_FromLC", str(apply, "FromLC"))
				+ OfficeServer.element("txt_ToLC", str(apply, "ToLC"))
				+ OfficeServer.element("txtBeiZhu", str(apply, "BeiZhu")));
	}

	/** The signing licence request (form machineInfo=…): kept, and always refused ("android:x-…"). */
	private OfficeServer.Reply licence(Map<String, String> query, String contentType, byte[] body) {
		JsonObject request = new JsonObject();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq >= 0 && pair.substring(0, eq).equals("machineInfo")) {
				request.addProperty("machineInfo", URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		request.addProperty("Result", "refused");
		request.addProperty("RequestTime", OfficeServer.now());
		server.list("licenceRequests").add(request);
		return new OfficeServer.Reply(200, OfficeServer.TEXT, "android:x-未授权的设备");
	}
}
