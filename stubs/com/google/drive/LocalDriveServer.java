package com.google.drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/* Stand-in for the Google Drive server (it can't be had): a small HTTP server on loopback answering the Drive v2
 * requests DriveHelper makes, keeping each file in a folder as ID (content) and ID.json (metadata).
 *   GET  drive/v2/files?q=...                 search (title =, mimeType =, 'ID' in parents, trashed = false)
 *   POST drive/v2/files                       create (a folder)
 *   POST upload/drive/v2/files?uploadType=resumable, PUT upload/drive/v2/files/ID?uploadType=resumable
 *                                             start an upload (new file / new content), then PUT the bytes
 *   GET  drive/v2/files/ID?alt=media          download (the file's downloadUrl)
 *   POST drive/v2/files/ID/permissions        add a permission
 *   GET  uc?id=ID&export=download             public download (webContentLink) of a file shared with "anyone"
 * Requests under drive/ and upload/ need an "Authorization: Bearer" header.
 * Start: new LocalDriveServer(folder, 0) (or main: FOLDER [PORT]); point the app's preference drive_root_url
 * at getRootUrl(). */
public final class LocalDriveServer implements HttpHandler {
	private static final Pattern CLAUSE = Pattern.compile("(\\w+) = '([^']*)'|'([^']*)' in parents|trashed = (\\w+)");
	private final File folder;
	private final HttpServer server;
	private final Map<String, JSONObject> uploads = new HashMap<String, JSONObject>();

	public LocalDriveServer(File folder, int port) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getRootUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		LocalDriveServer server = new LocalDriveServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Drive root URL: " + server.getRootUrl());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
			if (path.equals("/uc")) {
				JSONObject meta = read(query.get("id"));
				if (meta == null || !meta.optJSONArray("permissions").toString().contains("\"anyone\"")) {
					send(exchange, 404, error(404, "File not found"));
				} else {
					sendFile(exchange, new File(folder, meta.getString("id")));
				}
				return;
			}
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// Any non-empty Bearer token passes, whereas Drive rejects tokens that are not valid.
			if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
				send(exchange, 401, error(401, "Login Required"));
				return;
			}
			Matcher file = Pattern.compile("/(upload/)?drive/v2/files(?:/([^/]+))?(/permissions)?").matcher(path);
			if (!file.matches()) {
				send(exchange, 404, error(404, "Not Found"));
				return;
			}
			String id = file.group(2);
			JSONObject meta = id == null ? null : read(id);
			if (id != null && meta == null) {
				send(exchange, 404, error(404, "File not found: " + id));
			} else if (file.group(1) != null && query.containsKey("upload_id")) {
				upload(exchange, query.get("upload_id"), base);
			} else if (file.group(1) != null) {
				JSONObject body = new JSONObject(body(exchange));
				if (meta == null) {
					meta = create(body);
				} else {
					// New content for an existing file takes only title and mimeType from the
					// body, for any request method, and the change is written only when the upload
					// completes; Drive also applies other metadata fields.
					meta.put("title", body.optString("title", meta.getString("title")));
					meta.put("mimeType", body.optString("mimeType", meta.getString("mimeType")));
				}
				String uploadId = UUID.randomUUID().toString();
				synchronized (uploads) {
					uploads.put(uploadId, meta);
				}
				exchange.getResponseHeaders().set("Location", base + path.substring(1) + "?uploadType=resumable&upload_id=" + uploadId);
				send(exchange, 200, "");
			} else if (file.group(3) != null) {
				JSONObject permission = new JSONObject(body(exchange));
				permission.put("id", permission.optString("type"));
				meta.getJSONArray("permissions").put(permission);
				write(meta);
				send(exchange, 200, permission.toString());
			} else if (id != null && method.equals("GET") && "media".equals(query.get("alt"))) {
				sendFile(exchange, new File(folder, id));
			} else if (id == null && method.equals("POST")) {
				meta = create(new JSONObject(body(exchange)));
				write(meta);
				send(exchange, 200, resource(meta, base).toString());
			} else if (id == null && method.equals("GET")) {
				// All matches come back in one list without a nextPageToken, whereas Drive returns
				// long results in pages.
				JSONArray items = new JSONArray();
				String[] names = folder.list();
				for (String name : names == null ? new String[0] : names) {
					if (name.endsWith(".json")) {
						JSONObject item = read(name.substring(0, name.length() - 5));
						if (matches(item, String.valueOf(query.get("q")))) {
							items.put(resource(item, base));
						}
					}
				}
				send(exchange, 200, new JSONObject().put("kind", "drive#fileList").put("items", items).toString());
			} else {
				// Any other request, such as DELETE or a GET of one file's metadata without
				// alt=media, gets 404 here, though Drive serves both.
				send(exchange, 404, error(404, "Not Found"));
			}
		} catch (JSONException e) {
			send(exchange, 400, error(400, "Bad request: " + e.getMessage()));
		}
	}

	/* Takes the bytes of a started upload ("Content-Range: bytes FIRST-LAST/TOTAL"); 308 until all are in */
	private void upload(HttpExchange exchange, String uploadId, String base) throws IOException, JSONException {
		JSONObject meta;
		synchronized (uploads) {
			meta = uploads.get(uploadId);
		}
		if (meta == null) {
			send(exchange, 404, error(404, "Upload not found"));
			return;
		}
		Matcher range = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
		byte[] bytes = body(exchange).getBytes("ISO-8859-1");
		long first = range.matches() && range.group(1) != null ? Long.parseLong(range.group(1)) : 0;
		long total = range.matches() ? Long.parseLong(range.group(3)) : bytes.length;
		File content = new File(folder, meta.getString("id") + ".part");
		RandomAccessFile out = new RandomAccessFile(content, "rw");
		try {
			out.seek(first);
			out.write(bytes);
		} finally {
			out.close();
		}
		if (first + bytes.length < total) {
			exchange.getResponseHeaders().set("Range", "bytes=0-" + (first + bytes.length - 1));
			send(exchange, 308, "");
			return;
		}
		File target = new File(folder, meta.getString("id"));
		target.delete();
		content.renameTo(target);
		meta.put("fileSize", String.valueOf(target.length()));
		write(meta);
		synchronized (uploads) {
			uploads.remove(uploadId);
		}
		send(exchange, 200, resource(meta, base).toString());
	}

	private JSONObject create(JSONObject body) throws JSONException {
		JSONObject meta = new JSONObject();
		meta.put("id", UUID.randomUUID().toString().replace("-", ""));
		meta.put("title", body.optString("title", "Untitled"));
		meta.put("mimeType", body.optString("mimeType", "application/octet-stream"));
		meta.put("parents", body.has("parents") ? body.getJSONArray("parents") : new JSONArray());
		meta.put("permissions", new JSONArray());
		return meta;
	}

	/* Whether the file's metadata fits every clause of the search */
	private static boolean matches(JSONObject item, String q) throws JSONException {
		// Every recognised clause must hold even where the query joins them with or, and any other
		// clause is skipped, while Drive honours or and its other operators; trashed = true
		// matches nothing, since nothing is ever trashed here.
		Matcher clause = CLAUSE.matcher(q);
		while (clause.find()) {
			if (clause.group(1) != null && !clause.group(2).equals(item.optString(clause.group(1)))) {
				return false;
			}
			if (clause.group(3) != null && !item.getJSONArray("parents").toString().contains("\"" + clause.group(3) + "\"")) {
				return false;
			}
			if (clause.group(4) != null && !clause.group(4).equals("false")) {
				return false;
			}
		}
		return true;
	}

	/* The file resource as Drive returns it, with its links on this server */
	private static JSONObject resource(JSONObject meta, String base) throws JSONException {
		JSONObject file = new JSONObject(meta.toString());
		file.remove("permissions");
		// Only the stored fields and the two links are returned, without Drive fields such as
		// modifiedDate or md5Checksum.
		file.put("kind", "drive#file");
		if (!meta.getString("mimeType").equals("application/vnd.google-apps.folder")) {
			file.put("downloadUrl", base + "drive/v2/files/" + meta.getString("id") + "?alt=media");
			file.put("webContentLink", base + "uc?id=" + meta.getString("id") + "&export=download");
		}
		return file;
	}

	private JSONObject read(String id) throws IOException, JSONException {
		File file = new File(folder, id + ".json");
		if (id == null || id.contains("/") || !file.isFile()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			return new JSONObject(new String(readAll(in), "UTF-8"));
		} finally {
			in.close();
		}
	}

	private void write(JSONObject meta) throws IOException, JSONException {
		OutputStream out = new FileOutputStream(new File(folder, meta.getString("id") + ".json"));
		try {
			out.write(meta.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	/* Request body (gzip undone) as ISO-8859-1 text, byte for byte */
	private static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		return new String(readAll(in), "ISO-8859-1");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String error(int code, String message) {
		// Drive's error body also holds an errors array; only code and message are sent here.
		return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message.replace("\"", "'") + "\"}}";
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes("UTF-8");
		if (bytes.length > 0) {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, error(404, "File not found"));
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
		InputStream in = new FileInputStream(file);
		try {
			exchange.getResponseBody().write(readAll(in));
		} finally {
			in.close();
			exchange.close();
		}
	}
}
