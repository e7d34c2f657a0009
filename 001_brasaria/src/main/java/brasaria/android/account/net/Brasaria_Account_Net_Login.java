/*
 * Logs in with a name and password through the user-center login service. If a Login_Net_callback
 * has been set, the raw reply JSON goes to it, and neither Success nor the statistics fire.
 * Otherwise the shared user info is filled from the reply, register or login statistics are sent,
 * and Success receives the user id.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_Login extends Brasaria_Account_Net {
	// 帐号登录
	private final static String LOGINFLAG_Service_Login = "palm.platform.ucenter.login";
	private Login_Net_callback mLogin_Net_callback;

	public interface Login_Net_callback {
		void Data_Response(String data);
	}

	public Brasaria_Account_Net_Login(Context c, Account_Net_callback m_bpassport_callback) {
		super(c, m_bpassport_callback);
	}

	public void setLogin_Net_callback(Login_Net_callback Cc) {
		mLogin_Net_callback = Cc;
	}

	public void Login(String userName, String userPwd) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {
			if (userName != null && userName.length() > 0) {
				if (userPwd != null && userPwd.length() > 0) {
					message = mContext.getString(Brasaria_GetResId.GetId(
							mContext, "brasaria_dialog_login_login_fail",
							"string"));
					JSONObject req = new JSONObject();
					try {
						req.put("service", LOGINFLAG_Service_Login);
						req.put("sessionId",
								Brasaria_Entry_Model.getInstance().netInitData
										.getSessionId());
						req.put("userPwd", userPwd);
						req.put("loginName", userName);
						req.put("activateTokenId",Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Logs.i("info", "Login  loginName = " + userName);
					startGetdata(req.toString());
				} else {
					// An empty password and an empty name both use code 12; only the message text
					// differs.
					mCallback.Fail(12, mContext.getString(Brasaria_GetResId
							.GetId(mContext, "brasaria_tip_regist_pwd_error",
									"string")));
				}
			} else {
				mCallback.Fail(12, mContext.getString(Brasaria_GetResId.GetId(
						mContext, "brasaria_tip_regist_account_error",
						"string")));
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
				JSONObject jsondata = res.getJSONObject("data");
				final String logintype = jsondata.getString("loginType");
				String userId = jsondata.getString("userId");
				if (mLogin_Net_callback != null) {
					Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, userId);
					// Adds returnJson from the locally stored info for this userId when the server
					// left it out. With no local record, the reply is passed on unchanged.
					if(!res.has("returnJson") && mUserInfo != null){
						res.put("returnJson", mUserInfo.getUserReturnJson());
					}						
					mLogin_Net_callback.Data_Response(res.toString());
				} else {
					Brasaria_Entry_Model.getInstance().userInfo
							.praseToBaseInfo_Server(res);
					Logs.i("info", " Brasaria_Account_Net_Login Brasaria_Entry_Model.getInstance().userInfo returnJson = "+Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson());
					// Statistics depend on the end of loginType. For example, "phoneRegister"
					// sends a register event and then a login event, "phoneLogin" sends only a
					// login event, and any other value sends none.
					if (logintype.endsWith("Register")) {// 注册登陆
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
				// Covers a missing data object, loginType or userId; message holds the
				// login-failure text set in Login.
				mCallback.Fail(-6, message);
			}
		}
		return true;
	}
}
