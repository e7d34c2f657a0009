/*
 * Shows the account login web page and turns the page's JavaScript bridge calls into SDK login
 * results. After the base class shows the page, two bridge handlers are registered. The
 * login-finished handler parses the returned JSON into the shared user info and maps the login
 * type to a numeric user type. It then hands the data to Success, which saves the user, strips the
 * password and reports success through either the normal or the account-switch callback. Failures
 * and cancellation go through Fail, which picks its callback by the same switch flag, and data
 * whose isAdult is not "1" is held behind an under-age notice fetched on a worker thread.
 */
package brasaria.android.account.ui;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_Account;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.utils.jsbridge.BridgeHandler;
import brasaria.android.utils.jsbridge.CallBackFunction;
import brasaria.android.view.Brasaria_Tip;
import brasaria.org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_LoginWebview extends Brasaria_Account_Webview {
	/**
	 * Kept in a field so the dialog's own click listener can dismiss it.
	 */
	private Brasaria_Tip mBrasaria_Tip;
	/**
	 * Under-age notice text decoded on the worker thread and read by the UI-thread runnable that
	 * builds the dialog.
	 */
	private String result;
	/**
	 * When true, success and failure go to the account-switch callbacks, and success also resets
	 * the floating ball; set through SetisSwittch.
	 */
	private Boolean isSwittch = false;
	public String Logintype = null;
	private String UserId = null;
	/**
	 * Full login JSON from the page, parsed apart from the object given to the user-info parser;
	 * Success removes its password before passing it on as a string.
	 */
	public JSONObject TempLoginData = null;

	public Brasaria_Account_LoginWebview() {
		super(Brasaria_Entry_Model.mActivity, null);
	}

	@Override
	public void show_webview(String url) {
		super.show_webview(url);
		invokeSdkLoginSuccess();//登录成功
		invokeSdkLoginFinished();//登录结束
	}

	/**
	 * Closes through the base class directly, skipping the closeDialog override so a finished or
	 * abandoned login does not also report the cancel failure (code 11).
	 */
	private void close_LoginWeb() {
		super.closeDialog();
	}

	@Override
	public void closeDialog() {
		Logs.i("info", " Brasaria_Account_LoginWebview  closeDialog ");
		super.closeDialog();

		// 登录失败
		Fail(11, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
	}

    /**
     * 登录成功
     */
	@Deprecated
	public void invokeSdkLoginSuccess() {
		// The handler only decodes and logs the data and replies with an encoded "true"; the real
		// result is handled by invokeSdkLoginFinished.
		mWebView.registerHandler("invokeSdkLoginSuccess", new BridgeHandler() {

			@Override
			public void handler(String data, final CallBackFunction callback) {
				data = Brasaria_Statics.WebViewDataDeCode(data);
				Logs.i("info", "invokeSdkLoginSuccess");
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));    // call back
			}
		});
	}
	
	public void invokeSdkLoginFinished() {
		mWebView.registerHandler("invokeSdkLoginFinished", new BridgeHandler() {

			@Override
			public void handler(String data, final CallBackFunction callback) {
				data=Brasaria_Statics.WebViewDataDeCode(data);
				Logs.i("info", "invokeSdkLoginFinished invokeSdkLoginFinished");
				JSONObject jsondata;
				try {
					jsondata = new JSONObject(data);
					// Parsed a second time from the same text, so the object kept for Success is
					// separate from the one passed to the user-info parser.
					TempLoginData = new JSONObject(data);
					Logintype = jsondata.getString("loginType");
					// getString throws if loginType or userId is missing, which sends the call to
					// the failure path below.
					UserId = jsondata.getString("userId");
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Web(jsondata);
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
					// The page still gets its "true" reply before the dialog closes and failure -6
					// is reported; the return skips the success path.
					callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));// call back
					close_LoginWeb();
					Fail(-6, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_http_error_nodata"));
					return;
				}catch (Exception e) {
					e.printStackTrace();
					Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
					callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));// call back
					close_LoginWeb();
					Fail(-6, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_http_error_nodata"));
					return;
				}
				Logs.i("info", "Brasaria_Account_WebviewBrasaria_Account_Webview  closeDialog");
				// Maps the login type string to the numeric user type: speedy gives 1; common,
				// phone and phoneVerifyCode give 0; anything else gives 2. phoneVerifyCode also
				// stores the phone token under the user ID.
				if (Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("speedy")) {
					Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
				}else if (Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("common")) {
					Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
				}else if (Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone")) {
					Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
				}else if (Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phoneVerifyCode")) {
					Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
					Brasaria_UserInfo.savePhoneToken(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo.getUserID(), Brasaria_Entry_Model.getInstance().userInfo.getPhoneToken());
				}else {
					Brasaria_Entry_Model.getInstance().userInfo.setUserType(2);
				}
				
				// 用户类型为游客,并且服务端没有返回随机设备号，则用初始化的随机设备号
				if(Brasaria_Entry_Model.getInstance().userInfo.getUserType()==1&&!jsondata.has("deviceId")){	// 游客用户
					// For type 1 with no deviceId in the response, the random device ID is taken
					// from the stored record of the same user ID; with no stored record the
					// current value is kept.
					Brasaria_UserInfo mUserInfo=Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo.getUserID());
					if (mUserInfo!=null) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserRandomDeviceId(mUserInfo.getUserRandomDeviceId());
					}
				}
				Logs.i("info", " invokeSdkLoginFinished  = " + Brasaria_Entry_Model.getInstance().userInfo.toString());
				// Success runs before the page is answered and the dialog closed; for an under-age
				// account it returns early, and success is reported only from the notice's confirm
				// button.
				Success(UserId,TempLoginData);
				callback.onCallBack(Brasaria_Statics.WebViewDataEnCode("true"));    // call back
				close_LoginWeb();
			}
		});
	}
	
	public void SetisSwittch(Boolean Swittch) {
		isSwittch = Swittch;
	}

	public void Success(String UserID,JSONObject TempLoginData) {
		try {
			// Only the string "1" passes. Any other value shows the under-age notice instead,
			// while a missing isAdult key throws, is caught, and lets login proceed.
			String isAdult = TempLoginData.getString("isAdult");
			if(!"1".equals(isAdult)){
				showUnderAgeTip();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
		Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);

		// Removed before the data is turned into the string passed to the login callbacks.
		TempLoginData.remove("password");

		// 显示自动登录浮框
		if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 1) {
			Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
		} else {
			Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
		}

		// 登录成功
		if (isSwittch) {
			Brasaria_Statics.SwitchingLoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),
					TempLoginData.toString());
			//切换账号 悬浮球复位
			BrasariaFloatManager.getInstance().reset();
		} else {
			Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),
					TempLoginData.toString());
		}
		// 显示悬浮框
		BrasariaFloatManager.getInstance().init();
		BrasariaFloatManager.getInstance().show();
	}

	// 登录失败
	public void Fail(int resultCode, String msg) {
		if (isSwittch) {
			// The switching callback takes no code or message; only the normal path passes them
			// on.
			Brasaria_Statics.SwitchingLoginFail();
		} else {
			Brasaria_Statics.LoginFail(resultCode, msg);
		}
	}
	
	@Override
	protected void closeBtnOnClick() {
		// The close button closes without reporting a failure and goes back to account switching
		// instead.
		close_LoginWeb();
		Brasaria_Account.SwitchAccount(Brasaria_Entry_Model.mActivity);
		
	}

	/**
	 * 显示防沉迷提示
	 */
	private void showUnderAgeTip() {
		// The notice text is fetched over HTTP, so the work runs on a new thread and only the
		// dialog is built on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A configured underageRemindUrl takes precedence; the built-in address is used
				// only when IsNull reports the config value as empty.
				String url = Brasaria_Statics.get_cfg_value("underageRemindUrl");
				if (Brasaria_Statics.IsNull(url))
					url = "https://auth.sdk-service.example/uservice/sdk/underageRemind";
				Brasaria_Go_Http go_Http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
				String res = go_Http.Get_HttpString(url, null, false, false, Brasaria_Statics.getHeader(), 0);
				Logs.i("msg","showUnderAgeTip, res == " + res);
				if (!Brasaria_Statics.IsNull(res)) {
					try {
						JSONObject json = new JSONObject(res);
						JSONObject data = json.getJSONObject("data");
						String remind = data.getString("remind");
						// The remind field is Base64 text; the decoded bytes become a string in
						// the platform default charset.
						result = new String(Base64.decodeBase64(remind.getBytes()));
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String confirm = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
										"brasaria_dialog_confirm");
								mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true, confirm, "", result, new Brasaria_Tip.OnTipClickListener() {
											@Override
											public void onClickConfirm() {
												// Confirming repeats Success's steps after its age
												// check: save the user, strip the password, report
												// success and show the floating ball.
												mBrasaria_Tip.dismiss();
												Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
												Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);

												// 删除密码
												TempLoginData.remove("password");

												// 显示自动登录浮框
												if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 1) {
													Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
												} else {
													Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
												}

												// 登录成功
												if (isSwittch) {
													Brasaria_Statics.SwitchingLoginSuccess(
															Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),
															TempLoginData.toString());
													//切换账号 悬浮球复位
													BrasariaFloatManager.getInstance().reset();
												} else {
													Brasaria_Statics.LoginSuccess(
															Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),
															TempLoginData.toString());
												}
												// 显示悬浮框
												BrasariaFloatManager.getInstance().init();
												BrasariaFloatManager.getInstance().show();
											}

											@Override
											public void onClickCancel() {
												// Cancelling only dismisses the notice; neither
												// success nor failure is reported.
												mBrasaria_Tip.dismiss();
											}
										});
								mBrasaria_Tip.show();
							}
						});
						// Returns once the dialog is posted, so the failure below is reported only
						// when the response is empty or cannot be parsed.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Fail(-6, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_http_error_nodata"));
			}
		}).start();
	}

}
