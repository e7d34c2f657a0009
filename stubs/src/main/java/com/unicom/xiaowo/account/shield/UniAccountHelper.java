/* Stand-in for the China Unicom login SDK (outside code that can't be had here): answers from this device's SIM. */
package com.unicom.xiaowo.account.shield;

import standin.PhoneNumbers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UniAccountHelper {

	private static final String TAG = "UniAccountHelper";
	private static final List<String> CUCC = Arrays.asList("46001", "46006", "46009");

	private static UniAccountHelper instance;
	private Context context;
	private String clientId;
	private String clientSecret;
	private boolean logEnable;

	public static synchronized UniAccountHelper getInstance() {
		if (instance == null) {
			instance = new UniAccountHelper();
		}
		return instance;
	}

	public void init(Context context, String clientId, String clientSecret) {
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}

	/**
	 * resultData holds accessCode and the masked mobile.
	 */
	public void login(int timeoutMs, ResultListener listener) {
		answer(true, timeoutMs, listener);
	}

	/**
	 * resultData holds accessCode only.
	 */
	public void mobileAuth(int timeoutMs, ResultListener listener) {
		answer(false, timeoutMs, listener);
	}

	/**
	 * Posts one result to the main looper: resultCode "0" with resultData and operatorType CU for
	 * a China Unicom SIM that is ready; resultCode "1" with a resultMsg otherwise.
	 */
	private void answer(final boolean withMobile, final int timeoutMs, final ResultListener listener) {
		// The result is posted at once, and timeoutMs is only logged. In the China Unicom SDK the
		// timeout bounds how long a request may wait for its answer.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String result = result(withMobile);
				if (logEnable) {
					Log.d(TAG, "timeout " + timeoutMs + " result " + result.replaceAll(",\"mobile\":\".*?\"", ""));
				}
				listener.onResult(result);
			}
		});
	}

	private String result(boolean withMobile) {
		JSONObject json = new JSONObject();
		try {
			json.put("resultCode", "1");
			if (context == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
				json.put("resultMsg", "未初始化或clientId/clientSecret为空");
				return json.toString();
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
				json.put("resultMsg", "未检测到SIM卡或SIM卡未就绪");
				return json.toString();
			}
			String operator = tm.getSimOperator();
			if (!CUCC.contains(operator)) {
				json.put("resultMsg", "当前SIM卡(" + operator + ")非中国联通号码");
				return json.toString();
			}
			JSONObject data = new JSONObject();
			data.put("accessCode", UUID.randomUUID().toString().replace("-", ""));
			if (withMobile) {
				String number = "";
				try {
					number = tm.getLine1Number();
				} catch (SecurityException e) {
					if (logEnable) {
						Log.w(TAG, "getLine1Number", e);
					}
				}
				data.put("mobile", PhoneNumbers.mask(number));
			}
			json.put("resultCode", "0");
			json.put("resultMsg", "成功");
			json.put("resultData", data);
			json.put("operatorType", "CU");
		} catch (JSONException e) {
			Log.w(TAG, "result", e);
		}
		return json.toString();
	}
}
