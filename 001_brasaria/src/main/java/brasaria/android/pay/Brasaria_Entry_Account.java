/*
 * Exposes the account entry points a game calls: login, switching account, login with supplied
 * credentials, logout, opening the user center and reporting role info. Each of the first five
 * posts its work to the UI thread of the shared activity held by Brasaria_Entry_Model. The three
 * login-type calls first pass through Brasaria_CheckLogin, which blocks a repeat attempt while
 * Brasaria_Statics.IsExecute is set, and starts network initialization instead of logging in when
 * no user URL is present yet. For interactive login and switching, an enabled and unfinished
 * prompt page is shown first, with a flow marker recording which flow it interrupted; otherwise
 * the channel manager gets first chance and the SDK's own account screens are the fallback. The
 * Brasaria_Entry.LoginFlag set at login later decides whether logout and the user center go to the
 * SDK account or to the channel.
 */
package brasaria.android.pay;

import java.util.HashMap;

import brasaria.android.account.Brasaria_Account;
import brasaria.android.account.Brasaria_Bind_Game;
import brasaria.android.account.prompt.Brasaria_Prompt_Protocol_Activity;
import brasaria.android.account.prompt.Brasaria_Prompt_Webview;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.qiyu.Brasaria_Base_Qiyu;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Entry_Account {
	/**
	 * UserName and UserPwd hold the credentials from the latest Brasaria_Login_SupportPreApi call.
	 * They are stored before the login check runs, so they change even when that check stops the
	 * login.
	 */
	public static String UserName;
	public static String UserPwd;
	
	/**
	 * Starts the interactive login. Nothing more happens when Brasaria_CheckLogin returns false,
	 * that is, when an attempt is already marked as running or network init has to run first with
	 * INIT_NET_LOGIN.
	 */
	public static void Brasaria_Login() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN)) {
					// The prompt page comes before login. ISPromptPostFlow records that the login
					// flow was the one interrupted.
					if(Brasaria_Prompt_Webview.CheckOpenPrompt() && !Brasaria_Prompt_Webview.ISPromptOver)
					{
						Brasaria_Prompt_Webview.ISPromptPostFlow = Brasaria_Prompt_Webview.PromptPostFlow_Login;//1-登录流程
						Brasaria_Prompt_Webview mBrasaria_Prompt_Webview = new Brasaria_Prompt_Webview(Brasaria_Entry_Model.mActivity);
						mBrasaria_Prompt_Webview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_PromptUrl());
					}
					else {
						// The channel manager is asked first. A true result means the channel
						// handles login, so LoginFlag becomes LOGINFLAG_OTHER and the SDK login
						// screen is not opened.
						if(Brasaria_Channels_Manage.getInstance().Login())
							Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_OTHER;
						else {
							Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
							Brasaria_Account.Login(Brasaria_Entry_Model.mActivity);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Uses the same gating and prompt handling as Brasaria_Login, but with the switch-account flow
	 * marker.
	 */
	public static void Brasaria_SwitchAccount() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN)) {
					if(Brasaria_Prompt_Webview.CheckOpenPrompt() && !Brasaria_Prompt_Webview.ISPromptOver)
					{
						Brasaria_Prompt_Webview.ISPromptPostFlow = Brasaria_Prompt_Webview.PromptPostFlow_SwitchLogin;//2-切换账号流程
						Brasaria_Prompt_Webview mBrasaria_Prompt_Webview = new Brasaria_Prompt_Webview(Brasaria_Entry_Model.mActivity);
						mBrasaria_Prompt_Webview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getAccount_PromptUrl());
					}
					else {
						// The SDK switch-account screen opens when the channel returns "brasaria"
						// or when LoginUseBrasaria is set. Otherwise the channel's own
						// SwitchAccount call is all that runs. LoginFlag is not changed here.
						if(Brasaria_Channels_Manage.getInstance().SwitchAccount().equals("brasaria") || Brasaria_Statics.LoginUseBrasaria)
							Brasaria_Account.SwitchAccount(Brasaria_Entry_Model.mActivity);
					}
				}
			}
		});
	}
	
	/**
	 * Logs in with credentials supplied by the game. Passing INIT_NET_LOGIN_USERINFO lets a
	 * network init started from here know which flow to continue. The prompt page is skipped. When
	 * the channel's Login returns true, LoginFlag is left as it was.
	 */
	public static void Brasaria_Login_SupportPreApi(final String name, final String pwd) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserName = name;
				UserPwd = pwd;
				if(Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO)) {
					if(!Brasaria_Channels_Manage.getInstance().Login())
					{
						Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
						Brasaria_Account.Login(Brasaria_Entry_Model.mActivity, name, pwd);
					}
				}
			}
		});
	}
	
	/**
	 * Routes logout by the LoginFlag recorded at login: the SDK account for LOGINFLAG_BRASARIA,
	 * and the channel for any other value.
	 */
	public static void Brasaria_Logout() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_BRASARIA)
					Brasaria_Account.logout();
				else
					Brasaria_Channels_Manage.getInstance().logout();
			}
		});
	}
	
	/**
	 * Opens the user center of whichever side handled login, chosen by LoginFlag in the same way
	 * as in Brasaria_Logout.
	 */
	public static void Brasaria_GoCenter() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_BRASARIA)
					Brasaria_Account.UserCenter(Brasaria_Entry_Model.mActivity);
				else
					Brasaria_Channels_Manage.getInstance().Goto_UserCenter();
			}
		});
	}
	
	//初始化数据未就绪时先进行网络初始化，不直接登录
	private static boolean Brasaria_CheckLogin(int flag) {
		// Returns true only when no attempt is marked as running and the user URL is already
		// present. Any call that gets past the running check sets IsExecute to true, and nothing
		// here clears it, so every later call returns false while it stays true.
		boolean entry = false;
		if (Brasaria_Statics.IsExecute) {
			Logs.i("info", "Brasaria_Login IsExecute == true");
		} else {
			Brasaria_Statics.IsExecute = true;
			// An empty user URL means login cannot go ahead yet. A loading view is shown, and init
			// is either started with this flag or, if it is already running, handed this newer
			// flag.
			if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
				if(!Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.isStarting()) {
					Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.start(flag);
				}
				else {
					Brasaria_Entry_Model.getInstance().mBrasaria_Init_Net.setflag(flag);
				}
			}
			else {
				Logs.i("info","Brasaria_Entry_Model.getInstance().netInitData getOpenActivateWin = "+Brasaria_Entry_Model.getInstance().netInitData.getOpenActivateWin());
				entry = true;
			}
		}
		return entry;
	}
	
	/**
	 * Stores the game's current server and role in the shared GameInfo and then reports them. Type
	 * 1 sends a role-register log with code "6" plus a createrole analytics event carrying the
	 * user and role ids. Type 2 sends role-login with code "7", binds the game, fetches
	 * user-center info and passes user, app, server and role details to Brasaria_Base_Qiyu. Any
	 * other type only updates GameInfo and the channel.
	 */
	public static void Brasaria_SetGameInfo(final int type, final String gameservername, final String gameserverid,
			final String rolename, final String roleid, final String rolelv, final String roleviplv){
		Logs.i("info", "Brasaria_SetGameInfo, gameservername == "
				+ gameservername + ", gameserverid == " + gameserverid
				+ ", rolename == " + rolename + ", roleid == " + roleid
				+ ", rolelv == " + rolelv + ", roleviplv == " + roleviplv);
		
		Brasaria_Statics.GameRoleLoginType = type;
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerName(gameservername);
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerId(gameserverid);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleName(rolename);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleId(roleid);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(rolelv);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(roleviplv);
		
		HashMap<String, Object> logVal = new HashMap<String, Object>();
		try {
			logVal.put("roleLevel", rolelv);
			logVal.put("roleVipLevel", roleviplv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (type == 1) {
			Brasaria_Entry
					.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_SendGameInfoLog(
							"6",
							"role-register",
							logVal);
			//sdk化接口createrole这个点
			 HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put(
					"userId",
					Brasaria_Entry_Model.getInstance().userInfo
							.getUserID());
			logValue.put("roleId", roleid);
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_SendAnalyticsInfoLogForSDK("createrole", logValue);
		} else if (type == 2) {
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_SendGameInfoLog(
							"7",
							"role-login",
							logVal);
			new Brasaria_Bind_Game(Brasaria_Entry_Model.mActivity).bindGame();
			Brasaria_Prompt_Protocol_Activity.getAllInfoFromUserCenter(Brasaria_Entry_Model.mActivity);
			// substring(0, 8) requires serviceId to hold at least eight characters; a shorter or
			// null value throws here.
			Brasaria_Base_Qiyu.setUserInfoForQiYu(Brasaria_Entry_Model.getInstance().userInfo.getUserID(),Brasaria_Statics.getAppName(Brasaria_Entry_Model.mActivity) , gameserverid, gameservername, roleid, rolename, rolelv, Brasaria_Entry_Model.getInstance().localInitData.serviceId.substring(0, 8));
		}
		//渠道的角色信息上传
		Brasaria_Channels_Manage.getInstance().SendRoleInfo(type, gameserverid, rolename, roleid);
	}
}
