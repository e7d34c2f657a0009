/*
 * Wraps the LinkAccount SDK so that callers receive login results as Handler messages. init must
 * run first: it creates the SDK instance and registers one result listener. preLogin and
 * getLoginToken store the caller's handler in a shared static field, then start a request with a
 * 5000 timeout. The listener turns each outcome into a Message: what 1 carries "mobile,operator"
 * from pre-fetch, what 2 carries a JSON string from login, and what 3 marks a failure.
 */
package brasaria.android.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cc.selvozo.linkaccount.LinkAccount;
import cc.selvozo.linkaccount.callback.TokenResult;
import cc.selvozo.linkaccount.callback.TokenResultListener;
import cc.selvozo.linkaccount.common.SdkConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class Brasaria_DaHan {

	/**
	 * Shared by the listener and both request methods, so results go to whichever handler was
	 * passed most recently.
	 */
	private static Handler mHandler;

	public static void init(Activity context, String appkey) {
		// 初始化SDK
		try {
			// Creates the instance with the app key, so later calls can use the no-argument
			// getInstance.
			LinkAccount.getInstance(context, appkey);
			LinkAccount.getInstance().setDebug(true); // 调试模式

			// 设置返回结果的监听器
			LinkAccount.getInstance().setTokenResultListener(
					new TokenResultListener() {

						@Override
						public void onSuccess(int ability,
								TokenResult tokenResult, String originResult) {
							Message msg = new Message();
							switch (ability) {
							case SdkConstants.ABILITY_MOBILE_AUTH:
								// A mobile-auth success is only logged, and no message reaches the
								// handler.
								Log.i("msg", "listener onSuccess ABILITY_MOBILE_TOKEN...");
								
								break;
								
							case SdkConstants.ABILITY_LOGIN:
								Log.i("msg", "listener onSuccess ABILITY_TOKEN...");
								// Closes the SDK auth screen before the token is forwarded.
								LinkAccount.getInstance().quitAuthActivity();
								String token = tokenResult.getAccessToken();
								String authcode = tokenResult.getGwAuth();
								String platform = tokenResult.getPlatform();
								String channel = getChannel(tokenResult.getOperatorType());
								String mobile = tokenResult.getMobile();
								// token and authCode are credentials and are kept out of the log
								Log.i("msg", "platform == " + platform + ", operator == " + channel + ", mobile1 == " + mobile);
								
								JSONObject jo = new JSONObject();
								try {
									jo.put("token", token);
									jo.put("authCode", authcode);
									jo.put("platform", platform);
									jo.put("operator", channel);
									jo.put("mobile", "0");
									
									msg.what = 2;
									msg.obj = jo.toString();
									mHandler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();

									// A JSON build error reports the same code 3 as an SDK
									// failure, so the handler sees both alike.
									msg.what = 3;
									mHandler.sendMessage(msg);
								}
								
								break;
								
							case SdkConstants.ABILITY_PRE_GET:
								Log.i("msg", "listener onSuccess ABILITY_ACCESS_CODE...");
								String phonenum = tokenResult.getMobile();
								String operator = getChannel(tokenResult.getOperatorType());
								Log.i("msg", "mobile == " + phonenum + ", operator1 == " + operator);
								
								msg.what = 1;
								// The char joins the strings as text, so mobile "M" and operator
								// "2" give "M,2".
								msg.obj = phonenum + ',' + operator;
								mHandler.sendMessage(msg);
								
								break;


							}
						}

						@Override
						public void onFailed(int ability, String info) {
							Log.i("msg", "listener onFailed info == " + info);
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public static void preLogin(Handler handler) {
		// 预获取接口
		mHandler = handler;
		try {
			LinkAccount.getInstance().preLogin(5000);
		} catch (Exception e) {
			e.printStackTrace();

			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}

	}

	public static void getLoginToken(Handler handler) {
		mHandler = handler;
		// 授权登录接口
		try {
			// 如需要自定义授权页，设置为false
			LinkAccount.getInstance().useDefaultAuthActivity(false);
			LinkAccount.getInstance().getLoginToken(5000);
		} catch (Exception e) {
			e.printStackTrace();

			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}

	}
	
	/**
	 * Maps the operator code to a channel string: "CT" gives "1", "CU" gives "2", and anything
	 * else, including null, gives "0", because equals is called on the literal.
	 */
	public static String getChannel(String operatorType) {
		String channel = "0";
		if ("CT".equals(operatorType)) {
			channel = "1";
		} else if ("CU".equals(operatorType)) {
			channel = "2";
		}
		return channel;
	}

}
