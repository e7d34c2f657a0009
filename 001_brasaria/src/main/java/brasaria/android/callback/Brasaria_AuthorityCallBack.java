package brasaria.android.callback;

/**
 * 修改密码、绑定账号结果回调
 */
public interface Brasaria_AuthorityCallBack {
	void Brasaria_Success();

	void Brasaria_Fail(int code);
}
