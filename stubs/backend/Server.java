package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;

/**
 * Replacement server: stands in for the app's backend, which can't be had. It is written from the
 * app's callers (the services of model/service/impl and common/util) and answers from state that
 * only earlier requests made (see Store).
 *
 * This class is the transport: HTTP on 127.0.0.1 ports 80, 8080 and 9200 whatever the Host header,
 * routing by path suffix (the domain classes register their handlers), the loopj form fields, the
 * RSA-encrypted "rsa" field of the HttpClientDS calls, multipart uploads, and the JSON answers.
 * Start it with {@link #start()}; it stops at JVM exit.
 */
public class Server {

	/** Public key (X.509, Base64) the app encrypts with: set it as system property xmen.rsa.key. */
	public static final String PUBLIC_KEY;
	/** Name of the system property that HttpClientDS reads for the key. */
	public static final String RSA_KEY_PROPERTY = "xmen.rsa.key";
	/** Ports the app's URLs use. */
	static final int[] PORTS = { 80, 8080, 9200 };

	/** The loopback address the server listens on (the tests' hosts file maps the app's hosts to it). */
	static final String IP = System.getProperty("xmen.server.ip", "127.0.0.1");
	/** Gson that keeps null members: the app needs some keys present even when null. */
	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private static final PrivateKey PRIVATE_KEY;
	private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	private static final Map<String, Handler> PREFIX_ROUTES = new LinkedHashMap<String, Handler>();
	private static final List<HttpServer> SERVERS = new ArrayList<HttpServer>();
	private static ExecutorService executor;
	private static boolean started;
	private static final boolean LOG = Boolean.getBoolean("xmen.server.log");

	static {
		Properties keys = new Properties();
		try {
			InputStream in = Server.class.getResourceAsStream("rsa-key.properties");
			if (in == null) {
				throw new IllegalStateException("backend/rsa-key.properties is not on the class path");
			}
			keys.load(in);
			in.close();
			PUBLIC_KEY = keys.getProperty("public").trim();
			PRIVATE_KEY = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.getProperty("private").trim())));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the server's key pair", e);
		}
	}

	/** A handler answers one request: a JsonElement (sent as JSON), a String (sent as it is), a Raw, or null (404). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Bytes answered as they are (images, files). */
	public static class Raw {
		public final int status;
		public final String contentType;
		public final byte[] bytes;

		public Raw(int status, String contentType, byte[] bytes) {
			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** One part of a multipart/form-data body. */
	public static class Part {
		public String name;
		public String filename;
		public String contentType;
		public byte[] bytes;

		public String text() {
			return utf8(bytes);
		}
	}

	/** One request: its params come from the query, the form fields and the decrypted "rsa" field. */
	public static class Req {
		public String method;
		public String path;
		public String host;
		public byte[] body;
		/** Param names as sent; names with spaces around them can also be read trimmed. */
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Part> parts = new LinkedHashMap<String, Part>();

		/** Param value, or null. */
		public String p(String name) {
			return params.get(name);
		}

		/** Param value, or def when absent or empty. */
		public String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.length() == 0 || v.equals("null") ? def : v;
		}

		/** Param as an int, or def when absent or not a number. */
		public int i(String name, int def) {
			return toInt(params.get(name), def);
		}

		/** Param holding JSON object text, or null. */
		public JsonObject json(String name) {
			String v = params.get(name);
			if (v == null || v.length() == 0) {
				return null;
			}
			JsonElement e = JsonParser.parseString(v);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		}

		/** Param holding JSON array text, or null. */
		public JsonArray jsonArray(String name) {
			String v = params.get(name);
			if (v == null || v.length() == 0) {
				return null;
			}
			JsonElement e = JsonParser.parseString(v);
			return e.isJsonArray() ? e.getAsJsonArray() : null;
		}

		/** The account that the "token" param names, or null. */
		public Store.Account account() {
			return Store.accountByToken(params.get("token"));
		}

		void put(String name, String value) {
			params.put(name, value);
			String trimmed = name.trim();
			if (!trimmed.equals(name) && !params.containsKey(trimmed)) {
				params.put(trimmed, value);
			}
		}
	}

	/**
	 * Registers a handler for the paths that end with the given suffix, e.g. "account/loginInfo.json"
	 * (any host, any prefix such as /web/ai/) or "loginInfo.action". The longest matching suffix wins.
	 */
	public static void route(String suffix, Handler handler) {
		synchronized (ROUTES) {
			ROUTES.put(suffix.startsWith("/") ? suffix.substring(1) : suffix, handler);
		}
	}

	/** Registers a handler for every path that starts with the given prefix, e.g. "/xmen-server/images/". */
	public static void routePrefix(String prefix, Handler handler) {
		synchronized (ROUTES) {
			PREFIX_ROUTES.put(prefix, handler);
		}
	}

	/** Starts the server once per JVM (HTTP, then the chat server); it stops at JVM exit. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		// Each domain registers its handlers here; add one line per new domain class.
		Accounts.register();
		Images.register();
		Version.register();
		Posters.register();
		Search.register();
		Messages.register();
		Comments.register();
		Social.register();
		Manager.register();
		Districts.register();
		Addresses.register();
		Orders.register();
		Pay.register();
		Coupons.register();
		Errands.register();

		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread t = new Thread(runnable, "backend-http");
				t.setDaemon(true);
				return t;
			}
		});
		// HttpServer's dispatcher threads inherit the daemon flag of the thread that starts them,
		// so they are started from a daemon thread and never keep the JVM alive.
		final Exception[] failure = new Exception[1];
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int port : PORTS) {
						HttpServer server = HttpServer.create(new InetSocketAddress(IP, port), 50);
						server.createContext("/", exchange -> dispatch(exchange));
						server.setExecutor(executor);
						server.start();
						SERVERS.add(server);
					}
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, "backend-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			stop();
			throw new IllegalStateException("replacement server: cannot listen on " + IP + " ports 80, 8080, 9200 ("
					+ failure[0] + ")", failure[0]);
		}
		started = true;
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		}, "backend-stop"));
		Chat.start();
		log("replacement server listening on " + IP + " ports 80, 8080, 9200; chat server "
				+ (Chat.available() ? "on port 5222" : "not running"));
	}

	/** Stops HTTP and the chat server (the shutdown hook calls it). */
	static synchronized void stop() {
		for (HttpServer server : SERVERS) {
			server.stop(0);
		}
		SERVERS.clear();
		if (executor != null) {
			executor.shutdownNow();
		}
		Chat.stop();
	}

	// ---------------------------------------------------------------- answers

	/** The loopj envelope {"respStatus":{"code":100}}. */
	public static JsonObject ok() {
		return fail(100);
	}

	/** The loopj envelope with another code; the app shows its own message for it. */
	public static JsonObject fail(int code) {
		JsonObject status = new JsonObject();
		status.addProperty("code", code);
		JsonObject o = new JsonObject();
		o.add("respStatus", status);
		return o;
	}

	/** The envelope plus "result":1, as most *.json writes want. */
	public static JsonObject okResult() {
		JsonObject o = ok();
		o.addProperty("result", 1);
		return o;
	}

	/** An object from name/value pairs: obj("a", 1, "b", null, "c", someJsonElement). */
	public static JsonObject obj(Object... nameValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			o.add(String.valueOf(nameValues[i]), json(nameValues[i + 1]));
		}
		return o;
	}

	/** Adds name/value pairs to an object and returns it. */
	public static JsonObject put(JsonObject o, Object... nameValues) {
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			o.add(String.valueOf(nameValues[i]), json(nameValues[i + 1]));
		}
		return o;
	}

	/** A value as JSON (null as JSON null). */
	public static JsonElement json(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		if (value instanceof String) {
			return new JsonPrimitive((String) value);
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		return GSON.toJsonTree(value);
	}

	/** A JSON member as a string, or null (JSON null and absent give null). */
	public static String str(JsonObject o, String name) {
		if (o == null || !o.has(name) || o.get(name).isJsonNull()) {
			return null;
		}
		JsonElement e = o.get(name);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A text as an int, or def. */
	public static int toInt(String text, int def) {
		if (text == null) {
			return def;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(text.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** Prints a line of the server's log (stdout). */
	public static void log(String line) {
		System.out.println("[backend] " + line);
	}

	// ---------------------------------------------------------------- transport

	private static void dispatch(HttpExchange exchange) {
		Req r = new Req();
		try {
			r.method = exchange.getRequestMethod();
			r.path = exchange.getRequestURI().getRawPath();
			r.host = exchange.getRequestHeaders().getFirst("Host");
			r.body = readAll(exchange.getRequestBody());
			parseForm(r, exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(r, type);
			} else if (r.body.length > 0) {
				parseForm(r, new String(r.body, "ISO-8859-1"));
			}
			if (r.params.containsKey("rsa") && !r.path.endsWith(".json")) {
				decryptParams(r, r.params.remove("rsa"));
			}
			Handler handler = find(r.path);
			Object answer;
			if (handler == null) {
				log("no handler for " + r.method + " " + r.host + r.path);
				answer = null;
			} else {
				synchronized (Store.class) {
					answer = handler.handle(r);
				}
			}
			if (LOG) {
				log(r.method + " " + r.host + r.path + " " + r.params + " -> " + shortText(answer));
			}
			send(exchange, answer);
		} catch (Throwable t) {
			log("error in " + r.method + " " + r.path + " " + r.params + ": " + t);
			t.printStackTrace(System.out);
			try {
				send(exchange, new Raw(500, "text/plain", utf8Bytes(String.valueOf(t))));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			exchange.close();
		}
	}

	private static Handler find(String path) {
		synchronized (ROUTES) {
			return findRoute(path);
		}
	}

	private static Handler findRoute(String path) {
		for (Map.Entry<String, Handler> e : PREFIX_ROUTES.entrySet()) {
			if (path.startsWith(e.getKey())) {
				return e.getValue();
			}
		}
		// the longest registered suffix of the path, tried segment by segment
		String p = path.startsWith("/") ? path.substring(1) : path;
		while (true) {
			Handler h = ROUTES.get(p);
			if (h != null) {
				return h;
			}
			int slash = p.indexOf('/');
			if (slash < 0) {
				return null;
			}
			p = p.substring(slash + 1);
		}
	}

	private static void send(HttpExchange exchange, Object answer) throws IOException {
		Raw raw;
		if (answer == null) {
			raw = new Raw(404, "text/plain", utf8Bytes("not found"));
		} else if (answer instanceof Raw) {
			raw = (Raw) answer;
		} else if (answer instanceof JsonElement) {
			raw = new Raw(200, "application/json;charset=UTF-8", utf8Bytes(asciiJson((JsonElement) answer)));
		} else {
			raw = new Raw(200, "application/json;charset=UTF-8", utf8Bytes(String.valueOf(answer)));
		}
		exchange.getResponseHeaders().set("Content-Type", raw.contentType);
		exchange.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(raw.bytes);
		out.close();
	}

	/**
	 * JSON text with every non-ASCII character escaped: HttpClientDS reads bodies in the platform
	 * charset, so the text must not depend on it.
	 */
	static String asciiJson(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			// "valid":0 makes the app ask for a new login; the server never means that
			if (o.has("valid") && o.get("valid").isJsonPrimitive() && "0".equals(o.get("valid").getAsString())) {
				o.remove("valid");
			}
		}
		String text = GSON.toJson(e);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private static void parseForm(Req r, String form) throws UnsupportedEncodingException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			r.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** Decrypts the "rsa" field (Base64 of RSA PKCS#1 v1.5 blocks of the params' JSON) into params. */
	private static void decryptParams(Req r, String rsa) throws Exception {
		String text = rsa.trim();
		byte[] data = text.indexOf('-') >= 0 || text.indexOf('_') >= 0
				? Base64.getUrlDecoder().decode(text.replaceAll("\\s", ""))
				: Base64.getMimeDecoder().decode(text);
		int block = (((RSAPrivateKey) PRIVATE_KEY).getModulus().bitLength() + 7) / 8;
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += block) {
			cipher.init(Cipher.DECRYPT_MODE, PRIVATE_KEY);
			plain.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
		}
		JsonElement e = JsonParser.parseString(utf8(plain.toByteArray()));
		if (!e.isJsonObject()) {
			return;
		}
		for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
			JsonElement v = m.getValue();
			if (v.isJsonNull()) {
				continue;
			}
			r.put(m.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
	}

	/** Splits a multipart/form-data body into parts; text parts without a file name also become params. */
	private static void parseMultipart(Req r, String contentType) throws Exception {
		String boundary = null;
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				boundary = piece.substring(9);
				if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] body = r.body;
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			// skip the line end after the delimiter
			while (start < body.length && (body[start] == '\r' || body[start] == '\n')) {
				start++;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headersEnd < 0) {
				break;
			}
			int next = indexOf(body, delimiter, headersEnd + 4);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			Part part = new Part();
			for (String line : new String(body, start, headersEnd - start, "UTF-8").split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim().toLowerCase();
				String value = line.substring(colon + 1).trim();
				if (name.equals("content-type")) {
					part.contentType = value;
				} else if (name.equals("content-disposition")) {
					part.name = headerParam(value, "name");
					part.filename = headerParam(value, "filename");
				}
			}
			part.bytes = new byte[Math.max(0, end - (headersEnd + 4))];
			System.arraycopy(body, headersEnd + 4, part.bytes, 0, part.bytes.length);
			if (part.name != null) {
				r.parts.put(part.name, part);
				if (part.filename == null) {
					r.put(part.name, part.text());
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String header, String name) {
		for (String piece : header.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(name + "=")) {
				String v = piece.substring(name.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static String utf8(byte[] bytes) {
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] utf8Bytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String shortText(Object answer) {
		if (answer instanceof Raw) {
			return ((Raw) answer).status + " " + ((Raw) answer).contentType + " " + ((Raw) answer).bytes.length + " bytes";
		}
		String text = String.valueOf(answer);
		return text.length() > 300 ? text.substring(0, 300) + "..." : text;
	}
}
