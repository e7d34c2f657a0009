/*
 * Logs a user in with a phone login token. Login builds a JSON request with the service name,
 * session id and token, and passes it to startGetdata. Response parses the reply only after the
 * base class accepts it. The reply then goes one of two ways: raw, with stored user data attached,
 * to a Login_Net_callback, or into the shared user info, statistics and the Account_Net_callback.
 * The Login_Net_callback field is static, so the callback set most recently on any instance
 * decides the route for every instance.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_Login_PhoneToken extends Brasaria_Account_Net {

	private static final String LOGINFLAG_Service_Login = "palm.platform.ucenter.tokenLogin";
	private static Login_Net_callback mLogin_Net_callback;

	public Brasaria_Account_Net_Login_PhoneToken(Context context,
			Account_Net_callback callback) {
		super(context, callback);
	}

	public interface Login_Net_callback {
		public void Data_Response(String data);
	}

	public void setLogin_Net_callback(Login_Net_callback callback) {
		mLogin_Net_callback = callback;
	}

	/**
	 * When IsUrl() rejects the URL just read from the init data, this method sends nothing and
	 * reports nothing. An empty or null token instead fails at once with code 12.
	 */
	public void Login(String phonetoken) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {

			if (phonetoken!=null&&phonetoken.length()> 0) {
				// Set before sending so that a later JSON parse failure in Response can report it
				// with code -6.
				message = mContext.getString(Brasaria_GetResId
						.GetId(mContext, "brasaria_dialog_login_login_fail",
								"string"));
				JSONObject cjson_params = new JSONObject();
				try {
					cjson_params.put("service", LOGINFLAG_Service_Login);
					cjson_params.put("sessionId",
							Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
					cjson_params.put("loginToken", phonetoken);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logs.i("info", "Login  cjson_params service = "
						+ LOGINFLAG_Service_Login);
				startGetdata(cjson_params.toString());
			} else {
				mCallback.Fail(12, mContext.getString(Brasaria_GetResId.GetId(
						mContext,
						"brasaria_tip_regist_account_error", "string")));
			}
		}

	}

	@Override
	protected boolean Response(String data) {
		Logs.i("info", "Brasaria_Account_Net_Login Response 1");
		boolean DataHandle = super.Response(data);
		Logs.i("info", "Brasaria_Account_Net_Login Response 2");
		if (DataHandle) {
			try {
				JSONObject res = new JSONObject(data);
				// 取json的数据
				JSONObject jsondata = res.getJSONObject("data");
				String logintype = jsondata.getString("loginType");
				String userId = jsondata.getString("userId");

				if (mLogin_Net_callback != null) {
					Brasaria_UserInfo mUserInfo = Brasaria_UserInfo
							.getUserInfo_id(Brasaria_Entry_Model.mActivity,
									userId);
					// A returnJson already in the reply is kept. The locally stored one is added
					// only when the reply lacks it and a user with this id is stored.
					if (!res.has("returnJson") && mUserInfo != null)
						res.put("returnJson", mUserInfo.getUserReturnJson());
					mLogin_Net_callback.Data_Response(res.toString());
				} else {
					Brasaria_Entry_Model.getInstance().userInfo
							.praseToBaseInfo_Server(res);
					Logs.i("info",
							" Brasaria_Account_Net_Login Brasaria_Entry_Model.getInstance().userInfo returnJson = "
									+ Brasaria_Entry_Model.getInstance().userInfo
											.getUserReturnJson());
					// Only the suffix is checked here, so both commonRegister and speedyRegister
					// count as a registration and a login.
					if (logintype.endsWith("Register")) {
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountRegister();
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountLogin();
					} else if (logintype.endsWith("Login")) {
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountLogin();
					}
					mCallback.Success(userId, res);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
				mCallback.Fail(-6, message);
			}
		}
		// Returns true in every case, including after a parse failure.
		return true;
	}

}
