package brasaria.android.account;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * 角色登录后，把账号和游戏角色的绑定上报用户中心
 */
public class Brasaria_Bind_Game extends Brasaria_Account_Net {
	// 绑定游戏角色
	private final static String Service_BindGame = "palm.platform.ucenter.bindGame";

	public Brasaria_Bind_Game(Activity act) {
		super(act, new Account_Net_callback() {
			@Override
			public void Success(String userId, JSONObject res) {
				Logs.i("info", "Brasaria_Bind_Game Success userId = " + userId);
			}

			@Override
			public void Fail(int error, String msg) {
				Logs.e("info", "Brasaria_Bind_Game Fail error = " + error + ", msg = " + msg);
			}
		});
	}

	/**
	 * Nothing is sent unless IsUrl() accepts the user URL from the init data. The result only
	 * reaches the logging callback set in the constructor.
	 */
	public void bindGame() {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {
			GameInfo gameInfo = Brasaria_Entry_Model.getInstance().mGameInfo;
			JSONObject req = new JSONObject();
			// A JSONException is only printed. The request is still sent with the fields that were
			// put before it.
			try {
				req.put("service", Service_BindGame);
				req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
				req.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				req.put("gameServerId", gameInfo.getGameServerId());
				req.put("gameServerName", gameInfo.getGameServerName());
				req.put("roleId", gameInfo.getRoleId());
				req.put("roleName", gameInfo.getRoleName());
				req.put("roleLevel", gameInfo.getRoleLv());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logs.i("info", "Brasaria_Bind_Game req = " + req.toString());
			startGetdata(req.toString());
		}
	}

	@Override
	protected boolean Response(String data) {
		// Success is reported only when the base class accepts the response. The raw data is then
		// parsed again as JSON for the callback.
		boolean ok = super.Response(data);
		if (ok) {
			try {
				mCallback.Success(Brasaria_Entry_Model.getInstance().userInfo.getUserID(), new JSONObject(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ok;
	}
}
