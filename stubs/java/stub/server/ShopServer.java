package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stands in for the shop's web server that the app talks to: the JSON API under json/ (Constants.SERVERURL), the SMS
 * gateway (qd/SMSSendYD) and the update server (Default.aspx). This class is the HTTP frame: routing, reading
 * parameters, answering JSON, paging and images. The answers are made by the *Api classes from the Store.
 */
public class ShopServer {
	interface Api {
		Object call(Req q) throws Exception;
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	final Map<String, Api> routes = new HashMap<>();
	final List<String[]> sms = new CopyOnWriteArrayList<>();
	final Store store;
	private final HttpServer http;
	/** versionCode the update server offers; the app's own is 1, so set 2 or more to offer an update. */
	public volatile int version = 1;

	private ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		store = new Store(url());
		MemberApi.register(this);
		CatalogApi.register(this);
		CartApi.register(this);
		OrderApi.register(this);
		InfoApi.register(this);
		route("img/", q -> store.files.containsKey(q.path.substring(4)) ? store.files.get(q.path.substring(4)) : png(q.path));
		http.start();
	}

	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public String shopUrl() {
		return url() + "json/";
	}

	public String smsUrl() {
		return url() + "qd/SMSSendYD?extdsrcid&usr=u&pwd=p&mobile=";
	}

	public String updateUrl() {
		return url() + "Default.aspx?id=1";
	}

	/** The SMS the gateway got, each {mobile, text}. */
	public List<String[]> messages() {
		return sms;
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	/** Registers a path (lower case, after the server's root; a path ending in "/" takes everything below it). */
	void route(String path, Api api) {
		routes.put(path.toLowerCase(), api);
	}

	void json(String path, Api api) {
		route("json/" + path, api);
	}

	private void handle(HttpExchange ex) throws IOException {
		Object out;
		int code = 200;
		try {
			Req q = new Req(ex);
			String p = q.path.toLowerCase();
			Api api = routes.get(p);
			if (api == null) {
				api = routes.get(p.substring(0, p.indexOf('/') + 1));
			}
			if (api == null) {
				code = 404;
				out = "not found";
			} else {
				out = api.call(q);
			}
		} catch (Refused e) {
			out = fail(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			out = fail("服务器错误: " + e);
		}
		String type = "text/plain; charset=utf-8";
		byte[] b;
		if (out instanceof byte[]) {
			b = (byte[]) out;
			type = ex.getRequestURI().getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
		} else if (out instanceof JsonElement) {
			b = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else {
			String s = String.valueOf(out);
			b = s.getBytes(StandardCharsets.UTF_8);
			if (s.startsWith("<")) {
				type = "text/html; charset=utf-8";
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static JsonObject ok(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("res", 1);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject fail(String msg) {
		JsonObject o = ok(msg);
		o.addProperty("res", 0);
		return o;
	}

	/** A request the store can't serve: answered res 0 with msg. */
	static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	/** Refuses the request with msg unless ok. */
	static void need(boolean ok, String msg) {
		if (!ok) {
			throw new Refused(msg);
		}
	}

	/** A page of rows as the app's lists read it: elements, count, totalpage (pn 1-based, ps rows; no ps = all). */
	static JsonObject page(List<? extends JsonElement> rows, Req q) {
		int n = rows.size(), pn = Math.max(q.i("pn", 1), 1), ps = q.i("ps", 0);
		if (ps <= 0) {
			ps = Math.max(n, 1);
		}
		JsonArray els = new JsonArray();
		for (int k = (pn - 1) * ps; k < Math.min(n, pn * ps); k++) {
			els.add(rows.get(k));
		}
		JsonObject o = ok("成功");
		o.addProperty("count", n);
		o.addProperty("totalpage", (n + ps - 1) / ps);
		o.add("elements", els);
		return o;
	}

	/** A small solid PNG whose colour follows the name, so different pictures look different. */
	static byte[] png(String name) throws IOException {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(), name.hashCode() | 0x808080);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		return b.toByteArray();
	}

	/** One request: its path (after the root "/") and its query and form fields, looked up case-insensitively. */
	static class Req {
		final String path;
		final String query;
		final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		Req(HttpExchange ex) throws IOException {
			path = ex.getRequestURI().getPath().substring(1);
			query = ex.getRequestURI().getRawQuery();
			parse(query, StandardCharsets.UTF_8, p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/")) {
				String all = new String(body, StandardCharsets.ISO_8859_1);
				for (String part : all.split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")))) {
					int h = part.indexOf("\r\n\r\n");
					Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
					if (m.find()) {
						byte[] v = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
						if (part.substring(0, h).contains("filename=")) {
							files.put(m.group(1), v);
						} else {
							p.put(m.group(1), new String(v, StandardCharsets.UTF_8));
						}
					}
				}
			} else {
				parse(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8, p);
			}
		}

		/** Reads a=b&c=d (URL-encoded in the given charset); raw UTF-8 bytes that arrive unencoded are kept as text. */
		static void parse(String s, Charset cs, Map<String, String> into) {
			if (s == null || s.isEmpty()) {
				return;
			}
			if (s.chars().allMatch(c -> c < 256)) {
				s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				into.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), cs), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), cs));
			}
		}

		/** The field's text, trimmed; "" when missing or "null" (the app sends unset values as null). */
		String s(String k) {
			String v = p.get(k);
			return v == null || v.equals("null") ? "" : v.trim();
		}

		int i(String k, int d) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return d;
			}
		}
	}
}
