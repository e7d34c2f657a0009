package brasaria.android.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.account.ui.Brasaria_Account_Webview;

/**
 * 用户信息, 以及本地保存的登录过的账号(SharedPreferences "brasaria_userinfo", 最近登录的在最前)
 * 账号按 Brasaria_Account_Webview.JSpraseToBaseInfo 的格式保存, 服务端返回的data与网页传来的用户对象也是这个格式
 */
public class Brasaria_UserInfo {
	/**
	 * The saved list sits under KEY_USERLIST and each phone token sits under its own key. Deleting
	 * an account from the list leaves its phone token in place.
	 */
	private static final String PREFS_NAME = "brasaria_userinfo";
	private static final String KEY_USERLIST = "userlist";
	private static final String KEY_PHONETOKEN = "phonetoken_";

	private String UserID = "";
	private String UserName = "";
	private String UserID_Other = "";
	private String UserPwd = "";
	private String UserPalmId = "";
	private String UserNick = "";
	private String UserLoginType = "";
	private String UserPhone = "";
	private String UserEmail = "";
	private String UserToken = "";
	private int BindPhoneisNeed;
	private String UserIsLimit = "";
	private String UserLimitDesc = "";
	private String UserLoginTime = "";
	private String UserRandomDeviceId = "";
	private JSONObject UserReturnJson = new JSONObject();
	private String OriginalUserType = "";
	private String CurrentUserType = "";
	private String UserIdentity = "0";
	private String UserIdentity_IdNum = "";
	private String UserIdentity_RealName = "";
	private JSONObject ID_CardInfo = new JSONObject();
	private String PhoneToken = "";
	/** 0:正式账号 1:游客 2:其他 */
	private int UserType;
	/** 0:已登录 1:已注销 */
	private int UserLoginFlag;
	private int UserIsBrasariaUser;

	/**
	 * 服务端返回 {status, errorCode, errorDesc, data:{用户对象}}
	 */
	public void praseToBaseInfo_Server(JSONObject response) {
		JSONObject data = response.optJSONObject("data");
		if (data != null)
			praseToBaseInfo_Web(data);
	}

	/**
	 * 网页传来的用户对象
	 */
	public void praseToBaseInfo_Web(JSONObject j) {
		// Every call overwrites all these fields, and a missing key becomes "". So a partial
		// object clears values set earlier. UserType, UserLoginFlag and UserIsBrasariaUser are not
		// read here.
		UserID = j.optString("userId");
		UserName = j.optString("userName");
		UserID_Other = j.optString("userPlatformId");
		UserPwd = j.optString("password");
		UserPalmId = j.optString("palmId");
		UserNick = j.optString("nickName");
		UserLoginType = j.optString("loginType");
		UserPhone = j.optString("bindPhone");
		UserEmail = j.optString("bindEmail");
		UserToken = j.optString("bindTokenId");
		BindPhoneisNeed = j.optInt("needBindPhone");
		UserIsLimit = j.optString("isLimit");
		UserLimitDesc = j.optString("limitDesc");
		UserLoginTime = j.optString("loginTime");
		UserRandomDeviceId = j.optString("deviceId");
		// optJSONObject gives null when the key is missing or is not an object. The fallback keeps
		// getUserReturnJson non-null.
		UserReturnJson = j.optJSONObject("returnJson") != null ? j.optJSONObject("returnJson") : new JSONObject();
		OriginalUserType = j.optString("originalUserType");
		CurrentUserType = j.optString("currentUserType");
		// The "0" default matches the field's initial value, so an absent status reads the same as
		// a new object.
		UserIdentity = j.optString("identityAuthStatus", "0");
		UserIdentity_IdNum = j.optString("identityAuthIdNum");
		UserIdentity_RealName = j.optString("identityAuthRealName");
		ID_CardInfo = j.optJSONObject("realnameLimit") != null ? j.optJSONObject("realnameLimit") : new JSONObject();
		PhoneToken = j.optString("loginToken");
	}

	////////////////////////////// 本地保存的账号 ////////////////////////////////
	public static void save(Context ctx, Brasaria_UserInfo info) {
		// The saved account goes first, and any stored entry with the same UserID is dropped. Each
		// ID then appears once, and the order runs from the most recent login.
		JSONArray list = new JSONArray();
		list.put(toJson(info));
		// This reads without filters so that logged-out and non-formal accounts are kept.
		for (Brasaria_UserInfo u : getUserInfoList(ctx, false, false)) {
			if (!u.UserID.equals(info.UserID))
				list.put(toJson(u));
		}
		getPrefs(ctx).edit().putString(KEY_USERLIST, list.toString()).commit();
	}

	/**
	 * An unknown userId rewrites the list unchanged.
	 */
	public static void deleteforid(Context ctx, String userId) {
		JSONArray list = new JSONArray();
		for (Brasaria_UserInfo u : getUserInfoList(ctx, false, false)) {
			if (!u.UserID.equals(userId))
				list.put(toJson(u));
		}
		getPrefs(ctx).edit().putString(KEY_USERLIST, list.toString()).commit();
	}

	/**
	 * 保存的账号, 最近登录的在最前
	 * @param onlyFormal 只要正式账号(UserType 0)
	 * @param onlyLogined 只要未注销的账号
	 */
	public static List<Brasaria_UserInfo> getUserInfoList(Context ctx, boolean onlyFormal, boolean onlyLogined) {
		List<Brasaria_UserInfo> result = new ArrayList<Brasaria_UserInfo>();
		try {
			// When nothing is saved, the "[]" default gives an empty list.
			JSONArray list = new JSONArray(getPrefs(ctx).getString(KEY_USERLIST, "[]"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject j = list.getJSONObject(i);
				Brasaria_UserInfo u = new Brasaria_UserInfo();
				u.praseToBaseInfo_Web(j);
				// toJson stores these three keys beside the web format, and they are read back
				// only here.
				u.UserType = j.optInt("userType");
				u.UserLoginFlag = j.optInt("loginFlag");
				u.UserIsBrasariaUser = j.optInt("isBrasariaUser");
				// With both filters false, every entry is returned. With both true, only entries
				// with UserType 0 and UserLoginFlag 0 are returned.
				if ((!onlyFormal || u.UserType == 0) && (!onlyLogined || u.UserLoginFlag == 0))
					result.add(u);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the first entry with this ID, or null if none is saved.
	 */
	public static Brasaria_UserInfo getUserInfo_id(Context ctx, String userId) {
		for (Brasaria_UserInfo u : getUserInfoList(ctx, false, false)) {
			if (u.UserID.equals(userId))
				return u;
		}
		return null;
	}

	public static void savePhoneToken(Context ctx, String userId, String token) {
		getPrefs(ctx).edit().putString(KEY_PHONETOKEN + userId, token).commit();
	}

	public static String getPhoneToken(Context ctx, String userId) {
		// Returns "" when no token is saved for this user.
		return getPrefs(ctx).getString(KEY_PHONETOKEN + userId, "");
	}

	private static JSONObject toJson(Brasaria_UserInfo info) {
		// The keys added here must match what getUserInfoList reads back. Otherwise those values
		// come back as 0.
		JSONObject j = Brasaria_Account_Webview.JSpraseToBaseInfo(info);
		try {
			j.put("userType", info.UserType);
			j.put("loginFlag", info.UserLoginFlag);
			j.put("isBrasariaUser", info.UserIsBrasariaUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	//////////////////////////////// getter / setter ////////////////////////////////
	public String getUserID() {
		return UserID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserID_Other() {
		return UserID_Other;
	}

	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String userPwd) {
		UserPwd = userPwd;
	}

	public String getUserPalmId() {
		return UserPalmId;
	}

	public String getUserNick() {
		return UserNick;
	}

	public void setUserNick(String userNick) {
		UserNick = userNick;
	}

	public String getUserLoginType() {
		return UserLoginType;
	}

	public void setUserloginType(String userLoginType) {
		UserLoginType = userLoginType;
	}

	public String getUserPhone() {
		return UserPhone;
	}

	public void setUserPhone(String userPhone) {
		UserPhone = userPhone;
	}

	public String getUserEmail() {
		return UserEmail;
	}

	public void setUserEmail(String userEmail) {
		UserEmail = userEmail;
	}

	public String getUserToken() {
		return UserToken;
	}

	public void setUserToken(String userToken) {
		UserToken = userToken;
	}

	public int getBindPhoneisNeed() {
		return BindPhoneisNeed;
	}

	public void setBindPhoneisNeed(int bindPhoneisNeed) {
		BindPhoneisNeed = bindPhoneisNeed;
	}

	public String getUserIsLimit() {
		return UserIsLimit;
	}

	public String getUserLimitDesc() {
		return UserLimitDesc;
	}

	public String getUserLoginTime() {
		return UserLoginTime;
	}

	public String getUserRandomDeviceId() {
		return UserRandomDeviceId;
	}

	public void setUserRandomDeviceId(String userRandomDeviceId) {
		UserRandomDeviceId = userRandomDeviceId;
	}

	public JSONObject getUserReturnJson() {
		return UserReturnJson;
	}

	public void setUserReturnJson(JSONObject userReturnJson) {
		UserReturnJson = userReturnJson;
	}

	public String getOriginalUserType() {
		return OriginalUserType;
	}

	public void setOriginalUserType(String originalUserType) {
		OriginalUserType = originalUserType;
	}

	public String getCurrentUserType() {
		return CurrentUserType;
	}

	public void setCurrentUserType(String currentUserType) {
		CurrentUserType = currentUserType;
	}

	public String getUserIdentity() {
		return UserIdentity;
	}

	public String getUserIdentity_IdNum() {
		return UserIdentity_IdNum;
	}

	public String getUserIdentity_RealName() {
		return UserIdentity_RealName;
	}

	public JSONObject getID_CardInfo() {
		return ID_CardInfo;
	}

	public void setID_CardInfo(JSONObject iD_CardInfo) {
		ID_CardInfo = iD_CardInfo;
	}

	public String getPhoneToken() {
		return PhoneToken;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}

	public int getUserLoginFlag() {
		return UserLoginFlag;
	}

	public void setUserLoginFlag(int userLoginFlag) {
		UserLoginFlag = userLoginFlag;
	}

	public void setUserIsBrasariaUser(int userIsBrasariaUser) {
		UserIsBrasariaUser = userIsBrasariaUser;
	}
}
