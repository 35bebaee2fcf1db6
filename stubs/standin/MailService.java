/* Stand-in for the OA mail methods, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Registers its methods and pages on the server; they work on the server's store.
 * <ul>
 * <li>"mails": MailGuid, Subject, FromUserGuid, SENDTIME, MailContent, OutboxGuid (the ClientGuid of its files in
 * "files"), IFNotice, the receivers To, Cc and Secret (user guids), ReadBy and DeletedBy (user guids), Signs (user
 * guid → sign time), Tasks (user guid → "1" a task mail of that user, "2" ended), TakenBack (guids taken back).</li>
 * <li>"mailFeedbacks": FeedBackGuid, MailGuid, UserGuid, Content, BackTime; each new one gives the mail's sender (and
 * with NotcieOtherUser "1" the other receivers) an entry in "alerts".</li>
 * </ul>
 * Boxes of Mail_GetList_V6: "100000" received, "100001" sent; Mail_TaskGetList_V6 the user's task mails;
 * Mail_GetUnreadList_V6 the received mails not read. A mail deleted by a user leaves that user's boxes.
 */
final class MailService {

	static final String MAILS = "mails";
	static final String FEEDBACKS = "mailFeedbacks";
	static final String INBOX = "100000";
	static final String SENT = "100001";

	private final OfficeServer server;

	MailService(OfficeServer server) {
		this.server = server;
		server.jsonMethods.put("Mail_GetList_V6", p -> list(p, p.get("boxType") == null ? "" : str(p, "boxType")));
		server.jsonMethods.put("Mail_TaskGetList_V6", p -> list(p, "1"));
		server.jsonMethods.put("Mail_GetUnreadList_V6", p -> list(p, "unread"));
		server.jsonMethods.put("Mail_GetDetail_V6", this::detail);
		server.jsonMethods.put("Mail_GetFeedBackList_V6", this::feedbacks);
		server.jsonMethods.put("Mail_AddFeedBack_V6", this::addFeedback);
		server.jsonMethods.put("Mail_Send_V6", this::send);
		server.jsonMethods.put("Mail_AddReceiver_V6", this::addReceiver);
		server.jsonMethods.put("Mail_ConvertTask_V6", p -> task(p, "1"));
		server.jsonMethods.put("Mail_TaskEnd_V6", p -> task(p, "2"));
		server.jsonMethods.put("Mail_SignMail_V6", this::sign);
		server.jsonMethods.put("Mail_Delete_V6", this::delete);
		server.jsonMethods.put("Mail_SignLst_V6", this::signList);
		server.jsonMethods.put("Mail_ShouHui_V6", this::takeBack);
	}

	private static String str(JsonObject o, String field) {
		return OfficeServer.str(o, field);
	}

	/** The receivers of the mail: To, Cc and Secret, each once. */
	static List<String> receivers(JsonObject mail) {
		Set<String> users = new LinkedHashSet<String>();
		for (String list : new String[] { "To", "Cc", "Secret" }) {
			for (JsonElement e : array(mail, list)) {
				users.add(e.getAsString());
			}
		}
		return new ArrayList<String>(users);
	}

	/** Whether the user received the mail and has not deleted it (in the user's inbox). */
	static boolean received(JsonObject mail, String user) {
		return receivers(mail).contains(user) && !OfficeServer.in(mail, "DeletedBy", user);
	}

	private static boolean sent(JsonObject mail, String user) {
		return str(mail, "FromUserGuid").equals(user) && !OfficeServer.in(mail, "DeletedBy", user);
	}

	/** The mail's array field, created empty when missing. */
	private static JsonArray array(JsonObject mail, String field) {
		if (!mail.has(field)) {
			mail.add(field, new JsonArray());
		}
		return mail.getAsJsonArray(field);
	}

	/** The mail's object field (user guid → text), created empty when missing. */
	private static JsonObject map(JsonObject mail, String field) {
		if (!mail.has(field)) {
			mail.add(field, new JsonObject());
		}
		return mail.getAsJsonObject(field);
	}

	private static void addOnce(JsonArray array, String value) {
		if (!array.contains(new JsonPrimitive(value))) {
			array.add(value);
		}
	}

	/** The guids of a "g1;g2;" list, blanks dropped. */
	private static List<String> guids(String list) {
		List<String> guids = new ArrayList<String>();
		for (String g : list.split(";")) {
			if (!g.trim().isEmpty()) {
				guids.add(g.trim());
			}
		}
		return guids;
	}

	private String name(String user) {
		return str(server.find("users", "UserGuid", user), "DisplayName");
	}

	private String names(JsonObject mail, String field) {
		List<String> names = new ArrayList<String>();
		for (JsonElement e : array(mail, field)) {
			names.add(name(e.getAsString()));
		}
		return String.join(";", names);
	}

	/** The mail's files: those uploaded with its OutboxGuid as ClientGuid. */
	private List<JsonObject> files(JsonObject mail) {
		String outbox = str(mail, "OutboxGuid");
		return outbox.isEmpty() ? new ArrayList<JsonObject>()
				: server.select(FileService.FILES, f -> str(f, "ClientGuid").equals(outbox), "");
	}

	/** The mail the user sent or received, or null. */
	private JsonObject visibleMail(String guid, String user) {
		JsonObject mail = server.find(MAILS, "MailGuid", guid);
		return mail != null && (str(mail, "FromUserGuid").equals(user) || receivers(mail).contains(user)) ? mail : null;
	}

	/** A page of a box: MailList[{MailInfo:{MailGuid, Subject, FROMDISPNAME, SENDTIME, haveread, IsAllSign, HasAttach}}]. */
	private JsonObject list(JsonObject paras, String box) {
		String user = str(paras, "UserGuid");
		if (server.find("users", "UserGuid", user) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		String keyword = str(paras, "KeyWord");
		List<JsonObject> mails;
		if ("unread".equals(box)) {
			mails = server.unreadMails(user);
		} else if (INBOX.equals(box)) {
			mails = server.select(MAILS, m -> received(m, user), "SENDTIME");
		} else if (SENT.equals(box)) {
			mails = server.select(MAILS, m -> sent(m, user), "SENDTIME");
		} else if ("1".equals(box)) {
			mails = server.select(MAILS, m -> (received(m, user) || sent(m, user))
					&& "1".equals(str(map(m, "Tasks"), user)), "SENDTIME");
		} else {
			return OfficeServer.refuse("邮箱类型错误");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : mails) {
			String from = name(str(m, "FromUserGuid"));
			if (!keyword.isEmpty() && !str(m, "Subject").contains(keyword) && !from.contains(keyword)) {
				continue;
			}
			JsonObject row = OfficeServer.copy(m, "MailGuid", "Subject", "SENDTIME");
			row.addProperty("FROMDISPNAME", from);
			row.addProperty("haveread", OfficeServer.in(m, "ReadBy", user) ? "1" : "0");
			row.addProperty("IsAllSign", map(m, "Signs").keySet().containsAll(receivers(m)) ? "1" : "0");
			row.addProperty("HasAttach", files(m).isEmpty() ? "0" : "1");
			rows.add(row);
		}
		JsonObject area = new JsonObject();
		area.add("MailList", OfficeServer.page(rows, paras, "MailInfo"));
		return OfficeServer.ok(area);
	}

	/** The mail: MailInfo{…, AttachFiles[{SingleFile:{…}}]}; a receiver has read it now. */
	private JsonObject detail(JsonObject paras) {
		String user = str(paras, "UserGuid");
		JsonObject mail = visibleMail(str(paras, "MailGuid"), user);
		if (mail == null) {
			return OfficeServer.refuse("邮件不存在或已收回");
		}
		if (receivers(mail).contains(user)) {
			addOnce(array(mail, "ReadBy"), user);
		}
		JsonObject info = OfficeServer.copy(mail, "MailGuid", "Subject", "FromUserGuid", "SENDTIME", "MailContent");
		info.addProperty("FROMDISPNAME", name(str(mail, "FromUserGuid")));
		info.addProperty("ToUserDispNameList", names(mail, "To"));
		info.addProperty("ChaoSongUserDispNameList", names(mail, "Cc"));
		info.addProperty("SecretUserDispNameList", names(mail, "Secret"));
		String task = str(map(mail, "Tasks"), user);
		info.addProperty("NeedTaskMonitor", task.isEmpty() ? "0" : task);
		JsonArray attaches = new JsonArray();
		for (JsonObject f : files(mail)) {
			JsonObject file = new JsonObject();
			file.addProperty("AttachGuid", str(f, "AttachGuid"));
			file.addProperty("ATTACHFILENAME", str(f, "AttachName"));
			file.addProperty("DownLoadUrl", FileService.url(server, f));
			file.addProperty("isBigFile", "0");
			file.addProperty("AttachLength", String.valueOf(FileService.bytes(f).length));
			JsonObject item = new JsonObject();
			item.add("SingleFile", file);
			attaches.add(item);
		}
		info.add("AttachFiles", attaches);
		JsonObject area = new JsonObject();
		area.add("MailInfo", info);
		return OfficeServer.ok(area);
	}

	/** The mail's feedback, oldest first: FeedBackList[{FeedBack:{Content, UserGuid, DISPNAME, BackTime}}]. */
	private JsonObject feedbacks(JsonObject paras) {
		String guid = str(paras, "MailGuid");
		if (visibleMail(guid, str(paras, "UserGuid")) == null) {
			return OfficeServer.refuse("邮件不存在或已收回");
		}
		List<JsonObject> rows = server.select(FEEDBACKS, f -> str(f, "MailGuid").equals(guid), "BackTime");
		Collections.reverse(rows);
		JsonArray list = new JsonArray();
		for (JsonObject f : rows) {
			JsonObject feedback = OfficeServer.copy(f, "Content", "UserGuid", "BackTime");
			feedback.addProperty("DISPNAME", name(str(f, "UserGuid")));
			JsonObject item = new JsonObject();
			item.add("FeedBack", feedback);
			list.add(item);
		}
		JsonObject area = new JsonObject();
		area.add("FeedBackList", list);
		return OfficeServer.ok(area);
	}

	/** Keeps the feedback and alerts the sender (and, with NotcieOtherUser "1", the other receivers). */
	private JsonObject addFeedback(JsonObject paras) {
		String user = str(paras, "UserGuid");
		JsonObject mail = visibleMail(str(paras, "MailGuid"), user);
		if (mail == null) {
			return OfficeServer.refuse("邮件不存在或已收回");
		}
		if (str(paras, "FeedBackContent").trim().isEmpty()) {
			return OfficeServer.refuse("反馈信息不能为空");
		}
		JsonObject feedback = new JsonObject();
		feedback.addProperty("FeedBackGuid", UUID.randomUUID().toString());
		feedback.addProperty("MailGuid", str(mail, "MailGuid"));
		feedback.addProperty("UserGuid", user);
		feedback.addProperty("Content", str(paras, "FeedBackContent"));
		feedback.addProperty("BackTime", OfficeServer.now());
		server.list(FEEDBACKS).add(feedback);
		Set<String> alerted = new LinkedHashSet<String>();
		alerted.add(str(mail, "FromUserGuid"));
		if ("1".equals(str(paras, "NotcieOtherUser"))) {
			alerted.addAll(receivers(mail));
		}
		alerted.remove(user);
		for (String to : alerted) {
			JsonObject alert = new JsonObject();
			alert.addProperty("InfoGuid", UUID.randomUUID().toString());
			alert.addProperty("UserGuid", to);
			alert.addProperty("FeedBackGuid", str(feedback, "FeedBackGuid"));
			alert.addProperty("NoRemind", "0");
			server.list("alerts").add(alert);
		}
		return OfficeServer.ok(new JsonObject());
	}

	/** A new mail to known users; its files are those uploaded with its OutboxGuid. */
	private JsonObject send(JsonObject paras) {
		String user = str(paras, "UserGuid");
		if (server.find("users", "UserGuid", user) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		List<String> to = guids(str(paras, "ToUserGuidList"));
		if (to.isEmpty()) {
			return OfficeServer.refuse("请选择收件人");
		}
		if (str(paras, "Subject").trim().isEmpty()) {
			return OfficeServer.refuse("主题不能为空");
		}
		JsonObject mail = new JsonObject();
		mail.addProperty("MailGuid", UUID.randomUUID().toString());
		mail.addProperty("Subject", str(paras, "Subject"));
		mail.addProperty("FromUserGuid", user);
		mail.addProperty("SENDTIME", OfficeServer.now());
		String[][] lists = { { "To", "ToUserGuidList" }, { "Cc", "ChaoSongUserGuidList" }, { "Secret", "SecretUserGuidList" } };
		for (String[] l : lists) {
			JsonArray users = new JsonArray();
			for (String g : l[0].equals("To") ? to : guids(str(paras, l[1]))) {
				if (server.find("users", "UserGuid", g) == null) {
					return OfficeServer.refuse("收件人不存在：" + g);
				}
				addOnce(users, g);
			}
			mail.add(l[0], users);
		}
		mail.add("ReadBy", new JsonArray());
		mail.add("DeletedBy", new JsonArray());
		mail.add("Signs", new JsonObject());
		mail.add("Tasks", new JsonObject());
		mail.addProperty("MailContent", str(paras, "MailContent"));
		mail.addProperty("OutboxGuid", str(paras, "OutboxGuid"));
		mail.addProperty("IFNotice", str(paras, "IFNotice"));
		server.list(MAILS).add(mail);
		JsonObject area = new JsonObject();
		area.addProperty("MailGuid", str(mail, "MailGuid"));
		return OfficeServer.ok(area);
	}

	/** Adds the known users of userList ("g1;g2;") to the mail's To. */
	private JsonObject addReceiver(JsonObject paras) {
		JsonObject mail = visibleMail(str(paras, "MailGuid"), str(paras, "UserGuid"));
		if (mail == null) {
			return OfficeServer.refuse("邮件不存在或已收回");
		}
		List<String> users = guids(str(paras, "userList"));
		if (users.isEmpty()) {
			return OfficeServer.refuse("请选择收件人");
		}
		for (String g : users) {
			if (server.find("users", "UserGuid", g) == null) {
				return OfficeServer.refuse("收件人不存在：" + g);
			}
		}
		for (String g : users) {
			if (!receivers(mail).contains(g)) {
				array(mail, "To").add(g);
			}
		}
		return OfficeServer.ok(new JsonObject());
	}

	/** Makes the mail one of the user's task mails ("1") or ends that task ("2"). */
	private JsonObject task(JsonObject paras, String state) {
		String user = str(paras, "UserGuid");
		JsonObject mail = visibleMail(str(paras, "MailGuid"), user);
		if (mail == null) {
			return OfficeServer.refuse("邮件不存在或已收回");
		}
		if ("2".equals(state) && !"1".equals(str(map(mail, "Tasks"), user))) {
			return OfficeServer.refuse("该邮件不是任务邮件");
		}
		map(mail, "Tasks").addProperty(user, state);
		return OfficeServer.ok(new JsonObject());
	}

	/** Signs (and so reads) the mails of MailGuidList ("g1;g2;") the user received. */
	private JsonObject sign(JsonObject paras) {
		String user = str(paras, "UserGuid");
		int signed = 0;
		for (String g : guids(str(paras, "MailGuidList"))) {
			JsonObject mail = server.find(MAILS, "MailGuid", g);
			if (mail != null && received(mail, user)) {
				if (!map(mail, "Signs").has(user)) {
					map(mail, "Signs").addProperty(user, OfficeServer.now());
				}
				addOnce(array(mail, "ReadBy"), user);
				signed++;
			}
		}
		return signed == 0 ? OfficeServer.refuse("请选择要签收的邮件") : OfficeServer.ok(new JsonObject());
	}

	/** Takes the mails of MailGuidList ("g1;g2;") out of the user's boxes. */
	private JsonObject delete(JsonObject paras) {
		String user = str(paras, "UserGuid");
		int deleted = 0;
		for (String g : guids(str(paras, "MailGuidList"))) {
			JsonObject mail = server.find(MAILS, "MailGuid", g);
			if (mail != null && (received(mail, user) || sent(mail, user))) {
				addOnce(array(mail, "DeletedBy"), user);
				deleted++;
			}
		}
		return deleted == 0 ? OfficeServer.refuse("请选择要删除的邮件") : OfficeServer.ok(new JsonObject());
	}

	/** The sender's view of the receivers: SignList[{SignInfo:{SignUserGuid, SignUserDispName, DeptName, SignDate}}]. */
	private JsonObject signList(JsonObject paras) {
		JsonObject mail = server.find(MAILS, "MailGuid", str(paras, "MailGuid"));
		if (mail == null || !str(mail, "FromUserGuid").equals(str(paras, "UserGuid"))) {
			return OfficeServer.refuse("只能查看自己发送的邮件");
		}
		JsonArray list = new JsonArray();
		for (String g : receivers(mail)) {
			JsonObject u = server.find("users", "UserGuid", g);
			JsonObject info = new JsonObject();
			info.addProperty("SignUserGuid", g);
			info.addProperty("SignUserDispName", str(u, "DisplayName"));
			info.addProperty("DeptName", str(server.find("ous", "OUGuid", str(u, "OUGuid")), "OUName"));
			info.addProperty("SignDate", str(map(mail, "Signs"), g));
			JsonObject item = new JsonObject();
			item.add("SignInfo", info);
			list.add(item);
		}
		JsonObject area = new JsonObject();
		area.add("SignList", list);
		return OfficeServer.ok(area);
	}

	/** The sender takes the mail back from the unsigned receivers of ReceiveUserGuidList (all unsigned ones when empty). */
	private JsonObject takeBack(JsonObject paras) {
		JsonObject mail = server.find(MAILS, "MailGuid", str(paras, "MailGuid"));
		if (mail == null || !str(mail, "FromUserGuid").equals(str(paras, "UserGuid"))) {
			return OfficeServer.refuse("只能收回自己发送的邮件");
		}
		List<String> users = guids(str(paras, "ReceiveUserGuidList"));
		if (users.isEmpty()) {
			users = receivers(mail);
		}
		int taken = 0;
		for (String g : users) {
			if (receivers(mail).contains(g) && !map(mail, "Signs").has(g)) {
				for (String l : new String[] { "To", "Cc", "Secret" }) {
					array(mail, l).remove(new JsonPrimitive(g));
				}
				addOnce(array(mail, "TakenBack"), g);
				taken++;
			}
		}
		return taken == 0 ? OfficeServer.refuse("已签收的邮件不能收回") : OfficeServer.ok(new JsonObject());
	}
}
