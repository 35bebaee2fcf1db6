/* Stand-in for the work diary (EM) service and the zero report service, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The zero report service (ParasXml SOAP at its fixed address, reached through the proxy setting) over the
 * store's zeroReports and zeroFeedbacks; its photos are files of the FileService store (Type "ZReport",
 * ClientGuid the report's RowGuid), uploaded to UpdateAttachFile.aspx and read from ReadAttachFile.aspx.
 */
final class DiaryService {

	static final String ZR_BASE = "oa.company.example/ZreportServiceV2/";
	static final String NS = "http://tempuri.org/";

	private final OfficeServer server;

	DiaryService(OfficeServer server) {
		this.server = server;
		Map<String, OfficeServer.SoapMethod> zr = server.soapServices
				.computeIfAbsent(ZR_BASE + "ZreportServer.asmx", k -> new OfficeServer.SoapService(NS)).methods;
		zr.put("ZReport_UserView", this::userView);
		zr.put("ZReport_Select", this::select);
		zr.put("ZReport_Insert", this::insert);
		zr.put("ZReport_Update", this::update);
		zr.put("ZReport_UpdateStatus", this::close);
		zr.put("GetFeedback", this::feedbacks);
		zr.put("AddFeedBack", this::addFeedback);
		server.posts.put(ZR_BASE + "UpdateAttachFile.aspx", this::upload);
		server.pages.put(Pattern.compile(Pattern.quote(ZR_BASE + "ReadAttachFile.aspx")), this::readAttach);
	}

	/** A tag's text in the ParasXml argument, unescaped; "" when missing. */
	private static String para(Map<String, String> a, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(a.getOrDefault("ParasXml", ""));
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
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
		String user = para(a, "UserGuid");
		StringBuilder sb = new StringBuilder(status(true, "") + "<ReportList>");
		LocalDate end = LocalDate.parse(para(a, "EndDate"));
		for (LocalDate day = LocalDate.parse(para(a, "StartDate")); !day.isAfter(end); day = day.plusDays(1)) {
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
		JsonObject r = report(para(a, "RowGuid"));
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
		if (server.find("users", "UserGuid", para(a, "UserGuid")) == null) {
			return status(false, "用户不存在");
		}
		for (JsonElement e : server.list("zeroReports")) {
			JsonObject r = e.getAsJsonObject();
			if (OfficeServer.str(r, "UserGuid").equals(para(a, "UserGuid"))
					&& OfficeServer.str(r, "RecordData").equals(para(a, "RecordData"))) {
				return status(false, "当天已有报告");
			}
		}
		JsonObject r = new JsonObject();
		for (String f : new String[] { "RowGuid", "UserGuid", "RecordData", "Content", "IsNullProblem" }) {
			r.addProperty(f, para(a, f));
		}
		r.addProperty("Status", "0");
		server.list("zeroReports").add(r);
		return status(true, "");
	}

	private String update(Map<String, String> a) {
		JsonObject r = report(para(a, "RowGuid"));
		if (r == null) {
			return status(false, "报告不存在");
		}
		r.addProperty("Content", para(a, "Content"));
		r.addProperty("IsNullProblem", para(a, "IsNullProblem"));
		r.addProperty("Status", para(a, "Status"));
		return status(true, "");
	}

	/** 办结: Status "1". */
	private String close(Map<String, String> a) {
		JsonObject r = report(para(a, "RowGuid"));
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
			if (OfficeServer.str(f, "ReportGuid").equals(para(a, "ReportGuid"))) {
				JsonObject shown = OfficeServer.copy(f, "BackTime", "FeedBackContent");
				shown.addProperty("DisplayName",
						OfficeServer.str(server.find("users", "UserGuid", OfficeServer.str(f, "UserGuid")), "DisplayName"));
				sb.append(row("FeedBack", shown, "DisplayName", "BackTime", "FeedBackContent"));
			}
		}
		return sb.append("</FeedBackList>").toString();
	}

	private String addFeedback(Map<String, String> a) {
		if (report(para(a, "ReportGuid")) == null) {
			return status(false, "报告不存在");
		}
		if (para(a, "FeedBackContent").trim().isEmpty()) {
			return status(false, "反馈内容不能为空");
		}
		JsonObject f = new JsonObject();
		for (String field : new String[] { "RowGuid", "ReportGuid", "UserGuid", "FeedBackContent" }) {
			f.addProperty(field, para(a, field));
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
