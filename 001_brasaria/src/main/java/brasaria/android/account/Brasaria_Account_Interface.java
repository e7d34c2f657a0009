/*
 * Gives the SDK's static entry points for account login, quick login, registration and account
 * binding. Each entry point checks its input, creates its network helper on first use, and starts
 * the request. Results come back through the static callbacks, which forward them to the shared
 * result handlers in Brasaria_Statics. On login success a callback also initialises and shows the
 * float window. The login, quick-login and register callbacks clear their helper so the next call
 * builds a new one. A shared mode flag, set only by the two quick-login entry points, also gates
 * what the login and register callbacks report.
 */
package brasaria.android.account;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.FloatWin.BrasariaFloatManager;
import brasaria.android.account.net.Brasaria_Account_Net;
import brasaria.android.account.net.Brasaria_Account_Net_BindAccount;
import brasaria.android.account.net.Brasaria_Account_Net_Login;
import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.account.net.Brasaria_Account_Net_Regist;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/**
 * 登录需调用的方法集合
 */
public class Brasaria_Account_Interface {
	/**
	 * Mode values for mLoginFlag: explicit mode reports results to the game, while implicit mode
	 * reports nothing.
	 */
	private static final int Login_Flag = 0;
	private static final int Login_Implicit_Flag = 1;
	private static Brasaria_Account_Net mLoginAuthority_Net = null;
	private static Brasaria_Account_Net_Login mLoginAuthority_Net_login = null;
	private static Brasaria_Account_Net_Login_Quick mLoginAuthority_Net_Quick = null;
	private static Brasaria_Account_Net_Regist mBrasaria_Account_Net_Regist = null;
	private static Brasaria_Account_Net_BindAccount mLoginAuthority_Net_BindAccount = null;
	/**
	 * Only the quick-login entry points set this, yet the login and register callbacks read it
	 * too. After an implicit quick login, they stay silent until an explicit quick login resets
	 * it.
	 */
	private static int mLoginFlag = Login_Flag;// 0-Login_Flag为显示方式检测,1-Login_Implicit_Flag为隐式检测

	/**
	 * Forwards change-password results to Brasaria_Statics.mChangePwdResult, which must be set
	 * before any result arrives.
	 */
	public static Brasaria_Account_Net.Account_Net_callback mChangePwd_Net_callback = new Brasaria_Account_Net.Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {
			Brasaria_Statics.mChangePwdResult.Brasaria_Success();
		}

		@Override
		public void Fail(int code, String msg) {
			Brasaria_Statics.mChangePwdResult.Brasaria_Fail(code);
		}
	};

	/**
	 * Forwards bind results to the handler stored by Brasaria_BindAccount; the bind helper is kept
	 * and reused.
	 */
	public static Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_Bind = new Brasaria_Account_Net.Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {
			Brasaria_Statics.mBingAccountResult.Brasaria_Success();
		}

		@Override
		public void Fail(int code, String msg) {
			Brasaria_Statics.mBingAccountResult.Brasaria_Fail(code);
		}
	};

	public static Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_Regist = new Brasaria_Account_Net.Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {

			// The helper is cleared on both success and failure, so the next registration creates
			// a new one.
			mBrasaria_Account_Net_Regist = null;
			JSONObject info = null;
			try {
				info = userinfo.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// In explicit mode, success shows the float window and reports the session id with the
			// "data" object's JSON text; implicit mode only clears the helper.
			if (mLoginFlag == Login_Flag) {
				BrasariaFloatManager.getInstance().init();
				BrasariaFloatManager.getInstance().show();
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(), info.toString());
			}
		}

		@Override
		public void Fail(int code, String msg) {
			mBrasaria_Account_Net_Regist = null;
			if (mLoginFlag == Login_Flag) {
				Brasaria_Statics.LoginFail(code, msg);
			}
		}
	};

	public static Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_Quick = new Brasaria_Account_Net.Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {

			mLoginAuthority_Net_Quick = null;
			JSONObject info = null;
			try {
				info = userinfo.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (mLoginFlag == Login_Flag) {
				BrasariaFloatManager.getInstance().init();
				BrasariaFloatManager.getInstance().show();
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),
						info.toString());
			}
		}

		@Override
		public void Fail(int code, String msg) {
			mLoginAuthority_Net_Quick = null;
			if (mLoginFlag == Login_Flag) {
				Brasaria_Statics.LoginFail(code, msg);
			}
		}
	};
	public static Brasaria_Account_Net.Account_Net_callback mLogin_Net_callback_login = new Brasaria_Account_Net.Account_Net_callback() {

		@Override
		public void Success(String token, JSONObject userinfo) {

			mLoginAuthority_Net_login = null;
			JSONObject info = null;
			try {
				info = userinfo.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (mLoginFlag == Login_Flag) {
				BrasariaFloatManager.getInstance().init();
				BrasariaFloatManager.getInstance().show();
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().netInitData.getSessionId(),
						info.toString());
			}
		}

		@Override
		public void Fail(int code, String msg) {
			mLoginAuthority_Net_login = null;
			if (mLoginFlag == Login_Flag) {
				Brasaria_Statics.LoginFail(code, msg);
			}
		}
	};

	/**
	 * Creates the change-password helper, wired to mChangePwd_Net_callback; it runs only when a
	 * new quick-login helper is built.
	 */
	private static void init() {
		mLoginAuthority_Net = new Brasaria_Account_Net(Brasaria_Entry_Model.mActivity, mChangePwd_Net_callback);
	}

	private static void Login_Quick() {
		if (mLoginAuthority_Net_Quick == null) {
			init();
			mLoginAuthority_Net_Quick = new Brasaria_Account_Net_Login_Quick(Brasaria_Entry_Model.mActivity,
					mLogin_Net_callback_Quick);
		}
		// The device id is fetched on every call, not cached with the helper.
		String DeviceId = Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(Brasaria_Entry_Model.mActivity);
		mLoginAuthority_Net_Quick.Login_Quick(DeviceId);
	}

	/**
	 * Input errors are reported as login failure code 12 and the request is not sent.
	 */
	public static void Brasaria_login(String name, String pwd) {
		if (mLoginAuthority_Net_login == null) {
			mLoginAuthority_Net_login = new Brasaria_Account_Net_Login(Brasaria_Entry_Model.mActivity,
					mLogin_Net_callback_login);
		}

		// The helper is created before validation, so it exists even when the input is rejected.
		if (Brasaria_Statics.IsNull(name) || Brasaria_Statics.IsNull(pwd)) {
			Brasaria_Statics.LoginFail(12,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_ErrorData"));
			return;
		}
		// Under Android's default UTF-8 charset, any non-ASCII character has more bytes than
		// chars; for example, "ab" passes (2 vs 2) but "é" fails (1 vs 2).
		if (name.length() != name.getBytes().length || pwd.length() != pwd.getBytes().length) {
			Brasaria_Statics.LoginFail(12,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_ErrorData"));
			return;
		}

		mLoginAuthority_Net_login.Login(name, pwd);
	}

	/**
	 * 快速登录-显示方式检测
	 * 
	 */
	public static void Brasaria_Quicklogin() {
		// Explicit mode: the callback shows the float window and reports success or failure.
		mLoginFlag = Login_Flag;
		Login_Quick();
	}

	/**
	 * 快速登录-隐式方式检测
	 * 
	 */
	public static void Brasaria_Quicklogin_Implicit() {
		// Implicit mode: the request runs, but the callback reports nothing.
		mLoginFlag = Login_Implicit_Flag;
		Login_Quick();
	}

	/**
	 * 注册
	 * 
	 * @param name
	 *            用户名
	 * @param pwd
	 *            密码
	 */
	public static void Brasaria_Regist(String name, String pwd) {
		// Uses the same checks as Brasaria_login but reports failure code 22.
		if (mBrasaria_Account_Net_Regist == null) {
			mBrasaria_Account_Net_Regist = new Brasaria_Account_Net_Regist(Brasaria_Entry_Model.mActivity,
					mLogin_Net_callback_Regist);
		}

		if (Brasaria_Statics.IsNull(name) || Brasaria_Statics.IsNull(pwd)) {
			Brasaria_Statics.LoginFail(22,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_ErrorData"));
			return;
		}
		if (name.length() != name.getBytes().length || pwd.length() != pwd.getBytes().length) {
			Brasaria_Statics.LoginFail(22,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_ErrorData"));
			return;
		}

		mBrasaria_Account_Net_Regist.Regist(name, pwd);
	}

	/**
	 * 绑定帐号
	 * 
	 * @param userName
	 *            用户名
	 * @param userPwd
	 *            密码
	 * @param result
	 *            回调
	 */
	public static void Brasaria_BindAccount(String userName, String userPwd, Brasaria_AuthorityCallBack result) {
		// Without a result handler, nothing is stored or sent.
		if (result == null)
			return;
		// Stored statically because mLogin_Net_callback_Bind reads it when the request completes;
		// a later call replaces it.
		Brasaria_Statics.mBingAccountResult = result;
		if (mLoginAuthority_Net_BindAccount == null) {
			mLoginAuthority_Net_BindAccount = new Brasaria_Account_Net_BindAccount(Brasaria_Entry_Model.mActivity,
					mLogin_Net_callback_Bind);
		}

		if (Brasaria_Statics.IsNull(userName) || Brasaria_Statics.IsNull(userPwd)) {
			Brasaria_Statics.mBingAccountResult.Brasaria_Fail(42);

			return;
		}

		// Unlike login and register, there is no ASCII check here, and empty input fails with code
		// 42.
		mLoginAuthority_Net_BindAccount.BindAccount(userName, userPwd);
	}

}
