/* Stand-in for the China Mobile login SDK (outside code that can't be had here): answers from this device's SIM. */
package com.cmic.sso.sdk.auth;

import standin.PhoneNumbers;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.cmic.sso.sdk.utils.f;
import com.cmic.sso.sdk.utils.p;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class a {

	private static final List<String> CMCC = Arrays.asList("46000", "46002", "46004", "46007", "46008");
	private static final List<String> CUCC = Arrays.asList("46001", "46006", "46009");
	private static final List<String> CTCC = Arrays.asList("46003", "46005", "46011");

	private static a instance;
	private Context context;

	private a(Context context) {
		this.context = context;
	}

	public static synchronized a a(Context context) {
		if (instance == null) {
			instance = new a(context);
		}
		return instance;
	}

	public void a(Bundle bundle, String authType, b callback) {
		answer(bundle, callback);
	}

	public void a(Bundle bundle, b callback) {
		answer(bundle, callback);
	}

	/**
	 * 103000 with a token and the masked number (kept as securityphone) for a China Mobile SIM
	 * that is ready; 200010 with a desc naming the SIM's carrier otherwise.
	 */
	private void answer(Bundle bundle, b callback) {
		String resultCode = "200010";
		JSONObject json = new JSONObject();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = "";
			String number = "";
			if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				operator = tm.getSimOperator();
				try {
					number = tm.getLine1Number();
				} catch (SecurityException e) {
					f.a("AuthnHelper", "getLine1Number: " + e.getMessage());
				}
			}
			if (CMCC.contains(operator)) {
				resultCode = "103000";
				json.put("resultCode", resultCode);
				json.put("desc", "成功");
				json.put("token", UUID.randomUUID().toString().replace("-", ""));
				p.a("securityphone", PhoneNumbers.mask(number));
				p.a("operatortype", "1");
			} else {
				p.a("securityphone", "");
				json.put("resultCode", resultCode);
				if (CUCC.contains(operator)) {
					json.put("desc", "当前SIM卡为中国联通，非中国移动号码");
				} else if (CTCC.contains(operator)) {
					json.put("desc", "当前SIM卡为中国电信，非中国移动号码");
				} else if (operator == null || operator.length() == 0) {
					json.put("desc", "未检测到SIM卡或SIM卡未就绪");
				} else {
					json.put("desc", "当前SIM卡(" + operator + ")非中国移动号码");
				}
			}
		} catch (JSONException e) {
			f.a("AuthnHelper", e.getMessage());
		}
		callback.a(resultCode, json.toString(), bundle, json);
	}
}
