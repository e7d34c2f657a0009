/*
 * Stand-in for the servers the project's code talks to (which can't be had here): one small HTTP server on 127.0.0.1.
 * Each server's handlers register their paths here (LinkAccountService: the one-click login plug-in's server;
 * BrasariaService: the SDK's backend);
 * "/" itself answers 200, as the plug-in's connectivity probe expects.
 * Run: java standin.StandInServer [port [app_key...]]   (default 18080; the plug-in's server knows the app keys given)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

	public static final int DEFAULT_PORT = 18080;

	private static final Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();
	private static HttpServer server;

	/** Adds a handler for a path (and the paths below it); also to a server that already runs. */
	public static synchronized void register(String path, HttpHandler handler) {
		handlers.put(path, handler);
		if (server != null) {
			server.createContext(path, handler);
		}
	}

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the port; a running server is kept. */
	public static synchronized int start(int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					boolean root = "/".equals(exchange.getRequestURI().getPath());
					reply(exchange, root ? 200 : 404, root ? "{}" : "{\"msg\":\"no such path\"}");
				}
			});
			for (Map.Entry<String, HttpHandler> e : handlers.entrySet()) {
				server.createContext(e.getKey(), e.getValue());
			}
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port" of the running server. */
	public static synchronized String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The request's body as text. */
	public static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** The query's (or a form body's) key=value pairs. */
	public static Map<String, String> query(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	public static void reply(HttpExchange exchange, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		LinkAccountService.register();
		BrasariaService.register();
		for (int i = 1; i < args.length; i++) {
			LinkAccountService.addApp(args[i], true);
		}
		start(port);
		System.out.println("stand-in server on " + url());
	}
}
