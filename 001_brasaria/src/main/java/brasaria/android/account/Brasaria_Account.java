/*
 * Static entry points for the account flows: automatic or webview login, account binding and
 * upgrade, account switching, the user center and logout. Login chooses its path in order: a cloud
 * login token, then the first locally stored account, then a webview or Dahan dialog login for a
 * new user. Most of the other methods choose which server-supplied URL, read from
 * Brasaria_Entry_Model's netInitData, to show in a webview, and the choice depends on the current
 * userInfo. The two user-center methods share two static flags and a Timer, which block repeated
 * opening for 10 seconds.
 */
package brasaria.android.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.ui.Brasaria_Account_Dahan_Login_Dialog;
import brasaria.android.account.ui.Brasaria_Account_Login;
import brasaria.android.account.ui.Brasaria_Account_LoginWebview;
import brasaria.android.account.ui.Brasaria_Account_Webview;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_Webview_Base;
import brasaria.tools.android.logs.Logs;

/**
 * Every member is static, so the flags and the timer are shared by all callers in the process.
 */
public class Brasaria_Account
{

	/**
	 * 用户中心是否已打开
	 */
	public static boolean isGoUserCenter_Menu = false;

	/**
	 * 表明10秒内不能重复点击
	 */
	private static boolean isGoUserCenter_Menu_1 = false;
	/**
	 * 计时器
	 */
	private static Timer timer;

	/**
	 * Holds the pending task that clears the 10-second lock. startTimer replaces it on every call.
	 */
	private static TimerTask timerTask;

	/**
	 * 自动登录，如果本地有帐号，则自动登录,如果没有，则进入登录界面
	 * 
	 * @param context
	 */
	public static void Login(Context context)
	{
		// A cloud login token, when present, takes priority over any stored account, and the
		// stored list is never read in that case.
		if (!Brasaria_Statics.IsNull(Brasaria_Statics.CloudAppLoginToken))
		{
			Brasaria_Account_Login mBrasaria_Account_Login = new Brasaria_Account_Login(
			        Brasaria_Entry_Model.mActivity);
			mBrasaria_Account_Login.Login_AutoCloudToken(Brasaria_Statics.CloudAppLoginToken);
		}
		else
		{
			// Only the first entry of the returned list is used for automatic login.
			List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(
			        Brasaria_Entry_Model.mActivity, false, false);
			Logs.i("info", " mUserList.size = " + mUserList.size());
			if (mUserList.size() > 0)
			{
				Brasaria_UserInfo mUserInfo = mUserList.get(0);
				Logs.i("info", " mUserList.getUserLoginFlag = "
				        + mUserInfo.getUserLoginFlag());
				// logout sets this flag to 1. A stored account that was logged out is therefore
				// not logged in again automatically, and the user gets the switch-login webview
				// instead.
				if (mUserInfo.getUserLoginFlag() == 0)
				{
					Brasaria_Account_Login mBrasaria_Account_Login = new Brasaria_Account_Login(
					        Brasaria_Entry_Model.mActivity);
					// The log treats type 1 as a tourist, which authenticates with the stored user
					// ID alone.
					if (mUserInfo.getUserType() == 1)
					{

						mBrasaria_Account_Login.Login_TouristAuth(mUserInfo
						        .getUserID());
						Logs.i("msg", "游客自动登录, UserType == "
						        + mUserInfo.getUserType());
					}
					else
					{
						Logs.i("msg", "正式账号自动登录, UserType == "
						        + mUserInfo.getUserType());
						// The stored login kind picks the credential. "phone" uses phone and
						// password, "phoneVerifyCode" uses a token login on the whole record, and
						// any other value uses user name and password.
						if (mUserInfo.getCurrentUserType().equals("phone"))
						{
							mBrasaria_Account_Login.Login_AutoLogin(
							        mUserInfo.getUserPhone(),
							        mUserInfo.getUserPwd(), mUserInfo);
						}
						else if (mUserInfo.getCurrentUserType().equals(
						        "phoneVerifyCode"))
						{
							mBrasaria_Account_Login
							        .Login_AutoPhoneToken(mUserInfo);
						}
						else
						{
							mBrasaria_Account_Login.Login_AutoLogin(mUserInfo
							        .getUserName(), mUserInfo.getUserPwd(),
							        mUserInfo);
						}
					}
				}
				else
				{
					Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
					mBrasaria_Account_Login_web
					        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
					                .getAccount_SwittchLoginUrl());
				}
			}
			else
			{
				// 无帐号情况
				if (Brasaria_Statics.isUseDaHan
				        && "1".equals(Brasaria_Entry_Model.getInstance().netInitData
				                .getDanHansdkSwitch()))// 调用大汉sdk OR webView登陆
				{
					// The Dahan dialog is used only when both the local isUseDaHan switch and the
					// server switch equal to "1" are on. Its click listener closes the dialog and
					// falls back to the normal webview login URL.
					Brasaria_Account_Dahan_Login_Dialog
					        .login(Brasaria_Entry_Model.mActivity, null,
					                new View.OnClickListener()
					                {

						                @Override
						                public void onClick(View paramView)
						                {
							                Brasaria_Account_Dahan_Login_Dialog
							                        .dismiss();
							                Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
							                mBrasaria_Account_Login_web
							                        .show_webview(Brasaria_Entry_Model
							                                .getInstance().netInitData
							                                .getAccount_LoginUrl());
						                }
					                });
				}
				else
				{
					Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
					mBrasaria_Account_Login_web
					        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
					                .getAccount_LoginUrl());
				}
			}
		}
	}

	/**
	 * 表明只能webview登录
	 * 
	 * @param context
	 */
	public static void Login_autom(Context context)
	{
		// Opens the switch-login URL directly, without checking the cloud token or any stored
		// account.
		Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
		mBrasaria_Account_Login_web
		        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
		                .getAccount_SwittchLoginUrl());
	}

	/**
	 * webview登录
	 * 
	 * @param context
	 */
	public static void Login_guanwang(Context context)
	{
		Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
		mBrasaria_Account_Login_web.show_webview(Brasaria_Entry_Model
		        .getInstance().netInitData.getAccount_LoginUrl());
	}

	/**
	 * 使用账号密码登录
	 * 
	 * @param context
	 * @param username
	 * @param pwd
	 */
	public static void Login(Context context, String username, String pwd)
	{
		Brasaria_Account_Login mBrasaria_Account_Login = new Brasaria_Account_Login(
		        context);
		// Skips every stored-account and webview path and logs in straight from the given
		// credentials.
		mBrasaria_Account_Login.Brasaria_Login_SupportPreApi(username, pwd);
	}

	/**
	 * 显示绑定界面
	 * 
	 * @param context
	 * @param mCallback
	 */
	public static void BindAccount(Context context,
	        Brasaria_Webview_Base.Brasaria_Webview_Base_Close_callback mCallback)
	{
		Brasaria_Account_Webview mBrasaria_Account_Login_web = new Brasaria_Account_Webview(
		        context, mCallback);
		// User types 1 and 2 both get the upgrade URL, and any other type gets the bind URL. For
		// example, type 0 leads to getAccount_BindUrl.
		if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 1)
		{
			mBrasaria_Account_Login_web
			        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
			                .getAccount_UpgradeUrl());
		}
		else if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 2)
		{
			mBrasaria_Account_Login_web
			        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
			                .getAccount_UpgradeUrl());
		}
		else
		{
			mBrasaria_Account_Login_web
			        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
			                .getAccount_BindUrl());
		}
	}

	/**
	 * 绑定账号
	 */
	public static void BindAccount_PAY(Context context,
	        Brasaria_Webview_Base.Brasaria_Webview_Base_Close_callback mCallback)
	{

		Brasaria_Account_Webview mBrasaria_Account_Login_web = new Brasaria_Account_Webview(
		        context, mCallback);

		// Like BindAccount, but it uses the pay upgrade URL and adds one more case. When the
		// server sets payIdentityAuth to 1 and the user's identity is "0", the pay upgrade page is
		// shown even for other types. For example, type 0 with identity "0" leads to the upgrade
		// page, while identity "1" leads to the bind URL.
		if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 1)
		{
			mBrasaria_Account_Login_web
			        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
			                .getPayUpgradeUrl());
		}
		else if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 2)
		{
			mBrasaria_Account_Login_web
			        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
			                .getPayUpgradeUrl());
		}
		else if (Brasaria_Entry_Model.getInstance().netInitData
		        .getPayIdentityAuth() == 1
		        && "0".equals(Brasaria_Entry_Model.getInstance().userInfo
		                .getUserIdentity()))
		{
			mBrasaria_Account_Login_web
			        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
			                .getPayUpgradeUrl());
		}
		else
		{
			mBrasaria_Account_Login_web
			        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
			                .getAccount_BindUrl());
		}
	}

	/**
	 * 切换帐号
	 * 
	 * @param context
	 */
	public static void SwitchAccount(Context context)
	{
		Brasaria_Account_LoginWebview mBrasaria_Account_Login_web = new Brasaria_Account_LoginWebview();
		// The switch flag is the only difference from Login_autom, which opens the same URL
		// without setting it.
		mBrasaria_Account_Login_web.SetisSwittch(true);
		mBrasaria_Account_Login_web
		        .show_webview(Brasaria_Entry_Model.getInstance().netInitData
		                .getAccount_SwittchLoginUrl());
	}

	/**
	 * 显示用户中心
	 * 
	 * @param context
	 */
	public static void UserCenter(Context context)
	{
		Logs.i("msg", "UserCenter, isGoUserCenter_Menu == "
		        + isGoUserCenter_Menu + ", isGoUserCenter_Menu_1 == "
		        + isGoUserCenter_Menu_1);

		// The 10-second lock is checked first, so a click inside the window only shows a toast.
		if (isGoUserCenter_Menu_1)
		{
			Brasaria_Toast
			        .makeText(Brasaria_Entry_Model.mActivity,
			                "10秒内不允许重复点击！", Toast.LENGTH_SHORT);
			return;
		}

		// Both flags are set and the timer is started before the user ID is checked. An attempt
		// that fails with an empty ID therefore still locks clicks for 10 seconds and leaves
		// isGoUserCenter_Menu true.
		if (!isGoUserCenter_Menu)
		{
			isGoUserCenter_Menu = true;
			isGoUserCenter_Menu_1 = true;
			startTimer();
			if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo
			        .getUserID()))
			{
				Brasaria_Toast
				        .makeText(
				                Brasaria_Entry_Model.mActivity,
				                Brasaria_GetResId
				                        .GetString(
				                                Brasaria_Entry_Model.mActivity,
				                                "brasaria_tip_useriderror"),
				                Toast.LENGTH_SHORT);
			}
			else
			{
				// This method differs from UserCenter_Menu only in the URL it opens, here
				// getAccount_index.
				Brasaria_Account_Webview mWebview = new Brasaria_Account_Webview(
				        context);
				mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData
				        .getAccount_index());
			}
		}

	}

	/**
	 * 通过menu打开用户中心
	 * 
	 * @param context
	 */
	public static void UserCenter_Menu(Context context)
	{
		Logs.i("msg", "UserCenter_Menu, isGoUserCenter_Menu == "
		        + isGoUserCenter_Menu + ", isGoUserCenter_Menu_1 == "
		        + isGoUserCenter_Menu_1);

		if (isGoUserCenter_Menu_1)
		{
			Brasaria_Toast
			        .makeText(Brasaria_Entry_Model.mActivity,
			                "10秒内不允许重复点击！", Toast.LENGTH_SHORT);
			return;
		}

		// The sequence matches UserCenter and uses the same static flags, so a click on either
		// entry point locks both.
		if (!isGoUserCenter_Menu)
		{
			isGoUserCenter_Menu = true;
			isGoUserCenter_Menu_1 = true;
			startTimer();
			if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo
			        .getUserID()))
			{
				Brasaria_Toast
				        .makeText(
				                Brasaria_Entry_Model.mActivity,
				                Brasaria_GetResId
				                        .GetString(
				                                Brasaria_Entry_Model.mActivity,
				                                "brasaria_tip_useriderror"),
				                Toast.LENGTH_SHORT);
			}
			else
			{
				Brasaria_Account_Webview mWebview = new Brasaria_Account_Webview(
				        context);
				mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData
				        .getAccount_MenuUrl());
			}
		}
	}

	/**
	 * 开启计时器，10秒后允许再次点击
	 */
	private static void startTimer()
	{
		// Cancelling the old Timer discards its scheduled task, so only the newest 10-second
		// unlock is ever pending. Each call starts a new Timer and its thread.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (timerTask != null)
		{
			timerTask = null;
		}
		timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				Logs.i("msg", "UserCenter_Menu TimerTask run...");
				// This runs on the Timer's background thread and clears only the click lock, never
				// isGoUserCenter_Menu.
				isGoUserCenter_Menu_1 = false;
			}
		};
		timer = new Timer();
		// 1000 * 10 milliseconds is 10 seconds.
		timer.schedule(timerTask, 1000 * 10);

	}

	/**
	 * 退出登录,标记本地账号为已退出
	 */
	public static void logout()
	{
		// The floating window is hidden first, even when no user is logged in.
		BrasariaFloatManager.getInstance().gone();

		// The logged-out flag is written only when a user ID exists. The saved flag of 1 later
		// makes Login() show the switch-login webview instead of logging in automatically.
		// LogoutSuccess runs in every case.
		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo
		        .getUserID()))
		{
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
			Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,
			        Brasaria_Entry_Model.getInstance().userInfo);
		}
		Brasaria_Statics.LogoutSuccess();
	}

	/**
	 * 帐号类型是否为0
	 * 
	 * @return
	 */
	public static boolean check_UserTYPE()
	{
		// Returns true only for type 0, so types 1 and 2 return false.
		if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isLogin()
	{
		// getNotNull runs before the emptiness test, and any non-empty user ID counts as logged
		// in.
		return !TextUtils.isEmpty(Brasaria_Statics
		        .getNotNull(Brasaria_Entry_Model.getInstance().userInfo
		                .getUserID()));
	}

}
