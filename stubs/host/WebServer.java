// Stand-in for the image search service and the help and version site: a small HTTP server on
// 127.0.0.1 that serves one folder. GET /ajax/services/search/images?q=..&rsz=..&start=.. answers
// {"responseData":{"results":[{"url":..,"tbUrl":..},..]}} with the folder's image files, those
// whose names hold more of the query's words first, rsz of them from start, with URLs back to
// itself; any other path is that file of the folder. It sets http.proxyHost and http.proxyPort,
// so the app's own URLs reach it. It reads requests off a plain socket, since the app's search
// URL holds a raw '|' that the JDK's com.sun.net.httpserver answers with 400.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServer implements Runnable {
	// The search text of each search, in the order they came.
	public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
	private final File folder;
	private final ServerSocket socket;

	public WebServer(File folder) throws IOException {
		this.folder = folder;
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		Thread thread = new Thread(this, "web stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() throws IOException {
		socket.close();
	}

	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				answer(client);
			} catch (Exception e) {
				// a broken request ends that connection only
			}
		}
	}

	private void answer(Socket client) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String target = in.readLine().split(" ")[1];
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
		}
		if (target.startsWith("http://")) {
			target = target.substring(target.indexOf('/', 7));
		}
		String[] parts = target.split("\\?", 2);
		Map<String, String> params = new HashMap<String, String>();
		for (String param : parts.length > 1 ? parts[1].split("&") : new String[0]) {
			String[] pair = param.split("=", 2);
			params.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		String path = URLDecoder.decode(parts[0], "UTF-8");
		File file = new File(folder, path);
		byte[] body = null;
		if (path.equals("/ajax/services/search/images")) {
			body = search(params.get("q"), Integer.parseInt(params.getOrDefault("rsz", "4")),
					Integer.parseInt(params.getOrDefault("start", "0"))).getBytes(StandardCharsets.UTF_8);
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		OutputStream out = client.getOutputStream();
		out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
				+ (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		if (body != null) {
			out.write(body);
		}
		out.flush();
	}

	private String search(String query, int rsz, int start) throws Exception {
		queries.add(query);
		final String[] words = query.toLowerCase().split("\\s+");
		List<String> names = new ArrayList<String>();
		for (String name : folder.list()) {
			if (name.toLowerCase().matches(".*\\.(jpe?g|png)")) {
				names.add(name);
			}
		}
		Collections.sort(names);
		names.sort((a, b) -> hits(b, words) - hits(a, words));
		JSONArray results = new JSONArray();
		for (int i = start; i < Math.min(start + rsz, names.size()); i++) {
			String url = "http://127.0.0.1:" + socket.getLocalPort() + "/" + names.get(i);
			results.put(new JSONObject().put("url", url).put("tbUrl", url));
		}
		return new JSONObject().put("responseData", new JSONObject().put("results", results)).toString();
	}

	private static int hits(String name, String[] words) {
		int hits = 0;
		for (String word : words) {
			if (!word.isEmpty() && name.toLowerCase().contains(word)) {
				hits++;
			}
		}
		return hits;
	}
}
