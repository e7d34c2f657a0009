/*
 * Part of the servers' stand-in: the push server (palm.platform.push.androidPollData at brasaria.cfg's initPushUrl) and
 * the game's download server. A poll is answered with every message queued for the polling device (the udid its
 * netSourceInfo carries); the SDK itself shows each pushId once. publish() puts a newer game package under /download/ and
 * offers it through BrasariaService's sdkUpgrade answer.
 * BrasariaService.register() calls register() here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService {

	/** udid -> messages {pushId, title, content, command, commandContent} */
	private static final Map<String, JSONArray> messages = new ConcurrentHashMap<String, JSONArray>();
	/** file name -> content, under /download/ */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	public static void register() {
		messages.clear();
		files.clear();
		BrasariaService.on("palm.platform.push.androidPollData", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject request) throws Exception {
				String udid = request.getString("netSourceInfo").split("\\|")[6];
				synchronized (PushService.class) {
					JSONArray queued = messages.get(udid);
					return BrasariaService.ok(new JSONObject().put("messages", new JSONArray(queued == null ? "[]" : queued.toString())));
				}
			}
		});
		StandInServer.register("/download/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] file = files.get(exchange.getRequestURI().getPath().substring("/download/".length()));
				if (file == null) {
					StandInServer.reply(exchange, 404, "{\"msg\":\"no such file\"}");
					return;
				}
				exchange.sendResponseHeaders(200, file.length);
				OutputStream out = exchange.getResponseBody();
				out.write(file);
				out.close();
			}
		});
	}

	/** Queues a message (JSON text) for the device with this udid. */
	public static synchronized void queue(String udid, String message) throws Exception {
		messages.computeIfAbsent(udid, k -> new JSONArray()).put(new JSONObject(message));
	}

	/** Offers game version `version` (updateType 1 must, 2 may), its package served at /download/<version>.apk. */
	public static void publish(String version, int updateType, String description, byte[] apk) throws Exception {
		files.put(version + ".apk", apk);
		BrasariaService.upgrade = new JSONObject().put("version", version).put("updateType", updateType)
				.put("description", description).put("fileSize", String.valueOf(apk.length))
				.put("updateUrl", BrasariaService.url("/download/" + version + ".apk"));
	}
}
