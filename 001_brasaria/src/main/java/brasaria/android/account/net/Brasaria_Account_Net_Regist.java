/*
 * Registers an account by user name and password. Regist checks both inputs, builds a
 * userNameRegister request with the session and activation token ids, and passes it to
 * startGetdata. Response turns an accepted reply into stored user info, statistics events and a
 * Success call carrying the user id.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_Regist extends Brasaria_Account_Net{
	private static final String LOGINFLAG_Service_Regist = "palm.platform.ucenter.userNameRegister";
	
	public Brasaria_Account_Net_Regist(Context context, Account_Net_callback callback) {
		super(context,callback);
	}
	public void Regist(String userName,String userPwd){
		Url= Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if(IsUrl()){
			// The name is checked before the password, and an empty or null value fails with code
			// 12 and its own message; no request is sent then. If IsUrl() is false, not even a
			// failure is reported.
			if(userName!=null&&userName.length()>0){
				if(userPwd!=null&&userPwd.length()>0){
					// Held for Response, which reports it with code -6 if the data object,
					// loginType or userId in the reply cannot be read.
					message=mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_regist_error", "string"));
					JSONObject cjson_params = new JSONObject();
					try {
						cjson_params.put("service", LOGINFLAG_Service_Regist);
						cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
						cjson_params.put("userPwd",userPwd);
						cjson_params.put("userName",userName);
						cjson_params.put("activateTokenId",Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startGetdata(cjson_params.toString());
				}else{
					mCallback.Fail(12, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_pwd_error", "string")));
				}
			}else{
				mCallback.Fail(12, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_regist_account_error", "string")));
			}
			
		}
		
	}
	@Override
	protected boolean Response(String data) {
		Logs.i("info", "Brasaria_Account_Net_Login Response 1");
		boolean DataHandle=super.Response(data);
		Logs.i("info", "Brasaria_Account_Net_Login Response 2");
		if(DataHandle)
		{
			try {
				JSONObject res = new JSONObject(data);
				//json的数据
				JSONObject jsondata = res.getJSONObject("data");
				String logintype = jsondata.getString("loginType");
				String userId = jsondata.getString("userId");
				
				Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(res);
				
				// Exact names come before the suffix checks. So commonRegister sends only a
				// registration event, while an unlisted type such as phoneRegister sends both a
				// registration and a login event.
				if ("commonRegister".equals(logintype)) {//注册后的类型
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
				} else if ("speedyRegister".equals(logintype)) {//快速注册
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				} else if ("speedyLogin".equals(logintype)//登陆
						|| "commonLogin".equals(logintype)
						|| "phoneLogin".equals(logintype)
						|| "emailLogin".equals(logintype)) {
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				} else if (logintype.endsWith("Register")) {
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				} else if (logintype.endsWith("Login")) {
					// 登陆
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				}
				mCallback.Success(userId, res);
			} catch (JSONException e) {
				e.printStackTrace();
				 Logs.i("info", "Brasaria_Account_Net Response e = "+e.toString());
				mCallback.Fail(-6,message);
			}
		}
		// Returns true in every case, including after a parse failure.
		return true;
	}

}
