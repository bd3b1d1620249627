/*
 * Stand-in for the app's backend (http://radio-api.example): a small HTTP server on this machine that
 * answers /API/index.aspx?Method=X (see Api), serves /File/<name> and simple /Wap/ pages. The app
 * reaches it through the JVM's http.proxyHost/http.proxyPort settings (useAsProxy).
 *
 * Run:   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.fenbevel.stubserver.StubServer [-Dstubserver.port=8089]
 *        (-Dexec.args would also reach the pom's aapt execution; use the property for the port)
 * Tests: int port = StubServer.start(0); StubServer.useAsProxy(port); ... StubServer.reset();
 */
package com.fenbevel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a loopback HTTP server whose static state (server, pool, api) start() creates once and
 * stop() clears, with every request going through handle(). For paths starting with /api/,
 * handle() gathers params from the query string plus a urlencoded or multipart body, along with
 * any file uploads. It picks the Method parameter case-insensitively and calls Api.call while
 * holding the Api instance's lock, then replies with plain text when the result is a String and
 * with Gson JSON otherwise. Paths containing /file/ serve api.file bytes, with a content type
 * taken from the extension and support for one byte range; /wap/ paths render an HTML page from
 * the "pages" table; anything else gets 404. An exception is printed and then answered with status
 * 200 and a JSON body whose code is "500", and the finally block closes the exchange. smsOutbox(),
 * edit() and reset() work on the same Api that start() builds.
 */
public final class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static HttpServer server;
	private static ExecutorService pool;
	private static Api api;
	private static boolean verbose;

	private StubServer() {
	}

	/** Starts the server on 127.0.0.1 (port 0 = any free port) and returns the bound port; a running server is kept. */
	public static synchronized int start(int port) throws IOException {
		if (server != null)
			return server.getAddress().getPort();
		api = new Api(dataDir());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StubServer::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StubServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** Puts the state back to the seed data (uploads, accounts, posts, likes and the SMS outbox are dropped). */
	public static synchronized void reset() throws IOException {
		if (api != null)
			api.reset();
	}

	/** Routes this JVM's plain-HTTP requests (http://radio-api.example/...) through the server. */
	public static void useAsProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** The SMS the server was asked to send (SendMsg): objects with phone, context and time. */
	public static List<JsonObject> smsOutbox() {
		synchronized (api) {
			return new ArrayList<>(api.outbox);
		}
	}

	/** Changes the held state (seed.json's tables, e.g. "version") between requests; reset() undoes it. */
	public static void edit(Consumer<JsonObject> change) {
		synchronized (api) {
			change.accept(api.db);
		}
	}

	public static void main(String[] args) throws Exception {
		verbose = true;
		int port = start(args.length > 0 ? Integer.parseInt(args[0].trim()) : Integer.getInteger("stubserver.port", 8089));
		System.out.println("StubServer listening on 127.0.0.1:" + port + " (use it as the HTTP proxy for http://radio-api.example)");
		Thread.currentThread().join();
	}

	/** stubs/server/data: -Dstubserver.data, else from the working directory, else beside target/test-classes. */
	private static File dataDir() throws IOException {
		List<File> tries = new ArrayList<>();
		if (System.getProperty("stubserver.data") != null)
			tries.add(new File(System.getProperty("stubserver.data")));
		tries.add(new File("stubs/server/data"));
		try {
			File f = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			tries.add(new File(f.getParentFile().getParentFile(), "stubs/server/data"));
		} catch (Exception e) {
		}
		for (File f : tries)
			if (new File(f, "seed.json").isFile())
				return f;
		throw new IOException("stubs/server/data/seed.json not found; set -Dstubserver.data");
	}

	// ---- HTTP ----

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), lowerPath = path == null ? "" : path.toLowerCase();
			if (verbose)
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			if (lowerPath.startsWith("/api/")) {
				Map<String, String> params = new HashMap<>();
				List<Api.Upload> uploads = new ArrayList<>();
				form(ex.getRequestURI().getRawQuery(), params);
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (type.toLowerCase().contains("multipart/form-data"))
					multipart(body, boundary(type), params, uploads);
				else if (body.length > 0)
					form(new String(body, StandardCharsets.UTF_8), params);
				String method = "";
				for (Map.Entry<String, String> e : params.entrySet())
					if (e.getKey().equalsIgnoreCase("Method"))
						method = e.getValue().trim();
				String reply;
				boolean plain;
				synchronized (api) {
					Object r = api.call(method, params, uploads);
					plain = r instanceof String;
					reply = plain ? (String) r : GSON.toJson(r);
				}
				send(ex, 200, plain ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
						reply.getBytes(StandardCharsets.UTF_8));
			} else if (lowerPath.contains("/file/")) {
				file(ex, path.substring(lowerPath.lastIndexOf("/file/") + 6));
			} else if (lowerPath.startsWith("/wap/")) {
				wap(ex, lowerPath.substring(lowerPath.lastIndexOf('/') + 1));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8", "{\"code\":\"500\",\"msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Sends a body with an exact Content-Length (never chunked); HEAD gets the headers only. */
	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD") || body.length == 0) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private static void file(HttpExchange ex, String name) throws IOException {
		byte[] data = name.isEmpty() ? null : api.file(name);
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", "file not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = name.toLowerCase(), type = n.endsWith(".png") ? "image/png"
				: n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".wav") ? "audio/wav"
				: n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".amr") ? "audio/amr"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty()) && data.length > 0) {
			int from, to = data.length - 1;
			if (m.group(1).isEmpty())
				from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
			else {
				from = Integer.parseInt(m.group(1));
				if (!m.group(2).isEmpty())
					to = Math.min(to, Integer.parseInt(m.group(2)));
			}
			if (from <= to) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
				return;
			}
		}
		send(ex, 200, type, data);
	}

	/** Any page under /Wap/ (the vote page, service links): a plain HTML page from seed.json's "pages". */
	private static void wap(HttpExchange ex, String page) throws IOException {
		Map<String, String> q = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), q);
		String title = page, text = "";
		synchronized (api) {
			JsonObject pages = api.db.getAsJsonObject("pages");
			if (pages != null && pages.has(page)) {
				title = pages.getAsJsonArray(page).get(0).getAsString();
				text = pages.getAsJsonArray(page).get(1).getAsString();
			}
		}
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
				.append("</title></head><body><h3>").append(esc(title)).append("</h3><p>").append(esc(text)).append("</p>");
		for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet())
			b.append("<p>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</p>");
		send(ex, 200, "text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** application/x-www-form-urlencoded (also the query string). */
	private static void form(String s, Map<String, String> into) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = dec(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : dec(pair.substring(i + 1));
			if (!k.isEmpty())
				into.put(k, v);
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : "";
	}

	private static String attr(String headers, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(headers);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
	}

	/** multipart/form-data: text parts become params (UTF-8), parts with a filename become uploads. */
	private static void multipart(byte[] b, String boundary, Map<String, String> params, List<Api.Upload> uploads) {
		if (boundary.isEmpty())
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, delim, 0);
		while (i >= 0) {
			int s = i + delim.length;
			if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-')
				break;
			while (s < b.length && (b[s] == '\r' || b[s] == '\n'))
				s++;
			int headersEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
			if (headersEnd < 0)
				break;
			String headers = new String(b, s, headersEnd - s, StandardCharsets.UTF_8);
			int next = indexOf(b, delim, headersEnd + 4);
			if (next < 0)
				break;
			int end = next >= 2 && b[next - 2] == '\r' && b[next - 1] == '\n' ? next - 2 : next;
			byte[] data = Arrays.copyOfRange(b, headersEnd + 4, Math.max(headersEnd + 4, end));
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			name = name == null ? "" : name;
			if (filename != null) {
				if (data.length > 0 || !filename.isEmpty())
					uploads.add(new Api.Upload(name, filename, data));
			} else if (!name.isEmpty())
				params.put(name, new String(data, StandardCharsets.UTF_8));
			i = next;
		}
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
