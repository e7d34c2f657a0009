/*
 * Runs the quick login, which identifies a user by a device id. Login_Quick uses the given id or,
 * when that is empty, first obtains a random one and then calls Login_Quick_net, which stores the
 * id and sends the speedyLogin request. Response either hands the raw reply to a
 * Login_Quick_Net_callback or records the user, a new random id and statistics before reporting to
 * the Account_Net_callback. A random id saved after a speedyRegister is read back later by
 * GetUserRandomDeviceId.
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

public class Brasaria_Account_Net_Login_Quick extends Brasaria_Account_Net {

	private static final String LOGINFLAG_Service_Login_Quick = "palm.platform.ucenter.speedyLogin";
	private Login_Quick_Net_callback mLogin_Net_callback;

	public Brasaria_Account_Net_Login_Quick(Context context,
			Account_Net_callback callback) {
		super(context, callback);
	}

	public interface Login_Quick_Net_callback {
		public void Data_Response(String data);
	}

	public void setLogin_Net_callback(Login_Quick_Net_callback callback) {
		mLogin_Net_callback = callback;
	}

	public void Login_Quick(String mDeviceId) {
		if (!Brasaria_Statics.IsNull(mDeviceId)) {
			Login_Quick_net(mDeviceId);
		} else {
			// The random id arrives as the first argument of the Success callback. A failure here
			// is passed on as code -6 with the same message.
			new Brasaria_Account_Net_CreateRandomDeviceId(mContext,
					new Account_Net_callback() {

						@Override
						public void Success(String randomDeviceId, JSONObject userinfo) {
							Logs.i("info",
									"Brasaria_Account_Net_CreateRandomDeviceId Success token = "
											+ randomDeviceId);
							Login_Quick_net(randomDeviceId);

						}

						@Override
						public void Fail(int code, String msg) {
							Logs.i("info",
									"Brasaria_Account_Net_CreateRandomDeviceId Response msg = "
											+ msg.toString());
							mCallback.Fail(-6, msg);
						}
					}).CreateRandomDeviceId();
		}
	}

	public void Login_Quick_net(String mDeviceId) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		// Kept on the instance because Response needs it to persist the id after a speedyRegister
		// reply.
		RandomDeviceId = mDeviceId;
		if (IsUrl()) {
			message = mContext.getString(Brasaria_GetResId
					.GetId(mContext, "brasaria_dialog_login_login_fail",
							"string"));
			JSONObject cjson_params = new JSONObject();
			try {
				cjson_params.put("service", LOGINFLAG_Service_Login_Quick);
				cjson_params.put("sessionId",
						Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
				cjson_params.put("activateTokenId",Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId()));
				cjson_params.put("deviceId", mDeviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logs.i("info", "Login  cjson_params service = "
					+ LOGINFLAG_Service_Login_Quick);
			startGetdata(cjson_params.toString());
		}
	}

	@Override
	protected boolean Response(String data) {
		boolean DataHandle = super.Response(data);
		// With a Login_Quick_Net_callback set, the reply is passed on untouched: nothing is saved,
		// no statistics are sent and mCallback is never called.
		if (mLogin_Net_callback != null) {
			if (DataHandle)
				mLogin_Net_callback.Data_Response(data);
		} else {
			if (DataHandle) {
				try {
					JSONObject res = new JSONObject(data);
					// json的数据
					JSONObject jsondata = res.getJSONObject("data");
					String userId = jsondata.getString("userId");
					String logintype = jsondata.getString("loginType");
					SaveQuickUserToSDcar(logintype, RandomDeviceId);
					Brasaria_Entry_Model.getInstance().userInfo
							.praseToBaseInfo_Server(res);

					// Exact names are tried before the suffix checks. So commonRegister counts
					// only as a registration, while an unlisted type such as phoneRegister counts
					// as both a registration and a login.
					if ("commonRegister".equals(logintype)) {// 注册后的类型
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountRegister();
					} else if ("speedyRegister".equals(logintype)) {// 快速注册
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountRegister();
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountLogin();
					} else if ("speedyLogin".equals(logintype)// 登陆
							|| "commonLogin".equals(logintype)
							|| "phoneLogin".equals(logintype)
							|| "emailLogin".equals(logintype)) {
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountLogin();
					} else if (logintype.endsWith("Register")) {
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountRegister();
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountLogin();
					} else if (logintype.endsWith("Login")) {
						// 登陆
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountLogin();
					}
					mCallback.Success(userId, res);
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.i("info", "Brasaria_Account_Net Response e = "
							+ e.toString());
					mCallback.Fail(-6, message);
				}
			}
		}
		// Returns true whatever the base class decided.
		return true;

	}

	/**
	 * Saves only a speedyRegister reply, as a JSON object with a single RandomDeviceId key. If
	 * SaveDataToSD returns false, the same bytes go to phone storage under the same name.
	 */
	private void SaveQuickUserToSDcar(String type, String randomDeviceId) {
		if (type != null && type.equals("speedyRegister")) {
			JSONObject json = new JSONObject();
			try {
				json.put("RandomDeviceId", randomDeviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!Brasaria_Statics.SaveDataToSD(json.toString().getBytes(),
					"RandomDeviceId")) {
				Brasaria_Statics.SaveDataToPhone(Brasaria_Entry_Model.mActivity,
						json.toString().getBytes(), "RandomDeviceId");
			}
		}
	}
	/**
	 * Looks first at the cached static value, then at SD storage, then at phone storage. A value
	 * read from storage is cached before it is returned. Returns null when nothing is stored or
	 * the stored text has no readable RandomDeviceId.
	 */
	public static String GetUserRandomDeviceId(Context context) {
		if(!Brasaria_Statics.IsNull(Brasaria_Statics.RandomDeviceId)){
			return Brasaria_Statics.RandomDeviceId;
		}else{
			String userdata  = null;
			byte[] data = Brasaria_Statics.GetDataFromSD("RandomDeviceId");
			if (data != null)
				userdata = new String(data);
			if (userdata == null) {
				data = Brasaria_Statics.GetDataFromPhone(context,
						"RandomDeviceId");
				if (data != null)
					userdata = new String(data);
			}
			if (userdata != null) {
				JSONObject json;
				try {
					json = new JSONObject(userdata);
					Brasaria_Statics.RandomDeviceId = json.getString("RandomDeviceId");
					return json.getString("RandomDeviceId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
}
