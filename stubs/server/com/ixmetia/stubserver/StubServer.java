// Stands in for the app's backend (account, after-sales, logistics and mall servers and WeChat's token
// exchange): one small HTTP server on this machine, holding its state in memory, seeded from data.json.
// Every endpoint takes POST form bodies and GET query strings (UTF-8) and answers
// {"success":..,"msg":..,"data":..}; the web pages answer HTML. The areas live in Accounts, Service,
// Logistics and Pages; this class holds the router, the state and the helpers they share.
package com.ixmetia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class StubServer {

	/** One endpoint: returns a JSONObject reply, a String of HTML or the bytes of a PNG. */
	interface Api {
		Object call(Map<String, String> p) throws Exception;
	}

	/** A refusal: answered as success false with this message. */
	static class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	final JSONObject db;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final Map<String, JSONObject> areaById = new HashMap<String, JSONObject>();
	private final Map<String, String> areaParent = new HashMap<String, String>();
	private int seq = 100;

	private StubServer(int port, String dataFile) throws IOException {
		try {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
			indexAreas(db.getJSONArray("areas"), null);
		} catch (JSONException e) {
			throw new IOException("bad data file " + dataFile, e);
		}
		new Accounts(this);
		new Service(this);
		new Logistics(this);
		new Pages(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return start(port, "stubs/server/data.json");
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		return new StubServer(port, dataFile);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		start(port, args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("stub server on http://127.0.0.1:" + port + "/");
	}

	void route(String name, Api api) {
		routes.put(name, api);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		Api api = routes.get(ex.getRequestURI().getPath().substring(1));
		Object out;
		if (api == null) {
			out = Pages.page("找不到页面", "<p>" + ex.getRequestURI().getPath() + "</p>");
		} else {
			synchronized (this) {
				try {
					out = api.call(p);
				} catch (Fail f) {
					out = reply(false, f.getMessage(), null);
				} catch (Exception e) {
					out = reply(false, "服务器错误：" + e, null);
				}
			}
		}
		byte[] body;
		String type;
		if (out instanceof byte[]) {
			body = (byte[]) out;
			type = "image/png";
		} else if (out instanceof String) {
			body = ((String) out).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			body = out.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(api == null ? 404 : 200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// ---- replies and parameters

	static JSONObject reply(boolean success, String msg, Object data) {
		JSONObject o = new JSONObject();
		try {
			o.put("success", success).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject ok(String msg, Object data) {
		return reply(true, msg, data);
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}

	static String need(Map<String, String> p, String key, String failMsg) throws Fail {
		String v = p.get(key);
		if (empty(v)) {
			throw new Fail(failMsg);
		}
		return v.trim();
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** The comma-joined list a parameter carries (bar codes), without blanks. */
	static List<String> codes(String s) {
		List<String> out = new ArrayList<String>();
		if (s != null) {
			for (String c : s.split(",")) {
				if (!c.trim().isEmpty()) {
					out.add(c.trim());
				}
			}
		}
		return out;
	}

	// ---- the state

	JSONArray list(String name) {
		return db.optJSONArray(name);
	}

	List<JSONObject> where(String name, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = list(name);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (test.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	JSONObject find(String name, String key, String value) {
		if (value == null) {
			return null;
		}
		List<JSONObject> l = where(name, o -> value.trim().equalsIgnoreCase(o.optString(key)));
		return l.isEmpty() ? null : l.get(0);
	}

	JSONObject user(String code) throws Fail {
		JSONObject u = find("users", "userCode", code);
		if (u == null) {
			throw new Fail("账号不存在");
		}
		return u;
	}

	JSONObject battery(String code) {
		return find("batteries", "barCode", code);
	}

	JSONObject org(String orgId) {
		return find("orgs", "orgId", orgId);
	}

	String nextId(String prefix) {
		return prefix + (++seq);
	}

	/** Newest first by the time field, then the page asked for (1-based page, pageSize). */
	static JSONArray page(List<JSONObject> rows, String timeKey, Map<String, String> p) {
		rows.sort((a, b) -> b.optString(timeKey).compareTo(a.optString(timeKey)));
		int size = Math.max(1, num(p.get("pageSize"), 10));
		int from = (Math.max(1, num(p.get("page"), 1)) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	/** A new object with the named fields of src that it has. */
	static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			if (src.has(k)) {
				o.put(k, src.get(k));
			}
		}
		return o;
	}

	static JSONArray strings(List<String> l) {
		return new JSONArray(l);
	}

	static List<String> strings(JSONArray a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optString(i));
		}
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return now().substring(0, 10);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The MD5 password check the login pages and login.do share. */
	static boolean pwdOk(JSONObject u, String md5Pwd) {
		return u != null && md5Pwd != null && u.optString("userPwd").equalsIgnoreCase(md5Pwd.trim());
	}

	// ---- the area tree

	private void indexAreas(JSONArray a, String parent) {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject n = a.optJSONObject(i);
			areaById.put(n.optString("id"), n);
			areaParent.put(n.optString("id"), parent);
			indexAreas(n.optJSONArray("children"), n.optString("id"));
		}
	}

	/** Names from the country down to this area, e.g. [中国, 浙江省, 杭州市]. */
	List<String> areaPath(String id) {
		List<String> names = new ArrayList<String>();
		for (String i = id; i != null && areaById.containsKey(i); i = areaParent.get(i)) {
			names.add(0, areaById.get(i).optString("text"));
		}
		return names;
	}

	String areaParentOf(String id) {
		return areaParent.get(id);
	}

	/** The user's area as the profile screens read it: "省-市" for a city, "中国-省" for a province. */
	String areaText(JSONObject u) {
		List<String> path = areaPath(u.optString("areaId"));
		if (path.size() < 2) {
			return u.optString("area");
		}
		return path.get(path.size() - 2) + "-" + path.get(path.size() - 1);
	}

	String city(JSONObject u) {
		List<String> path = areaPath(u.optString("areaId"));
		return path.isEmpty() ? "" : path.get(path.size() - 1);
	}

	/** The tree in the callers' shape: each area's children keyed by its own name; a leaf has none. */
	JSONArray areaTree(JSONArray a) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject n = a.getJSONObject(i);
			JSONObject children = new JSONObject();
			if (n.optJSONArray("children") != null) {
				children.put(n.getString("text"), areaTree(n.getJSONArray("children")));
			}
			out.put(new JSONObject().put("id", n.getString("id")).put("text", n.getString("text")).put("children", children));
		}
		return out;
	}

	/** The text of a carrier value from the transport dictionary. */
	String carrier(String value) {
		JSONArray a = db.optJSONObject("dicts").optJSONArray("transport");
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optString("value").equals(value)) {
				return a.optJSONObject(i).optString("text");
			}
		}
		return value == null ? "" : value;
	}
}
