/*
 * Asks the user center for a random device id for a guest account, stores it and reports it
 * through Success with a null JSON object. The id is also kept in the inherited RandomDeviceId
 * field.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_CreateRandomDeviceId extends Brasaria_Account_Net {
	private static final String LOGINFLAG_Service_CreateRandomDeviceId = "palm.platform.ucenter.createRandomDeviceId";// 创建游客帐号
	private Account_Net_callback mCallback;

	public Brasaria_Account_Net_CreateRandomDeviceId(Context c,Account_Net_callback callback) {
		super(c,callback);
		mCallback = callback;
	}

	public void CreateRandomDeviceId() {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {
			// Fallback text for Fail(-6) if the success reply has no data.randomDeviceId.
			message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
			JSONObject req = new JSONObject();
			try {
				req.put("service", LOGINFLAG_Service_CreateRandomDeviceId);
				req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startGetdata(req.toString());
		}
	}

	@Override
	protected boolean Response(String data) {
		boolean DataHandle = super.Response(data);
		if(DataHandle){
			JSONObject res;
			try {
				res = new JSONObject(data);
				JSONObject jsondata = res.getJSONObject("data");
				RandomDeviceId = jsondata.getString("randomDeviceId");
				// The id is saved before the callback fires.
				SaveQuickUserToSDcar(RandomDeviceId);
				if (mCallback != null) {
					mCallback.Success(RandomDeviceId,null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info",
						"Brasaria_Account_Net Response e = " + e.toString());
				if (mCallback != null) {
					mCallback.Fail(-6, message);
				}
			}
		}
		return true;
	}
	

	/**
	 * Writes {"RandomDeviceId": id} under the name RandomDeviceId to external storage. Only when
	 * that save returns false are the same bytes written to phone storage. A JSON error is only
	 * logged, and the empty object is saved instead.
	 */
	private void SaveQuickUserToSDcar(String randomDeviceId) {
		JSONObject json = new JSONObject();
		try {
			json.put("RandomDeviceId", randomDeviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!Brasaria_Statics.SaveDataToSD(json.toString().getBytes(), "RandomDeviceId")){
			Brasaria_Statics.SaveDataToPhone(Brasaria_Entry_Model.mActivity,
				json.toString().getBytes(), "RandomDeviceId");
		}
	}
	
}
