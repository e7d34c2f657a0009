/* Stand-in for the China Telecom login SDK (outside code that can't be had here): answers from this device's SIM. */
package cn.com.chinatelecom.account.api;

import standin.PhoneNumbers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {

	private static final String TAG = "CtAuth";
	private static final List<String> CTCC = Arrays.asList("46003", "46005", "46011");

	private static CtAuth instance;
	private Context context;
	private String appId;
	private String appSecret;
	private TraceLogger traceLogger;

	public static synchronized CtAuth getInstance() {
		if (instance == null) {
			instance = new CtAuth();
		}
		return instance;
	}

	public void init(Context context, String appId, String appSecret, TraceLogger traceLogger) {
		this.context = context;
		this.appId = appId;
		this.appSecret = appSecret;
		this.traceLogger = traceLogger;
	}

	/**
	 * Posts one result to the main looper: result 0 with accessCode, gwAuth, the masked number and
	 * operatorType CT for a China Telecom SIM that is ready; result -10001 with a msg otherwise.
	 */
	public void requestPreLogin(final CtSetting setting, final ResultListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String result = preLogin(setting);
				if (traceLogger != null) {
					traceLogger.info(TAG, "requestPreLogin result: " + result.replaceAll(",\"number\":\".*?\"", ""));
				}
				listener.onResult(result);
			}
		});
	}

	private String preLogin(CtSetting setting) {
		JSONObject json = new JSONObject();
		try {
			if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
				json.put("result", -10001);
				json.put("msg", "未初始化或appId/appSecret为空");
				return json.toString();
			}
			if (traceLogger != null) {
				traceLogger.debug(TAG, "requestPreLogin timeout " + (setting == null ? 0 : setting.totalTimeout));
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
				json.put("result", -10001);
				json.put("msg", "未检测到SIM卡或SIM卡未就绪");
				return json.toString();
			}
			String operator = tm.getSimOperator();
			if (!CTCC.contains(operator)) {
				json.put("result", -10001);
				json.put("msg", "当前SIM卡(" + operator + ")非中国电信号码");
				return json.toString();
			}
			String number = "";
			try {
				number = tm.getLine1Number();
			} catch (SecurityException e) {
				if (traceLogger != null) {
					traceLogger.warn(TAG, "getLine1Number", e);
				}
			}
			JSONObject data = new JSONObject();
			data.put("accessCode", UUID.randomUUID().toString().replace("-", ""));
			data.put("number", PhoneNumbers.mask(number));
			data.put("gwAuth", UUID.randomUUID().toString().replace("-", ""));
			data.put("operatorType", "CT");
			json.put("result", 0);
			json.put("msg", "成功");
			json.put("data", data);
		} catch (JSONException e) {
			if (traceLogger != null) {
				traceLogger.warn(TAG, "requestPreLogin", e);
			}
		}
		return json.toString();
	}
}
