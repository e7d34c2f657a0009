/*
 * Sends the player's real-name state to the user-centre service and, if the reply says the account
 * is restricted, shows a blocking dialog. The request holds the caller's flags, age and platform
 * id, plus the current session id. It is encrypted through the native SdkJni call, posted to the
 * user URL from the init data, and the reply is decrypted and read directly, since the HTTP call
 * returns the response string. When data.realnameLimit.is_limit is "1", showRealTip posts a dialog
 * to the UI thread that lets the player exit the game or log out. Every exception is caught and
 * only printed, so the caller gets no result or failure signal.
 */
package brasaria.android.account;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_SendIdCardInfo {

	/**
	 * Kept in a field so the button callbacks built in showRealTip can dismiss the dialog they
	 * belong to.
	 */
	private Brasaria_Tip mBrasaria_Tip;

	public Brasaria_Account_SendIdCardInfo() {
	}

	/**
	 * 上报实名信息，服务端返回受限时弹出提示
	 * 
	 * @param isRealnameAuthed
	 *            是否已实名
	 * @param isAdult
	 *            是否成年
	 * @param age
	 *            年龄
	 */
	public void sendIdCardInfo(String isRealnameAuthed, String isAdult, String age, String platformId,
			JSONObject extendInfo) {
		try {

			JSONObject j = new JSONObject();
			j.put("service", "palm.platform.ucenter.core.server.thirdCheckRealnameLimit");
			j.put("sessionId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getSessionId()));
			j.put("isRealnameAuthed", isRealnameAuthed);
			j.put("platformId", platformId);
			j.put("isAdult", isAdult);
			j.put("age", age);
			// A null extendInfo leaves the key out of the request entirely.
			if (extendInfo != null) {

				j.put("extendInfo", extendInfo);
			}

			String mUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
			String body = brasaria_android_SdkJni.EncryptToDESFromKey(j.toString(), Brasaria_Statics.SecretKey);

			Brasaria_Go_Http go = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			String res_tem = go.Get_HttpString(mUrl, body, false, true, Brasaria_Statics.getHeader(), 0);

			// A null response skips all parsing, so nothing is shown.
			if (res_tem != null) {
				res_tem = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
				Logs.i("info", "sendIdCardInfo, result == " + res_tem);
				JSONObject returnJson = new JSONObject(res_tem);
				// getJSONObject throws if "data" is missing, and the catch below swallows it, so
				// such a reply is ignored silently.
				if (returnJson.getJSONObject("data").has("realnameLimit")) {

					JSONObject j_idcardinfo = returnJson.getJSONObject("data").getJSONObject("realnameLimit");
					if (j_idcardinfo.has("is_limit")) {

						String is_limit = j_idcardinfo.getString("is_limit");
						// Only the exact string "1" counts as limited. limit_code and limit_desc
						// must both be present, otherwise getString throws and no dialog appears.
						if ("1".equals(is_limit)) {

							String limit_code = j_idcardinfo.getString("limit_code");
							String limit_desc = j_idcardinfo.getString("limit_desc");
							showRealTip(limit_code, limit_desc);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The dialog is built inside a runnable posted to the activity's UI thread, so this can be
	 * called from the network thread that ran sendIdCardInfo.
	 */
	private void showRealTip(String limit_code, final String limit_desc) {

		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String confirm = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_realname_tipbutton_exitgame");
				String cancel = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_realname_tipbutton_switchaccount");
				mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true, confirm, cancel, limit_desc,
						new Brasaria_Tip.OnTipClickListener() {

							@Override
							public void onClickConfirm() {
								mBrasaria_Tip.dismiss();
								Brasaria_Statics.exitGame();
							}

							@Override
							public void onClickCancel() {
								mBrasaria_Tip.dismiss();
								String enable = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
										.Brasaria_GetEnableInterface();
								// If the enable-interface JSON has "Logout" set to "Enabled", the
								// entry's own logout is used. Any other value, or a JSONException
								// from a missing key or unparsable text, falls back to
								// LogoutSuccess.
								try {
									if ("Enabled".equals(new JSONObject(enable).getString("Logout"))) {
										// 调用用户注销
										Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Logout();
									} else {
										// 调用融合SDK注销
										Brasaria_Statics.LogoutSuccess();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Brasaria_Statics.LogoutSuccess();
								}
							}
						});
				mBrasaria_Tip.show();
			}
		});
	}

}
