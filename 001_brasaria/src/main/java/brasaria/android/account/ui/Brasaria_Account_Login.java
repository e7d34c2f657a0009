/*
 * Runs the client's login flows (password, auto-login, tourist, phone token, cloud token and
 * DaHan) and decides what the user sees after the server answers. Each public entry point shows a
 * loading dialog, often waits a fixed delay, then hands the credentials to one of four network
 * helpers built in the constructor. Each helper reports back through its own Account_Net_callback,
 * which stores the server's user data in the shared Brasaria_Entry_Model user info and saves it
 * locally. The callback then routes to an upgrade, phone-binding or identity webview, a real-name
 * limit tip, an under-age tip, or a final LoginSuccess with the floating windows. The fields
 * ClickSwittch, mPwd and Returninfo carry state between the entry calls, the delayed runnables and
 * these callbacks.
 */
package brasaria.android.account.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.Brasaria_Account;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_DaHan;
import brasaria.android.account.net.Brasaria_Account_Net_Login_PhoneToken;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Login {
	/**
	 * Delay in milliseconds before a delayed auto-login fires, which gives the user time to press
	 * the switch button in the auto-login dialog; Login_DaHan uses its own 1000 ms instead.
	 */
	private static final int Wait_time = 3000;
	/**
	 * Cancel flag shared with the delayed runnables. Each delayed entry point sets it to true, and
	 * the dialog's switch button sets it to false, so a runnable that fires later does nothing;
	 * for example, a tap 1200 ms into the 3000 ms wait stops the network login.
	 */
	private boolean ClickSwittch = true;
	private Context mContext;
	private String mAccount,mPwd;
	private Brasaria_Account_Net_Login mBrasaria_Account_Net_Login;
	private Brasaria_Account_Net_Login_Quick mBrasaria_Account_Net_Quick;
	private Brasaria_Account_AutoLogin_LoadDIalog mAutoLogin_LoadDIalog;
	private Brasaria_Tip mBrasaria_Tip;
	private Brasaria_Account_Net_Login_PhoneToken mBrasaria_Account_Net_Login_PhoneToken;
	private Brasaria_Account_Net_Login_DaHan mBrasaria_Account_Net_Login_DaHan;
	/**
	 * Under-age reminder text, written on the background thread in showUnderAgeTip and read inside
	 * the UI-thread runnable it posts.
	 */
	private String result;
	/**
	 * The "data" object of the last successful login as a JSON string, kept so the under-age tip's
	 * confirm button can finish the login after the callback has returned.
	 */
	private String Returninfo;
	
	/**账号系统回调接口**/
	public interface Login_callback {
		void Login_Success(int code,String accouont,JSONObject userinfo,boolean isAutoLogin,String loginMsg);
	}

	//quick
	private Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_Quick=new Brasaria_Account_Net.Account_Net_callback() {
		
		// Tourist (quick) login result: stores the server user data as user type 1 and always ends
		// by opening the account upgrade webview, not by reporting LoginSuccess.
		@Override
		public void Success(String token, JSONObject userinfo) {
			CloseLoading();
			Logs.i("info", "mLogin_Net_callback_Quick Success  token = "+token);
			JSONObject info = null;
			// When userinfo is null, nothing is parsed or saved and Returninfo keeps its earlier
			// value; the upgrade webview still opens.
			if (userinfo != null) {
				try {
					info = userinfo.getJSONObject("data");
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(userinfo);
				} catch (JSONException e) {
					e.printStackTrace();
					Brasaria_Statics.LoginFail(-6,
							Brasaria_GetResId.GetString(mContext,
									"brasaria_LoginFail_Login_Error"));
					return;
				}
				// Saves the password held from the last entry call and login flag 0 with the
				// parsed profile, so auto-login can find this account next time.
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
				Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
				Brasaria_UserInfo.save(mContext,
						Brasaria_Entry_Model.getInstance().userInfo);
				
				Returninfo = info.toString();
			}
			
			Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
			mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_UpgradeUrl());
		}
		
		// Any quick-login failure falls back to Brasaria_Account.Login_autom with the same
		// context, with no message of its own.
		@Override
		public void Fail(int code,String msg) {
			Logs.i("info", "mLogin_Net_callback_Quick code = "+code+"  msg =  "+msg);
			CloseLoading();
			Brasaria_Account.Login_autom(mContext);
		}
	};
	
	private Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_login=new Brasaria_Account_Net.Account_Net_callback() 
	{
		
		// Shared result path for password logins (Login_auth, Brasaria_Login_SupportPreApi,
		// Login_AutoLogin). A failure to read "data" or to parse the profile reports LoginFail(-6)
		// and stops, so nothing below runs on a malformed reply.
		@Override
		public void Success(String token, JSONObject userinfo) 
		{
			Logs.i("info", "mLogin_Net_callback_login Success  token = "+token);

			// Closes both the auto-login dialog and the plain loading dialog first, so neither
			// stays on screen whatever branch follows.
			CloseLoading();
			
			JSONObject info;
			try {				
				info = userinfo.getJSONObject("data");
				Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(userinfo);
			} catch (JSONException e) {
				e.printStackTrace();
				Brasaria_Statics.LoginFail(-6,
						Brasaria_GetResId.GetString(mContext,
								"brasaria_LoginFail_Login_Error"));
				
				return;
			}
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
			
			// Maps the server's account type string to the stored numeric type: "speedy" gives 1,
			// "common" and "phone" give 0, and any other string gives 2. Type 2 is the one that
			// later opens the upgrade page.
			if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("speedy"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
			else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("common"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			else
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(2);
			
			// When the server reply carries no "returnJson", the copy saved locally for the same
			// user ID is carried over, so a re-login does not lose it.
			if (!info.has("returnJson"))
			{
				Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity
						, Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				
				Logs.i("info", "mLogin_Net_callback_login  uid = " + Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				
				if (mUserInfo != null && !Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString()))
				{
					Logs.i("info", "mLogin_Net_callback_login  returnJson = " + mUserInfo.getUserReturnJson()
							+ "  ,uid = " + mUserInfo.getUserID());
					
					Brasaria_Entry_Model.getInstance().userInfo.setUserReturnJson(mUserInfo.getUserReturnJson());
				}
			}
			
			// Saves the merged user info before any UI branch, so the record is stored even if the
			// user later quits from a tip.
			Brasaria_UserInfo.save(mContext,
					Brasaria_Entry_Model.getInstance().userInfo);
        
			// Must be set before showUnderAgeTip can run, because that tip's confirm handler reads
			// Returninfo later.
			Returninfo = info.toString();
			
			/**是否显示升级，绑手机等信息页面**/
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserType()==2) {
				Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
				mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_UpgradeUrl());
			}
			else {
				boolean isreallimit = false;
				String limit_desc = "";
				try{
					// The limit applies only when the reply has a "realnameLimit" key and the
					// stored ID-card info has is_limit equal to "1". If reading limit_desc throws,
					// the flag stays true and the tip shows an empty text.
					if(info.has("realnameLimit")&&Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().has("is_limit")&&
							"1".equals(Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().getString("is_limit"))) 
						isreallimit = true;
					else isreallimit = false;
					if(isreallimit)
						limit_desc = Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().getString("limit_desc");
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				Logs.i("info", "mLogin_Net_callback_login, isreallimit == " + isreallimit);
				// The checks run in this order: phone binding first; then, when identity is
				// neither "0" nor "-1" or the init data turns identity auth off (0), the login may
				// finish; otherwise the identity webview opens. For example, identity "-1" with
				// getIdentityAuth() equal to 1 opens the identity auth page.
				if (Brasaria_Entry_Model.getInstance().userInfo.getBindPhoneisNeed()==1) {
					Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
					mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_BindUrl());
				}
				else if(!(Brasaria_Entry_Model.getInstance().userInfo.getUserIdentity().equals("0") || Brasaria_Entry_Model.getInstance().userInfo.getUserIdentity().equals("-1"))
				|| Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuth() == 0){
					// A real-name limit blocks the login: the tip's only action button exits the
					// game, and cancel just closes the tip without calling LoginSuccess.
					if (isreallimit) {
						String confirm = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_realname_tipbutton_exitgame");
						mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, 
								true, confirm, "", limit_desc,
								new Brasaria_Tip.OnTipClickListener() {
									@Override
									public void onClickConfirm() {
										mBrasaria_Tip.dismiss();
										Brasaria_Statics.exitGame();
									}
									@Override
									public void onClickCancel() {
										mBrasaria_Tip.dismiss();
									}
							});
						mBrasaria_Tip.show();
					} else {
						// An "identityAuth" object whose isAdult is not "1" diverts to the
						// under-age tip, which finishes the login itself. A missing key or a bad
						// value throws, and the catch lets the login finish normally.
						if (info.has("identityAuth")) {
							try {
								JSONObject identityAuth = info.getJSONObject("identityAuth");
								String isAdult = identityAuth.getString("isAdult");
								if (!"1".equals(isAdult)) {
									showUnderAgeTip();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Reports success with the session ID from the init data and the "data"
						// JSON, then shows the auto-login float frame and sets up and shows the
						// float manager.
						Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),info.toString());
						Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
						
						BrasariaFloatManager.getInstance().init();
						BrasariaFloatManager.getInstance().show();
					}
				}else{
					// Reached when identity is "0" or "-1" and identity auth is turned on, so the
					// user must verify through the identity page first.
					Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
					mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuthUrl());
				}
			}
		}
		
		@Override
		public void Fail(int code,String msg) {
			// A password-login failure falls back to Brasaria_Account.Login_autom.
			Logs.i("info", "mLogin_Net_callback_login Fail  code = "+code);
			CloseLoading();
			Brasaria_Account.Login_autom(mContext);
		}
	};

	
	private Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_login_phoneToken=new Brasaria_Account_Net.Account_Net_callback() 
	{
		
		// Same flow as the password callback, with two differences: "phoneVerifyCode" also maps to
		// type 0, and the phone token is saved per user ID after the user info.
		@Override
		public void Success(String token, JSONObject userinfo) 
		{
			Logs.i("info", "mLogin_Net_callback_login_phoneToken Success  token = "+token);
			CloseLoading();
			JSONObject info;
			try {				
				info = userinfo.getJSONObject("data");
				Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(userinfo);
			} catch (JSONException e) {
				e.printStackTrace();
				Brasaria_Statics.LoginFail(-6,
						Brasaria_GetResId.GetString(mContext,
								"brasaria_LoginFail_Login_Error"));
				
				return;
			}
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);

			if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("speedy"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
			else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("common"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phoneVerifyCode"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			else
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(2);
			
			if (!info.has("returnJson"))
			{
				Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity
						, Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				
				Logs.i("info", "mLogin_Net_callback_login_phoneToken  uid = " + Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				
				if (mUserInfo != null && !Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString()))
				{
					Logs.i("info", "mLogin_Net_callback_login_phoneToken  returnJson = " + mUserInfo.getUserReturnJson()
							+ "  ,uid = " + mUserInfo.getUserID());
					
					Brasaria_Entry_Model.getInstance().userInfo.setUserReturnJson(mUserInfo.getUserReturnJson());
				}
			}
			
			Brasaria_UserInfo.save(mContext,
					Brasaria_Entry_Model.getInstance().userInfo);
			
			// Stores the token under the user ID so that Login_AutoPhoneToken can read it back by
			// ID on the next launch.
			Brasaria_UserInfo.savePhoneToken(mContext, Brasaria_Entry_Model.getInstance().userInfo.getUserID(), Brasaria_Entry_Model.getInstance().userInfo.getPhoneToken());

			Returninfo = info.toString();
			
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserType()==2) {
				Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
				mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_UpgradeUrl());
			}
			else {
				boolean isreallimit = false;
				String limit_desc = "";
				try{
					if(info.has("realnameLimit")&&Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().has("is_limit")&&
							"1".equals(Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().getString("is_limit"))) 
						isreallimit = true;
					else isreallimit = false;
					if(isreallimit)
						limit_desc = Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().getString("limit_desc");
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				Logs.i("info", "mLogin_Net_callback_login_phoneToken, isreallimit == " + isreallimit);
				if (Brasaria_Entry_Model.getInstance().userInfo.getBindPhoneisNeed()==1) {
					Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
					mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_BindUrl());
				}
				else if(!(Brasaria_Entry_Model.getInstance().userInfo.getUserIdentity().equals("0") || Brasaria_Entry_Model.getInstance().userInfo.getUserIdentity().equals("-1")) || 
						Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuth() == 0){
					if (isreallimit) {
						String confirm = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_realname_tipbutton_exitgame");
						mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, 
								true, confirm, "", limit_desc,
								new Brasaria_Tip.OnTipClickListener() {
									@Override
									public void onClickConfirm() {
										mBrasaria_Tip.dismiss();
										Brasaria_Statics.exitGame();
									}
									@Override
									public void onClickCancel() {
										mBrasaria_Tip.dismiss();
									}
							});
						mBrasaria_Tip.show();
					} else {
						if (info.has("identityAuth")) {
							try {
								JSONObject identityAuth = info.getJSONObject("identityAuth");
								String isAdult = identityAuth.getString("isAdult");
								if (!"1".equals(isAdult)) {
									showUnderAgeTip();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),info.toString());
						Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
						
						BrasariaFloatManager.getInstance().init();
						BrasariaFloatManager.getInstance().show();
					}
				}else{
					Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
					mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuthUrl());
				}
			}
		}
		
		@Override
		public void Fail(int code,String msg) {
			Logs.i("info", "mLogin_Net_callback_login_phoneToken Fail  code = "+code);
			CloseLoading();
			
			// A non-empty CloudAppLoginToken marks a cloud-token login. The error is shown as the
			// message followed by the code in brackets, for example "msg[3]", and is reported as
			// LoginFail(10). Otherwise it falls back to Login_autom.
			if (!Brasaria_Statics.IsNull(Brasaria_Statics.CloudAppLoginToken)) {
				Brasaria_Toast.makeText_ex(msg + "[" + code + "]", Toast.LENGTH_LONG);
				Brasaria_Statics.LoginFail(10, msg);
			} else {
				Brasaria_Account.Login_autom(mContext);
			}
		}
	};
	
	private Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_login_dahan = new Brasaria_Account_Net.Account_Net_callback() 
	{
		
		// DaHan login result. It follows the phone-token flow step for step and also saves the
		// phone token; only the failure handling differs.
		@Override
		public void Success(String token, JSONObject userinfo) {
			Logs.i("info", "mLogin_Net_callback_login_dahan Success  token = "+token);
			CloseLoading();
			JSONObject info;
			try {				
				info = userinfo.getJSONObject("data");
				Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(userinfo);
			} catch (JSONException e) {
				e.printStackTrace();
				Brasaria_Statics.LoginFail(-6,
						Brasaria_GetResId.GetString(mContext,
								"brasaria_LoginFail_Login_Error"));
				
				return;
			}
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
			if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("speedy"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
			else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("common"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phone"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			else if(Brasaria_Entry_Model.getInstance().userInfo.getCurrentUserType().equals("phoneVerifyCode"))
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			else
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(2);
			
			if (!info.has("returnJson"))
			{
				Brasaria_UserInfo mUserInfo = Brasaria_UserInfo.getUserInfo_id(Brasaria_Entry_Model.mActivity
						, Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				
				Logs.i("info", "mLogin_Net_callback_login_dahan  uid = " + Brasaria_Entry_Model.getInstance().userInfo.getUserID());
				
				if (mUserInfo != null && !Brasaria_Statics.IsNull(mUserInfo.getUserReturnJson().toString()))
				{
					Logs.i("info", "mLogin_Net_callback_login_dahan  returnJson = " + mUserInfo.getUserReturnJson()
							+ "  ,uid = " + mUserInfo.getUserID());
					
					Brasaria_Entry_Model.getInstance().userInfo.setUserReturnJson(mUserInfo.getUserReturnJson());
				}
			}
			
			Brasaria_UserInfo.save(mContext,
					Brasaria_Entry_Model.getInstance().userInfo);
			// Saved here too, so a DaHan login can be resumed later through Login_AutoPhoneToken.
			Brasaria_UserInfo.savePhoneToken(mContext, Brasaria_Entry_Model.getInstance().userInfo.getUserID(), Brasaria_Entry_Model.getInstance().userInfo.getPhoneToken());

			Returninfo = info.toString();
			
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserType()==2) {
				Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
				mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_UpgradeUrl());
			}
			else {
				boolean isreallimit = false;
				String limit_desc = "";
				try {
					if (info.has("realnameLimit")&&Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().has("is_limit")&&
							"1".equals(Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().getString("is_limit"))) 
						isreallimit = true;
					else isreallimit = false;
					if(isreallimit)
						limit_desc = Brasaria_Entry_Model.getInstance().userInfo.getID_CardInfo().getString("limit_desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logs.i("info", "mLogin_Net_callback_login_dahan, isreallimit == " + isreallimit);
				if (Brasaria_Entry_Model.getInstance().userInfo.getBindPhoneisNeed()==1) {
					Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
					mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_BindUrl());
				}
				else if(!(Brasaria_Entry_Model.getInstance().userInfo.getUserIdentity().equals("0") || Brasaria_Entry_Model.getInstance().userInfo.getUserIdentity().equals("-1")) || 
						Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuth() == 0){
					if (isreallimit) {
						String confirm = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_realname_tipbutton_exitgame");
						mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, 
								true, confirm, "", limit_desc,
								new Brasaria_Tip.OnTipClickListener() {
									@Override
									public void onClickConfirm() {
										mBrasaria_Tip.dismiss();
										Brasaria_Statics.exitGame();
									}
									@Override
									public void onClickCancel() {
										mBrasaria_Tip.dismiss();
									}
							});
						mBrasaria_Tip.show();
					} else {
						if (info.has("identityAuth")) {
							try {
								JSONObject identityAuth = info.getJSONObject("identityAuth");
								String isAdult = identityAuth.getString("isAdult");
								if (!"1".equals(isAdult)) {
									showUnderAgeTip();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),info.toString());
						Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
						
						BrasariaFloatManager.getInstance().init();
						BrasariaFloatManager.getInstance().show();
					}
				}else{
					Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
					mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getIdentityAuthUrl());
				}
			}
		}
		
		@Override
		public void Fail(int code,String msg) {
			Logs.i("info", "mLogin_Net_callback_login_dahan Fail  code = "+code);
			CloseLoading();
			
			// The cloud-token case is handled as in the phone-token callback. Otherwise a toast is
			// shown and the flow goes to Login_guanwang rather than Login_autom.
			if (!Brasaria_Statics.IsNull(Brasaria_Statics.CloudAppLoginToken)) {
				Brasaria_Toast.makeText_ex(msg + "[" + code + "]", Toast.LENGTH_LONG);
				Brasaria_Statics.LoginFail(10, msg);
			} else {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString("brasaria_dahan_tip_loginfail"), Toast.LENGTH_LONG);
				Brasaria_Account.Login_guanwang(mContext);
			}
		}
	};
	
	/**
	 * Builds one network helper per login kind, each bound to its matching callback field, so
	 * every request sent through a helper is answered by that field's Success or Fail.
	 */
	public Brasaria_Account_Login(Context context) {
		mContext = context;
	
		mBrasaria_Account_Net_Login = new Brasaria_Account_Net_Login(mContext, mLogin_Net_callback_login);
		mBrasaria_Account_Net_Login.setLogin_Net_callback(null);
		
		mBrasaria_Account_Net_Quick = new Brasaria_Account_Net_Login_Quick(mContext, mLogin_Net_callback_Quick);
		mBrasaria_Account_Net_Quick.setLogin_Net_callback(null);
		
		mBrasaria_Account_Net_Login_PhoneToken = new Brasaria_Account_Net_Login_PhoneToken(mContext, mLogin_Net_callback_login_phoneToken);
		mBrasaria_Account_Net_Login_PhoneToken.setLogin_Net_callback(null);
		
		mBrasaria_Account_Net_Login_DaHan = new Brasaria_Account_Net_Login_DaHan(mContext, mLogin_Net_callback_login_dahan);
		mBrasaria_Account_Net_Login_DaHan.setLogin_Net_callback(null);
			
		// The auto-login dialog's switch button clears ClickSwittch before stopping the dialog, so
		// the pending delayed login is skipped and the auto-login path starts instead.
		mAutoLogin_LoadDIalog=new Brasaria_Account_AutoLogin_LoadDIalog(mContext, new Brasaria_Account_AutoLogin_LoadDIalog.onClickSwittchBtn_callback() {
			@Override
			public void onClick() {
				ClickSwittch = false;
				mAutoLogin_LoadDIalog.stop_Loading();
				Brasaria_Account.Login_autom(Brasaria_Entry_Model.mActivity);
			}
		});
	}
	
	/**
	 * Uses the stored random device ID when there is one, with a delayed, cancellable tourist
	 * login. With an empty ID, the local record for userid is deleted and Login_Quick is called at
	 * once with that same value.
	 */
	public void Login_TouristAuth(String userid)
	{
		String DeviceId = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
		if (!Brasaria_Statics.IsNull(DeviceId))
		{
			TouristAuth(DeviceId);
        } else {
        	Brasaria_UserInfo.deleteforid(Brasaria_Entry_Model.mActivity, userid);
        	mBrasaria_Account_Net_Quick.Login_Quick(DeviceId);
        }
	}
	
	/**
	 * Shows the tourist loading text and, after Wait_time, sends the quick login with mAccount
	 * unless the switch button was pressed meanwhile.
	 */
	private void TouristAuth(final String RandomDeviceId){
		mAccount = RandomDeviceId;
		ClickSwittch = true;
		mAutoLogin_LoadDIalog.show(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_loading_tip_tourist"));
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Logs.i("info", "  RandomDeviceId = "+mAccount);
				if (ClickSwittch) {
					mAutoLogin_LoadDIalog.stop_Loading();
					mBrasaria_Account_Net_Quick.Login_Quick(mAccount);
				}
			}
		}, Wait_time);
	}
	/**
	 * Remembers the name and password for the success callback, shows a label chosen from the
	 * saved account, then sends the password login after Wait_time unless it was cancelled.
	 */
	public void Login_AutoLogin(final String username,final String pwd,Brasaria_UserInfo userinfo)
	{
		String showName = "";
		ClickSwittch = true;
		mAccount =username;
		mPwd = pwd;
		// The label is the phone number for a type-0 "phone" account, otherwise the user name; for
		// type 2 it is returnJson's nickName; for type 1 it stays empty. A missing nickName leaves
		// it empty.
		if(userinfo.getUserType() == 0)
		{
			if(userinfo.getCurrentUserType().equals("phone"))
				showName = userinfo.getUserPhone();
			else
				showName = userinfo.getUserName();
		}else if(userinfo.getUserType() == 2)
		{
			JSONObject returnjson = userinfo.getUserReturnJson();
			if(returnjson!=null)
			{
				try {
					showName = returnjson.getString("nickName");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(Exception e) {

				}
			}
		}
		mAutoLogin_LoadDIalog.show(showName);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Logs.i("info", "  username = "+username );
				if (ClickSwittch) {
					mAutoLogin_LoadDIalog.stop_Loading();
					mBrasaria_Account_Net_Login.Login(username,pwd);
				}
			}
		}, Wait_time);
	}
	/**
	 * Same delayed and cancellable pattern as Login_AutoLogin, but it logs in with the saved phone
	 * token, and the "phoneVerifyCode" type also shows the phone number.
	 */
	public void Login_AutoPhoneToken(final Brasaria_UserInfo userinfo)
	{
		String showName = "";
		ClickSwittch = true;
		if(userinfo.getUserType() == 0)
		{
			if(userinfo.getCurrentUserType().equals("phone") | userinfo.getCurrentUserType().equals("phoneVerifyCode"))
				showName = userinfo.getUserPhone();
			else
				showName = userinfo.getUserName();
		}else if(userinfo.getUserType() == 2)
		{
			JSONObject returnjson = userinfo.getUserReturnJson();
			if(returnjson!=null)
			{
				try {
					showName = returnjson.getString("nickName");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(Exception e) {

				}
			}
		}
		mAutoLogin_LoadDIalog.show(showName);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The token is read when the delay ends, not when the call is made, using the user
				// ID of the passed record.
				String phonetoken = Brasaria_UserInfo.getPhoneToken(mContext, userinfo.getUserID());
				if (ClickSwittch) {
					mAutoLogin_LoadDIalog.stop_Loading();
					mBrasaria_Account_Net_Login_PhoneToken.Login(phonetoken);
				}
			}
		}, Wait_time);
	}
	
	
	/**
	 * Sends the cloud token through the phone-token helper after Wait_time, so its result reaches
	 * the phone-token callback. It uses the plain loading dialog and does not check ClickSwittch,
	 * so the switch button cannot cancel it.
	 */
	public void Login_AutoCloudToken(final String loginforcloudtoken){
		Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_login_loading", "string")),false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mBrasaria_Account_Net_Login_PhoneToken.Login(loginforcloudtoken);
			}
		}, Wait_time);
	}
	
	/**
	 * Sends the given JSON string through the DaHan helper after 1000 ms, behind the plain loading
	 * dialog, with no cancel check.
	 */
	public void Login_DaHan(final String json) {
		Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_login_loading", "string")),false);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mBrasaria_Account_Net_Login_DaHan.Login(json);
			}
		}, 1000);
	}
	
	/**
	 * Password login without input checks: it stores the name and password for the success
	 * callback, then sends at once.
	 */
	public void Brasaria_Login_SupportPreApi(String username,String pwd){
		mAccount =username;
		mPwd = pwd;
		showLoading();
		mBrasaria_Account_Net_Login.Login(username,pwd);
	}
	
	/**
	 * Checks the input before sending. An empty user name or password shows its own toast and
	 * sends nothing. Unlike Brasaria_Login_SupportPreApi, this method leaves mAccount and mPwd
	 * unchanged.
	 */
	public void Login_auth(String username,String pwd){
		if (Brasaria_Statics.IsNull(username))
		{
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
									"brasaria_tip_regist_account_error"),
							Toast.LENGTH_SHORT);
		}
		else if (Brasaria_Statics.IsNull(pwd))
		{
			
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_tip_regist_pwd_error"),
					Toast.LENGTH_SHORT);
		}
		else if(pwd.length()!=pwd.getBytes().length || username.length()!=username.getBytes().length){
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_tip_account_notchinese_error"),
					Toast.LENGTH_SHORT);
		}else {
			showLoading();
			mBrasaria_Account_Net_Login.Login(username,pwd);
		}
	}
	

	
	/**
	 * Static because it uses only the shared activity from Brasaria_Entry_Model, not instance
	 * state.
	 */
	private static void showLoading() {
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_login_loading")
				,false);
	}

	
	/**
	 * Called at the start of every callback. It closes both dialog types, since the login may have
	 * started from either the auto-login dialog or the plain loading dialog.
	 */
	private void CloseLoading(){
		if(mAutoLogin_LoadDIalog!=null)
			mAutoLogin_LoadDIalog.stop_Loading();
		Brasaria_Loading.stop_Loading();
	}
	
	/**
	 * Finishes a login that was diverted for a non-adult user. It fetches a reminder text from the
	 * server, shows it in a tip, and calls LoginSuccess only when the user confirms.
	 */
	private void showUnderAgeTip() {
		// The HTTP GET blocks, so it runs on a new thread; the tip itself is posted back to the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String msg = "";
				// The address comes from the "underageRemindUrl" config value, with a built-in
				// default when that value is empty.
				String url = Brasaria_Statics.get_cfg_value("underageRemindUrl");
				if (Brasaria_Statics.IsNull(url))
					url = "https://auth.service.example/uservice/sdk/underageRemind";
				Brasaria_Go_Http http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
				String res = http.Get_HttpString(url, null, false, false, Brasaria_Statics.getHeader(), 0);
				Logs.i("msg", "showUnderAgeTip, res == " + res);
				if (!Brasaria_Statics.IsNull(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						JSONObject jData = jo.getJSONObject("data");
						String remind = jData.getString("remind");
						// The "remind" field of "data" is Base64 text; it is decoded into the
						// string shown in the tip.
						msg = new String(Base64.decodeBase64(remind.getBytes()));
						result = msg;
						// Dialogs must be created on the UI thread, so the tip is built in a
						// runnable posted to the shared activity.
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String confirm = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm");
								mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, 
										true, confirm, "", result,
										new Brasaria_Tip.OnTipClickListener() {
											@Override
											public void onClickConfirm() {
												mBrasaria_Tip.dismiss();
												// Uses the saved Returninfo because the login
												// callback that set it has already returned; it then
												// shows the same float windows as a normal success.
												Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),
														Returninfo);
												Brasaria_Account_AutoLogin_FloatFrame.getInstance().Show();
												
												BrasariaFloatManager.getInstance().init();
												BrasariaFloatManager.getInstance().show();
											}
											@Override
											public void onClickCancel() {
												// Cancel only closes the tip, so the login is left
												// without LoginSuccess or LoginFail.
												mBrasaria_Tip.dismiss();
											}
										});
								mBrasaria_Tip.show();
							}
						});
						// Returning here stops the fall-through to LoginFail once the tip has been
						// posted.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when the response is empty or any parse or decode step throws, and
				// reported with the same -6 code used for a bad login reply.
				Brasaria_Statics.LoginFail(-6, Brasaria_GetResId.GetString(mContext, "brasaria_LoginFail_Login_Error"));
			}
		}).start();
	}
}
