/*
 * Fetches the current user through the login service, sending only the session id and no
 * credentials. A missing session id fails at once with code 12. Otherwise the reply's data.userId
 * and the full reply go to Success.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_GetUserInfo extends Brasaria_Account_Net {
	// 帐号登录
	private final static String LOGINFLAG_Service_Login = "palm.platform.ucenter.login";
	
	public Brasaria_Account_Net_GetUserInfo(Context c, Account_Net_callback m_bpassport_callback) {
		super(c, m_bpassport_callback);
	}

	public void GetUserInfo(){
			Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
			if (IsUrl()) {
				if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getSessionId())){
					mCallback.Fail(12, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_account_error", "string")));
				}else{
					// Used as the Fail(-6) text when a success reply has no data.userId.
					message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string"));
					JSONObject req = new JSONObject();
					try {
						req.put("service", LOGINFLAG_Service_Login);
						req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Logs.i("info", "GetUserInfo  cjson_params.toString() = "+ req.toString());
					startGetdata(req.toString());
				}
			}
	}
	
	@Override
	protected boolean Response(String data) {
		// Work here runs only after the base check passes; failures found by that check have
		// already been reported.
		if (super.Response(data)) {
			try {
				JSONObject res = new JSONObject(data);
				mCallback.Success(res.getJSONObject("data").getString("userId"), res);
			} catch (JSONException e) {
				e.printStackTrace();
				mCallback.Fail(-6, message);
			}
		}
		return true;
	}
}
