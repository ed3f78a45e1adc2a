package com.dropbox.client2;

import android.os.Environment;

import com.dropbox.client2.a.a_2;
import com.dropbox.client2.a.c;
import com.dropbox.client2.a.h;
import com.dropbox.client2.a.j;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/* Stand-in for the Dropbox SDK's DropboxAPI (Dropbox itself can't be had). The "remote" files live in a local
 * folder: system property dropbox.folder, by default Dropbox/ in external storage. Every call fails with j
 * (DropboxUnlinkedException) while the session is unlinked. Shared files are served to their links by a small
 * HTTP server on loopback, started on the first share. Members only called by short names keep them:
 * a(path) metadata, a(path, out) getFile, a(path, in, length, listener) putFileOverwriteRequest,
 * b(path) createFolder, c(path) share. */
public class DropboxAPI<SESS_T extends com.dropbox.client2.c.m> {
	private static final Map<String, File> links = new HashMap<String, File>();
	private static ServerSocket linkServer;
	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	private File remote(String path) throws j {
		if (!session.isLinked()) {
			throw new j("Dropbox session not linked");
		}
		String folder = new File(Environment.getExternalStorageDirectory(), "Dropbox").getPath();
		return new File(System.getProperty("dropbox.folder", folder), path);
	}

	public f a(String path) throws a_2 {
		File file = remote(path);
		if (!file.exists()) {
			throw new h(404, "Path '" + path + "' not found");
		}
		return entry(file);
	}

	public void a(String path, OutputStream out) throws a_2 {
		File file = remote(path);
		if (!file.isFile()) {
			throw new h(404, "File not found");
		}
		try {
			copy(new FileInputStream(file), out, file.length(), null);
		} catch (IOException e) {
			throw new c(e.toString());
		}
	}

	public i a(String path, InputStream in, long length, ProgressListener listener) throws a_2 {
		return new i(remote(path), in, length, listener);
	}

	public void b(String path) throws a_2 {
		remote(path).mkdirs();
	}

	public DropboxLink c(String path) throws a_2 {
		File file = remote(path);
		if (!file.isFile()) {
			throw new h(404, "Path '" + path + "' not found");
		}
		String link = (path.startsWith("/") ? "" : "/") + path;
		try {
			synchronized (links) {
				links.put(link, file);
				if (linkServer == null) {
					linkServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
					Thread thread = new Thread(new Runnable() {
						public void run() {
							serveLinks();
						}
					}, "dropbox-links");
					thread.setDaemon(true);
					thread.start();
				}
			}
			return new DropboxLink("http://" + linkServer.getInetAddress().getHostAddress() + ":"
					+ linkServer.getLocalPort() + link);
		} catch (IOException e) {
			throw new c(e.toString());
		}
	}

	/* Accepts the connections to shared files, each answered on its own thread (a client may hold one idle) */
	private static void serveLinks() {
		while (true) {
			try {
				final Socket socket = linkServer.accept();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serveLink(socket);
					}
				}, "dropbox-link");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/* Answers a GET request for a shared file (HTTP/1.0, one request a connection) */
	private static void serveLink(Socket socket) {
		try {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
				String[] request = String.valueOf(reader.readLine()).split(" ");
				for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
				}
				File file;
				synchronized (links) {
					file = request.length > 1 ? links.get(request[1]) : null;
				}
				OutputStream out = socket.getOutputStream();
				if (file == null || !file.isFile()) {
					out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
				} else {
					out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
							+ file.length() + "\r\n\r\n").getBytes("US-ASCII"));
					copy(new FileInputStream(file), out, file.length(), null);
				}
			} finally {
				socket.close();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	static f entry(File file) {
		f entry = new f();
		entry.d = file.isDirectory();
		entry.e = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZZZ", Locale.US).format(new Date(file.lastModified()));
		return entry;
	}

	static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
				done += n;
				if (listener != null) {
					listener.onProgress(done, total);
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/* The Dropbox SDK's DropboxLink: a is the link's URL */
	public static final class DropboxLink {
		public final String a;

		DropboxLink(String url) {
			a = url;
		}
	}
}
