/*
 * Part of the servers' stand-in: the user centre's one-click phone login (palm.platform.ucenter.phoneOneClickLogin,
 * thirdId 2701) of the SDK's backend (outside code that can't be had here). BrasariaService.register() calls register().
 * The carrier's token in thirdParams is good once, after the plug-in has reported it, with the masked number the
 * carrier gave, to its own server (LinkAccountService.tokens): the user bound to that number logs in, or a new one is
 * registered with it, among AccountService's users (so its tokenLogin takes the loginToken the SDK keeps).
 * The example game (its manifest's dahan_appkey) is registered with the plug-in's server, allowed the masked number.
 */
package standin;

import org.json.JSONObject;

public class PhoneLoginService {

	public static void register() {
		LinkAccountService.addApp("brasaria-example", true);
		BrasariaService.on("palm.platform.ucenter.phoneOneClickLogin", new BrasariaService.Service() {
			@Override
			public JSONObject answer(JSONObject req) throws Exception {
				JSONObject params = req.optJSONObject("thirdParams");
				String mobile = "2701".equals(req.optString("thirdId")) && params != null ? number(params.optString("token")) : null;
				if (mobile == null || mobile.isEmpty()) {
					return BrasariaService.fail("1007", "一键登录凭证无效");
				}
				synchronized (AccountService.class) {
					JSONObject user = AccountService.find("bindPhone", mobile);
					if (user == null) {
						user = AccountService.newUser("", "phoneVerifyCode", "").put("bindPhone", mobile);
						return AccountService.login(req, user, "phoneOneClickRegister", "phoneVerifyCode");
					}
					return AccountService.login(req, user, "phoneOneClickLogin", "phoneVerifyCode");
				}
			}
		});
	}

	/**
	 * Takes the plug-in's report of this login token (abilityType "1") and gives its number; null if none comes within
	 * ~2 s (the report and the SDK's request travel on threads of their own).
	 */
	private static String number(String token) throws InterruptedException {
		for (int i = 0; i < 100 && !token.isEmpty(); i++) {
			for (JSONObject report : LinkAccountService.tokens) {
				if (token.equals(report.optString("accessToken")) && "1".equals(report.optString("abilityType"))
						&& LinkAccountService.tokens.remove(report)) {
					return report.optString("mobile");
				}
			}
			Thread.sleep(20);
		}
		return null;
	}
}
