/*
 * Stand-in for the SDK's ad server (an ad service: not rebuilt, only answered here).
 * It runs on this machine (127.0.0.1) and speaks AppControler's protocol: a GET with the mode m,
 * media_pn, gid, the caller's params and tag, answered by one XML document in ResultParser's
 * tags. List modes (pr ha gm sr vp mv bb) get the apps of its ad data that list that mode; gid
 * gets a new GID; cpi, pv and logoff are kept. Each request is kept and printed.
 *
 * Ad data: tab-separated text; the first line names the columns, "modes" (comma-separated) and
 * then the tags of an app (app_id, app_name, ...); each further line is one app.
 *
 * Run alone: java appcstub.AppCServer stubs/appc-ads.tsv 18080
 */
package appcstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppCServer implements HttpHandler {

	private final HttpServer server;
	private final String[] columns;
	private final List<String[]> apps = new ArrayList<String[]>();
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private int lastGid;

	/** Serves the ad data on 127.0.0.1:port (0: any free port). */
	public AppCServer(String adData, int port) throws IOException {
		String[] lines = adData.split("\r?\n");
		columns = lines[0].split("\t", -1);
		for (int i = 1; i < lines.length; i++) {
			if (!lines[i].trim().isEmpty()) {
				apps.add(lines[i].split("\t", -1));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/appc", this);
		server.start();
	}

	/** The value for the app's appc_server_url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/appc";
	}

	/** Each request so far, as its query parameters. */
	public List<Map<String, String>> requests() {
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		requests.add(query);
		System.out.println("appc server: " + query);

		String mode = query.get("m");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n<status>ok</status>\n");
		if ("gid".equals(mode)) {
			synchronized (this) {
				xml.append("<gid>").append(String.format("G%08d", ++lastGid)).append("</gid>\n");
			}
		}
		for (String[] app : apps) {
			if (mode != null && Arrays.asList(app[0].split(",")).contains(mode)) {
				xml.append("<app>\n");
				for (int c = 1; c < columns.length && c < app.length; c++) {
					if (!app[c].isEmpty()) {
						xml.append('<').append(columns[c]).append('>').append(escape(app[c]))
								.append("</").append(columns[c]).append(">\n");
					}
				}
				xml.append("</app>\n");
			}
		}
		byte[] body = xml.append("</result>\n").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		String data = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		AppCServer server = new AppCServer(data, Integer.parseInt(args[1]));
		System.out.println("appc server on " + server.url());
	}
}
