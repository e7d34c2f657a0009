/*
 * Binds a new user name and password to the current session through the bindUser service. On a
 * success reply it writes into the shared user info the credentials, user type 0, the bind token
 * and the bind-phone flag. It then saves the user info and reports Success with the stored user
 * id.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_BindAccount extends Brasaria_Account_Net {
	// 绑定帐号
	private final static String LOGINFLAG_Service_BingAccount = "palm.platform.ucenter.bindUser";

	public Brasaria_Account_Net_BindAccount(Context c, Account_Net_callback mCallback) {
		super(c, mCallback);
	}

	public void BindAccount(String username,String userpwd) {
		// The request goes to the user-core address, while IsUrl still checks the user-center
		// address read at construction.
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUserCore_url();
		// Kept for Response, which writes them into the user info only after the server accepts
		// the bind.
		QuickUserName = username;
		QuickUserPwb = userpwd;
		if (IsUrl()) {
			if(username != null && username.length()>0 && userpwd != null && userpwd.length()>0){
				JSONObject req = new JSONObject();
				// Fallback text for Fail(-6) when a success reply lacks an expected field.
				message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
				try {
					req.put("service", LOGINFLAG_Service_BingAccount);
					req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
					req.put("newUserName", username);
					req.put("newUserPwd", userpwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startGetdata(req.toString());
			}else{
				// Code 42 covers both an empty name and an empty password.
				mCallback.Fail(42, Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror"));;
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
				// The token comes from data.bindPhone.bindTokenId; if that object or key is
				// missing, control goes to the catch with Fail(-6).
				JSONObject bindPhone = jsondata.getJSONObject("bindPhone");
				Brasaria_Entry_Model.getInstance().userInfo.setUserName(QuickUserName);
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(QuickUserPwb);
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
				Brasaria_Entry_Model.getInstance().userInfo.setUserToken(bindPhone.getString("bindTokenId"));
				Brasaria_Entry_Model.getInstance().userInfo.setBindPhoneisNeed(Integer.parseInt(jsondata.getString("isNeedBindPhone")));
				Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.getInstance().userInfo);
				mCallback.Success(Brasaria_Entry_Model.getInstance().userInfo.getUserID(), res);
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info","Brasaria_Account_Net Response e = " + e.toString());
				mCallback.Fail(-6, message);
			}
		}
		return true;
	}
	
}
