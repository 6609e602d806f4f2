// Stand-in for the venue's content server, which can't be had here: a small working replacement
// written from the app's own calls (JDK only, on loopback). Its content comes from site.properties
// and the pictures beside it; accounts, messages and the URL of each request live in memory.
// Start it from the project root:
//   java stubs/server/ContentServer.java [port]      (port 8787, as the app's server_url names)

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class ContentServer {

	static final String DIR = "stubs/server/";
	static final Properties data = new Properties();
	/** account -> {id, password} */
	static final Map<String, String[]> accounts = new HashMap<>();
	/** {humanId, title, content} */
	static final List<String[]> messages = new ArrayList<>();
	/** The URL of each request, as a server's access log records it */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
		System.out.println("Content server stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server once; a port that another copy already serves is left to it. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		data.load(new InputStreamReader(new FileInputStream(DIR + "site.properties"), StandardCharsets.UTF_8));
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", ContentServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		// A form posted in the body adds its fields to those of the query.
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((raw == null ? "" : raw) + "&" + form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Object body;
		synchronized (ContentServer.class) {
			requests.add(ex.getRequestURI().toString());
			body = answer(path, q, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
		}
		byte[] bytes = body instanceof byte[] ? (byte[]) body
				: (body == null ? "not found" : (String) body).getBytes(StandardCharsets.UTF_8);
		String type = body instanceof byte[] ? "application/octet-stream"
				: path.endsWith(".xml") ? "text/xml" : bytes.length > 0 && bytes[0] == '<' ? "text/html" : "text/plain";
		ex.getResponseHeaders().set("Content-Type", type + (body instanceof byte[] ? "" : "; charset=UTF-8"));
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static Object answer(String path, Map<String, String> q, String base) throws IOException {
		String id = q.getOrDefault("id", "");
		boolean site = id.equals(data.getProperty("site.id"));
		switch (path) {
		case "ws/getSelflist":
			return site ? classes("module") : "null";
		case "ws/getNewsList":
			return site ? classes("newsclass") : "null";
		case "ws/getProductList":
			return site ? classes("productclass") : "null";
		case "ws/allphone":
			List<String> phones = new ArrayList<>();
			for (String[] p : items(site ? "phone" : "none").values()) {
				phones.add("{\"phone_Name\":" + json(p[0]) + ",\"phone_Number\":" + json(p[1]) + "}");
			}
			return "[" + String.join(",", phones) + "]";
		case "ws/queryBigJsonName":
		case "ws/queryLogoJsonName":
			byte[] named = picture(site, path.contains("Big") ? "background" : "logo");
			return named == null ? "null" : named.length + "";
		case "ws/queryIdJson":
		case "ws/queryLogoJson":
			byte[] pic = picture(site, path.contains("Id") ? "background" : "logo");
			return pic == null ? "null" : "{\"bgpic\":" + Arrays.toString(pic) + "}";
		case "ws/queryPublicJsonName":
		case "ws/queryPublicJson":
			List<String> publics = new ArrayList<>();
			for (int n : items(site ? "public" : "none").keySet()) {
				publics.add(publicJson(n, !path.endsWith("Name")));
			}
			return publics.isEmpty() ? "null" : "[" + String.join(",", publics) + "]";
		case "ws/queryPublicJsonById":
			return items("public").containsKey(number(id)) ? publicJson(number(id), true) : "null";
		case "ws/login":
			String[] human = accounts.get(q.getOrDefault("username", ""));
			return site && human != null && human[1].equals(q.get("password"))
					? "{\"id\":" + human[0] + ",\"human_account\":" + json(q.get("username")) + "}" : "null";
		case "ws/registerHuman":
			String account = q.getOrDefault("human_account", "").trim();
			if (account.isEmpty() || q.getOrDefault("human_password", "").isEmpty()) {
				return "fail";
			}
			if (accounts.containsKey(account)) {
				return "exists";
			}
			accounts.put(account, new String[] { accounts.size() + 1 + "", q.get("human_password") });
			return "success";
		case "ws/addMessages":
			String title = q.getOrDefault("title", "").trim(), content = q.getOrDefault("content", "").trim();
			if (title.isEmpty() || content.isEmpty()) {
				return "fail";
			}
			messages.add(new String[] { q.getOrDefault("humanId", "-1"), title, content });
			return "success";
		case "ws/app/app2":
			StringBuilder mine = new StringBuilder();
			for (String[] m : messages) {
				if (m[0].equals(q.get("humanId"))) {
					mine.append("<h3>").append(esc(m[1])).append("</h3><p>").append(esc(m[2])).append("</p>");
				}
			}
			return page("我的留言", mine.toString());
		case "ws/app/home":
			return site ? page(data.getProperty("site.name"), "<h2>新闻</h2>" + list("news", null, "getContentById")
					+ "<h2>产品</h2>" + list("product", null, "showProduct")) : null;
		case "ws/getModuleContent":
			return item("module", id, 0);
		case "ws/app/app4":
			return site ? page("新闻", list("news", null, "getContentById")) : null;
		case "ws/app/newsClass":
			return classPage("newsclass", "news", q.get("classid"), "getContentById");
		case "ws/app/getall_ktv":
			return site ? page("产品", list("product", null, "showProduct")) : null;
		case "ws/app/getByClass1_ktv":
			return site ? classPage("productclass", "product", q.get("classid"), "showProduct") : null;
		case "ws/getContentById":
			return item("news", id, 1);
		case "ws/showProduct":
			return item("product", id, 1);
		case "ws/firminfo":
			return site ? page("公司简介", "<p>" + esc(data.getProperty("site.intro")) + "</p>") : null;
		case "ws/app/weixin.jsp":
			return site ? page("微信", "<p>" + esc(data.getProperty("site.weixin")) + "</p>") : null;
		case "update.xml":
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version>" + data.getProperty("update.version")
					+ "</version><url>" + base + "zj.apk</url></update>";
		case "zj.apk":
			return Files.readAllBytes(Paths.get(DIR + data.getProperty("update.file")));
		}
		return null;
	}

	/** The entries prefix.N of the data file, by N, each split at "|". */
	static TreeMap<Integer, String[]> items(String prefix) {
		TreeMap<Integer, String[]> items = new TreeMap<>();
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith(prefix + ".") && number(key.substring(prefix.length() + 1)) > 0) {
				items.put(number(key.substring(prefix.length() + 1)), data.getProperty(key).split("\\|"));
			}
		}
		return items;
	}

	static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** [{"id":N,"name":".."}] of the entries prefix.N, whose first part is the name. */
	static String classes(String prefix) {
		List<String> all = new ArrayList<>();
		items(prefix).forEach((n, v) -> all.add("{\"id\":" + n + ",\"name\":" + json(v[0]) + "}"));
		return all.isEmpty() ? "null" : "[" + String.join(",", all) + "]";
	}

	/** Links to the entries prefix.N (class|title|text) of one class, or of all when classid is null. */
	static String list(String prefix, String classid, String link) {
		StringBuilder ul = new StringBuilder("<ul>");
		items(prefix).forEach((n, v) -> {
			if (classid == null || v[0].equals(classid)) {
				ul.append("<li><a href=\"/ws/").append(link).append("?id=").append(n).append("\">").append(esc(v[1])).append("</a></li>");
			}
		});
		return ul.append("</ul>").toString();
	}

	static String classPage(String classPrefix, String prefix, String classid, String link) {
		String[] c = items(classPrefix).get(number(classid));
		return c == null ? null : page(c[0], list(prefix, classid, link));
	}

	/** The page of entry prefix.N, its title at part t and its text after it. */
	static String item(String prefix, String id, int t) {
		String[] v = items(prefix).get(number(id));
		return v == null ? null : page(v[t], "<p>" + esc(v[t + 1]) + "</p>");
	}

	static byte[] picture(boolean site, String name) throws IOException {
		String file = data.getProperty("picture." + name);
		return site && file != null ? Files.readAllBytes(Paths.get(DIR + file)) : null;
	}

	static String publicJson(int n, boolean withBytes) throws IOException {
		byte[] bytes = Files.readAllBytes(Paths.get(DIR + items("public").get(n)[0]));
		return "{\"publicid\":" + n + ",\"publicname\":\"" + bytes.length + "\""
				+ (withBytes ? ",\"publicpic\":" + Arrays.toString(bytes) : "") + "}";
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>";
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
