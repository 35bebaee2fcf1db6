/* Stand-in for attachment files, downloads with Range, uploads and the common apps, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store's files ("files": AttachGuid, AttachName, ClientGuid, Type, UserGuid, UploadTime and the bytes as
 * base64 Data): the OA upload UpdateAttachFile_V6 (multipart, part "file") keeps them, GET /files/&lt;AttachGuid&gt;
 * (with Range, by the server) gives them back. Other areas link a file by its AttachGuid or ClientGuid.
 * A seeded file may give Size instead of Data (bytes made from its AttachGuid, for large files), and
 * "Ranges": "none" to be served as a server that ignores Range does (the whole file, 200).
 * The common apps ("commonApps": name, icon, AttachGuid of the APK file) are listed by CommonApp_GetList_V6.
 */
public final class FileService {

	static final String FILES = "files";

	private final OfficeServer server;

	FileService(OfficeServer server) {
		this.server = server;
		server.posts.put(OfficeServer.OA_PATH + "UpdateAttachFile_V6", this::upload);
		server.pages.put(Pattern.compile("/files/([^/]+)(/.*)?"), this::download);
		server.jsonMethods.put("CommonApp_GetList_V6", this::commonApps);
	}

	/** The address of a stored file, for DownLoadUrl fields. */
	public static String url(OfficeServer server, JsonObject file) {
		return server.baseUrl() + "/files/" + OfficeServer.str(file, "AttachGuid") + "/"
				+ java.net.URLEncoder.encode(OfficeServer.str(file, "AttachName"), java.nio.charset.StandardCharsets.UTF_8)
						.replace("+", "%20");
	}

	/** A file's bytes: its Data, or Size bytes made from its AttachGuid. */
	public static byte[] bytes(JsonObject file) {
		if (!file.has("Data") && file.has("Size")) {
			byte[] made = new byte[file.get("Size").getAsInt()];
			new Random(OfficeServer.str(file, "AttachGuid").hashCode()).nextBytes(made);
			return made;
		}
		return Base64.getDecoder().decode(OfficeServer.str(file, "Data"));
	}

	/**
	 * Keeps the posted file under the query's AttachGuid (a new one when empty) with its AttachName, ClientGuid
	 * (MessageItemGuid for type ZWWord), type and user. A post without a file re-links the stored AttachGuid
	 * to the ClientGuid (a forwarded attachment). Replies as the JSON methods do.
	 */
	private OfficeServer.Reply upload(Map<String, String> query, String contentType, byte[] body) {
		String guid = query.getOrDefault("AttachGuid", "");
		Object[] part = OfficeServer.multipart(contentType, body).get("file");
		JsonObject file;
		if (part == null) {
			JsonObject stored = server.find(FILES, "AttachGuid", guid);
			if (guid.isEmpty() || stored == null) {
				return json(OfficeServer.refuse("附件不存在"));
			}
			file = stored.deepCopy();
			file.addProperty("AttachGuid", UUID.randomUUID().toString());
		} else {
			file = new JsonObject();
			file.addProperty("AttachGuid", guid.isEmpty() ? UUID.randomUUID().toString() : guid);
			String name = query.getOrDefault("AttachName", "");
			file.addProperty("AttachName", name.isEmpty() ? String.valueOf(part[0]) : name);
			file.addProperty("Data", Base64.getEncoder().encodeToString((byte[]) part[1]));
		}
		file.addProperty("ClientGuid", query.getOrDefault("ClientGuid", query.getOrDefault("MessageItemGuid", "")));
		file.addProperty("Type", query.getOrDefault("type", ""));
		file.addProperty("UserGuid", query.getOrDefault("userguid", query.getOrDefault("UserGuid", "")));
		file.addProperty("UploadTime", OfficeServer.now());
		server.list(FILES).add(file);
		if ("NetHardDisk".equals(OfficeServer.str(file, "Type"))) {
			ScheduleDiskService.uploaded(server, file);
		}
		JsonObject area = new JsonObject();
		area.addProperty("AttachGuid", OfficeServer.str(file, "AttachGuid"));
		return json(OfficeServer.ok(area));
	}

	private static OfficeServer.Reply json(JsonObject reply) {
		return new OfficeServer.Reply(200, OfficeServer.JSON, reply.toString());
	}

	/** The file's bytes. */
	private OfficeServer.Reply download(Matcher path, Map<String, String> query) {
		JsonObject file = server.find(FILES, "AttachGuid", path.group(1));
		if (file == null) {
			return new OfficeServer.Reply(404, OfficeServer.TEXT, "no such file: " + path.group(1));
		}
		OfficeServer.Reply reply = new OfficeServer.Reply(200, "application/octet-stream", bytes(file));
		reply.ignoresRange = "none".equals(OfficeServer.str(file, "Ranges"));
		return reply;
	}

	/** The common apps: UserArea.AppList[].AppInfo{icon, name, url (the APK file's address)}. */
	private JsonObject commonApps(JsonObject paras) {
		JsonArray list = new JsonArray();
		for (JsonElement e : server.list("commonApps")) {
			JsonObject app = e.getAsJsonObject();
			JsonObject apk = server.find(FILES, "AttachGuid", OfficeServer.str(app, "AttachGuid"));
			JsonObject info = OfficeServer.copy(app, "icon", "name");
			info.addProperty("url", apk == null ? "" : url(server, apk));
			JsonObject item = new JsonObject();
			item.add("AppInfo", info);
			list.add(item);
		}
		JsonObject area = new JsonObject();
		area.add("AppList", list);
		return OfficeServer.ok(area);
	}
}
