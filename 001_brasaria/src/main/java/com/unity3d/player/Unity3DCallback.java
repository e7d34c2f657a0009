package com.unity3d.player;

import android.util.Log;

import org.json.JSONObject;

/**
 * 1.SDK返回Unity3D的统一处理Callback
 * 2.需要Unity中名为 Main 的GameObject对象具有方法 {@code OnBrasariaGameCallback(String data)}
 * 
 */
public class Unity3DCallback {
	private final static String TAG = "Unity3DCallback";

	/**
	 * These strings are the callbackType values Unity matches on; renaming one breaks the C# side.
	 */
	public final static String CALLBACKTYPE_Brasaria_ExitGame = "BrasariaExitGame";
	public final static String CALLBACKTYPE_Brasaria_Init = "BrasariaInit";
	public final static String CALLBACKTYPE_Brasaria_Login = "BrasariaLogin";
	public final static String CALLBACKTYPE_Brasaria_Logout = "BrasariaLogout";
	public final static String CALLBACKTYPE_Brasaria_SwitchAccount = "BrasariaSwitchAccount";
	public final static String CALLBACKTYPE_Brasaria_Pay = "BrasariaPay";

	/** 接口方法返回代码，0表示成功 */
	protected static final int RETURN_OK = 0;
	/** 接口方法返回代码，非0表示失败 */
	protected static final int RETURN_FAIL = 1;

	/**
	 * 向Unity3D发送消息
	 * 
	 */
	public static void unity3dSendMessage(final String message) {
		// Throws on a null message; callback() catches this because it catches every Throwable.
		Log.d(TAG, "send message to Unity3D, message data=" + message.toString());
		// Unity must have a GameObject named "Main" with method OnBrasariaGameCallback, or the
		// message is lost without error.
		UnityPlayer.UnitySendMessage("Main", "OnBrasariaGameCallback", message);
	}

	/**
	 * 通过message方式通知Unity,返回通用格式：{ "callbackType": "",
	 * "code": "", "data": "" }
	 * 
	 * @param callbackType
	 *            回调类型
	 * @param resultCode
	 *            返回码
	 * @param data
	 *            返回数据，可以是Json或者String
	 */
	public static void callback(final String callbackType, int resultCode, Object data) {
		try {
			JSONObject jsmessage = new JSONObject();
			jsmessage.put("callbackType", callbackType);
			jsmessage.put("code", resultCode);
			// A JSONObject value is nested as an object, not as a string; PayCallback relies on
			// this.
			jsmessage.put("data", data);
			unity3dSendMessage(jsmessage.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 初始化回调
	 * 
	 * @param data
	 *            返回的字符串
	 */
	public static void InitResultCallback(int resultCode, String data) {
		callback(Unity3DCallback.CALLBACKTYPE_Brasaria_Init, resultCode, data);
	}

	/**
	 * 登录回调
	 * 
	 * @param data
	 *            返回的字符串
	 */
	public static void LoginResultCallback(int resultCode, String data) {
		callback(Unity3DCallback.CALLBACKTYPE_Brasaria_Login, resultCode, data);
	}

	/**
	 * 注销回调
	 * 
	 * @param data
	 *            返回的字符串
	 */
	public static void LogoutCallback(int resultCode, String data) {
		callback(Unity3DCallback.CALLBACKTYPE_Brasaria_Logout, resultCode, data);
	}

	/**
	 * 退出回调
	 * 
	 * @param data
	 *            返回的字符串
	 */
	public static void ExitSDKCallback(int resultCode, String data) {
		callback(Unity3DCallback.CALLBACKTYPE_Brasaria_ExitGame, resultCode, data);
	}

	/**
	 * 切换账号回调
	 * 
	 * @param data
	 *            返回的字符串
	 */
	public static void SwitchAccountCallback(int resultCode, String data) {
		callback(Unity3DCallback.CALLBACKTYPE_Brasaria_SwitchAccount, resultCode, data);
	}

	/**
	 * 支付回调
	 * 
	 * @param ssid
	 *            返回的ssid
	 * @param pbid
	 *            返回的pbid
	 */
	public static void PayCallback(int resultCode, String ssid, String pbid) {
		// Unity gets data as {"ssid":..., "pbid":...}; a null ssid or pbid leaves that key out.
		try {
			JSONObject data = new JSONObject();
			data.put("ssid", ssid);
			data.put("pbid", pbid);
			callback(Unity3DCallback.CALLBACKTYPE_Brasaria_Pay, resultCode, data);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

}
