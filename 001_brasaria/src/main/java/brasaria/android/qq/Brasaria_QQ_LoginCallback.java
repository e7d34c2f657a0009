package brasaria.android.qq;

/**   
 * @Description: qq login call back listener 
 */
public interface Brasaria_QQ_LoginCallback {
	
	/**
	 * channel_Type names the login channel that succeeded.
	 */
	public void loginSuccess(String channel_Type);
	
	public void loginFail(String msg);

}
