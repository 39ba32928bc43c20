// Stand-in for the app's server, written for this project: a small HTTP server on a loopback
// port (com.sun.net.httpserver + Gson) that keeps its state in memory and answers every path the
// app and its library call: /queryServer (naming this server in every *_url), the account,
// temperature and history API (AppApi), the doctor area (DoctorArea), firmware, /logs,
// /exceptions and the help, about and knowledge pages. Runs standalone (main) or in a test.
package com.renmenia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern VERIFY_LINE = Pattern.compile("verify code for (\\S+) \\((\\w+)\\): (\\d{6})");

	private HttpServer http;
	private ExecutorService pool;
	private final AppApi api = new AppApi(this);
	private final DoctorArea doctors = new DoctorArea(this);
	private final List<String> logLines = new ArrayList<String>();
	private final List<JsonObject> logs = new ArrayList<JsonObject>();
	private final List<JsonObject> exceptions = new ArrayList<JsonObject>();
	private final List<String> crashFeedbacks = new ArrayList<String>();
	/** The latest release of the app (null: none given). */
	private Wire.CheckAppUpdate release;

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		String release = System.getProperty("release"); // version,downloadUrl,updateCode
		if (release != null) {
			String[] p = release.split(",");
			server.release(p[0], p[1], Integer.parseInt(p[2]));
		}
		String firmware = System.getProperty("firmware"); // hardwareVersion,version,imageA,imageB (files)
		if (firmware != null) {
			String[] p = firmware.split(",");
			server.firmware(p[0], p[1], Files.readAllBytes(Paths.get(p[2])), Files.readAllBytes(Paths.get(p[3])));
		}
		System.out.println(server.url());
	}

	/** Listens on the loopback address; port 0 takes a free one. */
	public synchronized StubServer start(int port) throws IOException {
		// without TCP_NODELAY every small answer waits ~40 ms for the client's delayed ACK; read
		// once, when the JDK's server classes load
		System.setProperty("sun.net.httpserver.nodelay", "true");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		log("listening on " + url());
		return this;
	}

	public StubServer start() throws IOException {
		return start(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT, the address /queryServer hands out for every base URL. */
	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Holds the latest release of the app: updateCode 1 offers it, 2 requires it. */
	public synchronized void release(String version, String downloadUrl, int updateCode) {
		release = new Wire.CheckAppUpdate();
		release.latestVersion = version;
		release.downloadUrl = downloadUrl;
		release.updateCode = updateCode;
		log("release " + version + " (update code " + updateCode + "): " + downloadUrl);
	}

	/** Holds a firmware release for a hardware version: its version name and the A and B sector images. */
	public synchronized void firmware(String hardwareVersion, String version, byte[] imageA, byte[] imageB) {
		api.firmware(hardwareVersion, version, imageA, imageB);
	}

	/** The server's log so far (one line per event: accounts, verify codes, alarms, uploads). */
	public synchronized List<String> logLines() {
		return new ArrayList<String>(logLines);
	}

	/** The newest verify code this server logged for the phone (any purpose), or null. */
	public synchronized String lastVerifyCode(String phone) {
		for (int i = logLines.size() - 1; i >= 0; i--) {
			Matcher m = VERIFY_LINE.matcher(logLines.get(i));
			if (m.find() && m.group(1).equals(phone)) {
				return m.group(3);
			}
		}
		return null;
	}

	/**
	 * What the server holds for the account of this phone, as JSON (null if none): "info"
	 * (AccountInfo), "pushId", "lang", "tokens", "medicines" (own ones), "pushes", "feedbacks" and
	 * "children" by id, each with "child", "temps" by time, "offline", "latest" statistics,
	 * "marks", "convulsions", "kickQuilt" and "wetTrousers" ({time, value} pairs), and "firmwares"
	 * (mac -> the version of its reported firmware upgrade).
	 */
	public synchronized JsonObject account(String phone) {
		AppApi.Account a = api.byPhone(phone);
		return a == null ? null : GSON.toJsonTree(a).getAsJsonObject();
	}

	/** Business logs received on /logs, each as sent plus "product" and "appVersion". */
	public synchronized List<JsonObject> logs() {
		return new ArrayList<JsonObject>(logs);
	}

	/** Exception reports received on /exceptions, each as sent plus "product" and "appVersion". */
	public synchronized List<JsonObject> exceptions() {
		return new ArrayList<JsonObject>(exceptions);
	}

	/** Feedback texts sent from the settings screen (/accounts/{id}/feedbacks) and logFeedBack.php. */
	public synchronized List<String> feedbacks() {
		List<String> all = api.feedbacks();
		all.addAll(crashFeedbacks);
		return all;
	}

	synchronized void log(String line) {
		String stamped = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line;
		logLines.add(stamped);
		System.out.println("[stub-server] " + stamped);
	}

	AppApi api() {
		return api;
	}

	// ---- HTTP plumbing

	/** One request: method, decoded path segments, query, headers and body. */
	static final class Req {
		final String method;
		final String[] seg;
		final Map<String, String> query = new HashMap<String, String>();
		final String contentType;
		final String fileName;
		final byte[] body;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod().toUpperCase();
			List<String> parts = new ArrayList<String>();
			for (String s : ex.getRequestURI().getRawPath().split("/")) {
				if (!s.isEmpty()) {
					parts.add(decode(s.replace("+", "%2B")));
				}
			}
			seg = parts.toArray(new String[0]);
			parseForm(ex.getRequestURI().getRawQuery(), query);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			contentType = type == null ? "" : type;
			fileName = ex.getRequestHeaders().getFirst("File-Name");
			body = ex.getRequestBody().readAllBytes();
		}

		String seg(int i) {
			return i < seg.length ? seg[i] : "";
		}

		String q(String key) {
			String v = query.get(key);
			return v == null ? "" : v;
		}

		long ql(String key) {
			try {
				return Long.parseLong(q(key));
			} catch (NumberFormatException e) {
				throw new Fail(2, "parameter " + key + " missing or not a number");
			}
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		<T> T json(Class<T> type) {
			T value = null;
			try {
				value = GSON.fromJson(text(), type);
			} catch (RuntimeException e) {
				// left null: reported below
			}
			if (value == null) {
				throw new Fail(2, "body is not a " + type.getSimpleName() + " document");
			}
			return value;
		}

		Map<String, String> form() {
			Map<String, String> map = new HashMap<String, String>();
			parseForm(text(), map);
			return map;
		}

		/** Parts of a multipart/form-data body by name. */
		Map<String, Part> multipart() {
			Map<String, Part> map = new HashMap<String, Part>();
			int at = contentType.indexOf("boundary=");
			if (at < 0) {
				return map;
			}
			byte[] delim = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, delim, 0);
			while (start >= 0) {
				int from = start + delim.length + 2;
				int next = indexOf(body, delim, from);
				if (next < 0 || from > next) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
				if (headEnd > 0 && headEnd < next) {
					String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
					Part p = new Part();
					p.name = headerParam(head, "name");
					p.fileName = headerParam(head, "filename");
					p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
					map.put(p.name, p);
				}
				start = next;
			}
			return map;
		}

		private static String headerParam(String head, String name) {
			Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	static final class Part {
		String name;
		String fileName;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** A business failure: answered with HTTP 200, this errorCode and message, and no result. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** An answer: status, content type and bytes. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static Reply ok(Object result) {
		return answer(0, "", result);
	}

	static Reply answer(int code, String message, Object result) {
		JsonObject o = envelope(code, message);
		o.add("result", GSON.toJsonTree(result));
		return json(o);
	}

	static Reply ok() {
		return json(envelope(0, ""));
	}

	static Reply fail(int code, String message) {
		return json(envelope(code, message));
	}

	private static JsonObject envelope(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", code);
		o.addProperty("errorMsg", message);
		o.addProperty("exceptionMsg", "");
		return o;
	}

	private static Reply json(JsonObject o) {
		return new Reply(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
				+ "<body><h2>" + title + "</h2>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static Reply notFound(Req r) {
		JsonObject o = envelope(404, "no such endpoint: " + r.method + " /" + String.join("/", r.seg));
		return new Reply(404, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = new Req(ex);
			synchronized (this) {
				try {
					reply = route(r);
				} catch (Fail f) {
					reply = fail(f.code, f.getMessage());
				} catch (RuntimeException e) {
					log("error on " + r.method + " " + ex.getRequestURI() + ": " + e);
					reply = fail(3, "server error: " + e);
				}
			}
		} catch (IOException | RuntimeException e) {
			reply = fail(3, "server error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(Req r) {
		switch (r.seg(0)) {
		case "queryServer":
			return queryServer(r);
		case "appUpdate":
			if (release != null && compareVersions(release.latestVersion, r.q("appVersion")) > 0) {
				return ok(release);
			}
			Wire.CheckAppUpdate update = new Wire.CheckAppUpdate();
			update.latestVersion = r.q("appVersion");
			return ok(update);
		case "accounts":
		case "temperatures":
		case "histories":
		case "firmwares":
			return api.route(r);
		case "patient":
		case "public":
		case "doctor":
			return doctors.route(r);
		case "logs":
		case "exceptions":
			if (r.method.equals("POST") && r.seg.length == 1) {
				return upload(r, r.seg(0).equals("logs") ? logs : exceptions);
			}
			break;
		case "interface":
			if (r.method.equals("POST") && r.seg(2).equals("logFeedBack.php")) {
				return logFeedBack(r);
			}
			break;
		case "help":
		case "about":
		case "list.html":
			Reply page = Pages.page(r);
			if (page != null) {
				return page;
			}
			break;
		default:
			break;
		}
		return notFound(r);
	}

	private Reply queryServer(Req r) {
		if (!r.q("softProduct").equals("children")) {
			throw new Fail(1, "unknown softProduct " + r.q("softProduct"));
		}
		Wire.ServerInfo info = new Wire.ServerInfo();
		String base = url();
		info.account_base_url = base;
		info.temperature_base_url = base;
		info.remarks_base_url = base;
		info.history_base_url = base;
		info.app_update_base_url = base;
		info.firmware_update_base_url = base;
		info.app_log_base_url = base;
		info.knowledge_url = base + "/list.html";
		info.about_us_url = base + "/about/us";
		return ok(info);
	}

	/** /logs and /exceptions: a JSON array of records, kept with the query's product and version. */
	private Reply upload(Req r, List<JsonObject> into) {
		JsonElement doc;
		try {
			doc = JsonParser.parseString(r.text());
		} catch (RuntimeException e) {
			doc = null;
		}
		if (doc == null || !doc.isJsonArray()) {
			throw new Fail(2, "body must be a JSON array");
		}
		JsonArray array = doc.getAsJsonArray();
		for (JsonElement e : array) {
			JsonObject record = e.getAsJsonObject();
			record.addProperty("product", r.q("product"));
			record.addProperty("appVersion", r.q("appVersion"));
			into.add(record);
		}
		log(r.seg(0) + ": " + array.size() + " record(s) from " + r.q("product") + " " + r.q("appVersion"));
		return ok();
	}

	/** The signed crash-feedback form: sign2 must be md5(sign1 + the shared secret). */
	private Reply logFeedBack(Req r) {
		Map<String, String> form = r.form();
		String sign1 = form.get("sign1");
		if (sign1 == null || !md5(sign1 + "SIGN_SECRET_PLACEHOLDER").equals(form.get("sign2"))) {
			throw new Fail(2, "bad signature");
		}
		crashFeedbacks.add(form.get("uid") + ": " + form.get("content"));
		log("crash feedback from " + form.get("uid"));
		return ok();
	}

	// ---- helpers shared by the areas

	static String md5(String text) {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Lowercase hex. */
	static String md5(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Picks the text for the app's language: zh-cn (and anything else Chinese), zh-hk, en. */
	static String tr(String lang, String cn, String hk, String en) {
		if (lang == null || lang.isEmpty() || lang.equals("zh-cn") || lang.equals("cn")) {
			return cn;
		}
		if (lang.equals("zh-hk") || lang.equals("ft")) {
			return hk;
		}
		return lang.startsWith("zh") ? cn : en;
	}

	/** Compares version names number by number ("V1.10" after "V1.9", "1.0" equal to "1"). */
	static int compareVersions(String a, String b) {
		List<Long> x = numbers(a), y = numbers(b);
		for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
			int d = Long.compare(i < x.size() ? x.get(i) : 0, i < y.size() ? y.get(i) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static List<Long> numbers(String version) {
		List<Long> list = new ArrayList<Long>();
		Matcher m = Pattern.compile("\\d+").matcher(version);
		while (m.find()) {
			list.add(Long.parseLong(m.group()));
		}
		return list;
	}

	static <T> List<T> reversed(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}
}
