package brasaria.android.info;

import org.json.JSONObject;

/**
 * 网络初始化(palm.platform.ucenter.init)返回的数据
 * 返回格式: {"status":"1","errorCode":"","errorDesc":"","data":{...}}, data的键与下面的getter同名(去掉get, 首字母小写)
 */
public class NetInitData {
	/**
	 * Starts empty, so before a successful parse every getter returns "", 0 or false.
	 */
	private JSONObject data = new JSONObject();

	public boolean praseToBaseInfo(String response) {
		try {
			JSONObject res = new JSONObject(response);
			// A missing status throws and gives false. Any status other than "1" also gives false.
			// Both keep the earlier data.
			if ("1".equals(res.getString("status"))) {
				// getJSONObject throws before the assignment when data is absent, so the old data
				// stays.
				data = res.getJSONObject("data");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getSessionId() {
		return data.optString("sessionId");
	}

	public String getActivateTokenId() {
		return data.optString("activateTokenId");
	}

	public void setActivateTokenId(String activateTokenId) {
		// The setters change the parsed data in place. The next successful praseToBaseInfo
		// replaces them.
		put("activateTokenId", activateTokenId);
	}

	public void setActivateCode(String activateCode) {
		put("activateCode", activateCode);
	}

	public String getUser_url() {
		return data.optString("user_url");
	}

	public String getUserCore_url() {
		return data.optString("userCore_url");
	}

	public String getStatistics_url() {
		return data.optString("statistics_url");
	}

	/**
	 * Brasaria_Entry_Pay takes an empty value here to mean network init has not succeeded yet.
	 */
	public String getBilling_Url() {
		return data.optString("billing_Url");
	}

	public String getAds_Url() {
		return data.optString("ads_Url");
	}

	public String getHeartbeat_url() {
		return data.optString("heartbeat_url");
	}

	/** 心跳间隔(分钟), 空或"0"不发心跳 */
	public String getHeartbeat_time() {
		return data.optString("heartbeat_time");
	}

	public String getAccount_LoginUrl() {
		return data.optString("account_LoginUrl");
	}

	public String getAccount_SwittchLoginUrl() {
		return data.optString("account_SwittchLoginUrl");
	}

	public String getAccount_UpgradeUrl() {
		return data.optString("account_UpgradeUrl");
	}

	public String getAccount_BindUrl() {
		return data.optString("account_BindUrl");
	}

	public String getAccount_PromptUrl() {
		return data.optString("account_PromptUrl");
	}

	public String getAccount_index() {
		return data.optString("account_index");
	}

	public String getAccount_MenuUrl() {
		return data.optString("account_MenuUrl");
	}

	public String getPayUpgradeUrl() {
		return data.optString("payUpgradeUrl");
	}

	public int getPayIdentityAuth() {
		return data.optInt("payIdentityAuth");
	}

	public String getIdentityAuthUrl() {
		return data.optString("identityAuthUrl");
	}

	/** 0: 不要求实名 */
	public int getIdentityAuth() {
		return data.optInt("identityAuth");
	}

	public String getRealNameIdentityAuthUrl() {
		return data.optString("realNameIdentityAuthUrl");
	}

	public String getRealNamegradeUrl() {
		return data.optString("realNamegradeUrl");
	}

	/** "1": 开启一键登录 */
	public String getDanHansdkSwitch() {
		return data.optString("danHansdkSwitch");
	}

	public int getNoticeSwitch() {
		return data.optInt("noticeSwitch");
	}

	public String getNoticeContent() {
		return data.optString("noticeContent");
	}

	/**
	 * False when the key is missing or its value is not a boolean or "true"/"false".
	 */
	public boolean getTipExitGame() {
		return data.optBoolean("tipExitGame");
	}

	public String getTipExitGameText() {
		return data.optString("tipExitGameText");
	}

	public int getActivateCode_switch() {
		return data.optInt("activateCode_switch");
	}

	public int getOpenActivateWin() {
		return data.optInt("openActivateWin");
	}

	public int getAdOpen() {
		return data.optInt("adOpen");
	}

	private void put(String key, String value) {
		try {
			data.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
