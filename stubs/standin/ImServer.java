/* Stand-in for the instant messaging server: OpenApi, server time, file server and the message relay on the MQTT broker, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The IM server the app derives from the login's MQTT address (tcp://host:1883 → http://host:5880):
 * <ul>
 * <li>GET /admin/getservertime.php : the server time.</li>
 * <li>POST /openapi/openapi.php : SOAP (urn:OpenApi) GetGroups, GetRooms, GetGroup, GetRoom, GetGroupMembers,
 * GetRoomMembers, GetUserLoginStatus over the store's imGroups, imRooms (each with its members) and imLogins.</li>
 * <li>POST /upload/user|group|room (multipart sid, uid, groupid|roomid, uptype, upfile; answers "0"), GET
 * /photo/… and /file/… : the chat files, kept in the store's imFiles.</li>
 * <li>On the broker: takes what the app publishes on EpointMsgServerTopic (kept in imMessages) and relays it on
 * EpointMsgClientTopic to its receiver, a person or every member of a group or room. Every app client reads
 * that one topic, so one device is served: the user of the last mobile login ("logintype" 2) gets his messages
 * at once, the others' are held (imHeld) until their own login; a sender never gets his message back. Logins
 * and logouts (imLogins) are announced as users events with a sendtime.</li>
 * </ul>
 * The HTTP side listens on 5880 and the relay connects only on {@link #start()}.
 */
public final class ImServer {

	static final int PORT = 5880;
	static final String NS = "urn:OpenApi";
	static final String SERVER_TOPIC = "EpointMsgServerTopic";
	static final String CLIENT_TOPIC = "EpointMsgClientTopic";
	static final String[] GROUP_FIELDS = { "introduction", "notice", "joinsetting", "creatorid", "ownerid",
			"ownerusertype", "createtime" };

	private final OfficeServer server;
	private HttpServer http;
	private MqttClient relay;
	private ExecutorService worker;
	/** The user logged in on the broker's device (the last mobile login), "" when none; guarded by server. */
	private String deviceUser = "";

	ImServer(OfficeServer server) {
		this.server = server;
		server.pages.put(Pattern.compile("/admin/getservertime\\.php"),
				(path, query) -> new OfficeServer.Reply(200, OfficeServer.TEXT, OfficeServer.now()));
		server.pages.put(Pattern.compile("/(photo|file)/(user|group|room)/(.+)"), this::download);
		for (String kind : new String[] { "user", "group", "room" }) {
			server.posts.put("/upload/" + kind, (query, type, body) -> upload(kind, type, body));
		}
		OfficeServer.SoapService api = new OfficeServer.SoapService(NS);
		server.soapServices.put("/openapi/openapi.php", api);
		api.methods.put("GetGroups", a -> list("imGroups", "group", a));
		api.methods.put("GetRooms", a -> list("imRooms", "room", a));
		api.methods.put("GetGroup", a -> one("imGroups", "group", a));
		api.methods.put("GetRoom", a -> one("imRooms", "room", a));
		api.methods.put("GetGroupMembers", a -> members("imGroups", "group", a));
		api.methods.put("GetRoomMembers", a -> members("imRooms", "room", a));
		api.methods.put("GetUserLoginStatus", this::loginStatus);
	}

	/** Listens on 127.0.0.1:5880 and connects the relay to the broker. */
	void start() throws IOException, MqttException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		http.createContext("/", server::handle);
		http.start();
		worker = Executors.newSingleThreadExecutor();
		relay = new MqttClient("tcp://127.0.0.1:" + OfficeServer.MQTT_PORT,
				"standin-im-" + UUID.randomUUID().toString().substring(0, 8), new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		options.setConnectionTimeout(5);
		// a burst (a peer's many messages) is relayed without waiting for each acknowledgement
		options.setMaxInflight(1000);
		relay.connect(options);
		// the Paho thread only hands on: the relay publishes from its own thread, in arrival order
		relay.subscribe(SERVER_TOPIC, 1, (topic, message) -> {
			String text = new String(message.getPayload(), StandardCharsets.UTF_8);
			worker.execute(() -> take(text));
		});
	}

	void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (worker != null) {
			worker.shutdown();
			try {
				worker.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			worker = null;
		}
		if (relay != null) {
			try {
				if (relay.isConnected()) {
					relay.disconnect();
				}
				relay.close();
			} catch (MqttException e) {
				throw new IllegalStateException(e);
			} finally {
				relay = null;
			}
		}
	}

	// ---- OpenApi (SOAP)

	private static String reply(String body) {
		return "<response>" + OfficeServer.element("errorcode", "0") + body + "</response>";
	}

	private static String error(String text) {
		return "<response>" + OfficeServer.element("errorcode", "1") + OfficeServer.element("errormsg", text)
				+ "</response>";
	}

	/** A group's or room's fields as elements. */
	private static String fields(JsonObject g, String kind) {
		StringBuilder sb = new StringBuilder(OfficeServer.element(kind + "id", OfficeServer.str(g, kind + "id"))
				+ OfficeServer.element(kind + "name", OfficeServer.str(g, kind + "name")));
		for (String f : GROUP_FIELDS) {
			sb.append(OfficeServer.element(f, OfficeServer.str(g, f)));
		}
		return sb.toString();
	}

	private static boolean member(JsonObject g, String user) {
		for (JsonElement m : g.getAsJsonArray("members")) {
			if (OfficeServer.str(m.getAsJsonObject(), "memberid").equals(user)) {
				return true;
			}
		}
		return false;
	}

	private boolean known(String user) {
		return server.find("users", "SequenceId", user) != null;
	}

	/** The groups (rooms) the user belongs to: &lt;groups&gt;&lt;group&gt;…&lt;/group&gt;…&lt;/groups&gt;. */
	private String list(String list, String kind, Map<String, String> a) {
		String user = a.getOrDefault("useridorname", "");
		if (!known(user)) {
			return error("用户不存在");
		}
		StringBuilder sb = new StringBuilder("<" + kind + "s>");
		for (JsonElement e : server.list(list)) {
			if (member(e.getAsJsonObject(), user)) {
				sb.append("<").append(kind).append(">").append(fields(e.getAsJsonObject(), kind)).append("</").append(kind)
						.append(">");
			}
		}
		return reply(sb.append("</").append(kind).append("s>").toString());
	}

	private String one(String list, String kind, Map<String, String> a) {
		JsonObject g = server.find(list, kind + "id", a.getOrDefault(kind + "id", ""));
		return g == null ? error("群组不存在") : reply(fields(g, kind));
	}

	/** &lt;groupmembers&gt;&lt;member&gt;&lt;memberid/&gt;&lt;ismanager/&gt;&lt;/member&gt;…&lt;/groupmembers&gt; (roommembers). */
	private String members(String list, String kind, Map<String, String> a) {
		JsonObject g = server.find(list, kind + "id", a.getOrDefault(kind + "id", ""));
		if (g == null) {
			return error("群组不存在");
		}
		StringBuilder sb = new StringBuilder("<" + kind + "members>");
		for (JsonElement e : g.getAsJsonArray("members")) {
			JsonObject m = e.getAsJsonObject();
			sb.append("<member>").append(OfficeServer.element("memberid", OfficeServer.str(m, "memberid")))
					.append(OfficeServer.element("ismanager", OfficeServer.str(m, "ismanager"))).append("</member>");
		}
		return reply(sb.append("</").append(kind).append("members>").toString());
	}

	/** loginstatus: the logintype of the user's login (1 PC, 2 mobile, 3 OA), 0 when not logged in. */
	private String loginStatus(Map<String, String> a) {
		String user = a.getOrDefault("useridorname", "");
		if (!known(user)) {
			return error("用户不存在");
		}
		JsonObject login = server.find("imLogins", "userid", user);
		return reply(OfficeServer.element("loginstatus", login == null ? "0" : OfficeServer.str(login, "logintype")));
	}

	// ---- files

	/**
	 * Keeps the part upfile: a photo (uptype 0) as &lt;stem&gt;-&lt;sid&gt;&lt;.ext&gt; under /photo/&lt;kind&gt;/[&lt;groupid|roomid&gt;/], a file
	 * (uptype 1) as &lt;uid|groupid|roomid&gt;/&lt;sid&gt;/&lt;name&gt; under /file/&lt;kind&gt;/. Answers "0" when kept, else "1".
	 */
	private OfficeServer.Reply upload(String kind, String contentType, byte[] body) {
		Map<String, Object[]> parts = OfficeServer.multipart(contentType, body);
		Object[] file = parts.get("upfile");
		String sid = text(parts, "sid");
		String owner = "user".equals(kind) ? text(parts, "uid") : text(parts, "group".equals(kind) ? "groupid" : "roomid");
		String upType = text(parts, "uptype");
		if (file == null || file[0] == null || sid.isEmpty() || ("1".equals(upType) || !"user".equals(kind)) && owner.isEmpty()) {
			return new OfficeServer.Reply(200, OfficeServer.TEXT, "1");
		}
		String name = String.valueOf(file[0]);
		String path;
		if ("0".equals(upType)) {
			int dot = name.lastIndexOf('.');
			path = "/photo/" + kind + "/" + ("user".equals(kind) ? "" : owner + "/")
					+ (dot < 0 ? name + "-" + sid : name.substring(0, dot) + "-" + sid + name.substring(dot));
		} else {
			path = "/file/" + kind + "/" + owner + "/" + sid + "/" + name;
		}
		JsonObject kept = new JsonObject();
		kept.addProperty("Path", path);
		kept.addProperty("Sid", sid);
		kept.addProperty("UpType", upType);
		kept.addProperty("UploadTime", OfficeServer.now());
		kept.addProperty("Data", Base64.getEncoder().encodeToString((byte[]) file[1]));
		server.list("imFiles").add(kept);
		return new OfficeServer.Reply(200, OfficeServer.TEXT, "0");
	}

	private static String text(Map<String, Object[]> parts, String name) {
		Object[] part = parts.get(name);
		return part == null ? "" : new String((byte[]) part[1], StandardCharsets.UTF_8);
	}

	private OfficeServer.Reply download(Matcher path, Map<String, String> query) {
		String wanted = "/" + path.group(1) + "/" + path.group(2) + "/"
				+ URLDecoder.decode(path.group(3), StandardCharsets.UTF_8);
		JsonObject file = server.find("imFiles", "Path", wanted);
		if (file == null) {
			return new OfficeServer.Reply(404, OfficeServer.TEXT, "no such file: " + wanted);
		}
		return new OfficeServer.Reply(200, "application/octet-stream", Base64.getDecoder().decode(OfficeServer.str(file, "Data")));
	}

	// ---- relay (MQTT)

	/** One message the app published: users events change the logins, the rest is kept and relayed. */
	private void take(String text) {
		List<String> out = new ArrayList<String>();
		synchronized (server) {
			JsonObject root = JsonParser.parseString(text).getAsJsonObject();
			String kind = root.keySet().iterator().next();
			String action = root.getAsJsonObject(kind).keySet().iterator().next();
			JsonObject o = root.getAsJsonObject(kind).getAsJsonObject(action);
			if ("users".equals(kind)) {
				String user = OfficeServer.str(o, "userid");
				if ("login".equals(action)) {
					login(user, OfficeServer.str(o, "logintype"), out);
				} else {
					logout(user, out);
				}
			} else {
				String sender = OfficeServer.str(o, o.has("memberid") ? "memberid" : "sender");
				JsonObject kept = new JsonObject();
				kept.addProperty("Type", kind + "/" + action);
				kept.addProperty("Id", OfficeServer.str(o, "id"));
				kept.addProperty("Sender", sender);
				kept.addProperty("Receiver", OfficeServer.str(o, o.has("groupid") ? "groupid" : o.has("roomid") ? "roomid" : "receiver"));
				kept.addProperty("Content", OfficeServer.str(o, o.has("content") ? "content" : o.has("filename") ? "filename" : "superobjectcode"));
				kept.addProperty("SendTime", OfficeServer.str(o, o.has("uploadtime") ? "uploadtime" : "sendtime"));
				server.list("imMessages").add(kept);
				JsonObject group = o.has("groupid") ? server.find("imGroups", "groupid", OfficeServer.str(o, "groupid"))
						: o.has("roomid") ? server.find("imRooms", "roomid", OfficeServer.str(o, "roomid")) : null;
				if (group != null) {
					for (JsonElement m : group.getAsJsonArray("members")) {
						deliver(OfficeServer.str(m.getAsJsonObject(), "memberid"), sender, text, out);
					}
				} else if (!o.has("groupid") && !o.has("roomid")) {
					deliver(OfficeServer.str(o, "receiver"), sender, text, out);
				}
			}
		}
		publish(out);
	}

	/** The device user gets it at once, another user when he logs in; never the sender himself. */
	private void deliver(String user, String sender, String text, List<String> out) {
		if (user.equals(sender)) {
			return;
		}
		if (user.equals(deviceUser)) {
			out.add(text);
		} else {
			JsonObject held = new JsonObject();
			held.addProperty("UserId", user);
			held.addProperty("Payload", text);
			server.list("imHeld").add(held);
		}
	}

	/** A mobile login makes the user the device's (the one before leaves) and hands him what was held. */
	private void login(String user, String loginType, List<String> out) {
		remove(user);
		JsonObject login = new JsonObject();
		login.addProperty("userid", user);
		login.addProperty("logintype", loginType);
		login.addProperty("sendtime", OfficeServer.now());
		server.list("imLogins").add(login);
		if ("2".equals(loginType)) {
			if (!deviceUser.isEmpty() && !deviceUser.equals(user)) {
				logout(deviceUser, out);
			}
			deviceUser = user;
			for (Iterator<JsonElement> it = server.list("imHeld").iterator(); it.hasNext();) {
				JsonObject held = it.next().getAsJsonObject();
				if (OfficeServer.str(held, "UserId").equals(user)) {
					out.add(OfficeServer.str(held, "Payload"));
					it.remove();
				}
			}
		} else if (!deviceUser.equals(user)) {
			announce("{\"users\":{\"login\":{\"userid\":\"" + user + "\",\"logintype\":\"" + loginType
					+ "\",\"sendtime\":\"" + OfficeServer.str(login, "sendtime") + "\"}}}", out);
		}
	}

	private void logout(String user, List<String> out) {
		remove(user);
		if (deviceUser.equals(user)) {
			deviceUser = "";
		} else {
			announce("{\"users\":{\"logout\":{\"userid\":\"" + user + "\",\"sendtime\":\"" + OfficeServer.now() + "\"}}}", out);
		}
	}

	private void remove(String user) {
		for (Iterator<JsonElement> it = server.list("imLogins").iterator(); it.hasNext();) {
			if (OfficeServer.str(it.next().getAsJsonObject(), "userid").equals(user)) {
				it.remove();
			}
		}
	}

	/** An event for the device user, when there is one. */
	private void announce(String event, List<String> out) {
		if (!deviceUser.isEmpty()) {
			out.add(event);
		}
	}

	/**
	 * Several messages (what was held for a login) go out a little apart: the app handles each arrival on its
	 * own thread, and a picture's upload notice that overtook its message would find no row to mark.
	 */
	private void publish(List<String> out) {
		try {
			for (int i = 0; i < out.size(); i++) {
				if (i > 0) {
					Thread.sleep(200);
				}
				relay.publish(CLIENT_TOPIC, out.get(i).getBytes(StandardCharsets.UTF_8), 1, false);
			}
		} catch (MqttException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Dissolves a group ("1") or room ("2"), or with a member id takes that member out of it; the device user, when
	 * a member, is told (removegroup / removeroom, removegroupmember / removeroommember).
	 */
	public void removeGroup(String type, String id, String memberId) {
		String kind = "1".equals(type) ? "group" : "room";
		List<String> out = new ArrayList<String>();
		synchronized (server) {
			JsonObject g = server.find("1".equals(type) ? "imGroups" : "imRooms", kind + "id", id);
			if (g == null) {
				throw new IllegalArgumentException("no such " + kind + ": " + id);
			}
			boolean told = member(g, deviceUser);
			if (memberId == null) {
				server.list("1".equals(type) ? "imGroups" : "imRooms").remove(g);
			} else {
				for (Iterator<JsonElement> it = g.getAsJsonArray("members").iterator(); it.hasNext();) {
					if (OfficeServer.str(it.next().getAsJsonObject(), "memberid").equals(memberId)) {
						it.remove();
					}
				}
			}
			if (told) {
				out.add("{\"" + kind + "s\":{\"remove" + kind + (memberId == null ? "" : "member") + "\":{\"" + kind
						+ "id\":\"" + id + "\"" + (memberId == null ? "" : ",\"memberid\":\"" + memberId + "\"") + "}}}");
			}
		}
		publish(out);
	}
}
