/*
 * Stand-in for the SDK maker's web service, which cannot be reached here. It serves the paths the
 * SDK names on 127.0.0.1 from a data folder: the release it holds, the messages it holds, and
 * what it receives, stored under that folder for a test to read back. Answers take the XML shape
 * ResultHandler parses. Run it with: main(dataFolder, port).
 */
package stubs;

import com.calnera.api.download.UrlResolver;
import com.calnera.api.util.DefaultUrlResolver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Data folder layout: release/release.properties (ver, versionName, package, title, force, notes,
 * file) beside the APK it names; messages/*.properties, one message each (version, starttime,
 * overtime, forceover, title, body, withdrawn, and for an intent category, mine_type, action, uri,
 * data.NAME); received/requests.log, one line a request; feedback/, receive_file/, rev_event/,
 * device/, rev_usedata/ hold what was posted, one numbered file a post.
 */
public class SdkServer {
	private final File data;
	private final HttpServer server;

	public SdkServer(File dataFolder) throws IOException {
		this(dataFolder, 0);
	}

	public SdkServer(File dataFolder, int port) throws IOException {
		data = dataFolder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		SdkServer server = new SdkServer(new File(args[0]), Integer.parseInt(args[1]));
		server.start();
		System.out.println("serving " + args[0] + " at " + server.baseUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Points requests at this server: scheme, host and port are replaced, then the default
	 * resolver signs the url as it would for the maker's hosts.
	 */
	public UrlResolver resolver() {
		return (context, url, priority, locale) -> {
			URI uri = URI.create(url);
			String local = baseUrl() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			return new DefaultUrlResolver().resolveUrl(context, local, priority, locale);
		};
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		try {
			switch (path) {
			case "/libs/apps/check_version":
				reply(exchange, checkVersion(query.get("latestver")));
				return;
			case "/libs/apps/msg":
				reply(exchange, messages(query.get("timecode")));
				return;
			case "/libs/apps/feedback":
				reply(exchange, storeFields(body, "feedback", null));
				return;
			case "/libs/logger/device":
				reply(exchange, storeFields(body, "device", "hardware"));
				return;
			case "/libs/logger/rev_usedata":
				reply(exchange, storeFields(body, "rev_usedata", "usedata"));
				return;
			case "/libs/logger/receive_file":
			case "/libs/logger/rev_event":
				reply(exchange, storeUpload(exchange, body, path.substring(path.lastIndexOf('/') + 1)));
				return;
			default:
				serveFile(exchange, path);
			}
		} catch (IOException e) {
			reply(exchange, error(500, "could not serve: " + e.getMessage()));
		}
	}

	private String checkVersion(String latest) throws IOException {
		int have;
		try {
			have = Integer.parseInt(latest);
		} catch (NumberFormatException e) {
			return error(400, "latestver is not a number: " + latest);
		}
		File props = new File(data, "release/release.properties");
		if (!props.isFile()) {
			return error(404, "no release is held");
		}
		Properties release = load(props);
		if (Integer.parseInt(release.getProperty("ver")) <= have) {
			return ok("<msg>version " + have + " is up to date</msg>");
		}
		File apk = new File(props.getParentFile(), release.getProperty("file"));
		byte[] bytes = Files.readAllBytes(apk.toPath());
		StringBuilder sb = new StringBuilder("<update");
		for (String name : new String[] { "ver", "versionName", "package", "title", "force" }) {
			attr(sb, name, release.getProperty(name, ""));
		}
		attr(sb, "uri", baseUrl() + "/release/" + apk.getName());
		attr(sb, "size", String.valueOf(bytes.length));
		attr(sb, "sizeString", bytes.length < 1024 ? bytes.length + " B" : String.format("%.1f KB", bytes.length / 1024.0));
		attr(sb, "md5", md5(bytes));
		attr(sb, "timestamp", String.valueOf(apk.lastModified() / 1000));
		sb.append('>').append(escape(release.getProperty("notes", ""))).append("</update>");
		return ok(sb.toString());
	}

	private String messages(String timecode) throws IOException {
		long since = timecode == null ? 0 : Long.parseLong(timecode);
		File[] files = new File(data, "messages").listFiles((dir, name) -> name.endsWith(".properties"));
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		long newest = since;
		List<String> illegal = new ArrayList<String>();
		StringBuilder msgs = new StringBuilder();
		for (File file : files) {
			Properties msg = load(file);
			long version = Long.parseLong(msg.getProperty("version"));
			if (version <= since) {
				continue;
			}
			newest = Math.max(newest, version);
			String id = file.getName().substring(0, file.getName().length() - ".properties".length());
			if (Boolean.parseBoolean(msg.getProperty("withdrawn"))) {
				illegal.add(id);
				continue;
			}
			msgs.append("<msg");
			attr(msgs, "id", id);
			attr(msgs, "starttime", msg.getProperty("starttime", ""));
			attr(msgs, "overtime", msg.getProperty("overtime", ""));
			attr(msgs, "forceover", msg.getProperty("forceover", "0"));
			msgs.append("><content");
			attr(msgs, "title", msg.getProperty("title", ""));
			msgs.append('>').append(escape(msg.getProperty("body", ""))).append("</content>");
			if (msg.getProperty("action") != null) {
				msgs.append("<intent");
				for (String name : new String[] { "category", "mine_type", "action", "uri" }) {
					attr(msgs, name, msg.getProperty(name, ""));
				}
				msgs.append('>');
				for (String key : new java.util.TreeSet<String>(msg.stringPropertyNames())) {
					if (key.startsWith("data.")) {
						msgs.append("<data");
						attr(msgs, "name", key.substring("data.".length()));
						msgs.append('>').append(escape(msg.getProperty(key))).append("</data>");
					}
				}
				msgs.append("</intent>");
			}
			msgs.append("</msg>");
		}
		StringBuilder version = new StringBuilder("<version");
		attr(version, "ver_sync", String.valueOf(newest));
		attr(version, "illegal", String.join(",", illegal));
		return ok(version.append("/>").append(msgs).toString());
	}

	/**
	 * Stores the form fields of a POST as properties; with a field named, that field must be
	 * there. The device answer carries the time of storing as upt.
	 */
	private String storeFields(byte[] body, String folder, String needed) throws IOException {
		Map<String, String> fields = parseForm(new String(body, StandardCharsets.UTF_8));
		if (fields.isEmpty() || (needed != null && !fields.containsKey(needed))) {
			return error(400, "no " + (needed == null ? "fields" : needed) + " received");
		}
		Properties props = new Properties();
		props.putAll(fields);
		File file = next(folder, ".properties");
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
		if ("device".equals(folder)) {
			return ok("<msg upt=\"" + file.lastModified() + "\"/>");
		}
		return ok("");
	}

	private String storeUpload(HttpExchange exchange, byte[] body, String folder) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] file = type == null || !type.contains("boundary=") ? null
				: filePart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
		if (file == null) {
			return error(400, "no file part received");
		}
		try (OutputStream out = new FileOutputStream(next(folder, ".zip"))) {
			out.write(file);
		}
		return ok("");
	}

	/** The bytes of the multipart part named "file", or null. */
	private static byte[] filePart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"file\"")) {
				continue;
			}
			String content = part.substring(headersEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			return content.getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	private void serveFile(HttpExchange exchange, String path) throws IOException {
		File file = new File(data, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(data.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody(); InputStream in = new FileInputStream(file)) {
			in.transferTo(out);
		}
	}

	private File next(String folder, String suffix) throws IOException {
		File dir = new File(data, folder);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot store into " + dir);
		}
		synchronized (this) {
			File file = new File(dir, (dir.list().length + 1) + suffix);
			if (!file.createNewFile()) {
				throw new IOException("cannot store " + file);
			}
			return file;
		}
	}

	private synchronized void log(String line) throws IOException {
		File dir = new File(data, "received");
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, "requests.log"), true)) {
			out.write(line + "\n");
		}
	}

	private static void reply(HttpExchange exchange, String xml) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String ok(String children) {
		return "<result status=\"true\">" + children + "</result>";
	}

	private static String error(int code, String message) {
		return "<result status=\"false\"><msg code=\"" + code + "\">" + escape(message) + "</msg></result>";
	}

	private static void attr(StringBuilder sb, String name, String value) {
		sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return fields;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	private static Properties load(File file) throws IOException {
		Properties props = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			props.load(in);
		}
		return props;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
