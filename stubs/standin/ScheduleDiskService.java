/* Stand-in for the OA schedule and net disk methods, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Registers its methods and pages on the server; they work on the server's store.
 * <ul>
 * <li>"schedules": a user's schedules (ActivityID, UserGuid, Subject, Location, Importance, ActivityDescription,
 * FromDateTime, ToDateTime "yyyy-MM-dd HH:mm", IFNotice, SendTime, TXMobile).</li>
 * <li>"netdisk": the users' folders and files (Guid, Name, IsFolder "1"/"0", ParentFolderGuid: "user" for the top of
 * the owner's own files, UserGuid the owner, UpLoadDate; a file's AttachGuid names its bytes in the file store; a
 * shared item has ShareRoles ("ALL"), ShareOus and/or ShareUsers). A file shows once its bytes are uploaded.</li>
 * </ul>
 * The root folders are "user" (my files), "myshare" (what I share) and "othershare" (shared with me).
 */
final class ScheduleDiskService {

	static final String SCHEDULES = "schedules";
	static final String NETDISK = "netdisk";
	static final String[] SCHEDULE_FIELDS = { "ActivityID", "Subject", "Location", "Importance", "ActivityDescription",
			"FromDateTime", "ToDateTime", "IFNotice", "SendTime", "TXMobile" };
	static final String[][] ROOT_FOLDERS = { { "user", "我的文件" }, { "myshare", "我的共享" }, { "othershare", "共享给我的" } };

	private final OfficeServer server;

	ScheduleDiskService(OfficeServer server) {
		this.server = server;
		server.jsonMethods.put("Schedule_GetList_V6", this::scheduleList);
		server.jsonMethods.put("Schedule_Add_V6", p -> saveSchedule(p, false));
		server.jsonMethods.put("Schedule_Update_V6", p -> saveSchedule(p, true));
		server.jsonMethods.put("Schedule_Delete_V6", this::deleteSchedule);
		server.jsonMethods.put("NetHardDisk_GetFolersView_V6", this::folders);
		server.jsonMethods.put("NetHardDisk_GetFilesView_V6", this::files);
		server.jsonMethods.put("NetHardDisk_CreatFolder_V6", this::createFolder);
		server.jsonMethods.put("NetHardDisk_CreatFile_V6", this::createFile);
		server.jsonMethods.put("NetHardDisk_Delete_V6", this::delete);
		server.jsonMethods.put("NetHardDisk_SettingShare_V6", this::share);
		server.jsonMethods.put("NetHardDisk_DeleteShare_V6", this::unshare);
	}

	private JsonObject user(JsonObject paras) {
		return server.find("users", "UserGuid", OfficeServer.str(paras, "UserGuid"));
	}

	// ---- schedules

	/** The user's schedules that touch a day from FromDateTime to ToDateTime (yyyy-MM-dd), KeyWord in the texts. */
	private JsonObject scheduleList(JsonObject paras) {
		if (user(paras) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		String user = OfficeServer.str(paras, "UserGuid");
		String from = OfficeServer.str(paras, "FromDateTime");
		String to = OfficeServer.str(paras, "ToDateTime");
		String key = OfficeServer.str(paras, "KeyWord");
		List<JsonObject> rows = server.select(SCHEDULES, s -> OfficeServer.str(s, "UserGuid").equals(user)
				&& day(OfficeServer.str(s, "ToDateTime")).compareTo(from) >= 0
				&& (to.isEmpty() || day(OfficeServer.str(s, "FromDateTime")).compareTo(to) <= 0)
				&& (OfficeServer.str(s, "Subject") + OfficeServer.str(s, "Location") + OfficeServer.str(s, "ActivityDescription"))
						.contains(key), "");
		rows.sort(Comparator.comparing((JsonObject s) -> OfficeServer.str(s, "FromDateTime")));
		JsonArray list = new JsonArray();
		for (JsonObject s : rows) {
			JsonObject item = new JsonObject();
			item.add("ScheduleInfo", OfficeServer.copy(s, SCHEDULE_FIELDS));
			list.add(item);
		}
		JsonObject area = new JsonObject();
		area.add("ScheduleList", list);
		return OfficeServer.ok(area);
	}

	private static String day(String dateTime) {
		return dateTime.split(" ")[0];
	}

	/** Adds a schedule, or updates the user's schedule named by ActivityID; the reminder phone comes as ReceivePhone. */
	private JsonObject saveSchedule(JsonObject paras, boolean update) {
		if (user(paras) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		JsonObject s;
		if (update) {
			s = server.find(SCHEDULES, "ActivityID", OfficeServer.str(paras, "ActivityID"));
			if (s == null || !OfficeServer.str(s, "UserGuid").equals(OfficeServer.str(paras, "UserGuid"))) {
				return OfficeServer.refuse("日程不存在");
			}
		} else {
			s = new JsonObject();
		}
		if (OfficeServer.str(paras, "Subject").isEmpty()) {
			return OfficeServer.refuse("主题不能为空");
		}
		if (OfficeServer.str(paras, "FromDateTime").compareTo(OfficeServer.str(paras, "ToDateTime")) > 0) {
			return OfficeServer.refuse("开始时间不能晚于结束时间");
		}
		for (String f : new String[] { "Subject", "Location", "Importance", "ActivityDescription", "FromDateTime",
				"ToDateTime", "IFNotice", "SendTime" }) {
			s.addProperty(f, OfficeServer.str(paras, f));
		}
		s.addProperty("TXMobile", OfficeServer.str(paras, "ReceivePhone"));
		if (!update) {
			s.addProperty("ActivityID", UUID.randomUUID().toString());
			s.addProperty("UserGuid", OfficeServer.str(paras, "UserGuid"));
			server.list(SCHEDULES).add(s);
		}
		JsonObject area = new JsonObject();
		area.addProperty("ActivityID", OfficeServer.str(s, "ActivityID"));
		return OfficeServer.ok(area);
	}

	private JsonObject deleteSchedule(JsonObject paras) {
		JsonObject s = server.find(SCHEDULES, "ActivityID", OfficeServer.str(paras, "ActivityID"));
		if (user(paras) == null || s == null || !OfficeServer.str(s, "UserGuid").equals(OfficeServer.str(paras, "UserGuid"))) {
			return OfficeServer.refuse("日程不存在");
		}
		server.list(SCHEDULES).remove(s);
		return OfficeServer.ok(new JsonObject());
	}

	// ---- net disk

	/** The root folders (ParentFolderGuid ""), else the subfolders of a folder the user sees: FolderList[{FolderInfo}]. */
	private JsonObject folders(JsonObject paras) {
		JsonObject user = user(paras);
		if (user == null) {
			return OfficeServer.refuse("用户不存在");
		}
		String parent = OfficeServer.str(paras, "ParentFolderGuid");
		JsonArray list = new JsonArray();
		if (parent.isEmpty()) {
			for (String[] root : ROOT_FOLDERS) {
				list.add(folderInfo(root[0], root[1]));
			}
		} else {
			for (JsonObject item : children(user, parent)) {
				if ("1".equals(OfficeServer.str(item, "IsFolder"))) {
					list.add(folderInfo(OfficeServer.str(item, "Guid"), OfficeServer.str(item, "Name")));
				}
			}
		}
		JsonObject area = new JsonObject();
		area.add("FolderList", list);
		return OfficeServer.ok(area);
	}

	private static JsonObject folderInfo(String id, String name) {
		JsonObject info = new JsonObject();
		info.addProperty("FolderID", id);
		info.addProperty("FolderName", name);
		JsonObject item = new JsonObject();
		item.add("FolderInfo", info);
		return item;
	}

	/** A folder's subfolders and uploaded files, folders first: ChildFilesList[{ChildFilesInfo}]. */
	private JsonObject files(JsonObject paras) {
		JsonObject user = user(paras);
		if (user == null) {
			return OfficeServer.refuse("用户不存在");
		}
		String parent = OfficeServer.str(paras, "ParentFolderGuid");
		if (root(parent) == null) {
			JsonObject folder = server.find(NETDISK, "Guid", parent);
			if (folder == null || !"1".equals(OfficeServer.str(folder, "IsFolder")) || !sees(user, folder)) {
				return OfficeServer.refuse("文件夹不存在");
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject item : children(user, parent)) {
			JsonObject info = OfficeServer.copy(item, "Guid", "Name", "IsFolder", "UpLoadDate");
			if (!"1".equals(OfficeServer.str(item, "IsFolder"))) {
				JsonObject file = server.find(FileService.FILES, "AttachGuid", OfficeServer.str(item, "AttachGuid"));
				info.addProperty("FileLength", String.valueOf(FileService.bytes(file).length));
				info.addProperty("DownLoadUrl", FileService.url(server, file));
			}
			JsonObject row = new JsonObject();
			row.add("ChildFilesInfo", info);
			list.add(row);
		}
		JsonObject area = new JsonObject();
		area.add("ChildFilesList", list);
		return OfficeServer.ok(area);
	}

	private static String root(String folderId) {
		for (String[] root : ROOT_FOLDERS) {
			if (root[0].equals(folderId)) {
				return root[1];
			}
		}
		return null;
	}

	/** What the user sees in a root folder or a folder: folders first, then by name; files only once uploaded. */
	private List<JsonObject> children(JsonObject user, String parent) {
		String guid = OfficeServer.str(user, "UserGuid");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.list(NETDISK)) {
			JsonObject item = e.getAsJsonObject();
			boolean own = OfficeServer.str(item, "UserGuid").equals(guid);
			boolean in;
			if ("myshare".equals(parent)) {
				in = own && shared(item);
			} else if ("othershare".equals(parent)) {
				in = !own && sharedTo(user, item);
			} else {
				in = OfficeServer.str(item, "ParentFolderGuid").equals(parent) && ("user".equals(parent) ? own : true);
			}
			if (in && ("1".equals(OfficeServer.str(item, "IsFolder"))
					|| server.find(FileService.FILES, "AttachGuid", OfficeServer.str(item, "AttachGuid")) != null)) {
				rows.add(item);
			}
		}
		rows.sort(Comparator.comparing((JsonObject o) -> !"1".equals(OfficeServer.str(o, "IsFolder")))
				.thenComparing(o -> OfficeServer.str(o, "Name")));
		return rows;
	}

	private static boolean shared(JsonObject item) {
		return !(OfficeServer.str(item, "ShareRoles") + OfficeServer.str(item, "ShareOus") + OfficeServer.str(item, "ShareUsers"))
				.isEmpty();
	}

	/** Shared to all, to the user's OU or to the user (lists "g1;g2;"). */
	private static boolean sharedTo(JsonObject user, JsonObject item) {
		return "ALL".equals(OfficeServer.str(item, "ShareRoles"))
				|| listed(OfficeServer.str(item, "ShareOus"), OfficeServer.str(user, "OUGuid"))
				|| listed(OfficeServer.str(item, "ShareUsers"), OfficeServer.str(user, "UserGuid"));
	}

	private static boolean listed(String list, String guid) {
		for (String g : list.split(";")) {
			if (!g.isEmpty() && g.equals(guid)) {
				return true;
			}
		}
		return false;
	}

	/** The user's own item, one shared to the user, or one inside such a folder. */
	private boolean sees(JsonObject user, JsonObject item) {
		for (JsonObject i = item; i != null; i = server.find(NETDISK, "Guid", OfficeServer.str(i, "ParentFolderGuid"))) {
			if (OfficeServer.str(i, "UserGuid").equals(OfficeServer.str(user, "UserGuid")) || sharedTo(user, i)) {
				return true;
			}
		}
		return false;
	}

	/** The user's own item (file or folder) named by FileGuid, or null. */
	private JsonObject own(JsonObject paras) {
		JsonObject item = server.find(NETDISK, "Guid", OfficeServer.str(paras, "FileGuid"));
		return item != null && OfficeServer.str(item, "UserGuid").equals(OfficeServer.str(paras, "UserGuid")) ? item : null;
	}

	/** Whether new items may go into the folder: the user's "user" root or a folder of their own. */
	private static boolean ownFolder(OfficeServer server, String user, String folder) {
		JsonObject f = server.find(NETDISK, "Guid", folder);
		return "user".equals(folder) || f != null && "1".equals(OfficeServer.str(f, "IsFolder"))
				&& OfficeServer.str(f, "UserGuid").equals(user);
	}

	private static JsonObject add(OfficeServer server, String user, String parent, String name, boolean folder) {
		JsonObject item = new JsonObject();
		item.addProperty("Guid", UUID.randomUUID().toString());
		item.addProperty("Name", name);
		item.addProperty("IsFolder", folder ? "1" : "0");
		item.addProperty("ParentFolderGuid", parent);
		item.addProperty("UserGuid", user);
		item.addProperty("UpLoadDate", OfficeServer.now());
		server.list(NETDISK).add(item);
		return item;
	}

	private JsonObject createFolder(JsonObject paras) {
		String user = OfficeServer.str(paras, "UserGuid");
		String name = OfficeServer.str(paras, "FolderName").trim();
		if (user(paras) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		if (name.isEmpty() || name.length() > 50) {
			return OfficeServer.refuse(name.isEmpty() ? "请输入文件夹名称" : "文件夹名称过长");
		}
		if (!ownFolder(server, user, OfficeServer.str(paras, "ParentFolderGuid"))) {
			return OfficeServer.refuse("文件夹不存在");
		}
		JsonObject area = new JsonObject();
		area.addProperty("FolderGuid", OfficeServer.str(add(server, user, OfficeServer.str(paras, "ParentFolderGuid"), name, true), "Guid"));
		return OfficeServer.ok(area);
	}

	/** A new file in the folder, shown once its bytes come under AttachGuid (UpdateAttachFile_V6, type NetHardDisk). */
	private JsonObject createFile(JsonObject paras) {
		String user = OfficeServer.str(paras, "UserGuid");
		if (user(paras) == null) {
			return OfficeServer.refuse("用户不存在");
		}
		if (OfficeServer.str(paras, "FileName").isEmpty()) {
			return OfficeServer.refuse("文件名不能为空");
		}
		if (!ownFolder(server, user, OfficeServer.str(paras, "ParentFolderGuid"))) {
			return OfficeServer.refuse("文件夹不存在");
		}
		JsonObject file = add(server, user, OfficeServer.str(paras, "ParentFolderGuid"), OfficeServer.str(paras, "FileName"), false);
		file.addProperty("AttachGuid", UUID.randomUUID().toString());
		JsonObject area = new JsonObject();
		area.addProperty("ClientGuid", OfficeServer.str(file, "Guid"));
		area.addProperty("AttachGuid", OfficeServer.str(file, "AttachGuid"));
		return OfficeServer.ok(area);
	}

	/**
	 * Called by the file store for an upload of type NetHardDisk: bytes under an AttachGuid no net disk file names yet,
	 * with a folder of the uploader as ClientGuid, become a new file there.
	 */
	static void uploaded(OfficeServer server, JsonObject file) {
		String user = OfficeServer.str(file, "UserGuid");
		if (server.find(NETDISK, "AttachGuid", OfficeServer.str(file, "AttachGuid")) == null
				&& ownFolder(server, user, OfficeServer.str(file, "ClientGuid"))) {
			add(server, user, OfficeServer.str(file, "ClientGuid"), OfficeServer.str(file, "AttachName"), false)
					.addProperty("AttachGuid", OfficeServer.str(file, "AttachGuid"));
		}
	}

	/** Deletes the user's file or folder with all it holds, and their bytes. */
	private JsonObject delete(JsonObject paras) {
		JsonObject item = user(paras) == null ? null : own(paras);
		if (item == null) {
			return OfficeServer.refuse("文件不存在");
		}
		List<JsonObject> gone = new ArrayList<JsonObject>();
		gone.add(item);
		for (int i = 0; i < gone.size(); i++) {
			for (JsonElement e : server.list(NETDISK)) {
				if (OfficeServer.str(e.getAsJsonObject(), "ParentFolderGuid").equals(OfficeServer.str(gone.get(i), "Guid"))) {
					gone.add(e.getAsJsonObject());
				}
			}
		}
		for (JsonObject g : gone) {
			server.list(NETDISK).remove(g);
			JsonObject file = server.find(FileService.FILES, "AttachGuid", OfficeServer.str(g, "AttachGuid"));
			if (file != null) {
				server.list(FileService.FILES).remove(file);
			}
		}
		return OfficeServer.ok(new JsonObject());
	}

	/** Shares the user's item with all (RoleGuidList "ALL"), OUs or users; FromDateTime/ToDateTime are kept. */
	private JsonObject share(JsonObject paras) {
		JsonObject item = user(paras) == null ? null : own(paras);
		if (item == null) {
			return OfficeServer.refuse("文件不存在");
		}
		if ((OfficeServer.str(paras, "RoleGuidList") + OfficeServer.str(paras, "OuGuidList") + OfficeServer.str(paras, "UserGuidList"))
				.isEmpty()) {
			return OfficeServer.refuse("请选择共享范围");
		}
		item.addProperty("ShareRoles", OfficeServer.str(paras, "RoleGuidList"));
		item.addProperty("ShareOus", OfficeServer.str(paras, "OuGuidList"));
		item.addProperty("ShareUsers", OfficeServer.str(paras, "UserGuidList"));
		item.addProperty("ShareFrom", OfficeServer.str(paras, "FromDateTime"));
		item.addProperty("ShareTo", OfficeServer.str(paras, "ToDateTime"));
		return OfficeServer.ok(new JsonObject());
	}

	/** Ends the sharing of the user's item; the item stays. */
	private JsonObject unshare(JsonObject paras) {
		JsonObject item = user(paras) == null ? null : own(paras);
		if (item == null || !shared(item)) {
			return OfficeServer.refuse(item == null ? "文件不存在" : "文件未共享");
		}
		for (String f : new String[] { "ShareRoles", "ShareOus", "ShareUsers", "ShareFrom", "ShareTo" }) {
			item.remove(f);
		}
		return OfficeServer.ok(new JsonObject());
	}
}
