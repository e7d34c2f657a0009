package brasaria.android.callback;

/**
 * 游戏接入方的回调: 初始化、登录、切换账号、注销、退出
 */
public interface Brasaria_CallBackListener {
	void Brasaria_InitSuccess();

	void Brasaria_InitFail(int errorCode);

	void Brasaria_LoginSuccess(String sessionId, String userInfoJson);

	void Brasaria_LoginFail(int errorCode);

	void Brasaria_SwitchingAccount(boolean flag, String sessionId, String userInfoJson);

	void Brasaria_LogoutSuccess();

	void Brasaria_LogoutFail(int errorCode);

	void Brasaria_ExitGame();

	void Brasaria_PayInventorySuccess(String jsonStr, String pbid);
}
