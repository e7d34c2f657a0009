/*
 * Runs the third-party hidden login against the user-centre service and reports the outcome
 * through OnCompleteListener. The constructor stores the context, platform id and listener, and
 * posts creation of a Brasaria_Handler to the UI thread. start() validates the user URL, builds
 * the request from the init data and Brasaria_Statics.mHashMap_Login, posts it encrypted, and
 * hands the decrypted reply to that handler. The handler's callback runs LoginCheckResult, which
 * may stop at a general limit dialog or a real-name limit dialog, stores real-name status and age
 * in Brasaria_Statics, records register/login statistics, and calls the listener.
 * Brasaria_Statics.IsExecute is cleared on early failures and after a parse that reaches neither
 * dialog; the general limit dialog clears it only when confirmed.
 */
package brasaria.android.account;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_LoginAuth {

	/**
	 * These fields are static, so constructing another instance replaces the context, platform id
	 * and listener seen by every earlier one.
	 */
	private static Context mContext;
	/**
	 * Starts as the generic failure text and is overwritten by errorDesc once parsed; the limit
	 * dialog's confirm callback reads it later.
	 */
	private String message;
	private String errorCode;
	private static String userPlatformId;
	private Brasaria_Handler mBrasaria_Handler;
	private static OnCompleteListener mOnCompleteListener;
	private Brasaria_Tip mBrasaria_Tip;

	/**
	 * The handler is only assigned when the posted runnable runs on the UI thread, so start()
	 * depends on that runnable having executed first.
	 */
	public Brasaria_LoginAuth(Context con, String platformId, OnCompleteListener listener) {
		mContext = con;
		userPlatformId = platformId;
		mOnCompleteListener = listener;
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}

	public void start() {
		String mUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		// An empty user URL fails with code -2 before any request is built.
		if (Brasaria_Statics.IsNull(mUrl)) {
			String tiperror = mContext.getString(
					Brasaria_GetResId.GetId(mContext, "brasaria_tip_accounturlerror", "string"));
			Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(-2, tiperror);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		String mReq = LoginCheck();
		// LoginCheck returns null only when building the JSON throws; that case is reported as
		// code 14.
		if (Brasaria_Statics.IsNull(mReq)) {
			String tiperror = mContext
					.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_paramserror", "string"));
			Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(14, tiperror);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		// GetData yields null on any failure, and null is still passed on, so LoginCheckResult
		// reports it as -1.
		String result = GetData(mUrl, mReq);
		Message msg = new Message();
		msg.obj = result;
		// The callback is installed before sendMessage so the handler can deliver the reply to
		// LoginCheckResult.
		mBrasaria_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {

			@Override
			public void handlerCallBack(String data) {
				LoginCheckResult(data);
			}
		});
		mBrasaria_Handler.sendMessage(msg);
	}

	/**
	 * Encrypts the body through the native call and posts it. It returns the decrypted reply, or
	 * null if the response was null or anything threw.
	 */
	private String GetData(String url, String data) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);

			String body = brasaria_android_SdkJni.EncryptToDESFromKey(data, Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(url, body, false, true, Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private String LoginCheck() {
		String result = null;
		try {
			JSONObject cjson_params = new JSONObject();
			JSONObject cjson_sdkparams = new JSONObject();

			cjson_params.put("service", "palm.platform.ucenter.thirdHiddenLogin");
			cjson_params.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
			cjson_params.put("userPlatformId", isStringNull(userPlatformId));
			// Each login parameter collected in mHashMap_Login is copied, key for key, into the
			// nested sdkParams object.
			Iterator<String> iter = Brasaria_Statics.mHashMap_Login.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = Brasaria_Statics.mHashMap_Login.get(key);
				cjson_sdkparams.put(key, val);
			}
			cjson_params.put("sdkParams", cjson_sdkparams);

			cjson_params.put("activateTokenId",
					Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId()));

			result = cjson_params.toString();
			Logs.i("info", "LoginCheck, requst data == " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Requires status, errorCode and errorDesc at the top level, and on success also data.limit
	 * with isLimit and limitDesc. A missing field throws and is reported as code 13. For example,
	 * {"status":"1","errorCode":"0","errorDesc":"","data":{"limit":{"isLimit":"0","limitDesc":""}}}
	 * passes through to the success path.
	 */
	private void LoginCheckResult(String data) {
		Logs.i("info", "LoginCheckResult, data == " + data);
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_logincheck_fail", "string"));
		if (Brasaria_Statics.IsNull(data)) {
			Brasaria_Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(-1, message);
			Brasaria_Statics.IsExecute = false;
		} else {
			try {
				JSONObject json = new JSONObject(data);
				String status = json.getString("status");
				errorCode = json.getString("errorCode");
				message = json.getString("errorDesc");
				// Any status other than "1" shows errorDesc and fails with errorCode as an int. A
				// non-numeric errorCode throws, so a second toast follows and the code becomes 13.
				if ("1".equals(status)) {
					JSONObject dataJson = json.getJSONObject("data");
					JSONObject limit = dataJson.getJSONObject("limit");
					final String isLimit = limit.getString("isLimit");
					final String limitDesc = limit.getString("limitDesc");
					// The dialog has only a confirm button; the failure callback and the IsExecute
					// reset wait until it is pressed.
					if ("1".equals(isLimit)) {
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mBrasaria_Tip = new Brasaria_Tip(mContext, true,
										Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
												"brasaria_dialog_confirm"),
										null, limitDesc, new Brasaria_Tip.OnTipClickListener() {

											@Override
											public void onClickConfirm() {
												mBrasaria_Tip.cancel();
												Brasaria_Statics.IsExecute = false;
												mOnCompleteListener.onComplete_Fail(Integer.parseInt(errorCode), message);
											}

											@Override
											public void onClickCancel() {

											}
										});
								mBrasaria_Tip.show();
							}
						});
						return;
					}
					// 是否弹出实名认证
					// realnameLimit
					if (dataJson.has("realnameLimit")) {

						JSONObject j_idcardinfo = dataJson.getJSONObject("realnameLimit");
						if (j_idcardinfo.has("status")) {

							String realnameStatus = j_idcardinfo.getString("status");
							// Only "2" marks the account as real-name authenticated. Any other
							// value clears the flag, and a missing status leaves the previous
							// value unchanged.
							if ("2".equals(realnameStatus)) {

								Brasaria_Statics.isRealnameAuthed_for3rd = true;
							} else {

								Brasaria_Statics.isRealnameAuthed_for3rd = false;
							}
						}
						if (j_idcardinfo.has("age")) {
							Brasaria_Statics.mAge_for3rd = j_idcardinfo.getString("age");
						}

						if (j_idcardinfo.has("is_limit")) {

							String is_limit = j_idcardinfo.getString("is_limit");
							if ("1".equals(is_limit)) {

								String limit_code = j_idcardinfo.getString("limit_code");
								String limit_desc = j_idcardinfo.getString("limit_desc");
								// 展示tip
								showRealTip(limit_code, limit_desc);
								// Returning here skips the success callback and the IsExecute
								// reset below; the dialog's buttons decide what happens next.
								return;
							}
						}
					}
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(json);
					Brasaria_Entry_Model.getInstance().userInfo.setUserIsBrasariaUser(1);
					// 统计用户的注册和登录
					String logintype = Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
					if ("thirdHiddenRegister".equals(logintype)) {
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					} else if ("thirdHiddenLogin".equals(logintype)) {
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}
					// userName is blanked in the data handed to the listener.
					dataJson.put("userName", "");
					mOnCompleteListener.onComplete_Success(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),
							dataJson.toString());

				} else {
					Brasaria_Toast.makeText_ex(message, Toast.LENGTH_SHORT);;
					mOnCompleteListener.onComplete_Fail(Integer.parseInt(errorCode), message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.i("info", "LoginCheckResult, e == " + e);
				Brasaria_Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				mOnCompleteListener.onComplete_Fail(13, message);
			}
			// Reached after success, a non-"1" status, or a caught exception, but not after either
			// limit dialog returns early.
			Brasaria_Statics.IsExecute = false;
		}
	}

	private String isStringNull(String arg) {
		if (arg == null)
			arg = "";
		return arg;
	}

	/**
	 * Same dialog as in Brasaria_Account_SendIdCardInfo, except that choosing to switch account
	 * also clears Brasaria_Statics.mLoginAuth before logging out.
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

								Brasaria_Statics.mLoginAuth = null;
								mBrasaria_Tip.dismiss();
								String enable = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
										.Brasaria_GetEnableInterface();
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

	/**
	 * Exactly one of these is called per start() that reaches a result; it is not called while a
	 * limit dialog is waiting for input.
	 */
	public interface OnCompleteListener {
		void onComplete_Success(String sessionId, String dataJson);

		void onComplete_Fail(int resultCode, String message);
	}
}
