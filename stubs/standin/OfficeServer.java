/* Stand-in for the office servers (the middle platform, the OA web service and the owner pages), for tests and the start. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's servers as one small HTTP server on 127.0.0.1, over an in-memory store seeded from a JSON
 * data file. The platform address the app is given is {@link #baseUrl()}; the platform hands the same
 * address on as the OA interface address, and the MQTT broker is expected on the same machine, where
 * {@link #pushNewest} publishes the pushes the app shows as notifications.
 * <ul>
 * <li>GET / : answers 200 (the platform connect test).</li>
 * <li>POST /services/MobilePlatformService : SOAP 1.1 platform methods; other SOAP services by path
 * ({@link #soapServices}).</li>
 * <li>POST /OAWebService/&lt;method&gt; : JSON methods ({@link #jsonMethods}), body
 * {"paras":{…},"ValidateData":…}.</li>
 * <li>other GETs by path pattern ({@link #pages}).</li>
 * </ul>
 * Fixed server addresses in the app reach this server through the JVM's HTTP proxy setting
 * (http.proxyHost 127.0.0.1, http.proxyPort {@link #port()}); such a request is answered by its host and path.
 * Requests are served one at a time; the store is only touched under this object's lock.
 */
public class OfficeServer {

	/** Namespace of the platform's SOAP service. */
	static final String PLATFORM_NS = "http://server.service.axis2";
	static final String PLATFORM_PATH = "/services/MobilePlatformService";
	static final String OA_PATH = "/OAWebService/";
	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** Namespace of the .NET (asmx) services the app calls at fixed addresses. */
	static final String TEMPURI = "http://tempuri.org/";
	/** The MQTT broker's port, on the same machine as this server. */
	static final int MQTT_PORT = 1883;
	/** The topic every app client subscribes to for pushes (MOAMessagePushAction.MessagePushTopic). */
	static final String PUSH_TOPIC = "EpointAllClientTopic";
	/** The elements of one module in the app config XML. */
	static final String[] MODULE_FIELDS = { "moduleId", "moduleName", "type", "className", "packageName", "imageUrl",
			"webUrl", "appUrl", "params" };
	/** A user's fields in the contact list (UserInfo). */
	static final String[] USER_FIELDS = { "UserGuid", "LoginID", "DisplayName", "OUGuid", "OrderNumber", "Title",
			"TelephoneOffice", "TelephoneHome", "Mobile", "Email", "Sex", "Fax", "PostalAddress", "PostalCode", "PhotoUrl",
			"Description", "ShortMobile", "QQNumber", "NTXExtNumber", "NamePYShou", "SequenceId", "Mark" };

	static final String JSON = "application/json; charset=utf-8";
	static final String XML = "text/xml; charset=utf-8";
	static final String HTML = "text/html; charset=utf-8";
	static final String TEXT = "text/plain; charset=utf-8";
	static final String PNG = "image/png";

	static {
		// the generated images need no display
		System.setProperty("java.awt.headless", "true");
	}

	/** A JSON method: reads paras, works on the store and returns the whole reply. */
	interface JsonMethod {
		JsonObject call(JsonObject paras);
	}

	/** A SOAP method: reads the named arguments, works on the store and returns the result string. */
	interface SoapMethod {
		String call(Map<String, String> args);
	}

	/** A SOAP service: its namespace and methods. */
	static final class SoapService {
		final String ns;
		final Map<String, SoapMethod> methods = new HashMap<String, SoapMethod>();

		SoapService(String ns) {
			this.ns = ns;
		}
	}

	/** A raw POST (uploads): the query parameters, the Content-Type and the body bytes give the reply. */
	interface Post {
		Reply post(Map<String, String> query, String contentType, byte[] body) throws IOException;
	}

	/** A GET page: the matched path and the query parameters give the reply. */
	interface Page {
		Reply get(Matcher path, Map<String, String> query) throws IOException;
	}

	/** An HTTP reply. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		/** Set for a server that ignores Range: the whole body, 200. */
		boolean ignoresRange;

		Reply(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final HttpServer http;
	private final String dataFile;
	private JsonObject store;
	/** The push publisher, connected on first use; guarded by mqttLock. */
	private MqttClient mqtt;
	private final Object mqttLock = new Object();

	final Map<String, JsonMethod> jsonMethods = new HashMap<String, JsonMethod>();
	/** SOAP 1.1 services by path (or "host/path" for a fixed host reached through the proxy setting). */
	final Map<String, SoapService> soapServices = new HashMap<String, SoapService>();
	final Map<Pattern, Page> pages = new LinkedHashMap<Pattern, Page>();
	/** Raw POSTs by path, before the JSON methods (UpdateAttachFile_V6 lives under the OA path). */
	final Map<String, Post> posts = new HashMap<String, Post>();
	/** The IM server, started only by {@link #startIm()} (it takes the fixed port 5880 and the broker's relay). */
	private final ImServer im;

	private OfficeServer(int port, String dataFile) throws IOException {
		this.dataFile = dataFile;
		this.store = load(dataFile);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		// each request on its own thread, as a real server serves several connections at once
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));

		pages.put(Pattern.compile("/"), this::statusPage);
		pages.put(Pattern.compile("/mobileconfig/updateclient/([^/]+)/update_androidphone\\.xml"), this::updateInfo);
		pages.put(Pattern.compile("/owner/projects"), this::ownerProjects);
		pages.put(Pattern.compile("/mobileconfig/appconfig/([^/]+)/androidphone\\.xml"), this::appConfig);
		pages.put(Pattern.compile("/mobileconfig/appconfig/([^/]+)/icon/([^/]+)"), this::appIcon);
		pages.put(Pattern.compile(OA_PATH + "ReadPhoto_V6"), this::readPhoto);

		SoapService platform = new SoapService(PLATFORM_NS);
		soapServices.put(PLATFORM_PATH, platform);
		platform.methods.put("checkLoginInfo", this::checkLoginInfo);
		platform.methods.put("uploadErrorLog", this::uploadErrorLog);
		platform.methods.put("uploadFeedback", this::uploadFeedback);

		jsonMethods.put("UserLogin_V6", this::userLogin);
		jsonMethods.put("OwnerLogin_V6", this::ownerLogin);
		jsonMethods.put("User_GetInfo_V6", this::userInfo);
		jsonMethods.put("OnlineMessage_GetSysAlertNum_V6", this::sysAlertNum);
		jsonMethods.put("OnlineMessage_GetSysAlertMessageList_V6", this::sysAlertList);
		jsonMethods.put("OnlineMessage_NoRemind_V6", this::noRemind);
		jsonMethods.put("Address_GetAllOUList_V6", this::ouList);
		jsonMethods.put("Address_GetAllUserList_V6", this::userList);

		// the areas register their methods and pages
		new TodoService(this);
		new MailService(this);
		new ScheduleDiskService(this);
		new WebInfoService(this);
		new SettingsService(this);
		new FileService(this);
		im = new ImServer(this);
		new CrmService(this);
		new DiaryService(this);
		new FieldService(this);
		new FrameService(this);
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) seeded from the data file. */
	public static OfficeServer start(int port, String dataFile) throws IOException {
		OfficeServer server = new OfficeServer(port, dataFile);
		server.http.start();
		return server;
	}

	/** This server's port. */
	public int port() {
		return http.getAddress().getPort();
	}

	/** The address to give the app as its platform address, e.g. http://127.0.0.1:8090. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Starts the IM server (port 5880 and the message relay on the broker) and returns it. */
	public ImServer startIm() throws IOException, MqttException {
		im.start();
		return im;
	}

	/** Stops the HTTP server and closes the push publisher. */
	public void stop() {
		http.stop(0);
		im.stop();
		synchronized (mqttLock) {
			if (mqtt != null) {
				try {
					if (mqtt.isConnected()) {
						mqtt.disconnect();
					}
					mqtt.close();
				} catch (MqttException e) {
					throw new IllegalStateException(e);
				} finally {
					mqtt = null;
				}
			}
		}
	}

	/** Puts the store back to the data file's content. */
	public synchronized void reset() throws IOException {
		store = load(dataFile);
	}

	/** A copy of the store as it is now (what the server stored, for tests). */
	public synchronized JsonObject snapshot() {
		return store.deepCopy();
	}

	/** Starts the server on the port given as first argument (default 8090); a second argument names the data file. */
	public static void main(String[] args) throws IOException, MqttException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String data = args.length > 1 ? args[1] : "stubs/standin/data.json";
		OfficeServer server = start(port, data);
		server.startIm();
		System.out.println("Office servers stand-in at " + server.baseUrl());
	}

	private static JsonObject load(String file) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	// ---- dispatch

	void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			// Through the proxy setting the request names its host: http://host[:port]/path.
			String target = ex.getRequestURI().toString();
			Matcher absolute = Pattern.compile("(?i)http://([^/]+)(/.*)?").matcher(target);
			String host = absolute.matches() ? absolute.group(1) : "";
			// A platform address typed with a trailing "/" gives paths with "//" (which URI would read as a host).
			String path = (absolute.matches() ? String.valueOf(absolute.group(2)) : target).replaceAll("[?#].*", "")
					.replaceAll("/{2,}", "/");
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				reply = route(ex, host, path, body);
			}
		} catch (Exception e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			reply = new Reply(500, TEXT, trace.toString());
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** Routes by path; a "host/path" key (SOAP) or pattern (GET) serves a fixed host reached through the proxy. */
	private Reply route(HttpExchange ex, String host, String path, byte[] raw) throws Exception {
		String method = ex.getRequestMethod();
		URI uri = ex.getRequestURI();
		String hostPath = host.replaceAll(":80$", "") + path;
		String body = new String(raw, StandardCharsets.UTF_8);
		if ("POST".equals(method)) {
			Post post = posts.getOrDefault(hostPath, posts.get(path));
			if (post != null) {
				return post.post(query(uri), String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), raw);
			}
			if (path.startsWith(OA_PATH)) {
				return json(path.substring(OA_PATH.length()), body);
			}
			SoapService service = soapServices.getOrDefault(hostPath, soapServices.get(path));
			if (service != null) {
				return soap(service.methods, service.ns, body);
			}
		} else if ("GET".equals(method)) {
			for (Map.Entry<Pattern, Page> e : pages.entrySet()) {
				Matcher m = e.getKey().matcher(e.getKey().pattern().startsWith("/") ? path : hostPath);
				if (m.matches()) {
					Reply reply = e.getValue().get(m, query(uri));
					String range = ex.getRequestHeaders().getFirst("Range");
					return range == null || reply.status != 200 || reply.ignoresRange ? reply : ranged(reply, range, ex);
				}
			}
		}
		return new Reply(404, TEXT, "not found: " + method + " " + path);
	}

	private Reply json(String name, String body) {
		JsonMethod m = jsonMethods.get(name);
		JsonObject reply;
		if (m == null) {
			reply = new JsonObject();
			reply.add("ReturnInfo", codeInfo("0", "接口不存在：" + name));
		} else {
			reply = m.call(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("paras"));
		}
		return new Reply(200, JSON, reply.toString());
	}

	/** A SOAP 1.1 call: the Body's first element names the method, its child elements are the arguments. */
	private Reply soap(Map<String, SoapMethod> methods, String ns, String body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
		Node soapBody = doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
		Element call = soapBody == null ? null : firstElement(soapBody.getFirstChild());
		SoapMethod m = call == null || !ns.equals(call.getNamespaceURI()) ? null : methods.get(call.getLocalName());
		if (m == null) {
			return new Reply(500, XML, envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
					+ esc("no such method: " + (call == null ? "" : "{" + call.getNamespaceURI() + "}" + call.getLocalName()))
					+ "</faultstring></soapenv:Fault>"));
		}
		Map<String, String> args = new LinkedHashMap<String, String>();
		for (Element a = firstElement(call.getFirstChild()); a != null; a = firstElement(a.getNextSibling())) {
			args.put(a.getLocalName(), a.getTextContent());
		}
		String result = m.call(args);
		String name = call.getLocalName();
		return new Reply(200, XML, envelope("<ns:" + name + "Response xmlns:ns=\"" + ns + "\"><ns:return>" + esc(result)
				+ "</ns:return></ns:" + name + "Response>"));
	}

	/** The part "bytes=a-b" (or "a-") of a 200 reply as a 206 with its Content-Range; 416 past the end. */
	private static Reply ranged(Reply whole, String range, HttpExchange ex) {
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		int length = whole.body.length;
		if (!m.matches() || Long.parseLong(m.group(1)) >= length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			return new Reply(416, TEXT, "");
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? length - 1 : (int) Math.min(Long.parseLong(m.group(2)), length - 1);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		return new Reply(206, whole.type, java.util.Arrays.copyOfRange(whole.body, from, to + 1));
	}

	/** The parts of a multipart/form-data body: name → {filename (null for a text part), bytes}. */
	static Map<String, Object[]> multipart(String contentType, byte[] body) {
		Map<String, Object[]> parts = new LinkedHashMap<String, Object[]>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) {
			return parts;
		}
		// ISO-8859-1 keeps one char a byte, so offsets in the text are offsets in the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + b.group(1);
		int at = text.indexOf(delimiter);
		while (at >= 0) {
			int headEnd = text.indexOf("\r\n\r\n", at);
			int next = text.indexOf("\r\n" + delimiter, headEnd + 4);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(text.substring(at, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			parts.put(name.find() ? name.group(1) : "", new Object[] { file.find() ? file.group(1) : null,
					java.util.Arrays.copyOfRange(body, headEnd + 4, next) });
			at = next + 2;
		}
		return parts;
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV
				+ "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	// ---- replies

	private static JsonObject codeInfo(String code, String description) {
		JsonObject o = new JsonObject();
		o.addProperty("Code", code);
		o.addProperty("Description", description);
		return o;
	}

	/** A successful JSON reply with the given UserArea. */
	static JsonObject ok(JsonObject userArea) {
		JsonObject o = new JsonObject();
		o.add("ReturnInfo", codeInfo("1", ""));
		o.add("BusinessInfo", codeInfo("1", ""));
		o.add("UserArea", userArea);
		return o;
	}

	/** A JSON reply refusing the request for a business reason. */
	static JsonObject refuse(String description) {
		JsonObject o = new JsonObject();
		o.add("ReturnInfo", codeInfo("1", ""));
		o.add("BusinessInfo", codeInfo("0", description));
		o.add("UserArea", new JsonObject());
		return o;
	}

	/**
	 * The platform's result string:
	 * &lt;EpointDataBody&gt;&lt;DATA&gt;&lt;ReturnInfo&gt;&lt;Status&gt;True|False&lt;/Status&gt;&lt;Description/&gt;&lt;/ReturnInfo&gt;&lt;UserArea&gt;…&lt;/UserArea&gt;&lt;/DATA&gt;&lt;/EpointDataBody&gt;
	 */
	static String platformData(boolean status, String description, String userArea) {
		return "<EpointDataBody><DATA><ReturnInfo><Status>" + (status ? "True" : "False") + "</Status><Description>"
				+ esc(description) + "</Description></ReturnInfo><UserArea>" + userArea + "</UserArea></DATA></EpointDataBody>";
	}

	/** A tag's text in a SOAP call's ParasXml argument (&lt;paras&gt;…&lt;/paras&gt;), unescaped; "" when missing. */
	static String paras(Map<String, String> args, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(args.getOrDefault("ParasXml", ""));
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
	}

	static String element(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- store

	/** The store's list of that name (created empty when the data file has none). */
	JsonArray list(String name) {
		if (!store.has(name)) {
			store.add(name, new JsonArray());
		}
		return store.getAsJsonArray(name);
	}

	/** The first record of the list whose field equals the value, or null. */
	JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) {
			if (str(e.getAsJsonObject(), field).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A field's text, "" when missing or null. */
	static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The list's records that pass the test, newest first by a time field ("yyyy-MM-dd HH:mm:ss" text). */
	List<JsonObject> select(String list, Predicate<JsonObject> test, String timeField) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : list(list)) {
			if (test.test(e.getAsJsonObject())) {
				rows.add(e.getAsJsonObject());
			}
		}
		rows.sort(newestFirst(timeField));
		return rows;
	}

	static Comparator<JsonObject> newestFirst(String timeField) {
		return Comparator.comparing((JsonObject o) -> str(o, timeField)).reversed();
	}

	/** Whether the record's array field holds the text. */
	static boolean in(JsonObject o, String arrayField, String value) {
		return o.has(arrayField) && o.getAsJsonArray(arrayField).contains(new JsonPrimitive(value));
	}

	/** A new object with the named fields of the record as text ("" when missing). */
	static JsonObject copy(JsonObject from, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			o.addProperty(f, str(from, f));
		}
		return o;
	}

	/** One page (CurrentPageIndex from 1, PageSize) of the rows, each as {itemKey: row}. */
	static JsonArray page(List<JsonObject> rows, JsonObject paras, String itemKey) {
		int size = Integer.parseInt(str(paras, "PageSize"));
		int from = Math.max(0, (Integer.parseInt(str(paras, "CurrentPageIndex")) - 1) * size);
		JsonArray items = new JsonArray();
		for (int i = from; i < Math.min(from + size, rows.size()); i++) {
			JsonObject item = new JsonObject();
			item.add(itemKey, rows.get(i));
			items.add(item);
		}
		return items;
	}

	/** The user's todos not yet handled, newest first. */
	List<JsonObject> unhandledTodos(String user) {
		return select("todos", t -> str(t, "UserGuid").equals(user) && !"1".equals(str(t, "Handled")), "SendTime");
	}

	/** The mails the user received (To, Cc or Secret, not deleted) and has not read, newest first. */
	List<JsonObject> unreadMails(String user) {
		return select("mails", m -> MailService.received(m, user) && !in(m, "ReadBy", user), "SENDTIME");
	}

	/** The user's alerts not marked no-remind, newest first, each as the Info record the app reads. */
	List<JsonObject> alerts(String user) {
		List<JsonObject> infos = new ArrayList<JsonObject>();
		for (JsonObject a : select("alerts", a -> str(a, "UserGuid").equals(user) && !"1".equals(str(a, "NoRemind")), "")) {
			JsonObject feedback = find("mailFeedbacks", "FeedBackGuid", str(a, "FeedBackGuid"));
			JsonObject info = new JsonObject();
			info.addProperty("InfoGuid", str(a, "InfoGuid"));
			info.addProperty("MailGuid", str(feedback, "MailGuid"));
			info.addProperty("Subject", str(find("mails", "MailGuid", str(feedback, "MailGuid")), "Subject"));
			info.addProperty("Content", str(feedback, "Content"));
			info.addProperty("DisplayName", str(find("users", "UserGuid", str(feedback, "UserGuid")), "DisplayName"));
			info.addProperty("FeedBackTime", str(feedback, "BackTime"));
			infos.add(info);
		}
		infos.sort(newestFirst("FeedBackTime"));
		return infos;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- platform (SOAP)

	/** The app must be registered on the platform; the reply gives the OA interface and MQTT addresses. */
	private String checkLoginInfo(Map<String, String> a) {
		JsonObject app = find("apps", "AppGuid", a.getOrDefault("appguid", ""));
		if (app == null) {
			return platformData(false, "该应用未在平台注册", "");
		}
		return platformData(true, "", element("BusinessWebServiceUrl", baseUrl())
				+ element("needHandwrite", str(app, "NeedHandwrite"))
				+ element("mqttServer", "tcp://127.0.0.1:" + MQTT_PORT));
	}

	/** Keeps the log with its sender's details. */
	private String uploadErrorLog(Map<String, String> a) {
		return keep("errorLogs", a, "errorlog", "日志内容为空", "日志已保存");
	}

	/** Keeps the feedback with its sender's details. */
	private String uploadFeedback(Map<String, String> a) {
		return keep("feedbacks", a, "content", "反馈内容为空", "反馈已提交");
	}

	private String keep(String list, Map<String, String> a, String required, String emptyText, String doneText) {
		if (a.getOrDefault(required, "").isEmpty()) {
			return platformData(false, emptyText, "");
		}
		JsonObject record = new JsonObject();
		for (Map.Entry<String, String> e : a.entrySet()) {
			record.addProperty(e.getKey(), e.getValue());
		}
		record.addProperty("ReceiveTime", now());
		list(list).add(record);
		return platformData(true, doneText, "");
	}

	// ---- OA interface (JSON)

	/** LoginID and Password (the MD5 hex the app sends) must match a user. */
	private JsonObject userLogin(JsonObject paras) {
		JsonObject user = find("users", "LoginID", str(paras, "LoginID"));
		if (user == null || !str(user, "Password").equals(str(paras, "Password"))) {
			return refuse("用户名或密码错误");
		}
		JsonObject area = new JsonObject();
		area.addProperty("UserGuid", str(user, "UserGuid"));
		area.addProperty("DisplayName", str(user, "DisplayName"));
		area.addProperty("OUGuid", str(user, "OUGuid"));
		area.addProperty("OUName", str(find("ous", "OUGuid", str(user, "OUGuid")), "OUName"));
		area.addProperty("OAVersion", str(store, "OAVersion"));
		area.addProperty("PhotoUrl", str(user, "PhotoUrl"));
		area.addProperty("SequenceId", str(user, "SequenceId"));
		return ok(area);
	}

	/** UserName and Mobile must match an owner; the reply points at the owner's project page. */
	private JsonObject ownerLogin(JsonObject paras) {
		JsonObject owner = find("owners", "UserName", str(paras, "UserName"));
		if (owner == null || !str(owner, "Mobile").equals(str(paras, "Mobile"))) {
			return refuse("用户名或手机号码错误");
		}
		JsonObject area = new JsonObject();
		area.addProperty("URL", baseUrl() + "/owner/projects?OwnerGuid="
				+ URLEncoder.encode(str(owner, "OwnerGuid"), StandardCharsets.UTF_8));
		return ok(area);
	}

	/** The badges of the app grid: the user's unhandled todos and unread mails. */
	private JsonObject userInfo(JsonObject paras) {
		String user = str(paras, "UserGuid");
		if (find("users", "UserGuid", user) == null) {
			return refuse("用户不存在");
		}
		JsonObject area = new JsonObject();
		area.addProperty("NewWaitHandleCount", String.valueOf(unhandledTodos(user).size()));
		area.addProperty("NewMailsCount", String.valueOf(unreadMails(user).size()));
		return ok(area);
	}

	/** The number of the user's alerts not marked no-remind: SysAlertNum.SystemMessageNum. */
	private JsonObject sysAlertNum(JsonObject paras) {
		String user = str(paras, "UserGuid");
		if (find("users", "UserGuid", user) == null) {
			return refuse("用户不存在");
		}
		JsonObject num = new JsonObject();
		num.addProperty("SystemMessageNum", String.valueOf(alerts(user).size()));
		JsonObject area = new JsonObject();
		area.add("SysAlertNum", num);
		return ok(area);
	}

	/** A page of the user's alerts: SystemMessage.InfoList[{Info:{…}}]. */
	private JsonObject sysAlertList(JsonObject paras) {
		String user = str(paras, "UserGuid");
		if (find("users", "UserGuid", user) == null) {
			return refuse("用户不存在");
		}
		JsonObject message = new JsonObject();
		message.add("InfoList", page(alerts(user), paras, "Info"));
		JsonObject area = new JsonObject();
		area.add("SystemMessage", message);
		return ok(area);
	}

	/** Marks the user's alerts named in InfoGuidList ("g1;g2;") as no-remind. */
	private JsonObject noRemind(JsonObject paras) {
		String user = str(paras, "UserGuid");
		if (find("users", "UserGuid", user) == null) {
			return refuse("用户不存在");
		}
		for (String guid : str(paras, "InfoGuidList").split(";")) {
			for (JsonElement e : list("alerts")) {
				JsonObject a = e.getAsJsonObject();
				if (str(a, "InfoGuid").equals(guid) && str(a, "UserGuid").equals(user)) {
					a.addProperty("NoRemind", "1");
				}
			}
		}
		return ok(new JsonObject());
	}

	/** The OUs (all, or the children of ParentOUGuid): OuList[{OuInfo:{…}}]. */
	private JsonObject ouList(JsonObject paras) {
		if (find("users", "UserGuid", str(paras, "UserGuid")) == null) {
			return refuse("用户不存在");
		}
		String parent = str(paras, "ParentOUGuid");
		JsonArray ous = new JsonArray();
		for (JsonElement e : list("ous")) {
			JsonObject ou = e.getAsJsonObject();
			if (parent.isEmpty() || str(ou, "ParentOUGuid").equals(parent)) {
				JsonObject info = copy(ou, "OUGuid", "OUName", "ParentOUGuid", "OrderNum", "NamePYShou", "Mark");
				info.addProperty("HasChildOu", find("ous", "ParentOUGuid", str(ou, "OUGuid")) == null ? "0" : "1");
				info.addProperty("HasChildUser", find("users", "OUGuid", str(ou, "OUGuid")) == null ? "0" : "1");
				JsonObject item = new JsonObject();
				item.add("OuInfo", info);
				ous.add(item);
			}
		}
		JsonObject area = new JsonObject();
		area.add("OuList", ous);
		return ok(area);
	}

	/** A page of all users: UserList[{UserInfo:{…}}] and UserCount. */
	private JsonObject userList(JsonObject paras) {
		if (find("users", "UserGuid", str(paras, "UserGuid")) == null) {
			return refuse("用户不存在");
		}
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonElement e : list("users")) {
			users.add(copy(e.getAsJsonObject(), USER_FIELDS));
		}
		JsonObject area = new JsonObject();
		area.add("UserList", page(users, paras, "UserInfo"));
		area.addProperty("UserCount", String.valueOf(users.size()));
		return ok(area);
	}

	// ---- pages (GET)

	private Reply statusPage(Matcher path, Map<String, String> query) {
		return new Reply(200, HTML, "<html><head><meta charset=\"utf-8\"><title>平台</title></head><body>平台服务运行中，用户 "
				+ list("users").size() + " 个，应用 " + list("apps").size() + " 个</body></html>");
	}

	/** The update info of a registered app: &lt;UpdateInfo&gt;&lt;version/&gt;&lt;updateinfo/&gt;&lt;/UpdateInfo&gt;. */
	private Reply updateInfo(Matcher path, Map<String, String> query) {
		JsonObject app = find("apps", "AppGuid", path.group(1));
		if (app == null) {
			return new Reply(404, TEXT, "no such app: " + path.group(1));
		}
		return new Reply(200, XML, "<?xml version=\"1.0\" encoding=\"utf-8\"?><UpdateInfo>"
				+ element("version", str(app, "Version")) + element("updateinfo", str(app, "UpdateInfo")) + "</UpdateInfo>");
	}

	/** The owner's projects as a small HTML list. */
	private Reply ownerProjects(Matcher path, Map<String, String> query) {
		JsonObject owner = find("owners", "OwnerGuid", query.getOrDefault("OwnerGuid", ""));
		if (owner == null) {
			return new Reply(404, HTML, "<html><body>没有此业主</body></html>");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
				.append("<title>我的项目</title></head><body><h3>").append(esc(str(owner, "DisplayName")))
				.append(" 的项目</h3><ul>");
		JsonArray projects = owner.has("Projects") ? owner.getAsJsonArray("Projects") : new JsonArray();
		for (JsonElement e : projects) {
			JsonObject p = e.getAsJsonObject();
			sb.append("<li><b>").append(esc(str(p, "ProjectName"))).append("</b> ").append(esc(str(p, "Address")))
					.append(" — ").append(esc(str(p, "Stage"))).append("</li>");
		}
		if (projects.size() == 0) {
			sb.append("<li>暂无项目</li>");
		}
		return new Reply(200, HTML, sb.append("</ul></body></html>").toString());
	}

	/**
	 * The app's modules: &lt;AppConfig&gt;&lt;Module&gt;&lt;moduleId/&gt;…&lt;params/&gt;&lt;/Module&gt;…&lt;/AppConfig&gt;, from the
	 * app's Modules in the store (params, a JSON object there, as its text).
	 */
	private Reply appConfig(Matcher path, Map<String, String> query) {
		JsonObject app = find("apps", "AppGuid", path.group(1));
		if (app == null) {
			return new Reply(404, TEXT, "no such app: " + path.group(1));
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><AppConfig>");
		for (JsonElement e : app.has("Modules") ? app.getAsJsonArray("Modules") : new JsonArray()) {
			JsonObject m = e.getAsJsonObject();
			sb.append("<Module>");
			for (String f : MODULE_FIELDS) {
				// "{server}" in the params (e.g. an AppStoreUrl) is this server's address
				sb.append(element(f, f.equals("params") && m.has(f) ? m.get(f).toString().replace("{server}", baseUrl()) : str(m, f)));
			}
			sb.append("</Module>");
		}
		return new Reply(200, XML, sb.append("</AppConfig>").toString());
	}

	/** The icon of one of the app's modules (by its imageUrl). */
	private Reply appIcon(Matcher path, Map<String, String> query) throws IOException {
		JsonObject app = find("apps", "AppGuid", path.group(1));
		for (JsonElement e : app == null || !app.has("Modules") ? new JsonArray() : app.getAsJsonArray("Modules")) {
			if (str(e.getAsJsonObject(), "imageUrl").equals(path.group(2))) {
				return new Reply(200, PNG, png(path.group(2), 72));
			}
		}
		if (app != null && find("commonApps", "icon", path.group(2)) != null) {
			return new Reply(200, PNG, png(path.group(2), 72));
		}
		return new Reply(404, TEXT, "no such icon: " + path.group(1) + "/" + path.group(2));
	}

	/** A user's head photo: the one uploaded (PersonalPhoto_Edit_V6), else a square in the user's colour. */
	private Reply readPhoto(Matcher path, Map<String, String> query) throws IOException {
		JsonObject user = find("users", "UserGuid", query.getOrDefault("UserGuid", ""));
		if (user == null) {
			return new Reply(404, TEXT, "no such user: " + query.get("UserGuid"));
		}
		Reply stored = SettingsService.storedPhoto(user);
		return stored != null ? stored : new Reply(200, PNG, png(str(user, "UserGuid"), 96));
	}

	/** A PNG of a solid square in a colour derived from the name. */
	static byte[] png(String name, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- push (MQTT)

	/**
	 * Publishes to the user, on the app's push topic, their newest unhandled todo (type "1", its Title and
	 * MessageItemGuid) or newest unread mail (type "2", its Subject and MailGuid); returns the payload
	 * &lt;PushMessage&gt;&lt;UserGuid/&gt;&lt;Type/&gt;&lt;Content&gt;&lt;![CDATA[…]]&gt;&lt;/Content&gt;&lt;MessageGuid/&gt;&lt;/PushMessage&gt;.
	 * Throws when there is nothing to push or the broker cannot be reached.
	 */
	public String pushNewest(String userGuid, String type) throws MqttException {
		String payload;
		synchronized (this) {
			List<JsonObject> items;
			String guidField;
			String textField;
			if ("1".equals(type)) {
				items = unhandledTodos(userGuid);
				guidField = "MessageItemGuid";
				textField = "Title";
			} else if ("2".equals(type)) {
				items = unreadMails(userGuid);
				guidField = "MailGuid";
				textField = "Subject";
			} else {
				throw new IllegalArgumentException("push type is 1 (todo) or 2 (mail): " + type);
			}
			if (items.isEmpty()) {
				throw new IllegalStateException("nothing of type " + type + " to push to " + userGuid);
			}
			JsonObject item = items.get(0);
			payload = "<?xml version=\"1.0\" encoding=\"utf-8\"?><PushMessage>" + element("UserGuid", userGuid)
					+ element("Type", type) + "<Content><![CDATA[" + str(item, textField) + "]]></Content>"
					+ element("MessageGuid", str(item, guidField)) + "</PushMessage>";
		}
		synchronized (mqttLock) {
			if (mqtt == null) {
				mqtt = new MqttClient("tcp://127.0.0.1:" + MQTT_PORT, "standin-" + UUID.randomUUID().toString().substring(0, 8),
						new MemoryPersistence());
			}
			if (!mqtt.isConnected()) {
				MqttConnectOptions options = new MqttConnectOptions();
				options.setCleanSession(true);
				options.setConnectionTimeout(5);
				mqtt.connect(options);
			}
			mqtt.publish(PUSH_TOPIC, payload.getBytes(StandardCharsets.UTF_8), 1, false);
		}
		return payload;
	}
}
