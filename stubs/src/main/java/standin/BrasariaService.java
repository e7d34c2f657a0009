/*
 * Part of the servers' stand-in: the SDK's backend (outside code that can't be had here), on StandInServer.
 * /ucenter and /push take the SDK's encrypted requests (SdkCrypto, suffixed scheme) and dispatch them on their
 * "service" key to the services registered with on(); each reply is encrypted with the request's own key.
 * It answers palm.platform.ucenter.init itself (every URL it hands out points back at this server, and each init opens a
 * fresh session) and palm.platform.ucenter.sdkUpgrade (from the game version it holds, none by default), and keeps every
 * statistics/crash log sent to /statistics. The other services register themselves at the end of register().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrasariaService {

	public interface Service {
		JSONObject answer(JSONObject request) throws Exception;
	}

	private static final Map<String, Service> services = new ConcurrentHashMap<String, Service>();
	/** statistics logs received, oldest first */
	public static final List<JSONObject> logs = new CopyOnWriteArrayList<JSONObject>();
	/** session ids handed out by init */
	public static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	/** merged into every init reply's data (other services' switches, a test's settings) */
	public static final JSONObject initData = new JSONObject();
	/** the newest game version on offer: {version, updateType (1 must, 2 may), description, fileSize, updateUrl}; null = none */
	public static JSONObject upgrade;

	/** init reply key -> page under /pages/ */
	private static final String[][] PAGES = {{"account_LoginUrl", "login"}, {"account_SwittchLoginUrl", "switchLogin"},
			{"account_index", "index"}, {"account_MenuUrl", "menu"}, {"account_BindUrl", "bind"},
			{"account_UpgradeUrl", "upgrade"}, {"payUpgradeUrl", "payUpgrade"}, {"identityAuthUrl", "identityAuth"},
			{"realNameIdentityAuthUrl", "realNameIdentityAuth"}, {"realNamegradeUrl", "realNamegrade"},
			{"account_PromptUrl", "prompt"}};

	public static void on(String service, Service s) {
		services.put(service, s);
	}

	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("status", "1").put("errorCode", "0").put("errorDesc", "").put("data", data);
	}

	public static JSONObject fail(String errorCode, String desc) throws Exception {
		return new JSONObject().put("status", "0").put("errorCode", errorCode).put("errorDesc", desc).put("data", new JSONObject());
	}

	public static String url(String path) {
		return StandInServer.url() + path;
	}

	/** Registers the backend's paths and services, forgetting what an earlier run held. */
	public static void register() {
		services.clear();
		logs.clear();
		sessions.clear();
		for (Iterator<String> keys = initData.keys(); keys.hasNext(); ) {
			keys.next();
			keys.remove();
		}
		upgrade = null;
		HttpHandler dispatcher = new Encrypted() {
			@Override
			JSONObject answer(JSONObject request) throws Exception {
				Service s = services.get(request.optString("service"));
				return s == null ? fail("404", "no such service: " + request.optString("service")) : s.answer(request);
			}
		};
		StandInServer.register("/ucenter", dispatcher);
		StandInServer.register("/push", dispatcher);
		StandInServer.register("/statistics", new Encrypted() {
			@Override
			JSONObject answer(JSONObject log) throws Exception {
				logs.add(log);
				return ok(new JSONObject());
			}
		});
		on("palm.platform.ucenter.init", new Service() {
			@Override
			public JSONObject answer(JSONObject request) throws Exception {
				if (request.optString("pCode").isEmpty()) {
					return fail("1", "pCode is empty");
				}
				String sessionId = UUID.randomUUID().toString().replace("-", "");
				sessions.add(sessionId);
				JSONObject data = new JSONObject().put("sessionId", sessionId).put("user_url", url("/ucenter"))
						.put("heartbeat_url", url("/ucenter")).put("userCore_url", url("/ucenter")).put("ads_Url", url("/ads"))
						.put("statistics_url", url("/statistics")).put("billing_Url", url("/billing")).put("props", new JSONArray());
				for (String[] page : PAGES) {
					data.put(page[0], url("/pages/" + page[1]));
				}
				for (Iterator<String> keys = initData.keys(); keys.hasNext(); ) {
					String key = keys.next();
					data.put(key, initData.get(key));
				}
				return ok(data);
			}
		});
		on("palm.platform.ucenter.sdkUpgrade", new Service() {
			@Override
			public JSONObject answer(JSONObject request) throws Exception {
				if (!sessions.contains(request.optString("sessionId"))) {
					return fail("2", "no such session");
				}
				JSONObject offer = upgrade;
				if (offer != null && newer(offer.optString("version"), request.optString("gameVersion"))) {
					return ok(offer);
				}
				return ok(new JSONObject().put("updateType", 3));
			}
		});
		AccountService.register();
		AccountMoreService.register();
		BillingService.register();
		PhoneLoginService.register();
		PushService.register();
		MiscService.register();
	}

	/** a newer than b, comparing dotted numbers */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(x, i) - number(y, i);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A request in the suffixed scheme, answered with the request's key. */
	abstract static class Encrypted implements HttpHandler {

		abstract JSONObject answer(JSONObject request) throws Exception;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String body = StandInServer.body(exchange);
				JSONObject answer = answer(new JSONObject(SdkCrypto.decryptRequest(body)));
				StandInServer.reply(exchange, 200, SdkCrypto.encryptReply(answer.toString(), SdkCrypto.requestKey(body)));
			} catch (Exception e) {
				StandInServer.reply(exchange, 400, JSONObject.quote(String.valueOf(e)));
			}
		}
	}
}
