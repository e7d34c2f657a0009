/*
 * Part of the servers' stand-in: the SDK backend's other services (outside code that can't be had here). It holds the
 * ads switch of each analytics channel (on, unless a test turns it off) and the activity notice (none, unless one is
 * published), and answers from them: the plain-JSON ads-switch query sent before a purchase event reaches the analytics
 * channels (/ads, the init reply's ads_Url: {"ret":"succ","data":[{"ad","ret":1 on / 0 off}]} for the ads it is asked
 * about), and the init reply's noticeSwitch and noticeContent. It also serves the customer-service page (brasaria.cfg's
 * opServiceUrl) as a plain page: its script is the server's and does not run here.
 * BrasariaService.register() calls register() here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiscService {

	private static final Set<String> adsOff = ConcurrentHashMap.newKeySet();

	/** Turns an analytics channel's ads switch on or off ("toutiao", ...). */
	public static void adsSwitch(String ad, boolean on) {
		if (on) {
			adsOff.remove(ad);
		} else {
			adsOff.add(ad);
		}
	}

	/** Publishes the activity notice, or withdraws it (null); the SDK learns of it at its next init. */
	public static void notice(String content) throws Exception {
		BrasariaService.initData.put("noticeSwitch", content == null ? 0 : 1).put("noticeContent", content == null ? "" : content);
	}

	public static void register() {
		adsOff.clear();
		StandInServer.register("/ads", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					JSONObject request = new JSONObject(StandInServer.body(exchange));
					JSONArray data = new JSONArray();
					for (String ad : request.optString("ads").split(",")) {
						if (!ad.isEmpty()) {
							data.put(new JSONObject().put("ad", ad).put("ret", adsOff.contains(ad) ? 0 : 1));
						}
					}
					StandInServer.reply(exchange, 200, new JSONObject().put("ret", "succ").put("data", data).toString());
				} catch (Exception e) {
					StandInServer.reply(exchange, 200, "{\"ret\":\"fail\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
				}
			}
		});
		StandInServer.register("/pages/service", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] bytes = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>在线客服</title></head><body><h1>在线客服</h1></body></html>"
						.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
	}
}
