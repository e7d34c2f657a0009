/*
 * Part of the servers' stand-in: the SDK backend's user centre after login (outside code that can't be had here).
 * It keeps, per user, the online limit, the real-name state, whether the player is an adult and the unread messages;
 * the players that came in through a channel (platform id + the channel's uid); the roles bound to each user; and the
 * current privacy agreement. It answers from them: palm.platform.ucenter.heartbeat, agreementVersion, bindGame,
 * thirdHiddenLogin and core.server.thirdCheckRealnameLimit, and the plain GETs of the agreement text
 * (/agreement) and of the under-age reminder (/uservice/sdk/underageRemind, which the SDK finds through brasaria.cfg's
 * underageRemindUrl). It also serves the pre-login prompt page and the real-name pages under /pages/ (plain pages:
 * their script is the server's and does not run here).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountMoreService {

	/** heartbeats received, oldest first */
	public static final List<JSONObject> heartbeats = new CopyOnWriteArrayList<JSONObject>();
	/** roles bound by bindGame, oldest first */
	public static final List<JSONObject> roles = new CopyOnWriteArrayList<JSONObject>();
	/** "platformId/uid" -> the channel player's user object */
	private static final Map<String, JSONObject> thirdUsers = new LinkedHashMap<String, JSONObject>();
	/** userId -> unread messages */
	private static final Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
	private static int lastThirdId = 90000;
	private static int agreementVersion;
	private static String agreement;
	/** the under-age reminder's text */
	public static String underageRemind;

	/** Puts an online limit on a user (userId or name). */
	public static synchronized void limit(String user, String desc) throws Exception {
		user(user).put("limit", new JSONObject().put("isLimit", "1").put("limitDesc", desc));
	}

	/** Sets a user's real-name limit: status "2" = verified; limitCode null = not limited. */
	public static synchronized void realname(String user, String status, String age, String limitCode, String limitDesc)
			throws Exception {
		user(user).put("realnameLimit", realnameLimit(status, age, limitCode, limitDesc));
	}

	/** Whether the user is an adult (identityAuth.isAdult of the login reply). */
	public static synchronized void adult(String user, boolean adult) throws Exception {
		user(user).put("identityAuth", new JSONObject().put("isAdult", adult ? "1" : "0"));
	}

	/** A new message for the user: the heartbeat tells how many the user has. */
	public static synchronized void message(String user) throws Exception {
		String userId = user(user).optString("userId");
		unread.put(userId, unread.containsKey(userId) ? unread.get(userId) + 1 : 1);
	}

	/** The token a user logs in with (the phone-code login page hands it to the SDK). */
	public static synchronized String loginToken(String user) {
		return user(user).optString("loginToken");
	}

	/** Publishes a new privacy agreement. */
	public static synchronized void agreement(int version, String content) {
		agreementVersion = version;
		agreement = content;
	}

	public static void register() {
		synchronized (AccountMoreService.class) {
			heartbeats.clear();
			roles.clear();
			thirdUsers.clear();
			unread.clear();
			lastThirdId = 90000;
			agreementVersion = 1;
			agreement = "<h1>隐私协议</h1><p>第 1 版</p>";
			underageRemind = "您是未成年人，每日游戏时间受限，请合理安排游戏时间。";
		}
		BrasariaService.on("palm.platform.ucenter.heartbeat", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				synchronized (AccountMoreService.class) {
					JSONObject user = find(req.optString("userId"));
					if (!BrasariaService.sessions.contains(req.optString("sessionId")) || user == null) {
						return BrasariaService.fail("2", "no such session or user");
					}
					heartbeats.add(req);
					Integer count = unread.get(user.optString("userId"));
					JSONObject data = new JSONObject().put("messages", new JSONArray().put(new JSONObject()
							.put("messageType", "1").put("show", count == null ? 0 : count)));
					if (user.has("limit")) {
						data.put("limit", user.get("limit"));
					}
					if (user.has("realnameLimit")) {
						data.put("realnameLimit", user.get("realnameLimit"));
					}
					return BrasariaService.ok(data);
				}
			}
		});
		BrasariaService.on("palm.platform.ucenter.agreementVersion", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				if (!BrasariaService.sessions.contains(req.optString("sessionId"))) {
					return BrasariaService.fail("2", "no such session");
				}
				synchronized (AccountMoreService.class) {
					return BrasariaService.ok(new JSONObject().put("privacyAgreementContentVersion", agreementVersion)
							.put("url", BrasariaService.url("/agreement")));
				}
			}
		});
		BrasariaService.on("palm.platform.ucenter.bindGame", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				if (!BrasariaService.sessions.contains(req.optString("sessionId"))) {
					return BrasariaService.fail("2", "no such session");
				} else if (find(req.optString("userId")) == null || req.optString("roleId").isEmpty()) {
					return BrasariaService.fail("1001", "用户或角色不能为空");
				}
				roles.add(req);
				return BrasariaService.ok(new JSONObject());
			}
		});
		BrasariaService.on("palm.platform.ucenter.thirdHiddenLogin", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				String platformId = req.optString("userPlatformId");
				JSONObject params = req.optJSONObject("sdkParams");
				String uid = params == null ? "" : params.optString("uid");
				if (!BrasariaService.sessions.contains(req.optString("sessionId"))) {
					return BrasariaService.fail("2", "no such session");
				} else if (platformId.isEmpty() || uid.isEmpty()) {
					return BrasariaService.fail("2001", "渠道用户无效");
				}
				synchronized (AccountMoreService.class) {
					JSONObject user = thirdUsers.get(platformId + "/" + uid);
					String loginType = "thirdHiddenLogin";
					if (user == null) {
						user = new JSONObject().put("userId", String.valueOf(++lastThirdId)).put("userPlatformId", uid)
								.put("originalUserType", "third").put("currentUserType", "third")
								.put("identityAuthStatus", "0");
						thirdUsers.put(platformId + "/" + uid, user);
						loginType = "thirdHiddenRegister";
					}
					JSONObject data = new JSONObject(user.toString()).put("loginType", loginType);
					if (!data.has("limit")) {
						data.put("limit", new JSONObject().put("isLimit", "0").put("limitDesc", ""));
					}
					JSONObject reply = BrasariaService.ok(data);
					if (data.getJSONObject("limit").optString("isLimit").equals("1")) {
						reply.put("errorCode", "1010").put("errorDesc", data.getJSONObject("limit").optString("limitDesc"));
					}
					return reply;
				}
			}
		});
		BrasariaService.on("palm.platform.ucenter.core.server.thirdCheckRealnameLimit", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				if (!BrasariaService.sessions.contains(req.optString("sessionId"))) {
					return BrasariaService.fail("2", "no such session");
				}
				JSONObject limit;
				if (!"1".equals(req.optString("isRealnameAuthed"))) {
					limit = realnameLimit("0", req.optString("age"), "user_realname_auth_failed", "根据国家规定，游戏用户需要进行实名认证");
				} else if (!"1".equals(req.optString("isAdult"))) {
					limit = realnameLimit("2", req.optString("age"), "user_underage_limit", "未成年人仅可在规定时段进行游戏");
				} else {
					limit = realnameLimit("2", req.optString("age"), null, null);
				}
				return BrasariaService.ok(new JSONObject().put("realnameLimit", limit));
			}
		});
		StandInServer.register("/agreement", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String content;
				synchronized (AccountMoreService.class) {
					content = agreement;
				}
				StandInServer.reply(exchange, 200, "{\"status\":\"1\",\"data\":{\"privacyAgreementContent\":"
						+ JSONObject.quote(content) + "}}");
			}
		});
		StandInServer.register("/uservice/sdk/underageRemind", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String remind;
				synchronized (AccountMoreService.class) {
					remind = Base64.getEncoder().encodeToString(underageRemind.getBytes("UTF-8"));
				}
				StandInServer.reply(exchange, 200, "{\"status\":\"1\",\"data\":{\"remind\":\"" + remind + "\"}}");
			}
		});
		page("prompt", "公告");
		page("realNameIdentityAuth", "实名认证");
		page("realNamegrade", "升级账号");
	}

	private static JSONObject realnameLimit(String status, String age, String limitCode, String limitDesc) throws Exception {
		JSONObject limit = new JSONObject().put("status", status).put("age", age).put("is_limit", limitCode == null ? "0" : "1");
		return limitCode == null ? limit : limit.put("limit_code", limitCode).put("limit_desc", limitDesc);
	}

	/** A registered user by userId or name, or a channel player by userId. */
	private static synchronized JSONObject find(String user) {
		JSONObject found = AccountService.find("userId", user);
		if (found == null) {
			found = AccountService.find("userName", user);
		}
		for (JSONObject third : thirdUsers.values()) {
			if (found == null && third.optString("userId").equals(user)) {
				found = third;
			}
		}
		return found;
	}

	private static JSONObject user(String user) {
		JSONObject found = find(user);
		if (found == null) {
			throw new IllegalArgumentException("no such user: " + user);
		}
		return found;
	}

	private static void page(String name, final String title) {
		StandInServer.register("/pages/" + name, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
						+ "</title></head><body><h1>" + title + "</h1></body></html>").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
	}
}
