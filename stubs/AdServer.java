/*
 * Stand-in for the ad server (an ad service, not rebuilt here). It serves the ads listed in
 * stubs/ads.txt, their pages, a small file as the APK download, and records fee reports by
 * printing one line each. Run from the repository root: java stubs/AdServer.java [port] [ads file]
 * It listens on 127.0.0.1 only; the SDK finds it through server_url in sdk.properties.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class AdServer {

	static final String APK = "stand-in apk\n".repeat(400);
	static List<String[]> ads = new ArrayList<>();
	static String host;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		host = "127.0.0.1:" + port;
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/ads.txt"))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				ads.add(line.replace("{host}", host).split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ad", ex -> answer(ex, "application/json", adList("banner", ex)));
		server.createContext("/fullad", ex -> answer(ex, "application/json", adList("full", ex)));
		server.createContext("/page/", AdServer::page);
		server.createContext("/fee", ex -> {
			System.out.println("fee " + query(ex));
			answer(ex, "text/plain", "ok");
		});
		server.createContext("/app.apk", ex -> answer(ex, "application/vnd.android.package-archive", APK));
		server.start();
		System.out.println("ad server stand-in listening on http://" + host);
	}

	static String query(HttpExchange ex) {
		String q = ex.getRequestURI().getRawQuery();
		return q == null ? "" : URLDecoder.decode(q, StandardCharsets.UTF_8);
	}

	/** {"ads":[...]} with the ads of one kind; content is Base64 of its UTF-8 text */
	static String adList(String kind, HttpExchange ex) {
		System.out.println("request " + ex.getRequestURI().getPath() + " " + query(ex));
		StringBuilder sb = new StringBuilder("{\"ads\":[");
		for (String[] ad : ads) {
			if (!ad[0].equals(kind)) {
				continue;
			}
			if (sb.charAt(sb.length() - 1) == '}') {
				sb.append(',');
			}
			sb.append("{\"adid\":").append(ad[1]).append(",\"showtime\":").append(ad[2])
					.append(",\"turns\":").append(ad[3]).append(",\"type\":").append(ad[4])
					.append(",\"width\":").append(ad[5]).append(",\"height\":").append(ad[6])
					.append(",\"uri\":\"http://").append(host).append("/page/").append(ad[1])
					.append("\",\"title\":\"http://").append(host).append("/fee\",\"content\":\"")
					.append(Base64.getEncoder().encodeToString(ad[9].getBytes(StandardCharsets.UTF_8)))
					.append("\",\"landingurl\":\"").append(ad[10].equals("-") ? "" : ad[10]).append("\"}");
		}
		return sb.append("]}").toString();
	}

	/** an ad's page: one link, the in-page click signal that the SDK's WebViewClients catch */
	static void page(HttpExchange ex) throws java.io.IOException {
		String id = ex.getRequestURI().getPath().substring("/page/".length());
		for (String[] ad : ads) {
			if (ad[1].equals(id)) {
				answer(ex, "text/html", "<html><body><a href=\"http://127.0.0.1/action?adid=" + ad[8] + "&action="
						+ ad[7] + "&flag=" + ad[8] + "\">Ad " + id + ": " + ad[7] + " " + ad[9] + "</a></body></html>");
				return;
			}
		}
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}

	static void answer(HttpExchange ex, String type, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
