/*
 * Part of the servers' stand-in: the SDK backend's user centre (outside code that can't be had here). It keeps the
 * users it has registered (name, password, phone, tourist device id, login token) and, per session id, the user who
 * logged in on it, and answers from them: palm.platform.ucenter.login, speedyLogin, createRandomDeviceId,
 * userNameRegister, tokenLogin and bindUser. A failure comes back in the SDK's error fields (status "0", errorCode,
 * errorDesc). It also serves the account web pages (login, switch-login, user centre, menu, bind, upgrade ...) as
 * plain pages under /pages/: their script is the server's and does not run here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AccountService {

	/** userId -> the user object the SDK reads (userId, userName, currentUserType, ...) plus its "password". */
	private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** sessionId -> userId of the last login on that session. */
	private static final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private static int lastId = 10000;

	private static final String[][] PAGES = {
			{"login", "登录"}, {"switchLogin", "切换账号"}, {"index", "用户中心"}, {"menu", "用户中心"},
			{"bind", "绑定账号"}, {"upgrade", "升级账号"}, {"payUpgrade", "升级账号"}, {"identityAuth", "实名认证"}};

	/** Registers a user by name and password, or sets a registered user's password. */
	public static synchronized void addUser(String name, String pwd) {
		try {
			JSONObject user = find("userName", name);
			(user != null ? user : newUser(name, "common", "")).put("password", pwd);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The userId last logged in on a session, or null. */
	static synchronized String sessionUser(String sessionId) {
		return sessions.get(sessionId);
	}

	public static void register() {
		synchronized (AccountService.class) {
			users.clear();
			sessions.clear();
			lastId = 10000;
		}
		BrasariaService.on("palm.platform.ucenter.login", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				String name = req.optString("loginName");
				JSONObject user = find("userName", name);
				String type = "common";
				if (user == null && !name.isEmpty()) {
					user = find("bindPhone", name);
					type = "phone";
				}
				if (name.isEmpty()) {
					return BrasariaService.fail("1001", "用户名不能为空");
				} else if (user == null) {
					return BrasariaService.fail("1002", "用户不存在");
				} else if (!user.has("password") || !user.optString("password").equals(req.optString("userPwd"))) {
					return BrasariaService.fail("1003", "密码错误");
				}
				return login(req, user, type + "Login", type);
			}
		});
		BrasariaService.on("palm.platform.ucenter.tokenLogin", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				String token = req.optString("loginToken");
				JSONObject user = token.isEmpty() ? null : find("loginToken", token);
				if (user == null) {
					return BrasariaService.fail("1004", "登录凭证无效");
				}
				return login(req, user, "tokenLogin", user.optString("currentUserType"));
			}
		});
		BrasariaService.on("palm.platform.ucenter.createRandomDeviceId", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				return BrasariaService.ok(new JSONObject().put("randomDeviceId", UUID.randomUUID().toString()));
			}
		});
		BrasariaService.on("palm.platform.ucenter.speedyLogin", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				String deviceId = req.optString("deviceId");
				if (deviceId.isEmpty()) {
					return BrasariaService.fail("1001", "设备号不能为空");
				}
				JSONObject user = find("deviceId", deviceId);
				if (user == null) {
					return login(req, newUser("", "speedy", deviceId), "speedyRegister", "speedy");
				}
				return login(req, user, "speedyLogin", "speedy");
			}
		});
		BrasariaService.on("palm.platform.ucenter.userNameRegister", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				String name = req.optString("userName");
				String pwd = req.optString("userPwd");
				if (name.isEmpty() || pwd.isEmpty()) {
					return BrasariaService.fail("1001", "用户名或密码不能为空");
				} else if (find("userName", name) != null) {
					return BrasariaService.fail("1005", "用户名已存在");
				}
				JSONObject user = newUser(name, "common", "");
				user.put("password", pwd);
				return login(req, user, "commonRegister", "common");
			}
		});
		BrasariaService.on("palm.platform.ucenter.bindUser", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				String name = req.optString("newUserName");
				String pwd = req.optString("newUserPwd");
				JSONObject user;
				synchronized (AccountService.class) {
					user = users.get(sessions.get(req.optString("sessionId")));
				}
				if (user == null) {
					return BrasariaService.fail("1006", "未登录");
				} else if (name.isEmpty() || pwd.isEmpty()) {
					return BrasariaService.fail("1001", "用户名或密码不能为空");
				} else if (find("userName", name) != null) {
					return BrasariaService.fail("1005", "用户名已存在");
				}
				user.put("userName", name).put("password", pwd).put("originalUserType", user.optString("currentUserType"))
						.put("currentUserType", "common").put("deviceId", "");
				return BrasariaService.ok(new JSONObject().put("isNeedBindPhone", "0")
						.put("bindPhone", new JSONObject().put("bindTokenId", user.optString("loginToken"))));
			}
		});
		StandInServer.register("/pages/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/pages/".length());
				for (String[] page : PAGES) {
					if (page[0].equals(name)) {
						page(exchange, 200, page[1]);
						return;
					}
				}
				page(exchange, 404, "404");
			}
		});
	}

	private static void page(HttpExchange exchange, int code, String title) throws IOException {
		byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1></body></html>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static synchronized JSONObject find(String key, String value) {
		for (JSONObject user : users.values()) {
			if (!value.isEmpty() && value.equals(user.optString(key))) {
				return user;
			}
		}
		return null;
	}

	static synchronized JSONObject newUser(String name, String type, String deviceId) throws Exception {
		String userId = String.valueOf(++lastId);
		JSONObject user = new JSONObject().put("userId", userId).put("userName", name).put("nickName", name)
				.put("originalUserType", type).put("currentUserType", type).put("deviceId", deviceId)
				.put("loginToken", UUID.randomUUID().toString()).put("identityAuthStatus", "0").put("needBindPhone", 0);
		users.put(userId, user);
		return user;
	}

	/** Records the session's user and answers the user object (without the password). */
	static synchronized JSONObject login(JSONObject req, JSONObject user, String loginType, String currentUserType)
			throws Exception {
		sessions.put(req.optString("sessionId"), user.optString("userId"));
		JSONObject data = new JSONObject(user.toString()).put("loginType", loginType).put("currentUserType", currentUserType)
				.put("loginTime", String.valueOf(System.currentTimeMillis() / 1000));
		data.remove("password");
		return BrasariaService.ok(data);
	}
}
